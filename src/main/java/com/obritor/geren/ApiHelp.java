/*
 * Static helpers for three jobs: binding tag lists into TagFlowLayout views, showing a confirm
 * dialog before opening the dialer, and queuing asynchronous POST requests through a
 * NetRequestHandler. The tag helpers take or filter a list, wrap it in a TagAdapter, and set that
 * adapter on the flow layout. Each adapter's getView inflates one layout per tag and reads the
 * list by position. The request helpers start from Config.getUidNAction(), add form fields, set a
 * URL and a request code, and call requestAsynPost, so the caller's handler receives the reply
 * under that code.
 */
package com.obritor.geren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.bean.Business;
import com.obritor.bean.Geren;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;
import com.stone.card.CardDataItemHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装App项目里面api的调用方式
 */
public class ApiHelp {

    /*
     * 按分类筛选标签并显示，无标签时隐藏容器
     */
    public static void setrun(Activity activity, List<Geren.XingQu> xingQus, TagFlowLayout t, String type, int image, LinearLayout container) {
        // The matching items are copied into new objects, so the caller's list is left unchanged.
        // Each copy keeps the title, but its category_id is filled from the source item's getId(),
        // not from its category. For example, with type "3" and items whose category_id values are
        // "3", "5" and "3", the result is two tags. A null category_id on any item throws at
        // equals, while a null type simply matches nothing.
        List<Geren.XingQu> biaoqians = new ArrayList<>();
        for (int i = 0; i < xingQus.size(); i++) {
            if (xingQus.get(i).category_id.equals(type)) {
                Geren.XingQu xingQu = new Geren.XingQu();
                xingQu.title = xingQus.get(i).title;
                xingQu.category_id=xingQus.get(i).getId();
                biaoqians.add(xingQu);
            }
        }

        // When no item matches, the whole container is hidden and no adapter is set, so the flow
        // layout keeps whatever adapter it had before.
        if (EmptyDeal.isEmpy(biaoqians)) container.setVisibility(View.GONE);
        else {
            container.setVisibility(View.VISIBLE);
            t.setHasLimitLine(false);
            t.setAdapter(new TagAdapter<Geren.XingQu>(biaoqians) {

                @SuppressLint("NewApi")
                @Override
                public View getView(FlowLayout parent, int position, Geren.XingQu t) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num,
                            parent, false);
                    TextView tlite = (TextView) view.findViewById(R.id.tlite);
                    tlite.setText(biaoqians.get(position).title);
                    tlite.setBackground(activity.getResources().getDrawable(image));
                    return view;
                }
            });
        }
    }

    public static void setrun_up(Activity activity, List<Geren.XingQu> xingQus, TagFlowLayout t, String type, int image, LinearLayout container) {
        // Same category filter as setrun, but each copy carries only the title.
        List<Geren.XingQu> biaoqians = new ArrayList<>();
        for (int i = 0; i < xingQus.size(); i++) {
            if (xingQus.get(i).category_id.equals(type)) {
                Geren.XingQu xingQu = new Geren.XingQu();
                xingQu.title = xingQus.get(i).title;
                biaoqians.add(xingQu);
            }
        }

        // Instead of hiding a container, this toggles the first child of the flow layout's parent.
        // That child is visible when no tag matches and gone otherwise. The parent must be a
        // ViewGroup, and the adapter is set even when the list is empty.
        ViewGroup v = (ViewGroup) t.getParent();
        v.getChildAt(0).setVisibility(biaoqians.isEmpty()?View.VISIBLE:View.GONE);
        t.setHasLimitLine(false);
        t.setAdapter(new TagAdapter<Geren.XingQu>(biaoqians) {

            @SuppressLint("NewApi")
            @Override
            public View getView(FlowLayout parent, int position, Geren.XingQu t) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num,
                        parent, false);
                TextView tlite = (TextView) view.findViewById(R.id.tlite);
                tlite.setText(biaoqians.get(position).title);
                tlite.setBackground(activity.getResources().getDrawable(image));
                return view;
            }
        });
    }


    public static void setfuwu(Activity activity, List<Business.Shop_Service> shop_service, TagFlowLayout t) {
        // An empty list leaves the flow layout untouched, keeping any earlier adapter. A non-empty
        // list is used as-is, not copied, so the adapter reads the caller's list directly.
        if (!EmptyDeal.isEmpy(shop_service)) {
            t.setHasLimitLine(false);
            t.setAdapter(new TagAdapter<Business.Shop_Service>(shop_service) {

                @SuppressLint("NewApi")
                @Override
                public View getView(FlowLayout parent, int position, Business.Shop_Service t) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fuwu,
                            parent, false);
                    TextView tlite = (TextView) view.findViewById(R.id.tlite);
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    tlite.setText(shop_service.get(position).title);
                    // Each tag's icon is loaded from the item's icon field through GlideHelper
                    // into that tag's own ImageView.
                    GlideHelper.display(activity, shop_service.get(position).icon, icon);
                    return view;
                }
            });
        }
    }

    /**
     * Asks for confirmation before opening the dialer with phoneNumber. ACTION_DIAL only pre-fills
     * the number; the user still places the call.
     */
    public static void StartCallIntent(final Context context,final String phoneNumber) {
        View dialogView = View.inflate(context, R.layout.dialog_confim, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        View in = dialogView.findViewById(R.id.in);
        // Setting a listener, even an empty one, makes the view clickable. Taps on it are then
        // consumed here and do not pass to views beneath it.
        in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        Button btn_confim = (Button) dialogView.findViewById(R.id.btn_confim);
        Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        final Dialog dialog = UiUtils.createDialog(context, dialogView, true);
        dialog.setCancelable(true);
        title.setText("是否拨打？");
        message.setText(phoneNumber);
        btn_confim.setText("确定");
        btn_cancel.setText("取消");
        btn_confim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL needs no call permission. If no activity can handle the intent,
                // startActivity throws before dismiss runs, so the dialog stays open.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phoneNumber);
                intent.setData(data);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }


    public static void getDogfeed(NetRequestHandler han, String feedId, String tid, String feed_type) {
        // Sends the current feed id, tid and feed_type with the fixed request code 6. The
        // anonymous TypeToken subclass keeps the generic type at runtime, so the reply can be
        // parsed as CardDataItemHelp.
        NAction params = Config.getUidNAction().put("now_feed_id", feedId)
 				.put("tid", tid)
                .put("feed_type", feed_type).setTypeToken(new TypeToken<CardDataItemHelp>() {
                })
                .setUrl(ApiInterface.GET_DOOGFEED)
                .setRequestCode(6);
        han.requestAsynPost(params);
    }

    /**
     * Same request as the overload above, but the caller chooses the request code so several calls
     * can be told apart.
     */
    public static void getDogfeed(NetRequestHandler han, String feedId, String tid, String feed_type, int requestCode) {
        NAction params = Config.getUidNAction().put("now_feed_id", feedId)
 				.put("tid", tid)
                .put("feed_type", feed_type).setTypeToken(new TypeToken<CardDataItemHelp>() {
                })
                .setUrl(ApiInterface.GET_DOOGFEED)
                .setRequestCode(requestCode);
        han.requestAsynPost(params);
    }

    /*
    *收藏用户
     */
    public static void collectUser(NetRequestHandler han,String uid, int requestCode){
        // TextUtils.equals treats two nulls as equal, and Config.getLoginInfo() must not return
        // null here. When the uid is the logged-in user's own id, only a toast is shown and no
        // request is sent.
        if(TextUtils.equals(uid,Config.getLoginInfo().id))
            ToastUtils.toastShort("不能收藏自己哦");
        else{
            NAction params = Config.getUidNAction().put("feed_id",uid)
                    .setRequestCode(requestCode)
                    .setUrl(ApiInterface.COLLECT_USER);
            han.requestAsynPost(params);
        }
    }

  public static void deleteArticle(NetRequestHandler han,String feedId, int requestCode){
      // Sends feed_id to the article-delete URL. Unlike getDogfeed, no TypeToken is set on this
      // request.
      NAction params = Config.getUidNAction();
      params.put("feed_id",feedId);
      params.setUrl(ApiInterface.DELETE_MY_ARTICLE)
              .setRequestCode(requestCode);
      han.requestAsynPost(params);
  }
}
