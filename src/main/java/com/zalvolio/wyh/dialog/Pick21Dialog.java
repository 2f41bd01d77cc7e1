/*
 * Shows a bottom sheet with two option rows and a cancel row. The labels come from string
 * resources or plain strings. Any click closes the sheet; the first option reports 0, the second
 * reports 1, and cancel reports nothing.
 */
package com.zalvolio.wyh.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zalvolio.wyh.R;

public class Pick21Dialog extends BottomDialog implements View.OnClickListener {

    private String text1;
    private String text2;
    private Pick21ItemClickListener pick21ItemClickListener;

    public Pick21Dialog(Context context, @StringRes int stringRes1, @StringRes int stringRes2, Pick21ItemClickListener pick21ItemClickListener) {
        super(context);
        // Resources are resolved once, here, into the same fields the string constructor fills.
        this.text1 = context.getString(stringRes1);
        this.text2 = context.getString(stringRes2);
        this.pick21ItemClickListener = pick21ItemClickListener;
        setCustomView();
    }

    public Pick21Dialog(Context context, String text1, String text2, Pick21ItemClickListener pick21ItemClickListener) {
        super(context);
        this.text1 = text1;
        this.text2 = text2;
        this.pick21ItemClickListener = pick21ItemClickListener;
        setCustomView();
    }

    private void setCustomView() {
        View customView = LayoutInflater.from(super.getContext()).inflate(R.layout.dialog_pick_21, null);

        TextView pick21_1_txt = customView.findViewById(R.id.dialog_pick_21_1_txt);
        // A null or empty label leaves the text defined in the layout in place; the same holds for
        // the second row.
        if (!TextUtils.isEmpty(text1)) {
            pick21_1_txt.setText(text1);
        }
        pick21_1_txt.setOnClickListener(this);
        TextView pick21_2_txt = customView.findViewById(R.id.dialog_pick_21_2_txt);
        if (!TextUtils.isEmpty(text2)) {
            pick21_2_txt.setText(text2);
        }
        pick21_2_txt.setOnClickListener(this);
        customView.findViewById(R.id.dialog_pick_21_cancel_txt).setOnClickListener(this);
        super.setContentView(customView);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the sheet for every button, including cancel, which
        // falls to default and calls no listener.
        dismiss();
        switch (v.getId()) {
            // The positions are fixed by row: 0 for the row showing text1 and 1 for the row
            // showing text2.
            case R.id.dialog_pick_21_1_txt:
                if (null != pick21ItemClickListener) {
                    pick21ItemClickListener.onPickItemClick(0);
                }
                break;
            case R.id.dialog_pick_21_2_txt:
                if (null != pick21ItemClickListener) {
                    pick21ItemClickListener.onPickItemClick(1);
                }
                break;
            default:
                break;
        }

    }

    public interface Pick21ItemClickListener {
        /**
         * 列表点击
         *
         * @param position 点击位置
         */
        void onPickItemClick(int position);
    }
}
