package com.valvato.app.sammydress;

import com.valvato.library.bean.request.BaseOKHttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one API call. toString() is the request body: k=v pairs joined by "&", values not
 * encoded, in the order put, with m_param last (SecurityImpl looks for "&m_param=").
 */
public class RequestParams extends BaseOKHttpRequest {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, JSONObject value) {
        params.put(key, String.valueOf(value));
    }

    public void put(String key, JSONArray value) {
        params.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"m_param".equals(entry.getKey())) {
                body.append(body.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        if (params.containsKey("m_param")) {
            body.append(body.length() > 0 ? "&" : "").append("m_param=").append(params.get("m_param"));
        }
        return body.toString();
    }
}
