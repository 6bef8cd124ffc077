/*
 * Adapts OkHttp's Callback into two outcomes, handleSuccess and handleFailure, which subclasses
 * implement. The setters store the response class, URL, method, params and format, which are read
 * later when OkHttp reports back: for logging, for the listener and by subclasses. onFailure and
 * onResponse are final, so every OkHttp result passes through the same rules. Only status 200 with
 * a non-blank body counts as success. Transport errors and other statuses are logged and sent to
 * handleFailure, and the optional EventCallback listener hears about most failures but never about
 * success.
 */
package com.valvato.library.model.http;

import android.support.annotation.NonNull;

import com.valvato.library.R;
import com.valvato.library.callback.EventCallback;
import com.valvato.library.util.ResourceUtils;
import com.valvato.library.util.log.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OKHttp请求工具类-接口回调基类
 * @param <RESPONSE> 响应数据类
 * @see SyncHttpCallback 响应在调用回调的线程中处理（如果要在回调中操作UI界面，需要手动切换到主线程）
 * @see HandlerHttpCallback 响应运行在主线程中（可直接操作界面），内部统一通过{@code Handler}消息机制通知主线程
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class BaseHttpCallback<RESPONSE> implements Callback {

    /**
     * 接收响应数据的类
     */
    protected Class<RESPONSE> responseClass;
    // Optional; when null, failures still reach handleFailure and only the listener notification
    // is skipped.
    private EventCallback listener;
    /**
     * 请求的地址
     */
    protected String url;
    // 请求方式
    private String method;
    // 请求参数及其格式，仅用于日志和失败回调
    private String params;
    private String format;

    // Must be set before the reply arrives, because it is read on OkHttp's thread when the
    // subclasses convert the body.
    public final void setResponseClass(@NonNull Class<RESPONSE> responseClass) {
        this.responseClass = responseClass;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setParams(String params) {
        this.params = params;
    }

    public final String getParams() {
        return params;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public final void setListener(EventCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Call call, IOException e) {

        // The trace and the message are handled separately, so a null exception still gives an
        // empty message instead of failing.
        if (e != null) {
            e.printStackTrace();
        }
        // Stays empty when e is null; a timeout is replaced by the localized timeout tip, and any
        // other exception keeps its own message.
        String errorMessage = "";
        if (e != null) {
            if (e instanceof SocketTimeoutException) {
                errorMessage = ResourceUtils.getString2(R.string.tips_network_timeout);
            } else {
                errorMessage = e.getMessage();
            }
        }
        Logger.error("未完成执行网络请求 --> 请求接口地址（URL）："+ url);
        Logger.error("未完成执行网络请求 --> 请求方式：" + method);
        Logger.error("未完成执行网络请求 --> 请求参数：" + params);
        Logger.error("未完成执行网络请求 --> 请求参数格式：" + format);
        Logger.error("未完成执行网络请求 --> 失败原因："+ errorMessage);

        // Status code 0 marks a failure that produced no HTTP response at all.
        handleFailure(0, errorMessage);

        // Timeouts still reach handleFailure but are kept from the listener; the listener gets
        // url, params and the error text.
        if (listener != null && !(e instanceof SocketTimeoutException)) {
            listener.onResult(url, params, errorMessage);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        try {
            String responseData = "";
            // The body is read once here, before the status check, so it can be logged on both
            // paths; an IOException while reading it ends in the catch below.
            if (response != null && response.body() != null) {
                responseData = response.body().string();
            }
            // Example: a 404 reply gives code 404 and takes the failure branch; so does a 201 or a
            // 204, since only exactly 200 counts as success.
            int code = response == null ? 0 : response.code();
            if (code == 200) {
                Logger.debug("完成执行网络请求 --> 请求接口地址（URL）："+ url);
                Logger.debug("完成执行网络请求 --> 请求方式：" + method);
                Logger.debug("完成执行网络请求 --> 请求参数：" + params);
                Logger.debug("完成执行网络请求 --> 请求参数格式：" + format);
                Logger.debug("完成执行网络请求 --> 响应状态码：" + code);
                Logger.debug("完成执行网络请求 --> 响应数据格式：json");
                Logger.debug("完成执行网络请求 --> 响应："+ response.toString());
                Logger.debug("完成执行网络请求 --> 响应数据："+ responseData);

                // A 200 reply whose body is empty or only whitespace, such as "  ", becomes a
                // failure with the empty-response tip and status 200, so handleSuccess always
                // receives real text.
                if (responseData.trim().length() == 0) {
                    handleFailure(code, ResourceUtils.getString2(R.string.tip_response_is_empty));
                } else {
                    handleSuccess(code, responseData);
                }
            } else {
                Logger.warn("未完成执行网络请求 --> 请求接口地址（URL）："+ url);
                Logger.warn("未完成执行网络请求 --> 请求方式：" + method);
                Logger.warn("未完成执行网络请求 --> 请求参数：" + params);
                Logger.warn("未完成执行网络请求 --> 请求参数格式：" + format);
                Logger.warn("未完成执行网络请求 --> 响应状态码："+ code);
                Logger.warn("未完成执行网络请求 --> 响应："+ response.toString());
                Logger.warn("未完成执行网络请求 --> 响应数据："+ responseData);

                // Non-200 replies reach subclasses with their real status code, but with a generic
                // failure tip instead of the body text.
                handleFailure(code, ResourceUtils.getString2(R.string.tips_failed));

                // The listener gets the response summary from toString, not the body.
                if (listener != null) {
                    listener.onResult(url, params, response == null ? "response is NULL" : response.toString());
                }
            }
        } catch (IOException e) {
            // An I/O error while reading the body is rerouted into onFailure, so it is logged and
            // reported with status 0, like a transport error.
            e.printStackTrace();
            onFailure(call, e);
        }
    }

    /**
     * 网络访问成功且响应数据不为空。
     *
     * @param statusCode 响应码
     * @param responseString 响应数据
     */
    public abstract void handleSuccess(int statusCode, @NonNull String responseString);

    /**
     * 网络访问失败
     * @param statusCode 请求失败的响应码
     * @param errorMessage 请求失败的反馈描述信息
     */
    public abstract void handleFailure(int statusCode, @NonNull String errorMessage);
}
