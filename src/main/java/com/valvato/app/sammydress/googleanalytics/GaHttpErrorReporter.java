/*
 * Turns an HTTP error callback into a debug log line and an APP_ERROR analytics event whose label
 * holds the time, URL, request and response.
 */
package com.valvato.app.sammydress.googleanalytics;

import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.library.callback.EventCallback;
import com.valvato.library.util.log.Logger;

import java.util.Calendar;
import java.util.TimeZone;

public class GaHttpErrorReporter implements EventCallback {
    @Override
    public void onResult(String url, String postStr, String returnStr) {
        // Fallback time kept if the GMT+8 formatting below throws.
        String currentTime = String.valueOf(TimeUtils.getCurrentTime());
        try {
            currentTime = currentGmt8Time();
            // Caps request and response at 500 chars each to keep the event label short. A null
            // postStr is left as is, and returnStr is still truncated.
            if (postStr != null && postStr.length() >= 500) {
                postStr = postStr.substring(0, 500);
            }
            // A null returnStr throws here, so the message then shows it as null.
            if (returnStr.length() >= 500) {
                returnStr = returnStr.substring(0, 500);
            }
        } catch (Exception e) {
            // 出错时沿用已得到的时间和原始内容
        }
        String msg = "Error Time:" + currentTime + ",Http Url:" + url + ",Request:" + postStr + ",Error Message:" + returnStr;
        Logger.debug("ERROR_LOG", msg);
        // Passes a null context, which sendEvent accepts because it never reads it.
        AnalyticsHelper.getInstance().sendEvent(null, "APP_ERROR", "RESPONSE_ERROR", msg);
    }

    private String currentGmt8Time() {
        Calendar gmt8 = Calendar.getInstance();
        gmt8.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Calendar months start at 0, hence the +1; minutes are not zero-padded, so five past nine
        // shows as 9:5.
        String time = gmt8.get(Calendar.YEAR) + "年" + (gmt8.get(Calendar.MONTH) + 1) + "月" + gmt8.get(Calendar.DAY_OF_MONTH) + "日"
                + " " + gmt8.get(Calendar.HOUR_OF_DAY) + ":" + gmt8.get(Calendar.MINUTE);
        Logger.debug("HttpGACallback>>>>>>>>>>>>time=" + time);
        return time;
    }
}
