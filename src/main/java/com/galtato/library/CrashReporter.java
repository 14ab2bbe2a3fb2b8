/*
 * Installs itself as the default uncaught exception handler and keeps the one it replaces. On a
 * crash it starts one thread that sends the report through CrashManager and a second that waits
 * for that sender to finish. The waiting thread then passes the crash to the saved handler and
 * kills the process. init must run first, as it supplies the Application and that saved handler.
 */
package com.galtato.library;

import android.app.Application;
import android.util.Log;

/**
 * <p>
 * Singleton pattern
 * </p>
 * <p>
 * Handling of all crash related functions
 * </p>
 * <p>
 * <b>[Not thread safe]</b>
 * </p>
 */
public enum CrashReporter implements Thread.UncaughtExceptionHandler {

    INSTANCE;

    /**
     * Stores the default reporter
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    /**
     * Kept in fields so the waiting thread can hand the same thread and throwable to the saved
     * handler once the report is sent.
     */
    private Throwable unhandledThrowable;

    private Thread brokenThread;

    private Application application;

    /**
     * Initialize the Crash reporter
     *
     * @param application
     *            Application instance
     */
    public void init(Application application) {
        this.application = application;
        // Read before replacing it, so the earlier handler still receives the crash at shutdown.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            brokenThread = thread;
            unhandledThrowable = throwable;
            handleException(thread, throwable, true);
        } catch (Throwable t) {
            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        }
    }

    private void handleException(final Thread brokenThread, final Throwable e, final boolean fatal) {
        final Thread reportStackTrace = new Thread() {
            @Override
            public void run() {
                try {
                    CrashManager.INSTANCE.sendCrashReport(brokenThread, e, application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        reportStackTrace.start();

        new Thread() {
            @Override
            public void run() {
                // Polls once a second until the sender thread ends; an interrupt is logged and
                // polling goes on.
                while (reportStackTrace != null && reportStackTrace.isAlive() ) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("Galtato", "Error : ", e);
                    }
                }
                if (fatal) {
                    endApplication();
                }
            }
        }.start();
    }

    private void endApplication() {
        // The saved handler runs first; killProcess follows, and System.exit(10) runs only if the
        // process is still alive after that.
        defaultUncaughtExceptionHandler.uncaughtException(brokenThread, unhandledThrowable);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
