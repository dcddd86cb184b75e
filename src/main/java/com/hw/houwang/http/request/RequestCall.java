/*
 * Runs one prepared request on OkHttp's dispatcher and passes the outcome to a MoneyBoxCallback.
 * execute may create a loading dialog, builds the OkHttp request (wrapping its body to report
 * upload progress when asked) and enqueues it. When the call completes, a runnable posted to
 * HttpSend's handler dismisses the dialog and calls exactly one result callback. The response body
 * is read and parsed on the network thread; only the dispatch runs on the handler.
 */
package com.hw.houwang.http.request;

import android.content.Context;
import android.os.Handler;

import com.hw.houwang.http.HttpSend;
import com.hw.houwang.http.callback.MoneyBoxCallback;
import com.hw.houwang.view.LoadingDialog;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 异步执行一个请求，结果按 code 分发给 MoneyBoxCallback（主线程）
 */
public class RequestCall {
    private Context context;
    private OkHttpRequest request;
    private boolean showLoadingDialog;
    /**
     * When true, the body is wrapped so that inProgress reports the bytes written.
     */
    private boolean callbackUploadProgress;

    public RequestCall(Context context, OkHttpRequest request, boolean showLoadingDialog, boolean callbackUploadProgress) {
        this.context = context;
        this.request = request;
        this.showLoadingDialog = showLoadingDialog;
        this.callbackUploadProgress = callbackUploadProgress;
    }

    public void execute(final MoneyBoxCallback callback) {
        final Handler handler = HttpSend.getInstance().getHandler();
        // LoadingDialog 需要 Activity 作为 context
        final LoadingDialog loadingDialog = showLoadingDialog ? new LoadingDialog(context) : null;
        // The lambda implements RequestBodyWrapper, and generateRequest applies it only to a
        // non-null body.
        Request okRequest = request.generateRequest(callbackUploadProgress ? body -> new ProgressRequestBody(body, handler, callback) : null);
        HttpSend.getInstance().getOkHttpClient().newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancellations reach onError after the dialog
                // is closed.
                handler.post(() -> {
                    dismiss(loadingDialog);
                    callback.onError(e);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Any non-2xx status becomes an exception that goes to onError instead of
                        // the code dispatch, so a 500 error page is never parsed.
                        throw new IOException("HTTP " + response.code());
                    }
                    // Reading and parsing happen here on the network thread; a body that is not
                    // JSON throws JSONException and also ends in onError.
                    JSONObject obj = new JSONObject(response.body().string());
                    Headers headers = response.headers();
                    handler.post(() -> {
                        dismiss(loadingDialog);
                        // A reply without a numeric code yields -1 and goes to onServerHandleFail;
                        // code 200 goes to success, 401 to the login failure, and 500 to
                        // onServerHandleFail.
                        int code = obj.optInt("code", -1);
                        String msg = obj.optString("msg");
                        if (code == MoneyBoxCallback.CODE_SUCCESS) {
                            callback.onServerHandleSuccess(obj, headers);
                        } else if (code == MoneyBoxCallback.CODE_LOGIN_FAIL) {
                            callback.onServerLoginHandleFail(code, msg, obj);
                        } else {
                            callback.onServerHandleFail(code, msg, obj);
                        }
                    });
                } catch (Exception e) {
                    handler.post(() -> {
                        dismiss(loadingDialog);
                        callback.onError(e);
                    });
                } finally {
                    // The response is closed on every path, which releases its connection even
                    // when the body was never read.
                    response.close();
                }
            }
        });
    }

    /**
     * The dialog is null when none was requested.
     */
    private static void dismiss(LoadingDialog loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 统计已写出的字节，把上传进度交给 callback.inProgress
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final Handler handler;
        private final MoneyBoxCallback callback;

        ProgressRequestBody(RequestBody delegate, Handler handler, MoneyBoxCallback callback) {
            this.delegate = delegate;
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            // Passing the delegate's length through lets OkHttp send Content-Length and supplies
            // the total used for progress.
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // An unknown length (-1) or zero gives 0; otherwise 400 of 1000 bytes reports
                    // 0.4, and each buffered chunk written posts one call to the handler.
                    final float progress = total > 0 ? written * 1.0f / total : 0;
                    handler.post(() -> callback.inProgress(progress, total));
                }
            });
            delegate.writeTo(countingSink);
            // Okio.buffer holds bytes until it is flushed; without this step the tail of the body
            // would never reach sink and progress would stop short of 1.
            countingSink.flush();
        }
    }
}
