/*
 * Runs one signed API call: a subclass builds the HttpRequest, and connect adds a nonce, signs it
 * with the app key and token, sends it through a RequestClient and turns the body into a typed
 * ApiResponse wrapped in an HttpResult. Each connect stores the context, key and token in fields
 * before calling buildHttpRequest, so subclasses can read them there. Every outcome, including any
 * exception, comes back as an HttpResult rather than a throw, with failures tagged by ErrorType.
 */
package com.miui.zeus.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.NonceUtils;
import com.miui.zeus.utils.io.IoUtils;
import com.miui.zeus.utils.network.SignUtils;

import org.json.JSONObject;

public abstract class ApiRequest<T extends ApiResponse> {

    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_SIGN = "sign";
    private static final String TAG = "SV";

    protected final String mUrl;
    protected Context mContext;
    /**
     * Set once in the constructor, so repeated connect calls on the same object share it.
     */
    protected final long mTs;
    private String mAppKey;
    private String mAppToken;
    private JSONObject mExtraData;

    /**
     * @param url 调用地址
     */
    public ApiRequest(String url) {
        // A null or empty url is rejected, so mUrl is always non-empty.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can't be null");
        }
        mUrl = url;
        mTs = System.currentTimeMillis();
    }

    /**
     * @param context  调用者上下文
     * @param appKey   调用凭证
     * @param appToken 调用凭证的验证码
     */
    protected final HttpResult<T> connect(Context context, String appKey,
                                          String appToken) {
        // Passes null extra data, so a value left by an earlier four-argument call is cleared.
        return connect(context, appKey, appToken, null);
    }

    protected final HttpResult<T> connect(Context context, String appKey,
                                          String appToken, JSONObject data) {
        mExtraData = data;
        // Always sends with a fresh UrlClient; the client overload below leaves mExtraData as it
        // was.
        return connect(new UrlClient(), context, appKey, appToken);
    }

    protected final HttpResult<T> connect(RequestClient client, Context context, String appKey,
                                          String appToken) {
        try {

            mContext = context;
            mAppKey = appKey;
            mAppToken = appToken;
            // Order matters: the nonce is added before sign so the signature covers it, and sign
            // adds appKey before computing the signature, so only the sign param itself is outside
            // the signed set.
            HttpRequest httpRequest = buildHttpRequest();
            httpRequest = addCommonRequest(httpRequest);
            sign(httpRequest);
            Logger.debug(getFullTag(), "HttpRequest: " + httpRequest.toString());

            // The cost covers only client.execute, not building, signing or parsing.
            long start = System.currentTimeMillis();
            HttpResponse httpResponse = client.execute(httpRequest);
            long cost = System.currentTimeMillis() - start;
            trackHttpConnection(httpResponse, cost);
            return parseHttpResponseInternal(httpResponse);
        } catch (Exception e) {
            Logger.error(getFullTag(), "request exception", e);
            // A throw from the subclass hooks, the client or parsing ends here, so callers get a
            // failure result instead of an exception.
            return HttpResult.failure(ErrorType.EXCEPTION);
        }
    }

    /**
     * Hook with an empty default, called after each execute with the response, null when the
     * client returned none, and its cost in ms.
     */
    protected void trackHttpConnection(HttpResponse response, long cost) {
    }

    private HttpRequest addCommonRequest(HttpRequest httpRequest) {
        if (httpRequest != null) {
            httpRequest.addParam("nonce", nonce());
        }

        return httpRequest;
    }

    private String nonce() {
        return NonceUtils.generate();
    }

    protected final JSONObject getExtraData() {
        return mExtraData;
    }

    /**
     * Checks run in a fixed order and the first failing one decides the error: an empty body gives
     * NULL_RESPONSE, a null parse gives INVALID_RESPONSE, a non-zero status gives SERVER and
     * missing content gives NO_CONTENT; a body with status 0 and content succeeds.
     */
    private HttpResult<T> parseHttpResponseInternal(HttpResponse httpResponse) {
        String response = getServerResponse(httpResponse);
        if (TextUtils.isEmpty(response)) {
            Logger.warn(getFullTag(), "response null");
            return HttpResult.failure(ErrorType.NULL_RESPONSE);
        }
        T result = parseHttpResponse(response);
        if (result == null) {
            Logger.warn(getFullTag(), "response invalid");
            return HttpResult.failure(ErrorType.INVALID_RESPONSE);
        }

        if (!result.isSuccessful()) {
            Logger.warn(getFullTag(),
                    "response error, message: " + result.getErrorMessage());
            return HttpResult.failure(ErrorType.SERVER);
        }

        if (!result.hasContent()) {
            Logger.warn(getFullTag(), "response no content");
            return HttpResult.failure(ErrorType.NO_CONTENT);
        }

        return HttpResult.success(result);
    }

    private String getServerResponse(HttpResponse httpResponse) {
        if (httpResponse == null) {
            return null;
        }
        byte[] bytes = IoUtils.readBytes(httpResponse.getInputStream());
        if (bytes == null) {
            return null;
        }

        // Decodes with the platform default charset.
        String serverResponse = new String(bytes);
        Logger.debug(getFullTag(), String.format("HttpResponse: %s",
                serverResponse));
        return serverResponse;
    }

    /**
     * When the key or token is empty the request is left unsigned, not failed, and the call still
     * goes out.
     */
    private void sign(HttpRequest httpRequest) {
        if (httpRequest == null) {
            Logger.warn(getFullTag(), "HttpRequest is null, skip sign");
            return;
        }

        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppToken)) {
            Logger.warn(getFullTag(), "No appKey or appToken, maybe need one");
            return;
        }

        httpRequest.addParam(KEY_APP_KEY, this.mAppKey);
        String sign = SignUtils.sign(httpRequest.getHost(),
                httpRequest.getPath(), httpRequest.getParams(),
                this.mAppToken);
        httpRequest.addParam(KEY_SIGN, sign);
    }

    /**
     * For example a prefix of Ad gives the tag Ad@SV.
     */
    protected final String getFullTag() {
        StringBuilder sb = new StringBuilder();
        sb.append(getTagPrefix()).append('@').append(TAG);
        return sb.toString();
    }

    protected abstract T parseHttpResponse(String serverResponse);

    /**
     * 用于拼接Log的TAG，以便识别哪个业务的日志
     */
    protected abstract String getTagPrefix();

    protected abstract HttpRequest buildHttpRequest();
}
