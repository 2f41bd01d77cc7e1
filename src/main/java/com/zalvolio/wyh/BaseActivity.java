/*
 * Provides the helpers that app activities inherit: short toasts, one reusable loading dialog,
 * toasts for HTTP errors, a single-shot AMap location request and a Glide-based file download.
 * onCreate stores the WYHApplication instance in app, and the download path later uses it to
 * trigger a media scan. The location client and its options are created by the first startLocation
 * call and kept until destroyLocation releases them. After that, the next startLocation builds
 * fresh ones.
 */
package com.zalvolio.wyh;

import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvolio.wyh.dialog.LoadingDialog;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.util.FileUtil;
import com.zalvolio.wyh.util.NetUtil;
import com.zalvolio.wyh.util.StatusBarUtil;

import java.io.File;

public class BaseActivity extends AppCompatActivity {

    /**
     * 应用application,主要用于保存对象
     */
    protected WYHApplication app;
    /**
     * 加载对话框
     */
    private LoadingDialog loadingDialog;

    /**
     * Both fields stay null until startLocation needs them, and destroyLocation sets them back to
     * null together; startLocation rebuilds them if either one is null.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    /**
     * 生成Activity，获取应用application
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the manifest does not declare WYHApplication as
        // the application class.
        app = (WYHApplication) getApplication();

        super.onCreate(savedInstanceState);

        StatusBarUtil.setAndroidNativeLightStatusBar(this, true);
    }

    protected void showToast(int resId) {
        // Resolves the resource id to text and delegates to the String overload.
        showToast(getString(resId));
    }

    protected void showToast(String msg) {
        Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 显示加载对话框
     */
    protected void showLoadingDialog() {
        // Creates one dialog per activity on demand and skips show() when it is already visible,
        // so repeated calls never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载对话框
     */
    protected void dismissLoadingDialog() {
        // Any exception from dismiss is printed and swallowed. The finally block clears the field
        // in every case, so the next showLoadingDialog builds a new dialog.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }


    /**
     * 显示http请求错误信息
     *
     * @param error
     */
    protected void showHttpFailureView(HttpError error) {
        if (error != null) {
            // Codes -100 and -101 map to fixed local strings, any other code shows the error's own
            // message, and a null error shows nothing.
            if (-100 == error.getCode()) {
                //网络连接失败
                showToast(R.string.connect_error_hint);
            } else if (-101 == error.getCode()) {
                //连接服务器异常
                showToast(R.string.server_exception);
            } else {
                showToast(error.getMessage());
            }
        }
    }


    /**
     * 初始化定位参数
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        // Runs only from startLocation when the client or the options are missing, and it replaces
        // both. The protocol is set through a static method, so it applies to the SDK as a whole
        // and not to this client alone.
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
        locationOption.setGpsFirst(false);
        //单位是毫秒，默认30000毫秒，建议超时时间不要低于8000毫秒。
        locationOption.setHttpTimeOut(10000);
        //定位间隔时间
        locationOption.setInterval(2000);
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        //获取一次定位结果
        locationOption.setOnceLocation(true);
        //设置是否返回最近3s内精度最高的一次定位结果
        locationOption.setOnceLocationLatest(false);
        //设置定位请求协议为HTTP
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //是否使用传感器
        //设置是否开启wifi扫描，如果设置为false时同步的wifi定位结果将不会准确
        locationOption.setSensorEnable(false);
        locationOption.setWifiScan(true);
        //设置是否使用缓存定位，默认为true
        locationOption.setLocationCacheEnable(true);
        locationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
    }

    /**
     * 启动GPS定位
     *
     * @return true-gps定位开启成功，false-gps定位开启失败
     */
    protected boolean startLocation(AMapLocationListener locationListener) {
        //检测网络
        if (!NetUtil.isNetWorkConnected(this)) {
            showToast(R.string.network_error_location);
            // With no network the method returns false before any client is created.
            return false;
        }

        //初始化定位参数
        if (locationClient == null || locationOption == null) {
            initLocation();
        }
        //检测是否已打开GPS
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A disabled GPS provider only produces a hint; the location request still starts without
        // it.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            showToast(R.string.gps_open_hint);
        }

        //设置定位监听
        locationClient.setLocationListener(locationListener);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        if (locationClient.isStarted()) {
            // The listener is registered before this check, so it stays registered even when the
            // method returns false because a request is already running.
            return false;
        } else {
            locationClient.startLocation();
        }
        return true;
    }

    protected void destroyLocation() {
        if (locationClient != null) {
            // Releases the SDK client; later calls do nothing until startLocation builds a new
            // client.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 下载文件
     *
     * @param url
     * @param localPath
     */
    protected void downloadFile(String url, final String localPath) {
        final File localFile = new File(localPath);
        // A file that already exists at localPath is never overwritten: the method only shows a
        // toast and skips the download.
        if (localFile.exists()) {
            //文件已存在
            showToast(getString(R.string.exists) + ":" + localPath);
        } else {
            // downloadOnly fetches the url into a file in Glide's own cache, and the preload call
            // at the end starts the request without any view target.
            Glide.with(this).downloadOnly().load(url).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    //下载失败
                    showToast(getString(R.string.download_failed));
                    // Returning false leaves Glide's default failure handling in place.
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    // On success the cached file is copied to localPath, a toast shows the
                    // destination, and the application is asked to scan the new path.
                    if (resource != null && resource.exists()) {
                        //下载成功
                        FileUtil.copyFile(resource.getAbsolutePath(), localFile.getAbsolutePath());
                        showToast(getString(R.string.download_to) + ":" + localPath);
                        //执行媒体文件扫描
                        app.sendScanFileBroadcast(localPath);
                    } else {
                        //下载失败
                        showToast(getString(R.string.download_failed));
                    }
                    return false;
                }
            }).preload();
        }
    }


}
