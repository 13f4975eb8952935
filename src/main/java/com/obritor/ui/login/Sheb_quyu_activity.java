/*
 * Lets the user pick a province, then a city, then a district, each level loaded from the
 * address-list endpoint and shown in one shared ListView. The type field records which level is
 * being loaded. Each of shen_tv, shi_tv and qu_tv sets type, requests that level's entries with
 * the parent ID, and installs a new item listener for that level. nofityUpdate stores each reply
 * in the matching list and shows it, so listener positions index the latest list. Picking a
 * district returns the joined names and the three IDs with result code 1007 and finishes the
 * activity.
 */
package com.obritor.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren_city;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 所在区域选择（省、市、区）
 */

public class Sheb_quyu_activity extends BaseActivity {
    /**
     * 标题
     */
    @ViewInject(R.id.titlebarTxt)
    TextView titlebarTxt;

    /**
     * 列表
     */
    @ViewInject(R.id.xauze_diqu_list)
    ListView xauze_diqu_list;

    /**
     * 类型  1   省       2   城市        3    区    
     */
    String type = "1";

    /**
     * 省
     */
    @ViewInject(value = R.id.shen_tv, click = "shen_tv")
    TextView shen_tv;

    /**
     * 市
     */
    @ViewInject(value = R.id.shi_tv, click = "shi_tv")
    TextView shi_tv;

    /**
     * 区
     */
    @ViewInject(value = R.id.qu_tv, click = "qu_tv")
    TextView qu_tv;

    /**
     * 省list
     */
    List<Geren_city> sf = new ArrayList<Geren_city>();

    /**
     * 市list
     */
    List<Geren_city> cs = new ArrayList<Geren_city>();

    /**
     * 区list
     */
    List<Geren_city> dq = new ArrayList<Geren_city>();

    /**
     * 省ID
     */
    String sf_id = "0";

    /**
     * 市ID
     */
    String cs_id = "0";

    /**
     * 区ID
     */
    String dq_id = "0";

    /**
     * 省文字
     */
    String sf_te = "0";

