/*
 * Forwards OkHttp logging-interceptor lines to OkHttp's platform logger at INFO level, but only
 * when the constructor flag is true; otherwise each line is dropped.
 */
package com.velvevo.basic.network.retrofit;

import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {

    private boolean isShowLog = false;

    public HttpLogger(boolean isShowLog) {
        this.isShowLog = isShowLog;
    }

    @Override
    public void log(String message) {
        if (isShowLog) {
            Platform.get().log(Platform.INFO, message, null);
        }
    }
}
