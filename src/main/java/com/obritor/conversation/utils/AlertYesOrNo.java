/*
 * Builds a two-button confirmation dialog from an inflated layout, fills its title and message,
 * and passes a tap on either button to a YesNoListener before cancelling the dialog. The
 * constructor inflates the views and attaches click handlers right away, so the text setters and
 * setYesNoListener can be called before show(). The Dialog is created lazily on the first show()
 * through UiUtils.createDialog and reused by later calls. The static show and create helpers
 * bundle construction, text and listener; create leaves showing the dialog to the caller.
 */
package com.obritor.conversation.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.StringUtils;
import com.obritor.dogfood.R;
import com.obritor.support.utils.UiUtils;

public class AlertYesOrNo {

    private Activity mAct;
    private LayoutInflater mInflater;
    private TextView   txtTitle;
    private TextView   txtInfo;
    private View contentView;
    private Dialog                 mDialog;
    private LinearLayout btnYes;
    private LinearLayout btnNo;
    private YesNoListener          mYesNoListener;

    public AlertYesOrNo(Activity context) {
        this.mAct = context;
        mInflater = LayoutInflater.from(context);
        initViews();
        initEvents();
    }

    private void initEvents() {
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel call sits inside this check, so while no listener is set a tap
                // neither notifies anyone nor closes the dialog.
                if (mYesNoListener != null) {
                    mYesNoListener.onYesClick();
                    mDialog.cancel();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mYesNoListener != null) {
                    mYesNoListener.onNoClick();
                    mDialog.cancel();
                }
            }
        });
    }

    private void initViews() {
        // Inflated without a parent; the view is only attached when show() hands it to
        // UiUtils.createDialog.
        contentView = mInflater.inflate(R.layout.alert_yes_no_layout, null,
                false);
        txtTitle = (TextView) contentView.findViewById(R.id.txtTitle);
        txtInfo = (TextView) contentView.findViewById(R.id.txtInfo);
        btnYes = (LinearLayout) contentView.findViewById(R.id.ll_yes);
        btnNo = (LinearLayout) contentView.findViewById(R.id.ll_no);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setInfo(String info) {
        txtInfo.setText(info);
    }

    public void show() {
        // The first call only passes the view to UiUtils.createDialog, and later calls call show()
        // on that same Dialog, so the view is never handed to a second dialog.
        if (mDialog == null) {
            mDialog = UiUtils.createDialog(mAct, contentView);
        } else {
            mDialog.show();
        }

    }

    public void setYesNoListener(YesNoListener yesNoListener) {
        this.mYesNoListener = yesNoListener;
    }

    public static interface YesNoListener {
        void onYesClick();

        void onNoClick();
    }

    public static AlertYesOrNo show(Activity window, String title, String info,
                                    YesNoListener yesNoListener) {
        AlertYesOrNo alert = new AlertYesOrNo(window);
        // Empty text is skipped, so the layout's own title and message stay in place.
        if (!StringUtils.isEmpty(title)) {
            alert.setTitle(title);
        }
        if (!StringUtils.isEmpty(info)) {
            alert.setInfo(info);
        }
        alert.setYesNoListener(yesNoListener);
        alert.show();
        return alert;
    }

    /**
     * Does the same setup as show but does not display the dialog, so the caller decides when to
     * call show().
     */
    public static AlertYesOrNo create(Activity window, String title,
                                      String info, YesNoListener yesNoListener) {
        AlertYesOrNo alert = new AlertYesOrNo(window);
        if (!StringUtils.isEmpty(title)) {
            alert.setTitle(title);
        }
        if (!StringUtils.isEmpty(info)) {
            alert.setInfo(info);
        }
        alert.setYesNoListener(yesNoListener);
        return alert;
    }

    public static AlertYesOrNo create(Activity window,
                                      YesNoListener yesNoListener) {
        // Passes null for both texts, which leaves the handling of the text to the isEmpty checks
        // in the four-argument version.
        return create(window, null, null, yesNoListener);
    }

    public static AlertYesOrNo show(Activity window,
                                    YesNoListener yesNoListener) {
        return show(window, null, null, yesNoListener);
    }
}
