package com.valvato.library.util;

import org.json.JSONObject;

/**
 * JSON value helpers.
 */
public final class JsonUtils {
    /** JSONObject.NULL becomes null, any other value is returned as it is */
    public static Object convertValue(Object value) {
        return JSONObject.NULL.equals(value) ? null : value;
    }
}
