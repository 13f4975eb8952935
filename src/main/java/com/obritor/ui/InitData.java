/*
 * Shares a home item to QZone, WeChat Moments and Sina Weibo in turn, through one shared instance
 * that holds the main activity. fenxiang stores the chosen platforms in static flags and starts
 * beginFenxiang. beginFenxiang shares to the first chosen platform after a delay and, whatever the
 * result, calls itself again with that platform cleared. init(Context) must run first, since
 * init() only returns the instance.
 */
package com.obritor.ui;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obritor.base.Config;
import com.obritor.bean.Home;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.SharedUtil;

import java.util.HashMap;

/**
 * 主类初始化对象
 */
public class InitData {

    /**
     * The single shared instance, set both by the constructor and by init(Context).
     */
    static InitData init;
    MainActivity main_act;

    private InitData(MainActivity context) {

        init = this;
        this.main_act = context;
    }

    /**
     * 分享
     *
     * @param item
     */
   static boolean  zone = false, wx = false, sina = false;
    /**
     * Clearing and then setting the static flags makes each call replace the selection left by any
     * earlier share.
     */
    public void fenxiang(final Home.HomeItem item, boolean zone,boolean wx,boolean sina) {
        InitData.zone=false;
        InitData.wx=false;
        InitData.sina=false;
        InitData.zone=zone;
        InitData.wx=wx;
        InitData.sina=sina;
        beginFenxiang(item, zone, wx, sina);
    }

    public void beginFenxiang(final Home.HomeItem item, final boolean zone, final boolean wx, final boolean sina) {

        // Whatever the outcome, move on to the next selected platform: QZone, then WeChat Moments, then Weibo
        PlatformActionListener listener = new PlatformActionListener() {
            @Override
            public void onError(Platform plat, int action, Throwable throwable) {
                // Example: with QZone and Weibo chosen, finishing QZone calls beginFenxiang(item,
                // false, false, true), which shares to Weibo. With only Weibo left, nothing is
                // chained, so the sequence ends there.
                if (zone )
                    beginFenxiang(item, false, wx, sina);
                else if (wx)
                    beginFenxiang(item, false, false, sina);
            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
                if (zone )
                    beginFenxiang(item, false, wx, sina);
                else if (wx)
                    beginFenxiang(item, false, false, sina);
            }

            @Override
            public void onCancel(Platform plat, int action) {
                if (zone )
                    beginFenxiang(item, false, wx, sina);
                else if (wx)
                    beginFenxiang(item, false, false, sina);
            }
        };
        AHandler.runTask(new AHandler.Task() {
            @Override
            public void update() {
                // A platform is used only when both its argument and its static flag are set, so a
                // pending task skips any platform that a newer fenxiang call has unselected.
                if (zone && InitData.zone) {
                    SharedUtil.showShare(main_act, item, QZone.NAME, listener);
                } else if (wx && InitData.wx) {
                    SharedUtil.showShare(main_act, item, WechatMoments.NAME, listener);
                } else if (sina && InitData.sina) {
                    SharedUtil.showShare(main_act, item, SinaWeibo.NAME, listener);
                }
            }
        }, 1000);
    }

    /**
     * The context must be a MainActivity or the cast throws. The first call creates the instance,
     * and later calls hand it the newer activity.
     */
    public static InitData init(Context context) {
        if (init == null)
            init = new InitData((MainActivity) context);
        else
            init.main_act = (MainActivity) context;
        return init;
    }

    /**
     * Returns null until init(Context) has run.
     */
    public static InitData init() {
        return init;
    }


    public void loginIM() {
        // The map is filled only when the stored login info is valid, with the user's id stored
        // under "uid".
        if (Config.getLoginInfo().isValid()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "login");
            map.put("uid", Config.getLoginInfo().getId());
        }
    }

}
