/*
 * Lets the user pick a nearby place, or choose to show no position, and returns the choice to the
 * caller. onCreate seeds the list with an opt-out row whose id is "0", then starts a location fix
 * if location permission is held. onLocationChanged searches for places within 500 m of the fix,
 * and onPoiSearched rebuilds the list from the opt-out row plus the results whose addresses are
 * non-empty and distinct. Tapping a row marks it as chosen and finishes with RESULT_OK and that
 * row in EXTRA_SEARCH_PIO_ITEM. selectPioId decides which row the adapter shows as chosen.
 */
package com.zalvolio.wyh.activity.common;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.adapter.common.PositionAdapter;
import com.zalvolio.wyh.model.common.SearchPoi;
import com.zalvolio.wyh.util.PermissionUtil;
import com.zalvolio.wyh.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class PositionSelectActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener, PoiSearch.OnPoiSearchListener {
    private ListView listView;
    private PositionAdapter positionAdapter;
    private List<SearchPoi> searchPoiList;
    private String selectPioId;// 当前选择位置的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_position_select);
        findViewById(R.id.position_select_back_imgBtn).setOnClickListener(this);
        listView = findViewById(R.id.position_select_listView);

        selectPioId = getIntent().getStringExtra(Constants.EXTRA_SELECT_PIO_ID);
        if (TextUtils.isEmpty(selectPioId)) {
            // "0" is the opt-out row's id, so that row shows as chosen when no id is passed.
            selectPioId = "0";
        }

        searchPoiList = new ArrayList<>();
        SearchPoi searchPoi = new SearchPoi(0, "0", getString(R.string.not_show_position), "", 0, 0);
        // The opt-out row is listed even before a fix arrives, and when permission is missing.
        searchPoiList.add(searchPoi);
        initListView();

        // 检查定位权限
        if (PermissionUtil.checkPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            boolean result = startLocation(this);
            // The dialog is shown only if startLocation reports success. onLocationChanged closes
            // it on a failed fix, and onPoiSearched closes it otherwise.
            if (result) {
                showLoadingDialog();
            }
        } else {
            PermissionUtil.showPermissionSettingDialog(this, R.string.permission_hint_location);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.position_select_back_imgBtn: {
                this.finish();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the startLocation call in onCreate.
        destroyLocation();
    }

// ---------------------获取定位信息并处理-----------------------

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            String city = location.getCity();
            // An empty keyword and type, with only the city, leave the area to the search bound
            // set below.
            PoiSearch.Query query = new PoiSearch.Query("", "", TextUtils.isEmpty(city) ? "" : city);
            query.setPageSize(30);// 设置每页最多返回多少条poiitem
            query.setPageNum(0);// 设置查询页码
            double latitude = location.getLatitude();// 纬度
            double longitude = location.getLongitude();// 经度
            // A fix with a latitude or longitude of exactly 0 starts no search.
            if (latitude != 0 && longitude != 0) {
                LatLonPoint localLatLonPoint = new LatLonPoint(latitude, longitude);
                PoiSearch poiSearch = new PoiSearch(this, query);
                poiSearch.setOnPoiSearchListener(this);
                // 500 is the radius around the fix, and true asks for results sorted by distance.
                poiSearch.setBound(new PoiSearch.SearchBound(localLatLonPoint, 500, true));
                poiSearch.searchPOIAsyn();// 异步搜索
            }
        } else {
            dismissLoadingDialog();
            showToast(R.string.location_failed);
        }
    }

// ----------------------获取以当前位置为中心，搜索周边的地址并处理-----------------------

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int resultCode) {
        dismissLoadingDialog();
        // Each result rebuilds the list from scratch, with the opt-out row first.
        searchPoiList.clear();
        SearchPoi searchPoi = new SearchPoi(0, "0", getString(R.string.not_show_position), "", 0, 0);
        searchPoiList.add(searchPoi);

        // Anything but success shows the failure toast and leaves only the opt-out row.
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {// 搜索成功
            if (result != null && result.getQuery() != null) {
                ArrayList<PoiItem> poiList = result.getPois();
                if (poiList != null && poiList.size() > 0) {
                    for (PoiItem item : poiList) {
                        String name = item.getCityName() + item.getAdName() + item.getSnippet();// 城市+区域+地址
                        LatLonPoint latLonPoint = item.getLatLonPoint();
                        // Results with an empty address, or with an address already listed after
                        // trimming, are dropped. For example, two shops both at "12 Main St" give
                        // one row.
                        if (!isHasPoi(item.getSnippet())) {
                            searchPoi = new SearchPoi(1, item.getPoiId(), item.getSnippet(), name, latLonPoint.getLatitude(), latLonPoint.getLongitude());
                            searchPoiList.add(searchPoi);
                        }
                    }
                }
            } else {// 搜索失败
                showToast(R.string.search_failed);
            }
        } else {// 搜索失败
            showToast(R.string.search_failed);
        }
        initListView();
    }

    // 是否有存在相同的地址
    private boolean isHasPoi(String contentTxt) {
        // Empty text counts as already present, which keeps rows with no address out of the list.
        if (TextUtils.isEmpty(contentTxt)) {
            return true;
        }
        boolean rs = false;
        if (searchPoiList != null && searchPoiList.size() > 0) {
            for (SearchPoi item : searchPoiList) {
                if (contentTxt.trim().equals(item.getSnippet().trim())) {
                    rs = true;
                    break;
                }
            }
        }
        return rs;
    }

    // 初始化列表
    private void initListView() {
        if (searchPoiList != null && searchPoiList.size() > 0) {
            if (positionAdapter == null) {
                positionAdapter = new PositionAdapter(this, searchPoiList, selectPioId);
                listView.setAdapter(positionAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The whole SearchPoi goes back as an extra, and the adapter's selection
                        // is updated just before the screen finishes.
                        SearchPoi searchPoi = searchPoiList.get(position);
                        if (searchPoi != null) {
                            selectPioId = searchPoi.getId();
                            positionAdapter.setSelectPioId(selectPioId);
                            Intent intent = new Intent();
                            intent.putExtra(Constants.EXTRA_SEARCH_PIO_ITEM, searchPoi);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            } else {
                positionAdapter.refresh(searchPoiList);
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
