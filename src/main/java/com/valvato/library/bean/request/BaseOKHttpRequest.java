package com.valvato.library.bean.request;

/**
 * Request parameters for OkHttpModel.enqueueRequest: toString() is the request body.
 */
public abstract class BaseOKHttpRequest {
}
