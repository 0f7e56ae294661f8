/*
 * Static logging front end. v, d, i, w and e each forward to the shared LogI channel M, whatever
 * the tag. _mod prefixes a message with the current date and "[M2M]". _deviceEntryLog passes a
 * level-prefixed entry to M2MServiceUtil.sendDeviceLogEntry, but only once State holds a context.
 */
package com.nortafen.m2m.internal.log;

import android.content.Context;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.network.OkNetworkTask;

import java.util.Date;
import java.util.HashMap;

 public class Log {

    private static boolean skipPendingLogEntries = true;
    private static StringBuilder pendingLogEntries = new StringBuilder();
    private static long pendingLogEntriesSize = 32768;

    public static final String ERROR_STR = "ERROR";
    public static final String WARN_STR = "WARN";
    public static final String INFO_STR = "INFO";
    public static final String DEBUG_STR = "DEBUG";
    public static final String VERBOSE_STR = "VERBOSE";

    /**
     * These values equal android.util.Log's priority constants from VERBOSE through ERROR.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * Every listed tag is set to VERBOSE; the network entry is built from the class's simple name,
     * giving "inmarket.OkNetworkTask".
     */
    public static final HashMap<String, Integer> tagLogLevel =new HashMap<String, Integer>() {{
        put("inmarket.BLESTATE", Log.VERBOSE);
        put("inmarket.M2M", Log.VERBOSE);
        put("SOWRITEST", Log.VERBOSE);
        put("M2M-Network",Log.VERBOSE);
        put("inmarket."+OkNetworkTask.class.getSimpleName(),Log.VERBOSE);
        put("inmarket.MONITORING", Log.VERBOSE);
        put("inmarket.RANGING", Log.VERBOSE);
        put("inmarket.FERALBEACON", Log.VERBOSE);
    }};

    public static final HashMap<String, Boolean> deviceEntryLogTags =new HashMap<String, Boolean>();

    protected static String _mod(String level, String tag, String mesg) {
        Date date = new Date();
        StringBuilder strb_message = new StringBuilder(128);
        // The result is "<Date.toString()> [M2M] <mesg>"; level and tag do not appear in it.
        strb_message.append(date).append(" [M2M] ").append(mesg);
        String message = strb_message.toString();

        if (Log.deviceEntryLogTags.containsKey(tag) && Log.deviceEntryLogTags.get(tag)) {
        }

        return message;
    }

    /**
     * Being static synchronized, calls lock on the Log class and send one at a time. Before a
     * context exists the entry is dropped silently; with level "ERROR" and entry "x", "ERROR x" is
     * sent.
     */
    protected static synchronized void _deviceEntryLog(String level, String tag, String logEntry, int androidLogLevel) {
        Context context = State.singleton().getContext();
        if (null!=context) {
            M2MServiceUtil.sendDeviceLogEntry(context, tag, level + " " + logEntry, androidLogLevel);
        }
    }

    /**
     * M is the channel every static shortcut below writes through; PUB_INFO is the only channel
     * built with true.
     */
    public static final LogI M = new LogI(false);
    public static final LogI NETWORK = new LogI(false);
    public static final LogI BT = new LogI(false);
    public static final LogI GEO = new LogI(false);
    public static final LogI PUB_INFO = new LogI(true);

    private boolean enabled = true;

    protected Log(boolean enabled) { this.enabled = enabled; }

    private boolean isEnabled() {
        return false;
    }


    public static void v(String tag, String mesg, Throwable tr) {
        M.v(tag, mesg, tr);
    }

    public static void v(String tag, String mesg) {
        M.v(tag, mesg);
    }

    public static void d(String tag, String mesg, Throwable tr) {
        M.d(tag, mesg, tr);
    }

    public static void d(String tag, String mesg) {
        M.d(tag, mesg);
    }

    public static void e(String tag, String mesg, Throwable tr) {
        M.e(tag, mesg, tr);
    }

    public static void e(String tag, String mesg) {
        M.e(tag, mesg);
    }

    public static void i(String tag, String mesg, Throwable tr) {
        M.i(tag, mesg, tr);
    }

    public static void i(String tag, String mesg) {
        M.i(tag, mesg);
    }

    public static void w(String tag, String mesg, Throwable tr) {
        M.w(tag, mesg, tr);
    }

    public static void w(String tag, String mesg) {
        M.w(tag, mesg);
    }

}
