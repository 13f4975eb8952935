/*
 * Shows the account-binding screen for the logged-in user, with one row each for the mobile
 * number, Sina Weibo, WeChat and QQ. Each row's label and icon are redrawn from Config's cached
 * LoginInfo on every resume. Tapping a social row either runs authorization through OtherLoginUtil
 * and sends the returned user id, or, if canCancelBind allows it, offers to unbind and sends an
 * empty id. Both paths go through bindAccound, whose reply arrives in nofityUpdate under request
 * code 2. A successful reply replaces the cached LoginInfo and redraws the rows; the mobile row
 * only opens the add-phone or change-phone screen.
 */
package com.obritor.geren;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obritor.adapter.FuncAdapter;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.LoginInfo;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.ShowImg;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.other.OtherLoginUtil;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_me_account)
public class Me_accountActivity extends BaseActivity {
    /**
     * Each click value matches the name of a public handler below that takes a View, so a handler
     * and its string must be renamed together.
     */
    @ViewInject(click = "acc1", value = R.id.acc1)
    private LinearLayout acc1;
    @ViewInject(click = "acc2", value = R.id.acc2)
    private LinearLayout acc2;
    @ViewInject(click = "acc3", value = R.id.acc3)
    private LinearLayout acc3;
    @ViewInject(click = "acc4", value = R.id.acc4)
    private LinearLayout acc4;

    /**
     * These labels show the bound mobile number, a bound marker, or an unbound marker, as set in
     * updateStatus.
     */
    @ViewInject(R.id.acc1_te)
    private TextView acc1_te;
    @ViewInject(R.id.acc2_te)
    private TextView acc2_te;
    @ViewInject(R.id.acc3_te)
    private TextView acc3_te;
    @ViewInject(R.id.acc4_te)
    private TextView acc4_te;


    /**
     * Each icon switches between the drawable ending in 1 when that account is bound and the one
     * ending in 2 when it is not.
     */
    @ViewInject(R.id.img_sj)
    ImageView img_sj;
    @ViewInject(R.id.img_qq)
    ImageView img_qq;
    @ViewInject(R.id.img_sina)
    ImageView img_sina;
    @ViewInject(R.id.img_wx)
    ImageView img_wx;

    @Override
    protected void initView() {
        setTitle("帐号管理");
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume, not just in initView, also picks up a phone number changed
        // in the screens that acc1 starts, once the user comes back.
        updateStatus();
        super.onResume();
    }

    /**
     * Rows map as acc1 mobile, acc2 Sina Weibo, acc3 WeChat, acc4 QQ. An empty string in the
     * cached field means unbound, and every branch sets text, color and icon together so a row
     * never mixes states.
     */
    void updateStatus() {
        if (Config.getLoginInfo().getMobile().equals("")) {
            acc1_te.setText("未绑定");
            acc1_te.setTextColor(getColors(R.color.text4));
            img_sj.setImageResource(R.drawable.me_account_sj2);
        } else {
            // Only the mobile row shows the stored value itself; the social rows show just a bound
            // marker.
            acc1_te.setText(Config.getLoginInfo().getMobile());
            acc1_te.setTextColor(getColors(R.color.main));
            img_sj.setImageResource(R.drawable.me_account_sj1);
        }


        if (Config.getLoginInfo().getQq_open_id().equals("")) {
            acc4_te.setText("未绑定");
            acc4_te.setTextColor(getColors(R.color.text4));
            img_qq.setImageResource(R.drawable.me_account_qq2);
        } else {
            acc4_te.setTextColor(getColors(R.color.main));
            acc4_te.setText("已绑定");
            img_qq.setImageResource(R.drawable.me_account_qq1);
        }

        if (Config.getLoginInfo().getSina_open_id().equals("")) {
            acc2_te.setTextColor(getColors(R.color.text4));
            acc2_te.setText("未绑定");
            img_sina.setImageResource(R.drawable.me_account_wb2);
        } else {
            acc2_te.setTextColor(getColors(R.color.main));
            acc2_te.setText("已绑定");
            img_sina.setImageResource(R.drawable.me_account_wb1);
        }

        if (Config.getLoginInfo().getWeixin_open_id().equals("")) {
            acc3_te.setTextColor(getColors(R.color.text4));
            acc3_te.setText("未绑定");
            img_wx.setImageResource(R.drawable.me_account_wx2);
        } else {
            acc3_te.setTextColor(getColors(R.color.main));
            acc3_te.setText("已绑定");
            img_wx.setImageResource(R.drawable.me_account_wx1);
        }


    }

    /**
     * Sends one POST to ADD_MOBILE for both binding and unbinding. Type "2", "3" or "4" picks the
     * Sina, WeChat or QQ open-id field; any other type sends no open-id field. For example, a
     * WeChat authorization returning user id u1 posts weixin_open_id=u1, type=3 and the cached
     * user id. The unbind dialogs pass an empty id instead.
     */
    void bindAccound(String open_id, String type) {
        UiUtils.showLoadDialog(that, "正在请求操作");
        NAction action = new NAction();
        // Request code 2 is the case nofityUpdate matches to apply the result.
        action.setRequestCode(2);
        action.setUrl(ApiInterface.ADD_MOBILE);
        if (type.equals("2"))
            action.put("sina_open_id", open_id);
        else if (type.equals("3"))
            action.put("weixin_open_id", open_id);
        else if (type.equals("4"))
            action.put("qq_open_id", open_id);
        action.put("type", type);
        action.put("id", Config.getLoginInfo().getId());
        // The reply is parsed as a full LoginInfo so that a success can replace the cached record
        // as a whole.
        action.setTypeToken(LoginInfo.class);
        requestAsynPost(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 2:
                // Only status 1 updates the cache and the rows, but the server message is shown
                // either way.
                if (bean.status == 1) {
                    LoginInfo info = (LoginInfo) bean.Data();
                    Config.putLoginInfo(info);
                    updateStatus();
                }
                UiUtils.shortM(bean);
                break;
        }
        // The base class still receives every response after local handling.
        super.nofityUpdate(requestCode, bean);
    }

