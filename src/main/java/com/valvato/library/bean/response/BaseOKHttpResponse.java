package com.valvato.library.bean.response;

/**
 * A response class the http callbacks build with its no-arg constructor and fill from the body.
 */
public abstract class BaseOKHttpResponse {
    public abstract void convert(String response);
}
