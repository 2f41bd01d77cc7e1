/*
 * Shows a loading dialog in the LoadingDialog style that a touch outside it does not close. The
 * constructor inflates its layout and sets it as the content.
 */
package com.zalvolio.wyh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvolio.wyh.R;

public class LoadingDialog extends Dialog {


    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setCustomView();
    }

    private void setCustomView() {
        View customView = LayoutInflater.from(super.getContext()).inflate(R.layout.dialog_loading, null);
        super.setCanceledOnTouchOutside(false);
        super.setContentView(customView);
    }
}
