package com.galtato.library;

import android.app.Application;

import com.galtato.library.api.ApiMethod;
import com.galtato.library.api.UriUtil;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltaTo;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends crash reports to the server.
 */
enum CrashManager {

    INSTANCE;

    /**
     * Posts the report and returns once the reply is in or the send failed.
     */
    public void sendCrashReport(Thread thread, Throwable throwable, Application application) {
        StringWriter trace = new StringWriter();
        // The full trace, causes included, is sent as plain text in the "stacktrace" field.
        throwable.printStackTrace(new PrintWriter(trace));

        String uri = UriUtil.buildUri(application, ApiMethod.INSTALL_REPORT_CRASH, null);
        try {
            // This blocks the calling thread until the reply arrives; CrashReporter calls it from
            // its own report thread. The reply is ignored, and a failed send is only printed, so
            // the caller cannot tell a delivered report from a lost one.
            HttpInvoker.INSTANCE.doHttpCall(application, HttpInvoker.INSTANCE.createPostRequest(application, uri,
                    UriUtil.INSTALLID, InstallManager.INSTANCE.getInstallId(application),
                    UriUtil.APP_KEY, GaltaTo.getAppKey(application),
                    "thread", thread.getName(),
                    "stacktrace", trace.toString(),
                    UriUtil.CREATED, DateUtil.getFormattedDateTime(System.currentTimeMillis())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
