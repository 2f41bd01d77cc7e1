/*
 * Shows a bottom dialog with two linked wheels, one of province names and one of the city names of
 * the chosen province. The constructor stores the province list, builds the view, and fills the
 * province wheel before the city wheel. Scrolling the province wheel sets selectProvince and
 * rebuilds the city wheel from the province whose name matches. selectProvince and selectCity hold
 * the current picks; confirm closes the dialog and passes them to the listener, and cancel only
 * closes it.
 */
package com.zalvolio.wyh.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.model.common.City;
import com.zalvolio.wyh.model.common.Province;
import com.zalvolio.wyh.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AreaWheelDialog extends BottomDialog implements View.OnClickListener {

    private Context context;
    private WheelView provinceWheelView;
    private WheelView cityWheelView;
    private List<Province> provinceList;
    private String selectProvince;
    private String selectCity;
    private AreaSelectOnItemClickListener areaSelectOnItemClickListener;

    public AreaWheelDialog(Context context, List<Province> provinceList, AreaSelectOnItemClickListener areaSelectOnItemClickListener) {
        super(context);
        this.context = context;
        this.provinceList = provinceList;
        this.areaSelectOnItemClickListener = areaSelectOnItemClickListener;
        // Runs last because building the view reads context, provinceList and the listener
        // assigned above.
        setCustomView();
    }

    private void setCustomView() {
        View customView = LayoutInflater.from(super.getContext()).inflate(R.layout.dialog_area_select, null);
        customView.findViewById(R.id.dialog_area_select_cancel_txt).setOnClickListener(this);
        customView.findViewById(R.id.dialog_area_select_confirm_txt).setOnClickListener(this);

        provinceWheelView = customView.findViewById(R.id.dialog_area_select_province_wheelView);
        cityWheelView = customView.findViewById(R.id.dialog_area_select_city_wheelView);
        provinceWheelView.setNormalColor(ActivityCompat.getColor(context, R.color.subtext));
        provinceWheelView.setSelectedColor(ActivityCompat.getColor(context, R.color.text));
        provinceWheelView.setTextSize(16);
        provinceWheelView.setTextPadding(8);
        cityWheelView.setNormalColor(ActivityCompat.getColor(context, R.color.subtext));
        cityWheelView.setSelectedColor(ActivityCompat.getColor(context, R.color.text));
        cityWheelView.setTextSize(16);
        cityWheelView.setTextPadding(8);

        // Order matters: the city lookup matches on selectProvince, which the province step sets
        // to the first name. Run the other way round, it would search with null, find nothing and
        // leave the city wheel empty.
        initProvinceWheelView();
        initCityWheelView();
        super.setContentView(customView);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog, but only confirm reports. selectCity is null when the
        // province has no cities, and both values are null when the province list is null or
        // empty.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_area_select_confirm_txt:
                if (null != this.areaSelectOnItemClickListener) {
                    this.areaSelectOnItemClickListener.onItemClick(selectProvince, selectCity);
                }
                break;
            default:
                break;
        }
    }

    private void initProvinceWheelView() {
        List<String> provinceData = getProvinceListData();
        // With no provinces, the wheel gets no items and no listener, and selectProvince stays
        // null.
        if (null != provinceData && provinceData.size() > 0) {
            this.selectProvince = provinceData.get(0);
            provinceWheelView.setItems(provinceData);
            provinceWheelView.setSeletion(0);
            // Each new province resets the city wheel to that province's first city, so a city
            // from the old province is never kept.
            provinceWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    selectProvince = item;
                    initCityWheelView();
                }
            });
        }
    }

    private void initCityWheelView() {
        List<String> cityData = getCityListData();
        // When the new province has no cities, the wheel is emptied and selectCity is null.
        if (null != cityData && cityData.size() > 0) {
            this.selectCity = cityData.get(0);
            cityWheelView.setItems(cityData);
            // Showing index 0 matches selectCity, set to the first item above, so the displayed
            // and stored city agree until the user scrolls.
            cityWheelView.setSeletion(0);
            cityWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    selectCity = item;
                }
            });
        } else {
            this.selectCity = null;
            cityWheelView.setItems(new ArrayList<String>());
        }
    }

    private List<String> getProvinceListData() {
        // Returns null rather than an empty list; the caller treats both cases the same.
        if (null == provinceList || provinceList.size() <= 0) {
            return null;
        }
        List<String> provinces = new ArrayList<>();
        for (Province province : provinceList) {
            provinces.add(province.getName());
        }
        return provinces;
    }

    /**
     * Gives the city list of the first province whose name equals selectProvince, ignoring case.
     * It returns null when nothing matches, for example while selectProvince is still null.
     */
    private List<City> getCityList() {
        if (null == provinceList || provinceList.size() <= 0) {
            return null;
        }
        for (Province province : provinceList) {
            // Each province name must be non-null, or this call throws.
            if (province.getName().equalsIgnoreCase(selectProvince)) {
                return province.getList();
            }
        }
        return null;
    }

    private List<String> getCityListData() {
        List<City> cityList = getCityList();
        if (null == cityList || cityList.size() <= 0) {
            return null;
        }
        List<String> citys = new ArrayList<>();
        for (City city : cityList) {
            citys.add(city.getName());
        }
        return citys;
    }

    /**
     * Gets the values held at confirm time, and either may be null.
     */
    public interface AreaSelectOnItemClickListener {
        /**
         * 列表项点击
         *
         * @param province
         * @param city
         */
        void onItemClick(String province, String city);
    }
}
