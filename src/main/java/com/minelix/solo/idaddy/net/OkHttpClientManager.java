/*
 * Sends form POSTs through one shared OkHttpClient and hands each outcome to a ResultCallback on
 * the main thread through a shared Handler. A malformed URL, a network failure or a processing
 * error reaches onError; a non-2xx reply reaches onResponseFailed with an HttpStatuInfo; a 2xx
 * body is passed raw or parsed by Gson, depending on the type the callback read from its own
 * generic superclass. A callback must therefore subclass ResultCallback with a concrete type
 * argument for parsing to happen.
 */
package com.minelix.solo.idaddy.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.minelix.solo.idaddy.net.model.HttpStatuInfo;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 基于okhttp的异步表单请求，结果用Gson解析后在主线程回调
 */
public class OkHttpClientManager {
    /**
     * Shared by all calls, with 10-second connect and read timeouts.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper, so every callback method runs on the UI thread whichever okhttp
     * thread finished the call.
     */
    private static Handler mDelivery = new Handler(Looper.getMainLooper());
    private static Gson mGson = new Gson();

    /**
     * 异步POST表单
     */
    public static <T> void postAsyn(String url, Map<String, String> params, final ResultCallback<T> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are skipped rather than sent; a null params map sends
                // an empty form.
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        final Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for an address that is not valid
            // http or https; that case is posted to onError with a null Call before any network
            // use.
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (final IllegalArgumentException e) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e);
                }
            });
            return;
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // The body can be read only once, so it is read into a string here; a missing
                    // body counts as empty.
                    final String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        // 服务器报错：尽量从应答中取出提示信息
                        HttpStatuInfo info = null;
                        try {
                            info = mGson.fromJson(body, HttpStatuInfo.class);
                        } catch (Exception e) {
                            info = null;
                        }
                        if (info == null) {
                            info = new HttpStatuInfo();
                        }
                        // The HTTP status always replaces any status parsed from the body, while a
                        // parsed userMessage is kept; for example, a 500 reply whose body is not
                        // JSON gives status 500 and a userMessage of 500 followed by the reason
                        // phrase.
                        info.status = response.code();
                        if (info.userMessage == null) {
                            info.userMessage = response.code() + " " + response.message();
                        }
                        final HttpStatuInfo failed = info;
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponseFailed(failed);
                            }
                        });
                        return;
                    }
                    final T result;
                    // A callback whose type resolves to String gets the raw body, and any other
                    // type is parsed by Gson. A parse failure is caught below and sent to onError,
                    // while an empty body parses to null and still reaches onResponse.
                    if (callback.mType == String.class) {
                        result = (T) body;
                    } else {
                        result = mGson.fromJson(body, callback.mType);
                    }
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback);
                } finally {
                    // Runs on every path, including the early return for failed replies.
                    response.close();
                }
            }
        });
    }

    private static void sendError(final Call call, final Exception e, final ResultCallback<?> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }

    /**
     * 回调，T由匿名子类的泛型参数决定
     */
    public static abstract class ResultCallback<T> {
        /**
         * Package-private so postAsyn can read the captured type.
         */
        Type mType;

        public ResultCallback() {
            // For an anonymous subclass such as new ResultCallback<Foo>() the type argument Foo is
            // read here; a raw subclass has no ParameterizedType superclass and falls back to
            // String.
            Type superclass = getClass().getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            } else {
                mType = String.class;
            }
        }

        public abstract void onError(Call request, Exception e);

        public abstract void onResponse(T response);

        public abstract void onResponseFailed(HttpStatuInfo httpStatuInfo);
    }
}
