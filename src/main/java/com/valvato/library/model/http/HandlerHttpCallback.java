/*
 * Turns a successful body into the requested response type and makes sure onSuccess and onError
 * run on the main thread. A result produced on a worker thread is packed into a Message and posted
 * to a Handler built along with the callback. handleMessage then calls onSuccess, or routes back
 * through handleFailure, on that Handler's thread. When a BaseOKHttpResponse subclass is asked for
 * on the main thread, its parsing moves to a ParseTask, so the JSON work runs off the UI thread
 * and the result comes back through onPostExecute.
 */
package com.valvato.library.model.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.valvato.library.R;
import com.valvato.library.bean.response.BaseOKHttpResponse;
import com.valvato.library.util.ResourceUtils;
import com.valvato.library.util.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络响应的数据是JSON字符串，使用{@code Handler}消息机制将响应运行在主线程中<br/>
 * 该类适用于返回数据是JSON字符串的网络请求
 * @param <RESPONSE> 响应数据类
 * @see BaseHttpCallback
 */
public abstract class HandlerHttpCallback<RESPONSE> extends BaseHttpCallback<RESPONSE> implements Handler.Callback {

    /**
     * Message codes that tell handleMessage whether obj holds a parsed response or an error text;
     * arg1 always carries the HTTP status code.
     */
    private static final int WHAT_SUCCESS = 11;
    private static final int WHAT_FAILURE = 22;

    /**
     * A Handler built without a Looper argument is bound to the Looper of the thread that
     * constructs it, so the callback has to be created on the main thread for posted results to
     * run there.
     */
    private final Handler handler = new Handler(this);

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            if (msg != null) {
                // A success message with a null obj falls through into the failure case; that null
                // check fails too, so control breaks out and ends in the generic failure below.
                switch (msg.what) {
                    case WHAT_SUCCESS:
                        Logger.debug("handleMsg>>>>WHAT_SUCCESS>>>>msg.obj="+msg.obj);
                        if (msg.obj != null) {
                            //noinspection unchecked
                            onSuccess(url, getParams(), msg.arg1, (RESPONSE) msg.obj);
                            return true;
                        }
                        // 成功消息没有数据时，按失败处理
                    case WHAT_FAILURE:
                        Logger.debug("handleMsg>>>>WHAT_FAILURE>>>>msg.obj="+msg.obj);
                        if (msg.obj != null) {
                            handleFailure(msg.arg1, msg.obj.toString());
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an unknown what, a message without obj, or an exception thrown inside
        // onSuccess or handleFailure; it reports the generic failed tip with the message's status
        // code.
        handleFailure(msg.arg1, ResourceUtils.getString2(R.string.tips_failed));
        return true;
    }

    @Override
    public final void handleSuccess(int statusCode, @NonNull String responseString) {

        // Starts as the raw body, so a null responseClass or a String type passes the text through
        // unchanged.
        Object responseEntity = responseString;
        try {
            // 如果传入的{@link #responseClass}为空的情况下，直接返回字符串的格式
            if (responseClass != null) {

                // Order matters: isAssignableFrom is also true for Object or CharSequence, so such
                // a responseClass receives the raw string before the JSON branches are tried.
                if (responseClass.isAssignableFrom(String.class)) {
                    // 将响应数据的字符串处理交给开发者
                } else if (responseClass.isAssignableFrom(JSONObject.class)) {
                    responseEntity = new JSONObject(responseString);
                } else if (responseClass.isAssignableFrom(JSONArray.class)) {
                    responseEntity = new JSONArray(responseString);
                } else {
                    // This instance only tests the type; it needs an accessible no-argument
                    // constructor, and a failed construction ends in the catch below as a generic
                    // failure.
                    Object resObject = responseClass.newInstance();
                    if (resObject instanceof BaseOKHttpResponse) {
                        // On the main thread, parsing is handed to a ParseTask and this method
                        // returns, because the task delivers the result itself; on any other
                        // thread the body is parsed inline and the result is posted below.
                        if (isMainThread()) {
                            new ParseTask(statusCode).execute(responseString);
                            return;
                        }
                        responseEntity = parseResponse(responseString);
                    } else {
                        throw new IllegalArgumentException("responseEntityClass 必须是(BaseOKHttpResponse、JSONObject、JSONArray、String)类型的其中之一");
                    }
                }
            }

            // Example: an OkHttp callback thread asking for JSONObject parses the body above,
            // posts WHAT_SUCCESS with the object and 200, and handleMessage later calls onSuccess
            // on the main thread.
            if (isMainThread()) {
                //noinspection unchecked
                onSuccess(url, getParams(), statusCode, (RESPONSE) responseEntity);
            } else {
                Message message = handler.obtainMessage();
                message.obj = responseEntity;
                message.arg1 = statusCode;
                message.what = WHAT_SUCCESS;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            // Malformed JSON, the type rejection above, or an exception from onSuccess when it ran
            // directly all become a generic failure with the original status code; the exception
            // text goes only to the log.
            e.printStackTrace();
            Logger.debug("handleSuccess>>>>>>errorMessage=" + e.getMessage());
            handleFailure(statusCode, ResourceUtils.getString2(R.string.tips_failed));
        }
    }

    @Override
    public final void handleFailure(int statusCode, @NonNull String errorMessage) {
        // On a worker thread the error is posted as WHAT_FAILURE; handleMessage calls this method
        // again on the Handler's thread, where the check passes and onError runs.
        if (isMainThread()) {
            onError(url, getParams(), statusCode, errorMessage, null);
        } else {
            Message message = handler.obtainMessage();
            message.obj = errorMessage;
            message.arg1 = statusCode;
            message.what = WHAT_FAILURE;
            handler.sendMessage(message);
        }
    }

    private boolean isMainThread() {
        // Compares threads rather than Loopers, so any other thread counts as a worker thread even
        // if it has its own Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 处理响应
     * <p>在子线程中执行该方法</p>
     */
    @NonNull
    private RESPONSE parseResponse(String responseString) throws Exception {
        RESPONSE responseEntity;
        Logger.debug("convertResponse>>>>>params" + responseString);
        // Builds a fresh instance and lets convert fill it from the JSON text; callers reach this
        // only after checking that responseClass produces a BaseOKHttpResponse.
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

    /**
     * 在子线程中解析响应数据，完成后在主线程中回调
     */
    private class ParseTask extends AsyncTask<String, Void, RESPONSE> {

        /**
         * AsyncTask carries only the body string, so the status code travels with the task to
         * reach onSuccess or onError.
         */
        private int statusCode;

        public ParseTask(int statusCode) {
            this.statusCode = statusCode;
        }

        @Override
        protected RESPONSE doInBackground(String... params) {
            return parse(params);
        }

        /**
         * 异步完成解析任务
         * @param responseStrings 待解析的JSON数据
         */
        protected RESPONSE parse(String... responseStrings) {

            // Any exception during parsing is swallowed and leaves null, which onPostExecute turns
            // into onError with the generic tip.
            RESPONSE responseEntity = null;
            try {
                Logger.debug("DataParserAsyncTask>>>在子线程中解析数据");
                String jsonString = responseStrings[0];
                responseEntity = parseResponse(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseEntity;
        }

        @Override
        protected void onPostExecute(RESPONSE responseEntity) {
            if (responseEntity != null) {
                // onPostExecute runs on the main thread, so the callbacks are called directly; the
                // params passed here are trimmed, unlike on the other paths.
                onSuccess(url, getParams().trim(), statusCode, responseEntity);
            } else {
                onError(url, getParams().trim(), statusCode, ResourceUtils.getString2(R.string.tips_failed), null);
            }
        }

    }

}
