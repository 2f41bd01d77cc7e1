/*
 * Gives fragments the same toast, loading dialog, HTTP error and single-shot AMap location helpers
 * as the activity base class, plus view caching. Subclasses return a layout id from
 * setContentView, and onCreateView inflates it once per fragment instance. The cached view is then
 * reached through getContentView and findViewById. Context comes from getActivity(), so the
 * helpers expect the fragment to be attached.
 */
package com.zalvolio.wyh;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zalvolio.wyh.dialog.LoadingDialog;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.util.NetUtil;

public abstract class BaseFragment extends Fragment {
    /**
     * 应用application,主要用于保存对象
     */
    protected WYHApplication app;
    /**
     * 视图内容
     */
    private View contentView;
    /**
     * 加载对话框
     */
    private LoadingDialog loadingDialog;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity() is non-null during onCreate of an attached fragment; the cast needs
        // WYHApplication as the application class.
        app = (WYHApplication) getActivity().getApplication();
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The first inflated view is kept and returned again on later onCreateView calls, so state
        // already set on that view object is kept.
        if (contentView == null) {
            contentView = inflater.inflate(setContentView(), container, false);
        }
        return contentView;
    }

    /**
     * // 设置当前视图xml
     */
    protected abstract int setContentView();


    protected View getContentView() {
        return contentView;
    }

    /**
     * 查找控件
     */
    protected <T extends View> T findViewById(int resId) {
        // contentView is null before onCreateView, so calling this earlier throws
        // NullPointerException.
        return getContentView().findViewById(resId);
    }

    protected void showToast(String msg) {
        // When the fragment is detached, the toast is skipped instead of failing on a null
        // context.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(int resId) {
        // getString needs an attached fragment and throws IllegalStateException otherwise, before
        // the null check in the String overload is reached.
        showToast(getString(resId));
    }


    /**
     * 显示加载对话框
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            // The dialog is built with the current activity and is reused until it is dismissed.
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载对话框
     */
    protected void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even if dismiss throws, so the next show creates a dialog for whatever
            // activity is attached at that time.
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
            // Uses the same mapping as the activity: -100 and -101 show fixed strings, other codes
            // show the error message, and null shows nothing.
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
        locationClient = new AMapLocationClient(getActivity());
        // Unlike the activity version, the client is created with the activity as its context and
        // kept in the field until destroyLocation.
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
        if (!NetUtil.isNetWorkConnected(getActivity())) {
            showToast(R.string.network_error_location);
            // With no network the method returns false and no client is created.
            return false;
        }

        //初始化定位参数
        if (locationClient == null || locationOption == null) {
            initLocation();
        }
        //检测是否已打开GPS
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // GPS being off only triggers a hint; the request still starts.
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
            // The listener is registered above even when a running request makes this return
            // false.
            return false;
        } else {
            locationClient.startLocation();
        }
        return true;
    }

    protected void destroyLocation() {
        if (locationClient != null) {
            // No lifecycle method in this class calls destroyLocation, so the subclass decides
            // when to release the client.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }


}
