/*
 * Wraps an OSS client that signs requests with STS credentials from a token service, and uploads
 * files into a fixed bucket. initOSSClient must run before upload, because upload and the success
 * URL both use the client it builds. Each upload reports integer percent progress, then either a
 * URL built from the bucket and object key or a failure, through an OSSSingleCallback.
 */
package com.zalvolio.wyh.lib.oss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;


/**
 * Token host and endpoint can be overridden through the wyh.oss_token_host and wyh.oss_end_point
 * system properties; the bucket name is fixed.
 */
public class OSSManager {
    //STS鉴权服务器地址，OSSAuthCredentialsProvider向此地址请求Token。
    private static final String TOKEN_HOST = System.getProperty("wyh.oss_token_host", "https://api.sample-app.example/admin/passport/oss-app-protect");

    //Endpoint（数据中心）
    private static final String END_POINT = System.getProperty("wyh.oss_end_point", "oss-cn-beijing.aliyuncs.com");

    //Bucket名称
    private static final String BUCKET_NAME = "yongchun-img";

    /**
     * Used only to construct the OSSClient in initOSSClient.
     */
    private Context context;
    /**
     * Null until initOSSClient runs.
     */
    private OSS oss;
    /**
     * Holds only the most recent upload's task; a new upload replaces it.
     */
    private OSSAsyncTask ossAsyncTask;

    public OSSManager(Context context) {
        this.context = context;
    }

    public void initOSSClient() {
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(TOKEN_HOST);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // Built once here and reused for every upload and URL on this instance.
        oss = new OSSClient(context, END_POINT, credentialProvider, conf);
    }

    public void upload(final String urlFileName, String filePath, final OSSSingleCallback ossSingleCallback) {
        // An empty key or path returns before any request is made, and no callback fires.
        if (TextUtils.isEmpty(urlFileName) || TextUtils.isEmpty(filePath)) {
            return;
        }
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, urlFileName, filePath);

        // 异步上传时设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Truncates toward zero: 512 of 2048 bytes gives 25, 1023 of 1024 gives 99. A
                // totalSize of 0 yields NaN or infinity, which intValue turns into 0 or
                // Integer.MAX_VALUE.
                int progress = Double.valueOf(currentSize * 1.0 / totalSize * 100).intValue();
                if (ossSingleCallback != null) {
                    ossSingleCallback.onProgress(progress);
                }
            }
        });

        // Returns at once; the outcome arrives later through exactly one of the two callbacks
        // below.
        ossAsyncTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 生成对象的公开访问URL
                String url = oss.presignPublicObjectURL(BUCKET_NAME, urlFileName);
                // The URL is built from the same key the request used, so it names the uploaded
                // object.
                if (ossSingleCallback != null) {
                    ossSingleCallback.onSuccess(url);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    serviceException.printStackTrace();
                }
                // Reported once after logging, whichever of the two exceptions is present.
                if (ossSingleCallback != null) {
                    ossSingleCallback.onFailed();
                }
            }
        });
    }

    /**
     * Cancels only the latest task; earlier uploads from this manager are not tracked. Does
     * nothing before the first upload.
     */
    public void cancel() {
        if (ossAsyncTask != null) {
            ossAsyncTask.cancel();
        }
    }
}
