/*
 * Shows a paged, pull-to-refresh list of dog-food transactions that can be narrowed by three
 * filters held in fields. The three tabs set type, the member popup sets member_type, and the time
 * popup sets times to a yyyy-MM-dd start date. Each filter change calls reshPage to reload the
 * list, and loadData builds every page request from whatever values those fields currently hold,
 * so the filters combine. Replies arrive in nofityUpdate under request code 1, which passes the
 * list to setDataToView and shows has_receive in tv_title. getAdapter then picks each row's sign
 * and colour from its type code. closeAll and openOne manage the tab highlighting.
 */
package com.obritor.geren;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.FixedPopupWindow;
import com.obritor.base.StringUtils;
import com.obritor.bean.GouLiangBean;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.uibase.ShowImg;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ViewInject(R.layout.ui_me_gouliangdetail)
public class Me_GouLiangDetailActivity extends PagingActivity<GouLiangBean.GouliangMingxi> {
    @ViewInject(R.id.list)
    PullToRefreshListView detailList;
    @ViewInject(R.id.tv_type1)
    TextView tv_type1;
    @ViewInject(R.id.tv_type2)
    TextView tv_type2;
    @ViewInject(R.id.tv_type3)
    TextView tv_type3;
    @ViewInject(R.id.ll_type4)
    View ll_type4;
    @ViewInject(R.id.tv_type4)
    TextView tv_type4;
    @ViewInject(R.id.tv_type5)
    TextView tv_type5;

    @ViewInject(io.rong.imkit.R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.lin_title)
    LinearLayout lin_title;
    int[] WH;
    Dialog dialog;
    ShowImg show;
    /**
     * Empty string is the "all" tab; "1" and "2" come from the other two tabs. Whatever it holds
     * is sent as is.
     */
    String type = "";
    String member_type = "";
    String times = "";
    /**
     * Replaced by the list from each successful reply rather than appended to.
     */
    List<GouLiangBean.GouliangMingxi> mingxis = new ArrayList<GouLiangBean.GouliangMingxi>();
    GouLiangBean gouLiangBean;
    private Drawable ic_big_down;
    private Drawable ic_big_up;