    /**
     * 市文字
     */
    String cs_te = "0";
    /**
     * 区文字
     */
    String dq_te = "0";

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.ui_wz_geren_dizhixz);
        super.onCreate(bundle);

        setTitle("选择所在区域");

        // This listener is replaced before any tap can reach it, because performClick below runs
        // shen_tv, which installs the province listener.
        xauze_diqu_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type.equals("1")) {
                    shen_tv.setText(sf.get(position).getTitle());
                    shi_tv.setVisibility(View.VISIBLE);
                    shi_tv.setText("请选择市级");
                } else if (type.equals("2")) {
                    shi_tv.setText(cs.get(position).getTitle());
                    qu_tv.setVisibility(View.VISIBLE);
                    qu_tv.setText("请选择区域");
                } else if (type.equals("3")) {
                    qu_tv.setText(dq.get(position).getTitle());
                }
                xauze_diqu_list.setVisibility(View.GONE);

            }
        });

        // Simulates a tap on the province label so the screen opens with the province list
        // loading.
        shen_tv.performClick();
    }

    /**
     * 省点击事件
     *
     * @param v
     */
    public void shen_tv(View v) {
        // Going back to the province level hides the city and district labels. Their handlers,
        // which send sf_id and cs_id as pid, can then only be reached after the parent level has
        // been picked again.
        type = "1";
        shi_tv.setVisibility(View.GONE);
        qu_tv.setVisibility(View.GONE);
        // The argument is not sent for type "1", because getssq adds no pid when loading
        // provinces.
        getssq("0");

        xauze_diqu_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                shi_tv.setText("请选择城市");
                shi_tv.setTextColor(getResources().getColor(R.color.text3));
                // Clears the city ID since a new province makes the earlier city choice stale.
                // sf_id, set next, is the pid that shi_tv sends.
                cs_id = "0";

                sf_id = sf.get(position).getId();
                sf_te = sf.get(position).getTitle();
                xauze_diqu_list.setVisibility(View.GONE);
                shi_tv.setVisibility(View.VISIBLE);
                shen_tv.setText("已选省:" + sf_te + "  (点击可以进行修改)");
                shen_tv.setTextColor(getResources().getColor(R.color.text3));
                // Moves straight on to loading the cities of the chosen province.
                shi_tv.performClick();
            }
        });

    }

    /**
     * 市
     *
     * @param v
     */
    public void shi_tv(View v) {
        type = "2";
        // Keeps the district label hidden until a city is picked at this level.
        qu_tv.setVisibility(View.GONE);

        getssq(sf_id);

        xauze_diqu_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                cs_id = cs.get(position).getId();

                cs_te = cs.get(position).getTitle();
                xauze_diqu_list.setVisibility(View.GONE);
                qu_tv.setVisibility(View.VISIBLE);
                shi_tv.setText("已选市:" + cs_te + "  (点击可以进行修改)");
                shi_tv.setTextColor(getResources().getColor(R.color.text3));
                // Moves straight on to loading the districts of the chosen city.
                qu_tv.performClick();
            }
        });
    }

    /**
     * 区AND县
     *
     * @param v
     */
    public void qu_tv(View v) {
        type = "3";
        getssq(cs_id);

        xauze_diqu_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                dq_id = dq.get(position).getId();

                dq_te = dq.get(position).getTitle();
                xauze_diqu_list.setVisibility(View.GONE);
                qu_tv.setText("已选区:" + dq_te + "  (点击可以进行修改)");
                qu_tv.setTextColor(getResources().getColor(R.color.text3));

                Intent intent = new Intent();
                // The names are joined with no separator, so province A, city B and district C
                // give "ABC".
                intent.putExtra("dizhi", sf_te + cs_te + dq_te);
                intent.putExtra("sf_id", sf_id);
                intent.putExtra("cs_id", cs_id);
                intent.putExtra("dq_id", dq_id);
                setResult(1007, intent);
                finish();
            }
        });
    }

    private void getssq(final String id) {
        // Shows a loading dialog while the request runs.
        UiUtils.showLoadDialog(this);
        NAction ac = Config.getUidNAction();
        ac.setUrl(ApiInterface.LOAD_ADDRESS_LIST);
        // The request code equals the level number, which lets nofityUpdate route the reply into
        // sf, cs or dq. Only city and district requests send the parent ID as pid.
        if (type.equals("1")) {
            ac.setRequestCode(1);
        } else if (type.equals("2")) {
            ac.setRequestCode(2);
            ac.put("pid", id);
        } else if (type.equals("3")) {
            ac.setRequestCode(3);
            ac.put("pid", id);
        }
        // Makes NAction parse the reply data as a list of Geren_city, which the casts in
        // nofityUpdate depend on.
        ac.setTypeToken(new TypeToken<List<Geren_city>>() {
        });
        requestAsynPost(ac);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Item taps hide the list, so every reply makes it visible again before filling it.
        xauze_diqu_list.setVisibility(View.VISIBLE);
        // Each case replaces only its own level's list, so the lists already stored for the other
        // levels stay as they were.
        switch (requestCode) {
            case 1:
                sf = (List<Geren_city>) bean.Data();
                xauze_diqu_list.setAdapter(getAdapter(sf));
                break;
            case 2:
                cs = (List<Geren_city>) bean.Data();
                xauze_diqu_list.setAdapter(getAdapter(cs));
                break;
            case 3:
                dq = (List<Geren_city>) bean.Data();
                xauze_diqu_list.setAdapter(getAdapter(dq));
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    public BaseAdapter getAdapter(List data) {

        // Each row shows only the entry's title in di1_item_tv. IDs stay in the backing list for
        // the item listeners to read by position.
        return new ViewHolderAdapter<Geren_city>(this, data, R.layout.item_xaunze_dizhi) {

            @Override
            public void fillView(ViewHodler holder, Geren_city item, int pos) {

                TextView di1_item_tv = (TextView) holder.getView(R.id.di1_item_tv);
                di1_item_tv.setText(item.getTitle());
            }
        };
    }

    @Override
    protected void onBack() {
        super.onBack();
    }

}
