/*
 * Sends one HTTP request per call through a static OkHttpClient and turns the JSON reply into a
 * result type chosen by the subclass. Subclasses supply url(), body() and result(). buildPost
 * sends body() as a JSON body, while buildGet flattens it into a query string, and both add the
 * auth, device and language headers. schedule runs the call on an IO thread and reports success or
 * failure to a RequestListener on the Android main thread, while execute does the same work
 * synchronously and throws. Every reply passes through CodeChecker before result() sees it, and a
 * socket timeout in schedule advances the shared base URL index and saves it to SharedPreferences.
 */
package com.tencent.qcloud.tuikit.timcommon.server.okhttp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.common.IMLog;
import com.tencent.qcloud.tuikit.timcommon.TIMCommonService;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.server.util.UrlManager;
import com.tencent.qcloud.tuikit.timcommon.util.ToolUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for JSON HTTP requests, sent either as POST with a JSON body or as GET with the
 * body's fields as query parameters.
 */
public abstract class BaseRequest<R> {
    private static final String TAG = "BaseRequest";
    /**
     * One client is shared by every request of every subclass, so all of them share its connection
     * pool and default timeouts.
     */
    private static OkHttpClient mClient = new OkHttpClient();
    protected Context mContext;
    /**
     * Each schedule call sets this field, and it is read again when a success is delivered.
     */
    private RequestListener<R> mListener;

    protected BaseRequest(Context context) {
        mContext = context;
    }

    /**
     * Request path, formatted against the current base URL.
     */
    protected abstract String url();

    /**
     * Request parameters as a JSON string.
     */
    protected abstract String body() throws JSONException;

    /**
     * Converts the response JSON into the result object.
     */
    protected abstract R result(JSONObject jsonObject) throws Exception;

