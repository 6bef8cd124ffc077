/*
 * Declares the HTTP operations a model offers for one response type, with the verb given as
 * HttpMethod. execute reports through a SyncHttpCallback, which runs on the delivering thread,
 * while enqueue and enqueueRequest report through a HandlerHttpCallback, which delivers on the
 * main thread.
 */
package com.valvato.library.model;

import com.valvato.library.bean.request.BaseOKHttpRequest;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.model.http.SyncHttpCallback;

/**
 * 网络请求模块 顶层业务接口
 */
public interface IHttpModel<RESPONSE> {

    /**
     * 网络请求方式
     */
    enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    boolean checkNetwork(String url, HandlerHttpCallback<RESPONSE> callback);

    void execute(HttpMethod method, String url, String params, Class<RESPONSE> responseClass, SyncHttpCallback<RESPONSE> callback);

    void enqueue(HttpMethod method, String url, String params, Class<RESPONSE> responseClass, HandlerHttpCallback<RESPONSE> callback);

    <REQUEST extends BaseOKHttpRequest> void enqueueRequest(HttpMethod method, String url, REQUEST request, Class<RESPONSE> responseClass, HandlerHttpCallback<RESPONSE> callback);
}
