/*
 * Lists point-of-interest search results, each with a snippet, an optional address line and a
 * radio button that marks the selected entry. The selection is kept only as the id string
 * selectPioId and is compared with each SearchPoi's id while binding. Because of this,
 * setSelectPioId can rebind the rows without touching the result list.
 */
package com.zalvolio.wyh.adapter.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.model.common.SearchPoi;

import java.util.List;

public class PositionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<SearchPoi> searchPoiList;
    /**
     * Id of the selected result; when it is null or empty, no row is checked.
     */
    private String selectPioId;

    public PositionAdapter(Context context, List<SearchPoi> searchPoiList, String selectPioId) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.searchPoiList = searchPoiList;
        this.selectPioId = selectPioId;
    }

    public void refresh(List<SearchPoi> searchPoiList) {
        this.searchPoiList = searchPoiList;
        notifyDataSetChanged();
    }

    /**
     * A rebind is needed because the radio state is computed in getView and not stored on the
     * views.
     */
    public void setSelectPioId(String selectPioId) {
        this.selectPioId = selectPioId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchPoiList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchPoiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_position, null);
            holder.snippetTextView = convertView.findViewById(R.id.i_position_snippet_txt);
            holder.addressTextView = convertView.findViewById(R.id.i_position_address_txt);
            holder.statusRadioButton = convertView.findViewById(R.id.i_position_status_rdoBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchPoi searchPoi = searchPoiList.get(position);

        holder.snippetTextView.setText(ValueHandler.unEmpty(searchPoi.getSnippet(), context
                .getString(R.string.empty_value)));
        // Type 0 entries get the main color and all others get the regular text color. Both
        // branches set a color because the row may be recycled.
        if (searchPoi.getType() == 0) {
            holder.snippetTextView.setTextColor(ActivityCompat.getColor(context, R.color.main));
        } else {
            holder.snippetTextView.setTextColor(ActivityCompat.getColor(context, R.color.text));
        }

        String address = searchPoi.getAddress();
        // A null or empty address hides the second line instead of showing a blank one.
        if (TextUtils.isEmpty(address)) {
            holder.addressTextView.setVisibility(View.GONE);
        } else {
            holder.addressTextView.setVisibility(View.VISIBLE);
            holder.addressTextView.setText(address);
        }

        // The empty check stops an unset selection from matching anything. For example, with
        // selectPioId "a1", only the row whose getId() equals "a1" is checked, and every other row
        // is explicitly unchecked.
        if (!TextUtils.isEmpty(selectPioId) && selectPioId.equals(searchPoi.getId())) {
            holder.statusRadioButton.setChecked(true);
        } else {
            holder.statusRadioButton.setChecked(false);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView snippetTextView;
        public TextView addressTextView;
        public RadioButton statusRadioButton;
    }
}
