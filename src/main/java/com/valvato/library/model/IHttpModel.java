package com.valvato.library.model;

/**
 * 网络请求模块 顶层业务接口
 */
public interface IHttpModel<RESPONSE> {

    /**
     * 网络请求方式
     */
    enum HttpMethod {
        /**
         * The four HTTP request methods a request can use.
         */
        GET,
        POST,
        PUT,
        DELETE
    }
}
