package com.yy.audioengine;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper that work from other threads is posted to.
 */
public class MainHandler extends Handler {
    private static MainHandler sInstance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Synchronized so that threads calling at the same time all get the one instance bound to the
     * main looper.
     */
    public static synchronized MainHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MainHandler();
        }
        return sInstance;
    }
}
