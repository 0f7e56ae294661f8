package com.nortafen.m2m.internal.log;

/**
 * One log channel of {@link Log}: writes to the platform log while enabled, at or above the level
 * that {@link Log#tagLogLevel} sets for the tag, and sends the entry on as a device log entry for
 * the tags that {@link Log#deviceEntryLogTags} marks.
 */
public class LogI {

    private final boolean enabled;

    public LogI(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void v(String tag, String mesg, Throwable tr) {
        log(Log.VERBOSE, Log.VERBOSE_STR, tag, mesg, tr);
    }

    public void v(String tag, String mesg) {
        log(Log.VERBOSE, Log.VERBOSE_STR, tag, mesg, null);
    }

    public void d(String tag, String mesg, Throwable tr) {
        log(Log.DEBUG, Log.DEBUG_STR, tag, mesg, tr);
    }

    public void d(String tag, String mesg) {
        log(Log.DEBUG, Log.DEBUG_STR, tag, mesg, null);
    }

    public void i(String tag, String mesg, Throwable tr) {
        log(Log.INFO, Log.INFO_STR, tag, mesg, tr);
    }

    public void i(String tag, String mesg) {
        log(Log.INFO, Log.INFO_STR, tag, mesg, null);
    }

    public void w(String tag, String mesg, Throwable tr) {
        log(Log.WARN, Log.WARN_STR, tag, mesg, tr);
    }

    public void w(String tag, String mesg) {
        log(Log.WARN, Log.WARN_STR, tag, mesg, null);
    }

    public void e(String tag, String mesg, Throwable tr) {
        log(Log.ERROR, Log.ERROR_STR, tag, mesg, tr);
    }

    public void e(String tag, String mesg) {
        log(Log.ERROR, Log.ERROR_STR, tag, mesg, null);
    }

    private void log(int level, String levelName, String tag, String mesg, Throwable tr) {
        // A disabled channel drops every entry before any tag lookup, so it never reaches the
        // platform log or the device log.
        if (!enabled) return;
        Integer tagLevel = Log.tagLogLevel.get(tag);
        // A tag with no level of its own logs at every level. Otherwise entries below the tag's
        // level are dropped, so a tag set to WARN loses its VERBOSE, DEBUG and INFO entries.
        if (tagLevel != null && level < tagLevel) return;
        String message = Log._mod(levelName, tag, mesg);
        // The stack trace joins the same entry after a newline, so the device log entry carries it
        // too.
        if (tr != null) message += '\n' + android.util.Log.getStackTraceString(tr);
        android.util.Log.println(level, tag, message);
        Boolean toDevice = Log.deviceEntryLogTags.get(tag);
        // A tag that is missing or mapped to false stays in the platform log only.
        if (toDevice != null && toDevice) Log._deviceEntryLog(levelName, tag, message, level);
    }
}
