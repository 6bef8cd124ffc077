/*
 * Acts as an OkHttp interceptor that encrypts request bodies and decrypts response bodies for URLs
 * the CacheStore has a key for. intercept checks isReady and hasKey for the request URL once
 * before sending and again after receiving, wrapping the body in RequestBodyEncoder or
 * ResponseBodyDecoder. Both wrappers work on whole text bodies. The encoder writes the
 * CacheStore.read result, and the decoder serves the readRemote result.
 */
package com.valvato.library.model.http;

import com.valvato.library.callback.CacheStore;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.log.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * okhttp加密解密
 */
public class SecurityInterceptor implements Interceptor {
    private CacheStore securityHandler; //加密工具类

    public SecurityInterceptor(CacheStore securityHandler) {
        this.securityHandler = securityHandler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        RequestBody body = request.body();
        Response orginalResponse = null;

        // Requests without a body, such as GET, pass through unchanged, as do URLs without a key.
        if (body != null && securityHandler != null && securityHandler.isReady() &&
                securityHandler.hasKey(url)) {
            MediaType mediaType = body.contentType();

            Logger.debug("SecurityInterceptor>>>>>>mediaType="+mediaType);

            //开始对参数加密
            RequestBodyEncoder encodeBody = new RequestBodyEncoder(body, mediaType, securityHandler);

            // The request keeps its method and headers; only the body is swapped.
            Request encodingRequest = request.newBuilder().method(request.method(), encodeBody).build();
            //加密参数 end

            //重新执行基础请求,获取到原始response
            orginalResponse = chain.proceed(encodingRequest);
        } else {
            //重新执行基础请求,获取到原始response
            orginalResponse = chain.proceed(request);
        }

        //不为空 && 有body数据 && 需要加密，那么在此解密

        if (orginalResponse != null) {
            ResponseBody responseBody = orginalResponse.body();

            // Checked again against the same URL, so a handler that stopped being ready during the
            // call leaves the response untouched.
            if (responseBody != null && securityHandler != null && securityHandler.isReady() &&
                    securityHandler.hasKey(url)) {
                MediaType mediaType = responseBody.contentType();

                Logger.debug("DecodeResponseInterceptor>>>>>>mediaType="+mediaType);

                //开始对响应内容解密
                ResponseBodyDecoder decoderBody = new ResponseBodyDecoder(responseBody, mediaType, securityHandler);

                //重新创建response
                orginalResponse = orginalResponse.newBuilder().body(decoderBody).build();
                //解密参数 end
            }
        }

        return orginalResponse;
    }

    /**
     * 加密参数RequestBody
     * <p>
     * 注意：此处仅处理文本数据流加密
     */
    static class RequestBodyEncoder extends RequestBody {
        private MediaType mediaType;
        private RequestBody delegate;
        private CacheStore securityHandler; //加密工具

        public RequestBodyEncoder(RequestBody delegate, MediaType mediaType, CacheStore securityHandler) {
            this.delegate = delegate;
            this.mediaType = mediaType;
            this.securityHandler = securityHandler;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public void writeTo(okio.BufferedSink sink) throws IOException {
            // The whole original body is buffered in memory first. contentLength is not
            // overridden, so RequestBody's default of -1 applies and the encoded body is sent
            // without a fixed length.
            try {
                //拿到原始body数据
                okio.Buffer bodyBuffer = new okio.Buffer();
                delegate.writeTo(bodyBuffer);
                String res = bodyBuffer.readUtf8();

                bodyBuffer.close();

                //加密
                if (!StringUtils.isBlank(res)) {
                    Logger.debug("SecurityInterceptor>>>>>>json="+res);

                    res = securityHandler.read(res);
                }

                sink.writeString(res, Charset.forName("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                // Wrapping the failure in IOException makes OkHttp treat a handler error as a
                // failed call.
                throw new IOException(e);
            }
        }
    }

    /**
     * 响应数据解密
     */
    static class ResponseBodyDecoder extends ResponseBody {
        private MediaType mediaType;
        private ResponseBody delegate;
        private CacheStore securityHandler;
        private okio.BufferedSource decoded;

        public ResponseBodyDecoder(ResponseBody delegate, MediaType mediaType, CacheStore securityHandler) {
            this.delegate = delegate;
            this.mediaType = mediaType;
            this.securityHandler = securityHandler;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            // The decoded text can differ in length from the encrypted body, so the length is unknown.
            return -1;
        }

        @Override
        public okio.BufferedSource source() {
            // The decoded source is cached, so repeated source() calls return the same stream
            // instead of rereading the consumed delegate.
            if (decoded != null) {
                return decoded;
            }
            byte[] bodyBytes = null;
            try {
                bodyBytes = delegate.source().readByteArray();

                // An empty body skips the handler and falls through to an empty buffer below.
                if (bodyBytes != null && bodyBytes.length > 0) {
                    String json = new String(bodyBytes, "UTF-8");

                    String decryptJson = securityHandler.readRemote(json);

                    ResponseBody responseBodyNew = ResponseBody.create(mediaType, decryptJson);
                    //释放
                    delegate = null;
                    decoded = responseBodyNew.source();
                    return decoded;
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }

            // If the handler fails after reading, the raw bytes are served unchanged; if reading
            // itself failed, the delegate's source is returned.
            if (bodyBytes != null) {
                decoded = new okio.Buffer().write(bodyBytes);
                return decoded;
            }
            return delegate.source();
        }
    }
}
