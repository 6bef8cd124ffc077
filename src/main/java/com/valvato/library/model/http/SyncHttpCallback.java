/*
 * Converts a successful body into the requested response type and calls onSuccess or onError on
 * whichever thread delivered the result, with no thread switch. With OkHttp's enqueue that is a
 * background thread, so the subclass must move any UI work to the main thread itself. The
 * conversion rules match HandlerHttpCallback's, but BaseOKHttpResponse parsing always runs inline,
 * and these methods are not final, so a subclass may override them.
 */
package com.valvato.library.model.http;

import android.support.annotation.NonNull;

import com.valvato.library.R;
import com.valvato.library.bean.response.BaseOKHttpResponse;
import com.valvato.library.util.ResourceUtils;
import com.valvato.library.util.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OKHttp网络请求接口对象。
 * <ul>
 * <li>在OkHttp3框架中，对响应的回调是发生在子线程的，如果回调中要操作UI界面，得手动调用切换到主线程。</li>
 * </ul>
 * @see BaseHttpCallback
 * @param <RESPONSE> 请求响应接收的数据类。已经内置三个类型：{@link JSONObject}、{@link JSONArray}、{@link String}。本类还实现了继承{@link BaseOKHttpResponse}的子类的自动解析。<strong>注意：其实例必须实现{@link BaseOKHttpResponse#convert(String)}</strong>
 */
public abstract class SyncHttpCallback<RESPONSE> extends BaseHttpCallback<RESPONSE> {

    @Override
    public void handleSuccess(int statusCode, @NonNull String responseString) {
        // Starts as the raw text, so a null responseClass yields the body unchanged; so do String,
        // Object and CharSequence, which the first isAssignableFrom check matches.
        Object responseEntity = responseString;
        try {
            // 如果传入的{@link #responseClass}为空的情况下，直接返回字符串的格式
            if (responseClass != null) {

                if (responseClass.isAssignableFrom(String.class)) {
                    // 将响应数据的字符串处理交给开发者
                } else if (responseClass.isAssignableFrom(JSONObject.class)) {
                    responseEntity = new JSONObject(responseString);
                } else if (responseClass.isAssignableFrom(JSONArray.class)) {
                    responseEntity = new JSONArray(responseString);
                } else {
                    // Created only to test the type; a class without a usable no-argument
                    // constructor lands in the catch and is reported as a generic failure.
                    Object resObject = responseClass.newInstance();
                    if (resObject instanceof BaseOKHttpResponse) {
                        responseEntity = parseResponse(responseString);
                    } else {
                        throw new IllegalArgumentException("responseEntityClass 必须是(BaseOKHttpResponse、JSONObject、JSONArray、String)类型的其中之一");
                    }
                }
            }

            //noinspection unchecked
            onSuccess(url, getParams(), statusCode, (RESPONSE) responseEntity);
        } catch (Exception e) {
            // Because onSuccess is inside the try, an exception thrown by the subclass's own
            // onSuccess also ends here and produces a follow-up onError with the same status code.
            e.printStackTrace();
            Logger.debug("handleSuccess>>>>>>errorMessage=" + e.getMessage());
            handleFailure(statusCode, ResourceUtils.getString2(R.string.tips_failed));
        }

    }

    @Override
    public void handleFailure(int statusCode, @NonNull String errorMessage) {
        // Failures never carry a response entity; the last argument is always null.
        onError(url, getParams(), statusCode, errorMessage, null);
    }

    /**
     * 处理响应
     */
    @NonNull
    private RESPONSE parseResponse(String responseString) throws Exception {
        RESPONSE responseEntity;
        Logger.debug("convertResponse>>>>>params" + responseString);
        // A second instance, separate from the one made for the type check; convert fills it from
        // the JSON text.
        responseEntity = (responseClass.newInstance());
        //noinspection unchecked
        ((BaseOKHttpResponse)responseEntity).convert(responseString);
        return responseEntity;
    }

    /**
     * 使用API请求成功
     * @param url             请求的地址
     * @param params          请求参数
     * @param statusCode      HTTP请求响应的状态码
     * @param responseEntity  解析后的响应数据（数组、对象或字符串）
     */
    public abstract void onSuccess(String url, String params, int statusCode, RESPONSE responseEntity);

    /**
     * 使用API请求失败
     * @param url             请求的地址
     * @param params          请求参数
     * @param statusCode      HTTP请求响应的状态码
     * @param errorMessage    错误描述
     * @param responseEntity  响应数据（失败时为{@code null}）
     */
    public abstract void onError(String url, String params, int statusCode, String errorMessage, RESPONSE responseEntity);

}
