/*
 * Shows an article: onCreate sets the title from the launching Intent's extras and puts the
 * content into txtContent through StringUtils.addUriPre, and launchMe is the static entry that
 * writes those extras. Tapping icon2 reads the TYPE and UID extras back and opens one of three
 * profile screens, passing the id along.
 */
package com.obritor.carddetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.StringUtils;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

@ViewInject(R.layout.activity_article_detail)
public class ArticleDetailActivity extends BaseActivity {
    public static final String CONTENT = "CONTENT";
    @ViewInject(R.id.icon2)
    ImageView icon2;//详细资料
    @ViewInject(R.id.txtContent)
    TextView txtContent;
    public static final String TYPE = "TYPE";//传递参数 用户类型 家 商 媒
    public static final String UID = "UID";//用户ID
    public static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // icon2 and txtContent are used right after this call returns, so they must already be
        // assigned by then.
        super.onCreate(savedInstanceState);
        icon2.setImageResource(R.drawable.ziliao);
        setTitle(getExtra(TITLE));
        StringUtils.addUriPre(txtContent, getExtra(CONTENT), " ");
    }

    /**
     * Packs the values into the extras that getExtra reads back. The profile icon only opens a screen
     * when type is "1", "2" or "3".
     */
    public static final void launchMe(Activity act, String id, String type, String title, String content) {
        Intent it = new Intent(act, ArticleDetailActivity.class);
        it.putExtra(TYPE, type);
        it.putExtra(UID, id);
        it.putExtra(TITLE, title);
        it.putExtra(CONTENT, content);
        act.startActivity(it);
    }

    /**
     * Returns null when the key was not put on the launching Intent, for example when the screen
     * was started without launchMe.
     */
    public String getExtra(String key) {
        return getIntent().getStringExtra(key);
    }

    @Click(R.id.icon2)
    public void icon2Area(View v) {
        jumpToPersonalDetailAct();
    }

    private void jumpToPersonalDetailAct() {
        String type = getExtra(TYPE);
        String id = getExtra(UID);
        Intent it = null;

        // Comparing the literal against type keeps a null type from throwing; a null type or any
        // value other than "1", "2" or "3" leaves it null, so the tap does nothing.
        if ("1".equals(type))
            it = new Intent(this, Me_UserdateActivity.class);
        else if ("2".equals(type))
            it = new Intent(this, Me_BusinessdateActivity.class);
        else if ("3".equals(type))
            it = new Intent(this, Me_MediadateActivity.class);

        if (null != it) {
            // The id goes out under the key "sid", not under UID.
            it.putExtra("sid", id);
            startActivity(it);
        }

    }
}
