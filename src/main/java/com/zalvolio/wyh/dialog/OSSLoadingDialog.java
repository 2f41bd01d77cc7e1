/*
 * Shows a progress dialog whose text callers change through setProgressTxt. Touches outside it and
 * the back key do not close it, so its cancel button is the only way for the user to close it.
 * Pressing cancel dismisses the dialog first and then notifies the listener, if one was given.
 */
package com.zalvolio.wyh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvolio.wyh.R;

public class OSSLoadingDialog extends Dialog {

    private Context context;
    private TextView ossProgressTextView;
    private OnOSSCancelListener onOSSCancelListener;

    public OSSLoadingDialog(Context context, OnOSSCancelListener onOSSCancelListener) {
        super(context, R.style.LoadingDialog);
        this.context = context;
        this.onOSSCancelListener = onOSSCancelListener;
        setCustomView();
    }

    private void setCustomView() {
        View customView = LayoutInflater.from(super.getContext()).inflate(R.layout.dialog_oss_progress_layout, null);
        ossProgressTextView = customView.findViewById(R.id.d_oss_progress_progress_txt);
        customView.findViewById(R.id.d_oss_progress_cancel_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OSSLoadingDialog.this.dismiss();
                if (null != onOSSCancelListener) {
                    onOSSCancelListener.onOSSCancel();
                }
            }
        });
        super.setCanceledOnTouchOutside(false);
        // With back disabled too, every close by the user goes through the cancel button and fires
        // onOSSCancel.
        super.setCancelable(false);
        super.setContentView(customView);
    }

    public void setProgressTxt(String text) {
        // Text passed while the dialog is not showing is dropped, not stored for later, so updates
        // made before show() are lost.
        if (isShowing()) {
            if (null != ossProgressTextView) {
                ossProgressTextView.setText(text);
            }
        }
    }


    public interface OnOSSCancelListener {
        /**
         * OSS取消
         */
        void onOSSCancel();
    }
}
