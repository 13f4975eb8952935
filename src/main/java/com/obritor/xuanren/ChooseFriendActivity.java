/*
 * Screen for picking friends, with a cap set by the caller. initView reads the ids already chosen
 * and the allowance (the "money" extra) from the launching intent. It then fills the list for
 * whichever friend category is checked in the radio group. Each load posts a request with request
 * code 1, and nofityUpdate hands the reply to updateListView. There, rows are re-marked from the
 * selectUser set, so choices survive a change of category. Row taps and the select-all box add ids
 * to selectUser and remove them. tv_num shows how many picks remain. btnChoose returns the ids as
 * one comma-separated string under TAG_SELECTIDS with RESULT_OK.
 */
package com.obritor.xuanren;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.StringUtils;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ViewInject(R.layout.ui_choose_friend)
public class ChooseFriendActivity extends PagingActivity<ChooseFriendActivity.FriendBean> implements FriendAdapter.OnPortraitClick {

    @ViewInject(R.id.country_lvcountry)
    private ListView sortListView;

    @ViewInject(R.id.cbGroup)
    private RadioGroup rbGroup;
    @ViewInject(R.id.cb_all)
    CheckBox cb_all;
    /**
     * Ids of the chosen friends, kept outside the row objects, so they hold across reloads of the
     * list.
     */
    private Set<String> selectUser = new HashSet<>();
    private FriendAdapter mAdapter;
    public static final String TAG_SELECTIDS = "TAG_SELECTIDS";

    @Override
    public void loadData(int curPage) {

    }

    @Click(R.id.btnChoose)
    public void btnChoose(View view) {
        // The ids come from a HashSet, so their order in the string is not fixed.
        String selectIds = TextUtils.join(",", selectUser);
        Intent it = getIntent();
        it.putExtra(TAG_SELECTIDS, selectIds);
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * 获取好友列表
     */
    private void loadData() {
        // type comes from the radio group listener; the reply is parsed into a list of FriendBean
        // through the TypeToken.
        NAction param = Config.getUidNAction()
                .put("type", type)
                .setRequestCode(1)
                .setUrl(ApiInterface.LOAD_FRIEND_SHIP)
                .setTypeToken(new TypeToken<List<FriendBean>>() {
                });
        requestAsynPost(param);
        UiUtils.showLoadDialog(that, "正在加载数据...");
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        UiUtils.cancelLoadDialog();
        if (requestCode == 1) {
            // Request code 1 matches the one set in loadData().
            List<FriendBean> datas = (List<FriendBean>) bean.Data();
            updateListView(datas);
        }
    }

    @Override
    public BaseAdapter getAdapter(List<FriendBean> mData) {
        return null;
    }

    private void updateListView(List<FriendBean> lst) {
        // Each reply brings new row objects, so their checked flags are rebuilt from selectUser.
        for (FriendBean fb : lst) {
            fb.setChecked(selectUser.contains(fb.id));
        }
        mAdapter.setDataSet(lst);
        updateNumberOfText();
    }

    @Override
    protected void initView() {
        setTitle("用户");
        // Cancelled is the default, so leaving without pressing the choose button reports no
        // selection.
        setResult(RESULT_CANCELED);
        initRadioGroup();
        initListView();
        // A comma-separated list such as "a,b" becomes the ids a and b; a repeated id is stored
        // once, because selectUser is a set.
        String initialIds = StringUtils.ifNull(getIntent().getStringExtra("ids"));
        if (!StringUtils.isEmpty(initialIds))
            selectUser.addAll(Arrays.asList(initialIds.split(",")));
        // Without the extra the allowance is 0, so any attempt to check a row only shows the
        // toast.
        money = getIntent().getIntExtra("money", 0);
    }

    private int money;

    private void initListView() {
        if (mAdapter == null) {
            mAdapter = new FriendAdapter();
            sortListView.setAdapter(mAdapter);
        }
        mAdapter.setOnPortraitClick(this);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                FriendBean item = mAdapter.getItem(pos);
                // A new pick is refused once the set has reached the allowance; unchecking is
                // always allowed. With money 3 and three picks, tapping an unchecked row shows the
                // toast, while tapping a checked one unchecks it and tv_num then shows 1.
                if (selectUser.size() >= money && !item.isChecked()) {
                    ToastUtils.toastShort("狗粮不够选择更多的好友哦");
                } else {
                    item.setChecked(!item.isChecked());
                    mAdapter.notifyDataSetChanged();
                }
                // The set follows the row's final state, so a refused tap leaves the row unchecked
                // and removes nothing that was chosen.
                if (item.isChecked())
                    selectUser.add(item.getId());
                else
                    selectUser.remove(item.getId());
                updateNumberOfText();
            }
        });

        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectUser.size() >= money && isChecked) {
                    ToastUtils.toastShort("狗粮不够选择更多的好友哦");
                    // Unchecking here calls this listener again with isChecked false, which runs
                    // the else branch.
                    cb_all.setChecked(false);
                } else {
                    mAdapter.check(selectUser, isChecked, money);
                    updateNumberOfText();
                }
            }
        });
        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        UiUtils.addEmptyView(that, sortListView, "没有数据");
    }

    @ViewInject(R.id.tv_num)
    TextView tv_num;
    /**
     * Category code sent with the friend-list request: "1" to "4", set by the radio buttons.
     */
    private String type;

    private void initRadioGroup() {
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.cbAll:
                        type = "1";
                        break;
                    case R.id.cbNotGet:
                        type = "2";
                        break;
                    case R.id.cbHadGet:
                        type = "3";
                        break;
                    case R.id.cbHadCollect:
                        type = "4";
                        break;
                }
                loadData();
            }
        });
        // The listener is attached first, so when this changes the checked button it sets type to
        // "1" and loads the list.
        rbGroup.check(R.id.cbAll);
    }


    /**
     * Profile types "1", "2" and "3" each open a different detail screen, passed the friend's id
     * as "sid"; any other type does nothing.
     */
    private void jumpToPersonalDetailAct(FriendBean item) {
        if ("1".equals(item.getType())) {
            Intent intent = new Intent(that, Me_UserdateActivity.class);
            intent.putExtra("sid", item.getId());
            startActivity(intent);
        } else if ("2".equals(item.getType())) {
            Intent intent = new Intent(that, Me_BusinessdateActivity.class);
            intent.putExtra("sid", item.getId());
            startActivity(intent);
        } else if ("3".equals(item.getType())) {
            Intent intent = new Intent(that, Me_MediadateActivity.class);
            intent.putExtra("sid", item.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onPortraitClick(FriendBean item) {
        jumpToPersonalDetailAct(item);
    }

    /**
     * Shows picks remaining: with money 5 and 2 ids chosen, the text is "3".
     */
    private void updateNumberOfText() {
        tv_num.setText(String.valueOf(money - selectUser.size()));
    }

    /**
     * One row of the friend list; all fields except checked are filled from the server reply, and
     * checked is the on-screen selection state.
     */
    static final class FriendBean {

        private String id;
        private String nickname;
        private String head_img;
        private String type;
        private boolean checked;
        private String score;

        public String getType() {
            return type;
        }

        public String getScore() {
            return score;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setScore(String score) {
            this.score = score;
        }


        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHead_img() {
            return head_img;
        }

        public void setHead_img(String head_img) {
            this.head_img = head_img;
        }
    }
}
