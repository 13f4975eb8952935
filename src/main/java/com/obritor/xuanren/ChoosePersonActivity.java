/*
 * Lets the user pick friends from a list fetched from the server, then returns their ids joined by
 * commas to the caller under the TAG_SELECTIDS extra. initView sets a cancelled result and builds
 * the parser and comparator. It then starts the request and wires up the search box, side bar, row
 * clicks and select-all box. The reply comes back through nofityUpdate to updateListView, which
 * turns each FriendBean into a SortModel, gives it a first letter and sorts the list.
 * filterDateList is the one list shared by the adapter, the listeners and btnChoose, and its
 * ischeck flags hold the selection; search returns early until the first reply has built the
 * adapter.
 */
package com.obritor.xuanren;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.SortModel;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.adapter.SortAdapter;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.widget.CharacterParser;
import com.obritor.support.widget.PinyinComparator;
import com.obritor.ui.widget.SideBar;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ViewInject(R.layout.ui_choose_person)
public class ChoosePersonActivity extends PagingActivity {

    /**
     * Intent extra key under which btnChoose returns the chosen ids, for example "12,40,7".
     */
    public static final String TAG_SELECTIDS = "TAG_SELECTIDS";

    @ViewInject(R.id.fra)
    FrameLayout fra;
    @ViewInject(R.id.cb_all)
    CheckBox cb_all;
    @ViewInject(R.id.tv_num)
    TextView tv_num;

    SortAdapter adapter;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Backing list for the adapter, created empty in initView and refilled in place by
     * updateListView; each item's ischeck flag is the selection state that btnChoose reads.
     */
    List<SortModel> filterDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.dialog)
    private TextView dialog;
    @ViewInject(R.id.country_lvcountry)
    private ListView sortListView;
    @ViewInject(R.id.search)
    private EditText editSearch;

    @Click(R.id.btnCommit)
    public void btnChoose(View v) {

        // Two checks give the same message: this one for no loaded friends, the one below for
        // friends loaded but none ticked.
        if (filterDateList == null || filterDateList.isEmpty()) {
            ToastUtils.toastShort("请至少选择一人");
            return;
        }

        List<String> selectIds = new ArrayList<String>();
        for (SortModel sm : filterDateList) {
            if (sm.ischeck)
                selectIds.add(sm.id);
        }

        if (selectIds.isEmpty()) {
            ToastUtils.toastShort("请至少选择一人");
            return;
        }

        // Ids are joined in sorted list order, so ticking the entries with ids 9 and then 5 gives
        // "5,9" if 5 sorts first, whatever order they were ticked in.
        String ids = TextUtils.join(",", selectIds);

        // Reuses the launching intent, so any extras the caller passed come back along with the
        // ids.
        Intent it = getIntent();
        it.putExtra(TAG_SELECTIDS, ids);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public void loadData(int curPage) {

    }

    private void loadData() {
        // Request code 1 routes the reply to the first case in nofityUpdate, and the type token
        // makes the response data parse as a list of FriendBean.
        NAction param = Config.getUidNAction()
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

        switch (requestCode) {
            case 1:
                List<FriendBean> datas = (List<FriendBean>) bean.Data();
                updateListView(datas);
                break;

            default:
                break;
        }
    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        return null;
    }


    private void updateListView(List<FriendBean> lst) {

        // Clearing in place keeps the same list object that the listeners and btnChoose already
        // hold.
        filterDateList.clear();

        for (FriendBean bean : lst) {
            SortModel model = new SortModel(bean.getNickname(), bean.getId());
            model.setLogo(bean.getHead_img());
            filterDateList.add(model);
        }

        for (int i = 0; i < filterDateList.size(); i++) {
            // Takes the first character of the name's pinyin spelling and upper-cases it, so a
            // name spelled "zhangsan" gives "Z"; the spelling must not be empty, or substring(0,
            // 1) throws.
            String sortString = characterParser.getSelling(
                    filterDateList.get(i).getName()).substring(0, 1)
                    .toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                filterDateList.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                // Anything outside A to Z, such as a spelling that starts with "1", is grouped
                // under "#".
                filterDateList.get(i).setSortLetters("#");
            }
        }

        // Sorted in place after every item has its letter, so the positions used by row clicks,
        // search and the side bar all refer to this order.
        Collections.sort(filterDateList, pinyinComparator);

        adapter = new SortAdapter(ChoosePersonActivity.this, filterDateList, tv_num);
        sortListView.setAdapter(adapter);
        UiUtils.addEmptyView(that, sortListView, "没有数据");
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {




        setTitle("选择好友");
        sideBar.setTextView(dialog);

        // Defaults the result to cancelled, so leaving without pressing commit reports
        // RESULT_CANCELED; btnChoose replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        filterDateList = new ArrayList<SortModel>();

        // The parser and comparator must exist before this call, because updateListView uses both
        // when the reply arrives.
        loadData();

        initSearch();

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 切换该项的选中状态
                if (filterDateList.get(position).ischeck) {
                    filterDateList.get(position).ischeck = false;
                } else {
                    filterDateList.get(position).ischeck = true;
                }
                // Position indexes filterDateList directly, which matches the rows because the
                // adapter was given that same list; the refresh redraws the check boxes from the
                // flipped flag.
                adapter.notifyDataSetChanged();
            }
        });

        //绑定SideBar

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no item has that letter, so the list stays where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_all.isChecked()) {
                    for (SortModel sm : filterDateList) {
                        sm.ischeck = true;
                    }

                    // The count shows every loaded friend, for example "12" for 12 rows; unticking
                    // the box resets it to "0".
                    tv_num.setText(filterDateList.size() + "");
                } else {
                    for (SortModel sm : filterDateList) {
                        sm.ischeck = false;
                    }
                    tv_num.setText("0");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void hideKeyBoard(TextView target) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    private void initSearch() {
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the list jumps as each character is typed.
                seekToSearchPosition(s.toString());
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action lets
                // the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyBoard(v);
                    String key = v.getText().toString();
                    seekToSearchPosition(key);
                    return true;
                }

                return false;
            }
        });
    }

    private void seekToSearchPosition(String keyWords) {
        // Nothing is searched before the first reply has built the adapter, or while the box is
        // empty.
        if (adapter == null || adapter.getCount() <= 0
                || TextUtils.isEmpty(keyWords)) return;

        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            SortModel sm = (SortModel) adapter.getItem(i);
            String title = sm.getTitle();
            // A title containing the keywords wins and stops the loop. Otherwise, a row whose sort
            // letter appears in the upper-cased keywords moves the list without stopping, so the
            // list ends on the last such row. For example, "li" becomes "LI" and matches rows
            // under L and I.
            if (title.contains(keyWords)) {
                sortListView.setSelectionFromTop(i, 0);
                break;
            } else if (keyWords.toUpperCase().contains(sm.sortLetters)) {
                sortListView.setSelectionFromTop(i, 0);
            }
        }
    }


    /**
     * Shape of one friend record as parsed from the friend-list reply; id, nickname and head_img
     * feed the SortModel built in updateListView.
     */
    static final class FriendBean {

        private String id;
        private String nickname;
        private String head_img;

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