    /**
     * Opens the add-phone screen when no mobile is cached, otherwise the change-phone screen; no
     * request is sent from here.
     */
    public void acc1(View v) {
        if (Config.getLoginInfo().getMobile().equals(""))
            start(Me_addphonectivity.class);
        else
            start(Me_upphonectivity.class);
    }

    public void acc2(View v) {
        // If canCancelBind refuses, it has already shown its own notice, so nothing else happens
        // here.
        if (Config.getLoginInfo().isBindSina()) {
            if (canCancelBind()) {
                {
                    final ShowImg showop = new ShowImg(that);
                    List<FuncAdapter.FuncItem> funcs = new ArrayList<>();
                    funcs.add(new FuncAdapter.FuncItem("解除新浪微博绑定"));
                    funcs.add(new FuncAdapter.FuncItem("取消"));
                    showop.setArgment(funcs);
                    showop.showOperaDialog(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Position 0 is the unbind item; position 1 only closes the dialog.
                            if (position == 0) {
                                bindAccound("", "2");
                            }
                            showop.dimiss();
                        }
                    });
                }
            }
        } else
            OtherLoginUtil.authorize(that, SinaWeibo.NAME, new OtherLoginUtil.BaseActionListener() {
                @Override
                public void onComplete(Platform platform, PlatformDb platDB) {
                    // Posts the bind to the UI thread, because bindAccound shows a loading dialog
                    // and starts the request from the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindAccound(platDB.getUserId(), "2");
                        }
                    });

                }
            });
    }

    public void acc3(View v) {
        // Follows the same flow as acc2, but for WeChat with type "3".
        if (Config.getLoginInfo().isBindWX()) {
            if (canCancelBind()) {
                {
                    final ShowImg showop = new ShowImg(that);
                    List<FuncAdapter.FuncItem> funcs = new ArrayList<>();
                    funcs.add(new FuncAdapter.FuncItem("解除微信绑定"));
                    funcs.add(new FuncAdapter.FuncItem("取消"));
                    showop.setArgment(funcs);
                    showop.showOperaDialog(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            if (position == 0) {
                                bindAccound("", "3");
                            }
                            showop.dimiss();
                        }
                    });
                }
            }
        } else
            OtherLoginUtil.authorize(that, Wechat.NAME, new OtherLoginUtil.BaseActionListener() {
                @Override
                public void onComplete(Platform platform, PlatformDb platDB) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindAccound(platDB.getUserId(), "3");
                        }
                    });
                }
            });
    }

    public void acc4(View v) {
        // Follows the same flow as acc2, but for QQ with type "4" and without the extra block.
        if (Config.getLoginInfo().isBindQQ()) {
            if (canCancelBind()) {
                final ShowImg showop = new ShowImg(that);
                List<FuncAdapter.FuncItem> funcs = new ArrayList<>();
                funcs.add(new FuncAdapter.FuncItem("解除QQ绑定"));
                funcs.add(new FuncAdapter.FuncItem("取消"));
                showop.setArgment(funcs);
                showop.showOperaDialog(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position == 0) {
                            bindAccound("", "4");
                        }
                        showop.dimiss();
                    }
                });
            }
        } else
            OtherLoginUtil.authorize(that, QQ.NAME, new OtherLoginUtil.BaseActionListener() {
                @Override
                public void onComplete(Platform platform, PlatformDb platDB) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindAccound(platDB.getUserId(), "4");
                        }
                    });

                }
            });
    }

    /**
     * Counts every way the user can still sign in, namely the three social accounts plus a
     * non-empty mobile. For example, QQ and mobile bound gives 2, so unbinding is allowed; QQ
     * alone gives 1, so it is refused.
     */
    boolean canCancelBind() {
        LoginInfo info = Config.getLoginInfo();
        int count = 0;
        if (info.isBindQQ()) count++;
        if (info.isBindSina()) count++;
        if (info.isBindWX()) count++;
        if (!EmptyDeal.isEmpy(info.getMobile())) count++;
        // The count includes the account about to be removed, so a count of 1 or less means
        // unbinding would leave no way to sign in. The notice's two items both just close it, and
        // false stops the caller.
        if (count <= 1) {
            List<FuncAdapter.FuncItem> funcs = new ArrayList<>();
            funcs.add(new FuncAdapter.FuncItem("不可解绑(至少保留一个账户)"));
            funcs.add(new FuncAdapter.FuncItem("取消"));
            final ShowImg showop = new ShowImg(that);
            showop.setArgment(funcs);
            showop.showOperaDialog(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    showop.dimiss();
                }
            });
            return false;
        } else
            return true;
    }
}
