package com.quavebex.pouliseto.custom;

import android.content.Context;
import android.util.Log;

/**
 * Process-wide crash handler: logs the exception with the name of the screen that installed it,
 * then hands it to the handler that was installed before the first DefaultExceptionHandler.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "DefaultExceptionHandler";

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String host;

    public DefaultExceptionHandler(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Fragments install a new handler on every view creation; skipping earlier ones keeps
        // them from chaining.
        defaultHandler = current instanceof DefaultExceptionHandler ? ((DefaultExceptionHandler) current).defaultHandler : current;
        host = context == null ? "" : context.getClass().getSimpleName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in " + host + " on thread " + thread.getName(), throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