    @Override
    protected void initView() {
        super.initView();
        setTitle("狗粮明细");
        setPullListener(detailList);
        show = new ShowImg(that);
        WH = UiUtils.WHD(that);
        // BOTH mode enables pulling down to refresh and pulling up to load more.
        detailList.setMode(PullToRefreshBase.Mode.BOTH);
        UiUtils.addEmptyView(that, detailList.getRefreshableView(),
                "暂无明细");
        ic_big_down = getResources().getDrawable(R.drawable.ic_big_down);
        ic_big_up = getResources().getDrawable(R.drawable.ic_big_up);
        ic_big_down.setBounds(0, 0, ic_big_down.getMinimumWidth(), ic_big_down.getMinimumHeight());//必须设置图片大小，否则不显示
        ic_big_up.setBounds(0, 0, ic_big_up.getMinimumWidth(), ic_big_up.getMinimumHeight());

        // The header row showing has_receive is made visible only for login type "2"; for any
        // other type the layout's own visibility stands.
        if (Config.getLoginInfo().getType().equals("2")) {
            lin_title.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.tv_type1)
    public void tv_type1(View v) {
        // Changes only the type filter; member_type and times keep their earlier values, so all
        // three still apply to the reload.
        type = "";
        closeAll();
        openOne(tv_type1);
        reshPage();
    }

    @Click(R.id.tv_type2)
    public void tv_type2(View v) {
        type = "1";
        closeAll();
        openOne(tv_type2);
        reshPage();
    }

    @Click(R.id.tv_type3)
    public void tv_type3(View v) {
        type = "2";
        closeAll();
        openOne(tv_type3);
        reshPage();
    }

    //弹窗
    @Click(R.id.ll_type4)
    public void ll_type4(View v) {
        // closeAll removes the highlight from every tab while the popup is open, although the
        // chosen type filter is still in force.
        closeAll();
        tv_type4.setCompoundDrawables(null, null, ic_big_up, null);
        View contentView = LayoutInflater.from(that).inflate(R.layout.popup_list2, null);
        TextView tv_yh = (TextView) contentView.findViewById(R.id.tv_yh);
        TextView tv_mt = (TextView) contentView.findViewById(R.id.tv_mt);
        TextView tv_sj = (TextView) contentView.findViewById(R.id.tv_sj);
        final PopupWindow popupWindow = new FixedPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置好参数之后再show
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // Anchored below the first tab and sized to match the parent, so the popup covers the
        // list; its ll_out backdrop closes it on tap.
        popupWindow.showAsDropDown(tv_type1, 0, 0, Gravity.BOTTOM);
        contentView.findViewById(R.id.ll_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Turns the arrow back down on every dismissal, whether it comes from a choice or a tap
        // outside.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_type4.setCompoundDrawables(null, null, ic_big_down, null);
            }
        });
        tv_yh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each option sets member_type and the label, reloads, and then dismisses. None of
                // them puts member_type back to "", so once a member type is chosen that filter
                // stays for the life of the screen.
                member_type = "1";
                tv_type4.setText("用户");
                reshPage();
                popupWindow.dismiss();

            }
        });
        tv_mt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                member_type = "2";
                tv_type4.setText("商家");
                reshPage();
                popupWindow.dismiss();

            }
        });
        tv_sj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                member_type = "3";
                tv_type4.setText("媒体");
                reshPage();
                popupWindow.dismiss();

            }
        });
    }

    //弹窗
    @Click(R.id.ll_type5)
    public void ll_type5(View v) {
        closeAll();
        showTimeRangePopup(v);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // On success the new page list goes to setDataToView. An empty has_receive shows
                // as "0" rather than a blank title.
                if (bean.status > 0) {
                    gouLiangBean = (GouLiangBean) bean.Data();
                    mingxis = gouLiangBean.list;
                    setDataToView(mingxis, detailList.getRefreshableView());
                    if (EmptyDeal.isEmpy(gouLiangBean.has_receive)) {
                        tv_title.setText("0");
                    } else {
                        tv_title.setText(gouLiangBean.has_receive);
                    }

                } else {
                    // Failed replies and any other request code fall through to PagingActivity's
                    // own handling.
                    super.nofityUpdate(requestCode, bean);
                }
                break;
            default:
                super.nofityUpdate(requestCode, bean);
                break;
        }
    }

    @Override
    public void loadData(int curPage) {

        // The loading dialog opened here is not closed anywhere in this class, so its closing
        // depends on the base class's reply handling.
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.DETAILED);
        // p is the page number from the paging base. user_type is read fresh from the login info
        // on every request, alongside the current filter fields.
        action.put("p", curPage);
        action.put("type", type);
        action.put("member_type", member_type);
        action.put("user_type", Config.getLoginInfo().getType());
        action.put("times", times);
        action.setRequestCode(1);
        action.setTypeToken(new TypeToken<GouLiangBean>() {
        });
        requestAsynGet(action);
    }

    @Override
    public BaseAdapter getAdapter(final List<GouLiangBean.GouliangMingxi> mData) {
        return new ViewHolderAdapter<GouLiangBean.GouliangMingxi>(that, mData,
                R.layout.item_gouliang_mingxi) {
            @Override
            public void fillView(ViewHodler holder, GouLiangBean.GouliangMingxi mItem, int position) {
                // The adapter reuses row views, so each branch sets both the text and the colour;
                // otherwise a recycled row could keep the previous row's colour.
                TextView tv_num = holder.getView(R.id.tv_num);
                // Codes 27, 28 and 41 show as a minus amount in fanqie colour. Codes 12, 13, 26
                // and 29 show as a plus in lvse; 12 and 13 match the charge types the top-up
                // screen sends. Any other code shows the amount unsigned in text1.
                if (mItem.type.equals("27") || mItem.type.equals("28") || mItem.type.equals("41")) {//消费狗粮
                    holder.setText(R.id.tv_num, "-" + mItem.money);
                    tv_num.setTextColor(getResources().getColor(R.color.fanqie));
                } else if (mItem.type.equals("12") || mItem.type.equals("13") || mItem.type.equals("26") || mItem.type.equals("29")) {
                    holder.setText(R.id.tv_num, "+" + mItem.money);
                    tv_num.setTextColor(getResources().getColor(R.color.lvse));
                } else {
                    holder.setText(R.id.tv_num, mItem.money);
                    tv_num.setTextColor(getResources().getColor(R.color.text1));
                }
                holder.setText(R.id.tv_content, mItem.content);
                // add_time goes through StringUtils.parseTimeWithToday before it is shown.
                holder.setText(R.id.tv_time, StringUtils.parseTimeWithToday(mItem.add_time));

            }
        };
    }

    /**
     * Resets all five tab labels to white background and text3 text, including tv_type4 and
     * tv_type5, which also hold the popup labels.
     */
    public void closeAll() {
        tv_type1.setBackgroundColor(getColors(R.color.white));
        tv_type2.setBackgroundColor(getColors(R.color.white));
        tv_type3.setBackgroundColor(getColors(R.color.white));
        tv_type4.setBackgroundColor(getColors(R.color.white));
        tv_type5.setBackgroundColor(getColors(R.color.white));
        tv_type1.setTextColor(getColors(R.color.text3));
        tv_type2.setTextColor(getColors(R.color.text3));
        tv_type3.setTextColor(getColors(R.color.text3));
        tv_type4.setTextColor(getColors(R.color.text3));
        tv_type5.setTextColor(getColors(R.color.text3));
    }

    /**
     * Converts a computed start date into the "times" parameter. If the date is after now, roll
     * takes one off the year field alone, leaving month and day unchanged. Callers only move the
     * date backwards from now, so normally it is formatted unchanged.
     */
    private String formatDate(Calendar times) {
        Calendar now = Calendar.getInstance();
        if (times.after(now)) {
            times.roll(Calendar.YEAR, false);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(times.getTime());
    }

    /**
     * Marks one tab as selected; callers run closeAll first so that only one tab stays
     * highlighted.
     */
    public void openOne(TextView view) {
        view.setBackgroundColor(getColors(R.color.color_green_dark));
        view.setTextColor(getColors(R.color.white));
    }

    //弹窗
    public void showTimeRangePopup(View v) {

        View contentView = LayoutInflater.from(that).inflate(R.layout.popup_list3, null);
        TextView tv_yz = (TextView) contentView.findViewById(R.id.tv_yz);
        TextView tv_yy = (TextView) contentView.findViewById(R.id.tv_yy);
        TextView tv_sy = (TextView) contentView.findViewById(R.id.tv_sy);
        TextView tv_ly = (TextView) contentView.findViewById(R.id.tv_ly);
        TextView tv_yn = (TextView) contentView.findViewById(R.id.tv_yn);
        final PopupWindow popupWindow = new FixedPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
// 设置好参数之后再show
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Unlike the member popup, this one does not flip the arrow up when it opens; it only sets
        // the down arrow again on dismiss.
        popupWindow.showAsDropDown(tv_type5);
        contentView.findViewById(R.id.ll_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_type5.setCompoundDrawables(null, null, ic_big_down, null);
            }
        });
        tv_yz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar times = Calendar.getInstance();
                // Subtracting one week from WEEK_OF_MONTH moves the date back seven days, so the
                // filter starts a week before now.
                times.add(Calendar.WEEK_OF_MONTH, -1);
                Me_GouLiangDetailActivity.this.times = formatDate(times);
                tv_type5.setText("一周");
                reshPage();
                popupWindow.dismiss();

            }
        });
        tv_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar times = Calendar.getInstance();
                // The month, three-month, six-month and one-year options follow the same pattern.
                // Each takes the current moment, moves it back, formats it through formatDate as
                // the start date, relabels tv_type5, reloads and dismisses. No option clears times
                // once it is set.
                times.add(Calendar.MONTH, -1);
                Me_GouLiangDetailActivity.this.times = formatDate(times);
                tv_type5.setText("一个月");
                reshPage();
                popupWindow.dismiss();

            }
        });
        tv_sy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar times = Calendar.getInstance();
                times.add(Calendar.MONTH, -3);
                Me_GouLiangDetailActivity.this.times = formatDate(times);
                tv_type5.setText("三个月");
                reshPage();
                popupWindow.dismiss();

            }
        });
        tv_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar times = Calendar.getInstance();
                times.add(Calendar.MONTH, -6);
                Me_GouLiangDetailActivity.this.times = formatDate(times);
                tv_type5.setText("六个月");
                reshPage();
                popupWindow.dismiss();

            }
        });
        tv_yn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar times = Calendar.getInstance();
                // One year back from now, formatted through formatDate.
                times.add(Calendar.YEAR, -1);
                Me_GouLiangDetailActivity.this.times = formatDate(times);
                tv_type5.setText("一年");
                reshPage();
                popupWindow.dismiss();

            }
        });
    }
}
