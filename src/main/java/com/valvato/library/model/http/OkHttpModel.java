/*
 * Builds one shared OkHttp client from a Builder's timeouts, cookies, optional certificates,
 * optional encryption handler and media type, and sends requests on it. init must run before
 * getInstance. Later init calls return the first instance and ignore their builder. execute blocks
 * the caller and hands the Response to a SyncHttpCallback. enqueue first checks connectivity,
 * configures the HandlerHttpCallback, hands the call to OkHttp's dispatcher and tracks it in
 * pendingCalls. Parameters arrive as a JSON string: POST sends it as the body with mediaType, and
 * GET turns its top-level keys into a URL query.
 */
package com.valvato.library.model.http;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.valvato.library.BaseApplication;
import com.valvato.library.R;
import com.valvato.library.bean.request.BaseOKHttpRequest;
import com.valvato.library.callback.CacheStore;
import com.valvato.library.callback.EventCallback;
import com.valvato.library.util.JsonUtils;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.ResourceUtils;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.log.Logger;
import com.valvato.library.model.IHttpModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class OkHttpModel<RESPONSE> implements IHttpModel<RESPONSE> {
    /**
     * Content type of every POST body. It is set once in the constructor, from the builder or else
     * the JSON UTF-8 default.
     */
    public final MediaType mediaType;
    /**
     * Set by the first init and never replaced afterwards.
     */
    private static OkHttpModel instance = null;
    /**
     * Passed to every callback through setListener in prepareCallback.
     */
    private EventCallback commonParams = null;
    private static final MediaType multipartMediaType = MediaType.parse("multipart/form-data");
    private OkHttpClient httpClient;
    private Call currentCall;

    /**
     * Calls handed to the dispatcher. The list is pruned only when addCall runs, so it can still
     * hold calls that finished since then.
     */
    private List<Call> pendingCalls = new ArrayList<>();

    /**
     * Backs the cookie jar with SharedPreferences, so cookies the server sets outlive the process.
     */
    private SharedPrefsCookiePersistor cookiePersistor;

    private OkHttpModel(final Builder builder) {
        commonParams = builder.commonParams;
        final OkHttpClient.Builder builder2 = new OkHttpClient().newBuilder();
        builder2.connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS);
        builder2.readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS);
        builder2.writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS);

        // The cookie persistor needs an application context, so construction fails at once when
        // BaseApplication supplies none.
        Context context = BaseApplication.getContext();

        if (null == context) {
            throw new IllegalArgumentException("The Application must be a subclass of BaseApplication");
        }

        cookiePersistor = new SharedPrefsCookiePersistor(context);
        // A request gets the cookies the jar holds for its URL plus every builder cookie added
        // with the flag true; cookies added with false are never sent. Each builder map holds
        // exactly one entry, so the inner loop adds at most one cookie per map.
        PersistentCookieJar myCookieJar = new PersistentCookieJar(new SetCookieCache(), cookiePersistor) {
            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = super.loadForRequest(url);

                for (Map<Boolean,Cookie> cookieMap:builder.cookies){
                    for (Boolean myUrl:cookieMap.keySet()){
                        if (myUrl){
                            cookies.add(cookieMap.get(myUrl));
                            break;
                        }
                    }
                }

                return cookies;
            }
        };

        builder2.cookieJar(myCookieJar);

        // The interceptor is added only if the handler is ready at build time. SecurityInterceptor
        // still checks isReady and hasKey on every request.
        if (builder.securityHandler != null && builder.securityHandler.isReady()) {
            //加密拦截器
            builder2.addInterceptor(new SecurityInterceptor(builder.securityHandler));
        }

        //mediaType
        if (null != builder.mediaType) {
            mediaType = builder.mediaType;
        } else {
            mediaType = MediaType.parse("application/json; charset=utf-8");
        }

        // When the builder has certificates, the client's TLS accepts only those certificates
        // instead of the platform defaults. Any exception here is printed, and the client keeps
        // OkHttp's default socket factory.
        try {
            List<InputStream> tempCerts = new ArrayList<>();
            if (null != builder.certificates && !builder.certificates.isEmpty()) {
                for (byte[] cert : builder.certificates) {
                    tempCerts.add(new ByteArrayInputStream(cert));
                }

                X509TrustManager trustManager = createTrustManager(tempCerts);
                SSLSocketFactory sslSocketFactory = createSslSocketFactory(trustManager);

                // A null factory means the SSL context could not be set up, and the default TLS
                // configuration stays in place.
                if (null != sslSocketFactory) {
                    builder2.sslSocketFactory(sslSocketFactory, trustManager);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient = builder2.build();
    }

    /**
     * Overload that builds the trust manager from certificate streams first; it returns null if
     * either step fails.
     */
    private static SSLSocketFactory createSslSocketFactory(List<InputStream> trustedCerts) {
        return createSslSocketFactory(createTrustManager(trustedCerts));
    }

    private static SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
        if (null == trustManager) {
            return null;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads each stream as an X.509 certificate into an empty in-memory key store, aliased by list
     * index ("0", "1", ...). It then returns the first X509TrustManager that a default-algorithm
     * factory produces for that store. A parse error makes the whole call return null. An
     * IOException stops adding certificates, but the manager is still built from the ones already
     * loaded.
     */
    private static X509TrustManager createTrustManager(List<InputStream> trustedCerts) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty store; setCertificateEntry fails on a key store that
            // was never loaded.
            keyStore.load(null);

            try {
                int length = trustedCerts.size();

                for (int index=0;index<length;index++) {
                    InputStream inputStream = trustedCerts.get(index);
                    keyStore.setCertificateEntry(Integer.toString(index), certificateFactory.generateCertificate(inputStream));
                    if (null != inputStream) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Double-checked creation inside a method that is already synchronized. The first builder wins
     * and later builders are ignored; Builder.build also routes here.
     */
    public static synchronized OkHttpModel init(@NonNull Builder builder) {
        if (null == builder) {
            throw new NullPointerException("OKHttpBuilder can not null");
        }
        if (null == instance) {
            synchronized (OkHttpModel.class) {
                if (null == instance) {
                    instance = new OkHttpModel(builder);
                }
            }
        }

        return instance;
    }

    /**
     * Throws until init or Builder.build has run.
     */
    public static synchronized OkHttpModel getInstance() {
        if (null == instance) {
            throw new NullPointerException("OkHttpModel not init!");
        }

        return instance;
    }

    /**
     * check的Network 是否连接
     *
     * @param url      请求的url
     * @param callback 回调
     * @return true 表示已连接，否则没有网络连接不可用
     */
    @Override
    public boolean checkNetwork(@NonNull String url, @NonNull HandlerHttpCallback<RESPONSE> callback) {
        // With no connectivity, the callback gets an error with code -1 and a localized message,
        // and nothing is sent.
        if (!NetworkChecker.checkNetworkWithTip(false)) {
            callback.onError(url, null, -1, ResourceUtils.getString2(R.string.text_network_require), null);
            return false;
        }

        return true;
    }

    @Override
    public void execute(@NonNull HttpMethod method, @NonNull String url, @NonNull String params, @NonNull Class<RESPONSE> responseClass, @NonNull SyncHttpCallback<RESPONSE> callback) {
        // For GET the params must be a JSON object. A parse failure goes to handleFailure with
        // code 0, unlike enqueue's buildUrl, which falls back to the raw string.
        Logger.debug("http请求>>" + url + "?" + params);

        try {

            Response response = null;
            Request request;
            switch (method) {
                case POST: {
                    RequestBody requestBody = RequestBody.create(mediaType, params);
                    request = new Request.Builder().url(url).post(requestBody).build();
                    response = httpClient.newCall(request).execute();
                    break;
                }
                case GET: {
                    request = new Request.Builder().url(appendQuery(url, parseJson(params))).build();
                    response = httpClient.newCall(request).execute();
                    break;
                }
                default:
                    break;
            }

            // The callback is configured only on this success path. The JSONException and
            // IOException branches call it without url, params or listener having been set.
            prepareCallback(url, params, responseClass, callback);

            callback.onResponse(null, response);

        } catch (JSONException e) {
            callback.handleFailure(0, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            callback.onFailure(null, e);
            e.printStackTrace();
        }
    }

    /**
     * Empty or null params are replaced by a localized placeholder text. A null responseClass
     * leaves the callback's existing class unchanged.
     */
    private void prepareCallback(@NonNull String url, String params, Class<RESPONSE> responseClass, @NonNull BaseHttpCallback<RESPONSE> callback) {
        callback.setUrl(url);
        callback.setParams(StringUtils.isEmptyOrNullString(params) ? ResourceUtils.getString2(R.string.msg_request_nothing) : params);
        callback.setListener(commonParams);

        if (null != responseClass) {
            callback.setResponseClass(responseClass);
        }
    }

    @Override
    public void enqueue(@NonNull HttpMethod method, @NonNull String url, @NonNull String params, @NonNull Class<RESPONSE> responseClass, @NonNull HandlerHttpCallback<RESPONSE> callback) {
        Logger.debug("http请求>>" + url + "?" + params);
        // checkNetwork has already reported the error to the callback, so the method only returns.
        if (!checkNetwork(url, callback)) return;

        prepareCallback(url, params, responseClass, callback);

        Request request = null;
        switch (method) {
            case POST: {
                RequestBody requestBody = RequestBody.create(mediaType, params);
                request = new Request.Builder().url(url).post(requestBody).build();
                // currentCall holds only the most recent call, while pendingCalls keeps every
                // enqueued one still queued or running.
                currentCall = httpClient.newCall(request);
                addCall(currentCall);
                callback.setMethod("POST");
                callback.setFormat("json");
                currentCall.enqueue(callback);
                break;
            }

            case GET: {
                // GET parameters become a query string; buildUrl falls back to the raw params when
                // they are not a JSON object.
                request = new Request.Builder().url(buildUrl(url, params)).build();
                currentCall = httpClient.newCall(request);
                addCall(currentCall);
                callback.setMethod("GET");
                callback.setFormat("json");
                currentCall.enqueue(callback);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public <REQUEST extends BaseOKHttpRequest> void enqueueRequest(@NonNull HttpMethod method, @NonNull String url, @NonNull REQUEST request, @NonNull Class<RESPONSE> responseClass, @NonNull HandlerHttpCallback<RESPONSE> callback) {
        // The request is serialized through toString, which must yield the JSON string that
        // enqueue expects.
        enqueue(method, url, request.toString(), responseClass, callback);
    }

    /**
     * Null calls and duplicates are skipped, so each call appears at most once. Calls that have
     * finished are dropped first.
     */
    private void addCall(@NonNull Call call) {
        // Snapshot of the dispatcher's queued and running calls. retainAll drops every tracked
        // call not in it, so the list keeps only calls live at this moment before the new one is
        // added.
        List<Call> live = new ArrayList<>(httpClient.dispatcher().queuedCalls());
        live.addAll(httpClient.dispatcher().runningCalls());
        pendingCalls.retainAll(live);
        if (null != call && !pendingCalls.contains(call)) {
            pendingCalls.add(call);
        }
    }

    /**
     * Flattens only the top-level keys of a JSON object, passing each value through
     * JsonUtils.convertValue. Throws JSONException if the text is not a JSON object.
     */
    private static HashMap<String, Object> parseJson(String json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();

        JSONObject object = new JSONObject(json);
        Iterator keys = object.keys();
        String key;
        Object temp;

        while (keys.hasNext()) {
            key = String.valueOf(keys.next());

            temp = object.get(key);
            map.put(key, JsonUtils.convertValue(temp));
        }

        return map;
    }

    /**
     * Example: params {"q":"a b"} gives url + "?q=a%20b". If parsing fails, the raw string is
     * appended unencoded after "?".
     */
    private String buildUrl(String url, String params) {
        try {
            HashMap<String, Object> p = parseJson(params);
            // the query string already starts with "?"
            return url + toQueryString(p);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return url + "?" + params;
    }

    private String appendQuery(String url, Map<String, Object> params) {
        return url + toQueryString(params);
    }

    /**
     * Values are appended with String.valueOf semantics, URL-encoded. Order follows the map's
     * iteration order.
     */
    private String toQueryString(@NonNull Map<String, Object> params) {
        // Keys are appended unencoded. Example: {a=1, b=x y} gives "?a=1&b=x%20y", or b first if
        // the map orders it so, and deleteCharAt drops the trailing "&". For an empty map it drops
        // the "?" itself, returning "" so the URL is unchanged.
        StringBuilder builder = new StringBuilder("?");
        if (null != params && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.append(key)
                        .append("=")
                        .append(Uri.encode(String.valueOf(params.get(key))))
                        .append("&");
            }
        }

        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    public static final class Builder {
        /**
         * Timeouts in milliseconds for connect, read and write; each defaults to 20 seconds.
         */
        private long connectTimeout = 20000L;
        private long readTimeout = 20000L;
        private long writeTimeout = 20000L;
        /**
         * Raw certificate bytes. When non-empty, they become the only certificates the client
         * accepts.
         */
        private List<byte[]> certificates;
        private MediaType mediaType;

        private EventCallback commonParams;

        private CacheStore securityHandler; //数据流加密解密

        /**
         * Each entry is a one-key map from the forRequest flag to its cookie. The cookie jar reads
         * this list on every request.
         */
        private List<Map<Boolean,Cookie>> cookies = new ArrayList<>();

        /*
        * 设置加解密逻辑
        * */
        public Builder setSecurityHandler(CacheStore securityHandler) {
            this.securityHandler = securityHandler;
            return this;
        }

        public Builder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /**
         * 在http请求中添加Cookie信息
         * 注意：必须在init(初始化)时添加的，中途添加的cookie无效。
         * @param forRequest true:添加到请求中
         **/
        public Builder addCookie(boolean forRequest,Cookie cookie){
            HashMap<Boolean, Cookie> item = new HashMap<Boolean, Cookie>();
            item.put(forRequest,cookie);

            cookies.add(item);
            return this;
        }

        public Builder setCommonParams(EventCallback commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        /**
         * Returns the existing instance if init already ran, ignoring this builder's settings.
         */
        public OkHttpModel build() {
            return OkHttpModel.init(this);
        }
    }
}
