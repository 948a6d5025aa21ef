// Stand-in for the OkHttpUtils library (com.zhy:okhttputils, not served): only the members the
// app calls, handing on to okhttp3. The first client given to initClient is kept; callbacks
// come on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    public static synchronized OkHttpUtils initClient(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            mInstance = new OkHttpUtils(okHttpClient != null ? okHttpClient : new OkHttpClient());
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        return initClient(null);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class PostFormBuilder {
        private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private String url;

        public PostFormBuilder addFile(String name, String filename, File file) {
            // Every file is sent as application/octet-stream here, while the library guesses the
            // type from the file name.
            body.addFormDataPart(name, filename, RequestBody.create(MediaType.parse("application/octet-stream"), file));
            return this;
        }

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url, body.build());
        }
    }

    public static class RequestCall {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String url;
        private final RequestBody body;

        RequestCall(String url, RequestBody body) {
            this.url = url;
            this.body = body;
        }

        /** Sends the request; the callback learns of the upload's progress, then of the answer. */
        public <T> void execute(final Callback<T> callback) {
            // A null callback fails here, while the library puts a do-nothing default in its
            // place.
            Request request = new Request.Builder().url(url).post(new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() throws IOException {
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    final long total = contentLength();
                    BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                        long written;

                        @Override
                        public void write(Buffer source, long count) throws IOException {
                            super.write(source, count);
                            written += count;
                            final float progress = written * 1f / total;
                            main.post(() -> callback.inProgress(progress, total, 0));
                        }
                    });
                    body.writeTo(counting);
                    counting.flush();
                }
            }).build();
            main.post(() -> callback.onBefore(request, 0));
            getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(callback, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response's code is: " + response.code());
                        }
                        T result = callback.parseNetworkResponse(response, 0);
                        main.post(() -> {
                            callback.onResponse(result, 0);
                            callback.onAfter(0);
                        });
                    } catch (Exception e) {
                        fail(callback, call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void fail(Callback<?> callback, Call call, Exception e) {
            main.post(() -> {
                callback.onError(call, e, 0);
                callback.onAfter(0);
            });
        }
    }
}
