package com.milerix.manager.ws;

import com.milerix.manager.ws.wsrequest.APWSRequest;

/**
 * What a web-service call tells its caller. Only onResponse must be written; the others do
 * nothing unless overridden. Called on the main thread except doBefore (on the caller's thread)
 * and the progress callbacks (on the connection's thread).
 *
 * @param <T> the type of the parsed answer
 */
public abstract class OnAPWSCallListener<T> {

    /** A 1xx/2xx answer, parsed (null when it could not be read or parsed). */
    public abstract void onResponse(APWSRequest<?> request, T response);

    /** An answer with HTTP code 300 or more, with its (decrypted) body. */
    public void onError(APWSRequest<?> request, int httpCode, String responseContent) {
    }

    /** No network: the answer cached by an earlier call of the same request (or null) and when it was stored (-1 if unknown). */
    public void onNoConnection(APWSRequest<?> request, String cacheContent, long cacheTimestamp) {
    }

    public void doBefore(APWSRequest<?> request) {
    }

    public void doAfter(APWSRequest<?> request) {
    }

    public void onCancel() {
    }

    public void onUploadProgressChanged(APWSRequest<?> request, String name, long partLength, long partSent,
                                        long totalToUpload, long totalUploaded) {
    }

    public void onDownloadProgressChanged(APWSRequest<?> request, long contentLength, long received) {
    }
}
