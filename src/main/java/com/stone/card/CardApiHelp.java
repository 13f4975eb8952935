/*
 * Static builders for the card screen's network requests. Each one fills an NAction with a URL,
 * parameters and a request code, and a Gson TypeToken where the reply data is read. It then hands
 * the action to the given NetRequestHandler as an async GET or POST. All but getAddFriend start
 * from Config.getUidNAction(); getAddFriend builds a bare NAction and puts the logged-in user's id
 * as "uid" itself. The parsed reply reaches the caller's nofityUpdate under the code set here, so
 * callers switch on these numbers.
 */
package com.stone.card;

import android.support.annotation.NonNull;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.JuBao;
import com.obritor.bean.PingLunBean;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Builds the card-screen requests. Replies come back to the handler's nofityUpdate keyed by
 * request code, and several requests share a code (2, 5, 6), so a handler that sends more than
 * one of them cannot tell their replies apart.
 */
public class CardApiHelp {
    
    /**
     * 首页列表
     *
     * @param activity
     */
    public static void prepareDataList(@NonNull NetRequestHandler activity) {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.HOME);
        action.setRequestCode(1);
        // The reply data is parsed as CardDataItemHelp, which CardFragment's case 1 reads through
        // bean.Data() and hands to the slide panel.
        action.setTypeToken(new TypeToken<CardDataItemHelp>() {
        });
        // This is a GET, as is setonPinglunList; every other builder here posts.
        activity.requestAsynGet(action);
    }
    
    /**
     * 首页点赞
     *
     * @param activity
     * @param feedId
     */
    public static void getonDianzan(@NonNull NetRequestHandler activity, String feedId) {
        NAction action = Config.getUidNAction();
        // The feedId parameter is sent as "id"; CardFragment passes the card's id here.
        action.setUrl(ApiInterface.ADD_DIAGG);
        action.put("id", feedId);
        // No TypeToken is set, unlike the builders whose reply data the card screen reads.
        action.setRequestCode(2);
        activity.requestAsynPost(action);
    }
    
    /**
     * 举报列表
     *
     * @param activity
     */
    public static void getonJubao(@NonNull NetRequestHandler activity) {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.REPORTINFO);
        action.setRequestCode(3);
        // The reply is parsed as a list of JuBao. CardFragment caches it and shows it as the
        // choice of report reasons.
        action.setTypeToken(new TypeToken<List<JuBao>>() {
        });
        activity.requestAsynPost(action);
    }
    
    /**
     * 取消动态
     *
     * @param activity
     */
    public static void setonJubao(@NonNull NetRequestHandler activity, String content, String id, String uid) {
        // CardFragment calls this once a report reason is picked. Its code-4 reply removes the top
        // card on status 1.
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.CANCEL_FEED);
        // The id parameter goes out as "feed_id" and uid as "tid", while content carries the
        // chosen reason text.
        action.put("feed_id", id);
        action.put("tid", uid);
        action.put("content", content);
        action.setRequestCode(4);
        activity.requestAsynPost(action);
    }
    
    /**
     * 评论接口
     *
     * @param activity
     */
    public static void setonPinglun(@NonNull NetRequestHandler activity, String content, String id) {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.OPERATE_COMMENT);
        action.put("id", id);
        action.put("content", content);
        // The reply is parsed as a single PingLunBean, the same type getonPingLunHuiFu uses under
        // the same code 5.
        action.setTypeToken(new TypeToken<PingLunBean>() {
        });
        action.setRequestCode(5);
        activity.requestAsynPost(action);
    }
    
    /**
     * 评论列表
     *
     * @param activity
     */
    public static void setonPinglunList(@NonNull NetRequestHandler activity, String feedId) {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GET_COMMENT);
        action.put("id", feedId);
        action.setRequestCode(6);
        // Unlike setonPinglun, the reply here is a list of PingLunBean.
        action.setTypeToken(new TypeToken<List<PingLunBean>>() {
        });
        activity.requestAsynGet(action);
    }
    
    /**
     * 评论点赞接口
     *
     * @param activity
     */
    public static void getonPingLunDianzan(@NonNull NetRequestHandler activity, String commentId) {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GETCOMMENT);
        // Only the comment id is sent, with no feed id.
        action.put("comment_id", commentId);
        action.setRequestCode(2);
        activity.requestAsynPost(action);
    }
    
    /**
     * 评论回复接口
     *
     * @param activity
     * @param feedId
     * @param content
     * @param comment_id
     */
    public static void getonPingLunHuiFu(@NonNull NetRequestHandler activity, String feedId, String content,
                                         String comment_id) {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GETHUIFU);
        action.put("id", feedId);
        action.put("content", content);
        action.setTypeToken(new TypeToken<PingLunBean>() {
        });
        // A reply carries the feed id, its text and the parent comment_id, and parses into the
        // same PingLunBean as a plain comment.
        action.put("comment_id", comment_id);
        action.setRequestCode(5);
        activity.requestAsynPost(action);
    }
    
    /**
     * 收藏
     *
     * @param activity
     * @param feedId
     */
    public static void getonShouCang(@NonNull NetRequestHandler activity, String feedId) {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.ADD_COLLECT);
        // Here the feed id goes out as "feed_id", while getonDianzan sends it as "id".
        action.put("feed_id", feedId);
        action.setRequestCode(2);
        activity.requestAsynPost(action);
    }
    
    /**
     * 添加好友
     *
     * @param activity
     * @param sid
     */
    public static void getAddFriend(@NonNull NetRequestHandler activity, String sid) {
        // The plain NAction has no uid preset, so the logged-in id is added by hand and the target
        // user goes out as "feed_uid".
        NAction action = new NAction();
        action.setUrl(ApiInterface.ADDFRIEND);
        action.put("uid", Config.getLoginInfo().getId());
        action.put("feed_uid", sid);
        action.setRequestCode(2);
        activity.requestAsynPost(action);
    }
    
    
}
