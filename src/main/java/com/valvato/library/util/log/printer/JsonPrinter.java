/*
 * Pretty-prints a JSON object or array with four-space indentation and writes it to Logcat at
 * debug level, one line per log call, after the head and between two LogSwitch.printBorder calls.
 */
package com.valvato.library.util.log.printer;

import android.util.Log;

import com.valvato.library.util.log.LogSwitch;
import com.valvato.library.util.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON数据打印类
 * @see Logger
 */
public class JsonPrinter {

    /**
     * 打印JSON
     * @param tag 日志标签
     * @param msg 要输出的json字符串
     * @param headString 头部信息
     */
    public static void printJson(String tag, String msg, String headString) {
        String message;
        try {
            // Only the first character decides; text that does not start with a brace or bracket,
            // or that fails to parse, is logged unchanged.
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(4);
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            message = msg;
        }

        LogSwitch.printBorder(tag, true);
        // Splitting on the line separator logs the head and each JSON line as separate entries,
        // each prefixed with "║ ".
        String[] messageDivide = (headString + Logger.LINE_SEPARATOR + message).split(Logger.LINE_SEPARATOR);
        for (String message_divide : messageDivide) {
            Log.d(tag, "║ " + message_divide);
        }
        LogSwitch.printBorder(tag, false);

    }

}
