/*
 * Stand-in for the ad SDK (an ad service, not rebuilt): its log levels.
 */
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel {
        none, debug, verbose
    }
}
