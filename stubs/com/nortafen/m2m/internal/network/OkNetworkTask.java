/*
 * Stand-in for the m2m SDK (not served by any registry): its network task, named by the log's
 * per-tag levels.
 */
package com.nortafen.m2m.internal.network;

public class OkNetworkTask {
}
