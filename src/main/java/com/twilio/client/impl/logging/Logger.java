package com.twilio.client.impl.logging;

import android.util.Log;

/**
 * Writes to android.util.Log, tagged with the simple name of the class the logger is for.
 */
public class Logger {
    private final String tag;

    /**
     * Private, so instances come only from getLogger.
     */
    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * The tag is the simple name, e.g. SoundPool for com.twilio.client.impl.sound.SoundPool.
     */
    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void v(String msg) {
        Log.v(tag, msg);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    public void w(String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
