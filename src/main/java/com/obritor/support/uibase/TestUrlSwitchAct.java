/*
 * Screen for managing the list of API root addresses kept in ApiManager.ROOTS: the user can pick
 * the active one, swipe a row to delete it, or add several at once through a dialog. The adapter
 * wraps ApiManager.ROOTS itself, so each edit goes through ApiManager and is then followed by
 * notifyDataSetChanged to redraw. Addresses are loaded when the view is built and saved in
 * onPause. The static addListener is how the screen is reached: in test builds, long-pressing the
 * given view opens it.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obritor.base.ApiInterface;
import com.obritor.base.ApiManager;
import com.obritor.base.Config;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.SwipePullReshListView;

import java.util.List;

/**
 * 切换测试或生产环境地址
 */
@ViewInject(R.layout.ui_test_switch_url)
public class TestUrlSwitchAct extends BaseActivity {

    @Override
    protected void initView() {
        System.out.println(ApiInterface.LOGIN);
        rightText.setText("添加");
        setTitle("站点管理");
        Logger.E("= " + ApiInterface.LOGIN);
        // Called before the adapter below binds ApiManager.ROOTS, so the first draw of the list
        // already sees what was loaded.
        ApiManager.loadUrl();
        Logger.E("= " + ApiManager.getROOT());
        listview = refreshLayout.getRefreshableView();
        // Every row gets exactly one swipe item, a red "删除" button 60dp wide.
        listview.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(TestUrlSwitchAct.this);
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.title_red)));
                deleteItem.setWidth(UiUtils.dp2px(TestUrlSwitchAct.this, 60));
                menu.addMenuItem(deleteItem);
            }
        });

        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Because the menu has a single item, index is not checked; any tap on the menu
                // deletes the row.
                deleteUrl(position);
            }
        });
        listview.setAdapter(adapter = new UrlAdapter(this, ApiManager.ROOTS));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping the first address row gives position 1, which selects
                // ApiManager index 0.
                switchUrl(position - 1);// 因为listview添加了一个空的headerview
            }
        });

        setIcon2ClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
    }

    /**
     * After ApiManager changes the selection, the redraw makes fillView re-read ApiManager.INDEX,
     * which moves the highlight; the toast shows the resulting login address and the chosen index.
     */
    protected void switchUrl(int position) {
        ApiManager.switchUrl(position);
        adapter.notifyDataSetChanged();
        UiUtils.shortM(ApiInterface.LOGIN + "  " + position);
    }

    /**
     * Removes the entry through ApiManager, then redraws because the adapter shares the same list.
     */
    protected void deleteUrl(int position) {
        ApiManager.removeUrl(position);
        adapter.notifyDataSetChanged();
    }

    Dialog addDialog;
    View addview;

    /**
     * The dialog and its view are built once and reused on later calls; the save listener is set
     * again on each call, which replaces the earlier one.
     */
    private void showAddDialog() {
        if (addDialog == null) {
            addview = View.inflate(this, R.layout.dialog_url_switcher, null);
            addDialog = UiUtils.createDialog(this, addview, true);
        } else {
            addDialog.show();
        }
        addview.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addUrl();
                addDialog.dismiss();
            }
        });

    }

    /**
     * Input is split on ';', so "a;b" adds two addresses; Java's split drops trailing empty
     * pieces, so "a;b;" also adds two. The field is cleared so the next opening starts blank.
     */
    protected void addUrl() {
        EditText edit = (EditText) addview.findViewById(R.id.content);
        String str = edit.getText().toString();
        String[] content = str.split(";");
        for (String url : content) {
            ApiManager.addUrl(url);
        }
        edit.setText("");
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Saving before super.onPause makes any added, removed or switched address persist when
        // the user leaves the screen.
        ApiManager.saveUrl();
        super.onPause();
    }

    /**
     * Highlights the row whose position equals ApiManager.INDEX, read again on every draw, so
     * selection changes show after notifyDataSetChanged.
     */
    private class UrlAdapter extends ViewHolderAdapter<String> {
        int sel = ApiManager.INDEX;
        int selColor = getColor(R.color.text5);
        int noSelColor = getColor(R.color.white);

        public UrlAdapter(Context context, List<String> data) {
            super(context, data, R.layout.item_switch_url);
        }

        @Override
        public void fillView(ViewHodler holder, String mItem, int position) {
            holder.setText(R.id.text1, mItem);
            holder.getmConvertView().setBackgroundColor(position == ApiManager.INDEX ? selColor : noSelColor);
        }

    }

    /**
     * Does nothing unless Config.IS_TEST is set. Returning false leaves the long click unconsumed.
     */
    public static void addListener(final Activity act, View view) {
        if (Config.IS_TEST) {
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    act.startActivity(new Intent(act, TestUrlSwitchAct.class));
                    return false;
                }
            });
        }
    }

    SwipeMenuListView listview;
    UrlAdapter adapter;

    @ViewInject(R.id.rightText)
    TextView rightText;

    @ViewInject(R.id.refreshLayout)
    SwipePullReshListView refreshLayout;
}