    /**
     * Calls body() once. A JSONException from it propagates to the caller, and under schedule that
     * ends in onFailed.
     */
    protected RequestBody buildBody() throws Exception {
        String params = body();
        Log.d(TAG, "buildBody() called url() = " + url());
        IMLog.d(TAG, "buildBody() called url() = " + url());
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);
    }

    protected Request buildPost() throws Exception {
        RequestBody requestBody = buildBody();
        Log.d(TAG, "buildPost() called url() = " + url());
        return new Request.Builder()
                .url(UrlManager.formatUrl(url()))
                .headers(buildHeaders())
                .post(requestBody)
                .build();
    }

    /**
     * Parameters travel only in the URL and no request body is sent; body() is evaluated inside
     * getParams.
     */
    protected Request buildGet() throws Exception {
        String url = UrlManager.formatUrl(url());
        Log.d(TAG, "buildGet() called url() = " + url());
        return new Request.Builder()
                .url(url + getParams())
                .headers(buildHeaders())
                .get()
                .build();
    }

    /**
     * Turns the top-level JSON fields into a query string, e.g. {"a":1,"b":"x"} gives "?a=1&b=x".
     * Values are URL-encoded (UTF-8) from their string form, so a nested object appears as encoded
     * JSON text. An empty object or a body that fails to parse gives "", and the bare URL is
     * requested.
     */
    private String getParams() {
        try {
            String params = body();
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.length() > 0) {
                StringBuffer paramsBuffer = new StringBuffer("?");
                JSONArray array = jsonObject.names();
                for (int i = 0; i < array.length(); i++) {
                    String key = array.getString(i);
                    Object value = jsonObject.get(key);
                    // The separator goes before each pair after the first, so no trailing '&'
                    // appears. Keys are appended without encoding.
                    if (i != 0) {
                        paramsBuffer.append("&");
                    }
                    paramsBuffer.append(key);
                    paramsBuffer.append("=");
                    paramsBuffer.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
                Log.d(TAG, "getParams() called params = " + paramsBuffer.toString());
                return paramsBuffer.toString();
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            // do nothing
        }
        return "";
    }

    private Headers buildHeaders() {
        Headers.Builder header = new Headers.Builder();
        String token = UserInfo.getInstance().getToken();
        // Authorization is left out when no token is stored, while deviceNo and Accept-Language
        // are sent on every request.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getToken())) {
            header.add("Authorization", token);
        }
        header.add("deviceNo", ToolUtil.getDeviceId());
        // Sends only the language code, e.g. "en" for an en_US locale.
        header.add("Accept-Language", Locale.getDefault().getLanguage());
        return header.build();
    }

    /**
     * Building, sending and JSON parsing happen in map on an IO thread. The code check, the
     * conversion and the listener callbacks happen in the observer on the main thread, so
     * listeners may touch the UI directly.
     */
    public void schedule(boolean isPost, final RequestListener<R> listener) {
        mListener = listener;
        Observable.just(isPost)
                .map(new Function<Boolean, JSONObject>() {
                    @Override
                    public JSONObject apply(Boolean post) throws Exception {
                        Request request;
                        if (post) {
                            request = buildPost();
                        } else {
                            request = buildGet();
                        }
                        IMLog.d(TAG, "Request\uff1a" + request.toString());

                        Response response = mClient.newCall(request)
                                .execute();
                        JSONObject jsonObject;
                        // The HTTP status is not checked here. On any other path, a body that is
                        // not JSON makes the JSONObject constructor throw, and that error reaches
                        // onError.
                        if (url().contains("/api/v1/third_party/captcha")) {
                            // The captcha endpoint returns raw image bytes, not JSON
                            jsonObject = new JSONObject();
                            // Builds code 200 itself so that CodeChecker sees the same shape as a
                            // JSON reply. result() must then read "data" as a byte array.
                            jsonObject.put("code", 200);
                            jsonObject.put("data", response.body()
                                    .bytes());
                        } else {
                            jsonObject = new JSONObject(response.body()
                                    .string());
                        }

                        return jsonObject;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject resultJSON) {
                        try {
                            IMLog.d(TAG, "Response data\uff1a" + resultJSON.toString());
                            Log.d(TAG, "Response data\uff1a" + resultJSON.toString());
                            // Runs before result(). An exception it throws skips onSuccess and is
                            // routed to onError, the same as a conversion failure.
                            CodeChecker.getInstance(mContext)
                                    .checkCode(resultJSON);
                            if (mListener != null) {
                                mListener.onSuccess(result(resultJSON));
                            }
                        } catch (Exception e) {
                            // Calling onError directly keeps a single failure path, so the timeout
                            // check and onFailed also cover errors thrown on the main thread.
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a SocketTimeoutException changes the base URL; other errors go
                        // straight to the listener.
                        checkBaseUrlIndex(e);
                        if (listener != null) {
                            listener.onFailed(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Blocks the calling thread for the whole round trip, so it cannot run on the Android main
     * thread, where network access is disallowed. Unlike schedule, it has no captcha branch and
     * never calls checkBaseUrlIndex, so a timeout here leaves the base URL index as it is.
     */
    public R execute(boolean isPost) throws Exception {
        Request request;
        if (isPost) {
            request = buildPost();
        } else {
            request = buildGet();
        }
        IMLog.d(TAG, "Request\uff1a" + request.toString());
        try {
            Response response = mClient.newCall(request)
                    .execute();
            JSONObject resultJSON = new JSONObject(response.body()
                    .string());
            CodeChecker.getInstance(mContext)
                    .checkCode(resultJSON);
            return result(resultJSON);
        } catch (Exception e) {
            // Logs and rethrows the original exception unchanged, so callers can still inspect its
            // type.
            Log.d(TAG, "execute() called with: e = [" + e + "]");
            throw e;
        }
    }

    /**
     * Cycles the index 1→2→3→1 on a SocketTimeoutException, e.g. a timeout while on 3 sets 1. A
     * value outside 1–3 is left unchanged but is still written.
     */
    public void checkBaseUrlIndex(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            // On timeout, rotate to the next base URL and persist the choice
            if (UrlManager.baseUrlIndex == 1) {
                UrlManager.baseUrlIndex = 2;
            } else if (UrlManager.baseUrlIndex == 2) {
                UrlManager.baseUrlIndex = 3;
            } else if (UrlManager.baseUrlIndex == 3) {
                UrlManager.baseUrlIndex = 1;
            }
            SharedPreferences sharedPreferences = TIMCommonService.getAppContext()
                    .getSharedPreferences("sp_jingchat_global_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // apply() commits to disk asynchronously, but the static field already holds the new
            // value for the rest of this process.
            editor.putInt("base_url_index", UrlManager.baseUrlIndex)
                    .apply();
        }
    }
}
