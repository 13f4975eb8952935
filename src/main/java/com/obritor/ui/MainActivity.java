/*
 * initView builds four tab fragments, tab listeners and the badge receiver, starts the IM service,
 * then selects a tab. select adds each fragment on first use and afterwards only hides and shows
 * it, tracking the visible one in current. Member lookups go out with request code 255 and return
 * through nofityUpdate, which caches the member and refreshes the RongIM user cache.
 */
package com.obritor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.conversation.bean.MemberInfo;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.geren.MeBusinessFragment;
import com.obritor.geren.MeMediaFragment;
import com.obritor.geren.MeUserFragment;
import com.obritor.message.FindFragment;
import com.obritor.news.NoticeMessage;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.ui.login.service.IMConnectService;
import com.obritor.youme.MessageFragment;
import com.stone.card.CardFragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 主界面：首页、消息、YOUME、新闻、我
 */
@ViewInject(R.layout.ui_main)
public class MainActivity extends BaseActivity {
    /**
     * Any local broadcast with this action makes the badge reread Config.getMessageCount.
     */
    public static final String ACTION_YOUME = "ACTION_YOUME&YoumeCallback";

    /**
     * Returns null at once; the lookup it starts is answered in nofityUpdate under code 255.
     */
    public RongIM.UserInfoProvider defaultUserInfoProvider = new RongIM.UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String userId) {
            ChatUtils.getMemberInfo(that, userId, 255);
            return null;
        }
    };

    @ViewInject(R.id.tv_badge)
    TextView tv_badge;

    /**
     * Parallel with tabs: index i in one matches index i in the other.
     */
    private Fragment[] fragments;
    private View[] tabs;
    /**
     * -1 means nothing is shown yet, so the first select hides nothing.
     */
    private int current = -1;

    private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBadge();
        }
    };

    @Override
    protected void initView() {
        String type = Config.getLoginInfo().getType();
        // Type "2" picks MeBusinessFragment, "3" picks MeMediaFragment, and any other value, null
        // included, picks MeUserFragment.
        Fragment me = "2".equals(type) ? new MeBusinessFragment() : "3".equals(type) ? new MeMediaFragment() : new MeUserFragment();
        fragments = new Fragment[]{new CardFragment(), new FindFragment(), new MessageFragment(), me};
        // layout4 is not a tab; it opens NoticeMessage instead.
        tabs = new View[]{findViewById(R.id.layout1), findViewById(R.id.layout2), findViewById(R.id.layout3), findViewById(R.id.layout5)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        findViewById(R.id.layout4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(NoticeMessage.class);
            }
        });
        InitData.init(this);
        startService(new Intent(this, IMConnectService.class));
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver, new IntentFilter(ACTION_YOUME));
        showBadge();
        // A launch with flag "notify" opens tab 2, the MessageFragment; any other launch opens tab
        // 0.
        select("notify".equals(getIntent().getStringExtra("flag")) ? 2 : 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Other new intents leave the current tab unchanged.
        if ("notify".equals(intent.getStringExtra("flag"))) {
            select(2);
        }
    }

    private void select(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
            tabs[current].setSelected(false);
        }
        // Adding once and then only hiding keeps each fragment's state between switches.
        if (fragments[index].isAdded()) {
            ft.show(fragments[index]);
        } else {
            ft.add(R.id.main_content, fragments[index]);
        }
        // Allows a switch after state has been saved, at the cost of losing that switch on
        // restore.
        ft.commitAllowingStateLoss();
        tabs[index].setSelected(true);
        current = index;
    }

    private void showBadge() {
        int count = Config.getMessageCount();
        tv_badge.setText(String.valueOf(count));
        // Zero or a negative count hides the badge.
        tv_badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        super.nofityUpdate(requestCode, bean);
        // Only successful (status 1) replies to member lookups.
        if (requestCode == 255 && bean.status == 1) {
            MemberInfo mi = bean.Data();
            getSession().put(mi.getId(), mi);
            RongIM.getInstance().refreshUserInfoCache(mi.parseToUserInfo());
            // Announces the refresh under FindFragment.ACTION_UPDATE_MEMBER.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(FindFragment.ACTION_UPDATE_MEMBER));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
        super.onDestroy();
    }
}
