package com.valvato.app.sammydress.utils;

import org.json.JSONObject;

/**
 * Builds a model from JSON text through the model's JSONObject constructor.
 */
public final class JsonUtils {

    /** null when the text is not a JSON object or the type has no JSONObject constructor */
    public static Object parse(Class<?> type, String json) {
        try {
            return type.getConstructor(JSONObject.class).newInstance(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
