/*
 * Screen for picking a bag count and typing a short text, built on PagingActivity with
 * annotation-injected views and clicks. initView shows three options, 52, 1314 and 520, as tags in
 * a TagFlowLayout where a tap makes one the sole choice, and keeps a length counter out of 30 for
 * the text. The bt button returns RESULT_OK with an intent carrying no extras and closes the
 * screen.
 */
package com.obritor.fagouliang;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.bean.GouLiangBean;
import com.obritor.conversation.ConversationActivity;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_fagouliang)
public class FaGouLiangActivity extends PagingActivity {

    @ViewInject(R.id.et_content)
    EditText et_content;

    @ViewInject(R.id.tl)
    TagFlowLayout tl;

    @ViewInject(R.id.icon2)
    ImageView icon2;

    @ViewInject(R.id.tv_edit_num)
    TextView tv_edit_num;

    private TagAdapter<GouLiangBean> tagAdapter;

    @Click(R.id.bt)
    public void bt(View view){
        Intent intent=new Intent(that, ConversationActivity.class);
        // The result must be set before finish so the launching activity receives RESULT_OK.
        setResult(RESULT_OK,intent);
        finish();
    }


    @Override
    public void loadData(int curPage) {

    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        return null;
    }

    @Override
    protected void initView() {
        setTitle("发狗粮");
        icon2.setImageResource(R.drawable.duihuanshuoming);
        // Final because the click listeners below capture it; the first option, 52, starts as the
        // only chosen one.
        final List<GouLiangBean> gouLiangBeans=new ArrayList<>();
        GouLiangBean bags52=new GouLiangBean();
        bags52.choose=true;
        bags52.num="52";

        GouLiangBean bags1314=new GouLiangBean();
        bags1314.num="1314";

        GouLiangBean bags520=new GouLiangBean();
        bags520.num="520";
        gouLiangBeans.add(bags52);
        gouLiangBeans.add(bags1314);
        gouLiangBeans.add(bags520);
        tl.setHasLimitLine(false);
        tagAdapter=new TagAdapter<GouLiangBean>(gouLiangBeans) {
            @Override
            public View getView(FlowLayout parent, final int position, GouLiangBean t) {
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num,parent,false);
                TextView tlite= (TextView) view.findViewById(R.id.tlite);
                // The chosen tag is disabled, giving it the disabled look and keeping taps on it
                // from firing; the others stay enabled and clickable.
                tlite.setEnabled(!t.choose);
                // Label is the count followed by 袋, e.g. 1314袋.
                tlite.setText(t.num+"袋");
                tlite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks only the tapped position as chosen, e.g. tapping position 2 leaves
                        // 52 and 1314 false and 520 true.
                        for(int i=0;i<gouLiangBeans.size();i++) {
                            gouLiangBeans.get(i).choose = (i==position);
                        }
                        // Refreshes the tags so each one's enabled state follows the new choice.
                        tagAdapter.notifyDataChanged();
                    }
                });
                return view;
            }
        };
        tl.setAdapter(tagAdapter);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty covers both null and empty text, which show 0/30; otherwise
                // the current length is shown, e.g. 12 characters give 12/30.
                if(!TextUtils.isEmpty(s)){
                    tv_edit_num.setText(s.length()+"/30");
                }else {
                    tv_edit_num.setText("0/30");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
