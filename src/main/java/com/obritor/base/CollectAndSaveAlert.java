/*
 * Builds a two-choice dialog from an inflated layout. The constructor inflates the views and wires
 * the clicks once. The create factories then set the labels and hide an unused choice. show()
 * hands the view to UiUtils.createDialog on the first call and reshows that same Dialog
 * afterwards. The yes and no buttons forward to a YesNoListener and then cancel the dialog, while
 * the cancel button only cancels it.
 */
package com.obritor.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obritor.dogfood.R;
import com.obritor.support.utils.UiUtils;

/**
 *         收藏和保存图片到手机
 */

public class CollectAndSaveAlert {
    private LayoutInflater mInflater;
    private Activity mAct;
    private View contentView;
    private Dialog mDialog;
    private View btnCancel;
    private View btnYes;
    private TextView txtYes;
    private View shadeYes;
    private View btnNo;
    private TextView txtNo;
    private View shadeNo;
    /**
     * Receiver of both choice clicks; it can be replaced at any time through setYesNoListener.
     */
    private YesNoListener mYesNoListener;

    public CollectAndSaveAlert(Activity context, YesNoListener yesNoListener) {
        mAct = context;
        mInflater = LayoutInflater.from(context);

        setYesNoListener(yesNoListener);
        // The views must exist before initEvents attaches listeners to them, so this order
        // matters.
        initViews();
        initEvents();
    }

    private void initEvents() {
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, a tap on this button does nothing and the dialog stays
                // open.
                if (null != mYesNoListener) {
                    mYesNoListener.onYesClick();
                    mDialog.cancel();
                }

            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mYesNoListener) {
                    mYesNoListener.onNoClick();
                    mDialog.cancel();
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
    }

    private void initViews() {
        contentView = mInflater.inflate(R.layout.collect_save_alert, null, false);
        btnCancel = contentView.findViewById(R.id.ll_cancel);
        btnYes = contentView.findViewById(R.id.ll_yes);
        txtYes = (TextView) contentView.findViewById(R.id.txt_yes);
        shadeYes = contentView.findViewById(R.id.shade_yes);
        btnNo = contentView.findViewById(R.id.ll_no);
        txtNo = (TextView) contentView.findViewById(R.id.txt_no);
        shadeNo = contentView.findViewById(R.id.shade_no);
    }

    public void show() {
        // The Dialog is built lazily on the first call and kept, so later calls reuse it with the
        // same content view.
        if (mDialog == null) {
            mDialog = UiUtils.createDialog(mAct, contentView);
        } else {
            mDialog.show();
        }
    }

    public void setYesNoListener(YesNoListener listener) {
        this.mYesNoListener = listener;
    }

    public static CollectAndSaveAlert create(Activity window, YesNoListener yesNoListener) {
        return create(window, "收藏", "保存图片到手机", yesNoListener);
    }

    public static CollectAndSaveAlert create(Activity window, String yes, String no, YesNoListener yesNoListener) {
        CollectAndSaveAlert alert = new CollectAndSaveAlert(window, yesNoListener);
        // An empty label hides its own button together with the shade on the other side. For
        // example, create(act, "", "Save", l) hides btnYes and shadeNo and leaves only the no
        // button.
        if (StringUtils.isEmpty(yes)) {
            alert.btnYes.setVisibility(View.GONE);
            alert.shadeNo.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(no)) {
            alert.btnNo.setVisibility(View.GONE);
            alert.shadeYes.setVisibility(View.GONE);
        }
        // Labels are set even on a hidden button; the text simply is not shown.
        alert.txtYes.setText(yes);
        alert.txtNo.setText(no);
        return alert;
    }

    public interface YesNoListener {
        void onYesClick();

        void onNoClick();
    }
}
