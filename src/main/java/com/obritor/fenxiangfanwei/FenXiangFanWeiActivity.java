/*
 * Lets the user pick a sharing scope from a two-item list and returns the choice to the caller.
 * initView builds the items, pre-checks the one whose title matches the incoming "yinsi" extra,
 * and hands them to PagingActivity through setDataToView; loadData is empty, so nothing is
 * fetched. For merchant logins (login type "2"), a tap only moves the check mark. The result is
 * sent from the confirm button and carries the friend ids collected in onActivityResult. For other
 * logins, a tap returns at once. The result reuses the launching Intent and adds the "yinsi",
 * "yinsi_val" and "ids" extras.
 */
package com.obritor.fenxiangfanwei;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.bean.FenXiangFanWeiBean;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.ui.widget.MyListView;
import com.obritor.xuanren.ChooseFriendActivity;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_fenxiangfanwei)
public class FenXiangFanWeiActivity extends PagingActivity<FenXiangFanWeiBean> {

    @ViewInject(R.id.me_lv)
    MyListView me_lv;
    @ViewInject(R.id.rightText)
    private TextView rightText;
    @ViewInject(R.id.icon2Area)
    private RelativeLayout icon2Area;
    @ViewInject(R.id.tvHasSelectPerson)
    private TextView tvHasSelectPerson;
    @ViewInject(value = R.id.ll_add_user, click = "btnChooseFriend")
    LinearLayout ll_add_user;
    /**
     * Comma-separated ids from the friend picker; it stays null until the picker returns and is
     * sent as "ids" either way.
     */
    private String selectFriends;

    /**
     * Set once in initView; it decides whether a tap returns at once or waits for the confirm
     * button.
     */
    private boolean isMerchant=false;
    public void btnChooseFriend(View v) {
        Intent it = new Intent(that, ChooseFriendActivity.class);
        // Forwards the caller's "money" extra to the picker, or 0 if there is none.
        it.putExtra("money", getIntent().getIntExtra("money", 0));
        startActivityForResult(it, 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier selection and label untouched.
        if (resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                selectFriends = data.getStringExtra("TAG_SELECTIDS");
                // Counts ids by splitting on commas: "12,34,56" gives 3. A null or empty string
                // counts as 0 and clears the label.
                int len = TextUtils.isEmpty(selectFriends) ? 0 : selectFriends.split(",").length;
                if (len > 0) {
                    tvHasSelectPerson.setText(String.format("已选中%d人", len));
                } else {
                    tvHasSelectPerson.setText("");
                }
            }
        }
    }
    /**
     * Left empty because the two options are built locally in initView.
     */
    @Override
    public void loadData(int curPage) {

    }

    @Override
    public BaseAdapter getAdapter(List<FenXiangFanWeiBean> mData) {
        return new ViewHolderAdapter<FenXiangFanWeiBean>(that, mData, R.layout.item_fenxiangfanwei) {
            @Override
            public void fillView(ViewHodler holder, FenXiangFanWeiBean mItem, int position) {
                TextView tv_title = holder.getView(io.rong.imkit.R.id.tv_title);
                ImageView iv_status = holder.getView(R.id.iv_status);

                tv_title.setText(mItem.title);
                // A checked row shows a green title and the checkbox image; an unchecked row uses
                // text4, and resource 0 clears the image.
                tv_title.setTextColor(mItem.ischecked ? getColors(R.color.color_green_dark) : getColors(R.color.text4));
                iv_status.setImageResource(mItem.ischecked ? R.drawable.checkbox_pressed : 0);

            }
        };
    }

    @Override
    protected void initView() {
        setTitle("选择分享范围");
        // Only login type "2" counts as merchant, and only merchants see the friend row and the
        // confirm area.
        isMerchant = TextUtils.equals(Config.getLoginInfo().getType(), "2");
        ll_add_user.setVisibility(isMerchant ? View.VISIBLE : View.GONE);
        icon2Area.setVisibility(isMerchant ? View.VISIBLE : View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("确定");
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the first checked row. Taps keep at most one row checked, so this is the
                // only one; if none is checked, a toast is shown and the screen stays open.
                int len = mData.size();
                for (int i = 0; i < len; i++)
                {
                    if (mData.get(i).ischecked)
                    {
                        // Reusing getIntent sends the caller's original extras back along with the
                        // new ones.
                        Intent intent = getIntent();
                        intent.putExtra("yinsi", mData.get(i).title);
                        intent.putExtra("yinsi_val", mData.get(i).value);
                        //传递入参
                        intent.putExtra("ids", selectFriends);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                }
                ToastUtils.toastShort("请选择开放方式");

            }
        });
        List<FenXiangFanWeiBean> fanWeiBeans = new ArrayList<>();
        FenXiangFanWeiBean everyone = new FenXiangFanWeiBean();
        everyone.title = "公开";
        everyone.value = 1;
        FenXiangFanWeiBean selfOnly = new FenXiangFanWeiBean();
        selfOnly.title = "仅自己可见";
        selfOnly.value = 3;
        fanWeiBeans.add(everyone);
        fanWeiBeans.add(selfOnly);
        // Matching is by title text, so an incoming "yinsi" that equals neither title leaves both
        // rows unchecked.
        for (FenXiangFanWeiBean fanWeiBean : fanWeiBeans) {
            if (getIntent().getStringExtra("yinsi").equals(fanWeiBean.title)) {
                fanWeiBean.ischecked = true;
            }
        }
        setDataToView(fanWeiBeans, me_lv);
        me_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Radio behaviour: the tapped row is checked, every other row is cleared, and the
                // list is then redrawn.
                for (int i = 0; i < mData.size(); i++) {
                    if (i == position) {
                        mData.get(i).ischecked = true;
                    } else {
                        mData.get(i).ischecked = false;
                    }
                }
                setDataToView(mData, me_lv);
                // Non-merchants return the tapped option immediately; merchants stay on the screen
                // to pick friends and confirm.
                if(!isMerchant){
                    Intent intent = getIntent();
                    intent.putExtra("yinsi", mData.get(position).title);
                    intent.putExtra("yinsi_val", mData.get(position).value);
                    //传递入参
                    intent.putExtra("ids", selectFriends);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }
}
