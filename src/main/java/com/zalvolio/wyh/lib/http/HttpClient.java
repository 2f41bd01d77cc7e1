/*
 * Sends asynchronous GET, form, JSON and multipart requests through one shared OkHttpClient and
 * reports their outcomes to an HttpCallBack. Each request path enqueues a call. OkHttp's
 * background thread passes the response to doOkHttpResponse, which unwraps a JSON envelope of
 * code, msg and data. Results and failures are both posted through httpHandler, so callbacks run
 * on that handler's thread. Local and transport errors report code -100; bad status or empty or
 * unreadable bodies report -101.
 */
package com.zalvolio.wyh.lib.http;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolio.wyh.WYHApplication;
import com.zalvolio.wyh.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    /**
     * Seconds, applied separately to connecting, reading and writing.
     */
    private static final int CONNECT_TIMEOUT = 10;
    private static final int READ_TIMEOUT = 10;
    private static final int WRITE_TIMEOUT = 10;

    /**
     * Created lazily by getInstance under a lock on the class. The first call decides which
     * thread's Looper httpHandler uses.
     */
    private static HttpClient httpClient;
    private OkHttpClient okHttpClient;

    private HttpClient() {
        // ApiDns puts IPv4 addresses first when connecting.
        okHttpClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).readTimeout(READ_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).dns(new ApiDns()).build();
    }

    public static HttpClient getInstance() {
        if (httpClient == null) {
            synchronized (HttpClient.class) {
                if (httpClient == null) {
                    httpClient = new HttpClient();
                }
            }
        }
        return httpClient;
    }

    /**
     * Values go through String.valueOf, so a null value is sent as the text null. Keys are
     * appended as given, without encoding.
     */
    public void get(String url, final Map<String, String> headers, final Map<String, Object> params, final HttpCallBack callBack) {
        try {
            LogUtil.i(WYHApplication.TAG, "Get url: " + url);
            LogUtil.i(WYHApplication.TAG, "Headers: " + JSON.toJSONString(headers));
            LogUtil.i(WYHApplication.TAG, "Params: " + JSON.toJSONString(params));

            // Query values are URL-encoded (UTF-8), so '&', '=', '#' or spaces in a value stay part
            // of it. E.g. {a=1, b=2} gives url?a=1&b=2 after the trailing '&' is dropped.
            if (params != null && params.size() > 0) {
                StringBuffer buffer = new StringBuffer(url);
                buffer.append('?');
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    buffer.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8")).append('&');
                }
                buffer.deleteCharAt(buffer.length() - 1);
                url = buffer.toString();
            }
            Request.Builder builder = new Request.Builder().url(url);
            // An explicit GET with no body. header() replaces any earlier value for the same name.
            builder.method("GET", null);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            Request request = builder.build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    doOkHttpFailure(e.getMessage(), callBack);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    doOkHttpResponse(response, callBack);
                }
            });
        } catch (Exception e) {
            // A malformed URL, an encoding failure or any other error while building the request
            // reaches the caller as the same -100 failure a network error gives, not as a thrown
            // exception.
            e.printStackTrace();
            doOkHttpFailure(e.getMessage(), callBack);
        }
    }

    /**
     * A Map<String, String> argument picks this form-encoded overload. Maps of other types and
     * plain objects go to the JSON overload below, and a fastjson JSONObject goes to the one after
     * it.
     */
    public void post(String url, Map<String, String> headers, Map<String, String> params, final HttpCallBack httpCallBack) {
        try {
            LogUtil.i(WYHApplication.TAG, "Post url: " + url);
            LogUtil.i(WYHApplication.TAG, "Headers: " + JSON.toJSONString(headers));
            LogUtil.i(WYHApplication.TAG, "Params: " + JSON.toJSONString(params));
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    bodyBuilder.add(param.getKey(), param.getValue());
                }
            }
            okHttpPost(url, headers, bodyBuilder.build(), httpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            doOkHttpFailure(e.getMessage(), httpCallBack);
        }
    }

    public void post(String url, Map<String, String> headers, Object params, final HttpCallBack httpCallBack) {
        try {
            LogUtil.i(WYHApplication.TAG, "Post url: " + url);
            LogUtil.i(WYHApplication.TAG, "Headers: " + JSON.toJSONString(headers));
            LogUtil.i(WYHApplication.TAG, "Params: " + JSON.toJSONString(params));
            // Serialized with fastjson into a UTF-8 JSON body.
            okHttpPost(url, headers, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(params)), httpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            doOkHttpFailure(e.getMessage(), httpCallBack);
        }
    }

    /**
     * params must not be null: a null throws at the log line and is reported as a -100 failure.
     */
    public void post(String url, Map<String, String> headers, JSONObject params, final HttpCallBack httpCallBack) {
        try {
            LogUtil.i(WYHApplication.TAG, "Post url: " + url);
            LogUtil.i(WYHApplication.TAG, "Headers: " + JSON.toJSONString(headers));
            LogUtil.i(WYHApplication.TAG, "Params: " + params.toJSONString());
            okHttpPost(url, headers, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toJSONString()), httpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            doOkHttpFailure(e.getMessage(), httpCallBack);
        }
    }

    /**
     * Both image overloads label every file image/png, whatever its real format.
     */
    public void uploadImage(String url, Map<String, String> headers, Map<String, String> params, String path, final HttpCallBack httpCallBack) {
        uploadFile(url, headers, params, new String[]{path}, MediaType.parse("image/png"), httpCallBack);
    }

    public void uploadImage(String url, Map<String, String> headers, Map<String, String> params, String[] paths, final HttpCallBack httpCallBack) {
        uploadFile(url, headers, params, paths, MediaType.parse("image/png"), httpCallBack);
    }

    /**
     * Form fields are added first. Then each path becomes a part named file that carries the
     * file's name. A null or empty paths array sends only the fields.
     */
    public void uploadFile(String url, Map<String, String> headers, Map<String, String> params, String[] paths, MediaType mediaType, final HttpCallBack httpCallBack) {
        try {
            LogUtil.i(WYHApplication.TAG, "Post url: " + url);
            LogUtil.i(WYHApplication.TAG, "Headers: " + JSON.toJSONString(headers));
            LogUtil.i(WYHApplication.TAG, "Params: " + JSON.toJSONString(params));
            LogUtil.i(WYHApplication.TAG, "Path: " + JSON.toJSONString(paths));
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            if (paths != null && paths.length > 0) {
                for (String path : paths) {
                    File file = new File(path);
                    RequestBody fileBody = RequestBody.create(mediaType, file);
                    builder.addFormDataPart("file", file.getName(), fileBody);
                }
            }
            okHttpPost(url, headers, builder.build(), httpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            doOkHttpFailure(e.getMessage(), httpCallBack);
        }
    }

    private void okHttpPost(String url, Map<String, String> headers, RequestBody body, final HttpCallBack httpCallBack) {
        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // An invalid url throws here. Every caller runs this inside its own try, so it ends as a
        // -100 failure.
        Request request = builder.post(body).url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                doOkHttpFailure(e.getMessage(), httpCallBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                doOkHttpResponse(response, httpCallBack);
            }
        });
    }

    /**
     * -100 marks failures that happen before any HTTP response: building the request, or the
     * network call itself.
     */
    private void doOkHttpFailure(String msg, HttpCallBack httpCallBack) {
        LogUtil.e(WYHApplication.TAG, msg);
        sendFailureMessage(new HttpError(-100), httpCallBack);
    }

    /**
     * new Handler() binds to the Looper of the thread that builds this singleton, so the first
     * getInstance call must run on a thread that has a Looper. Every callback then runs on that
     * thread.
     */
    private Handler httpHandler = new Handler();

    private void sendFailureMessage(final HttpError httpError, final HttpCallBack httpCallBack) {
        httpHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a null callback the request still runs, but its outcome is dropped.
                if (httpCallBack != null) {
                    httpCallBack.onHttpFailure(httpError);
                }
            }
        });
    }

    private void doOkHttpResponse(Response response, HttpCallBack httpCallBack) {
        try {
            // Only 2xx responses are parsed. Other responses log their status and body and report
            // -101.
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it.
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(WYHApplication.TAG, "Result: " + result);
                    JSONObject resultObj = JSON.parseObject(result);
                    // A body that is not JSON, or that lacks code, throws here; the catch below
                    // reports it as -101.
                    int code = resultObj.getInteger("code");
                    String msg = resultObj.getString("msg");
                    // Any nonzero code is passed on as a failure carrying the server's own code
                    // and msg. Code 0 passes the data field on as a string, which is null when
                    // data is absent.
                    if (code != 0) {
                        sendFailureMessage(new HttpError(code, msg), httpCallBack);
                    } else {
                        sendSuccessMessage(resultObj.getString("data"), httpCallBack);
                    }
                } else {
                    // An empty body is no answer, so it fails as a server error.
                    sendFailureMessage(new HttpError(-101), httpCallBack);
                }
            } else {
                LogUtil.e(WYHApplication.TAG, response.code() + " = " + response.body().string());
                sendFailureMessage(new HttpError(-101), httpCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendFailureMessage(new HttpError(-101), httpCallBack);
        }
    }

    /**
     * Runs onHttpSuccess on httpHandler's thread rather than on OkHttp's.
     */
    private void sendSuccessMessage(final String data, final HttpCallBack httpCallBack) {
        httpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (httpCallBack != null) {
                    httpCallBack.onHttpSuccess(data);
                }
            }
        });
    }
}
