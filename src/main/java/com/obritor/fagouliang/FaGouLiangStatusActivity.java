/*
 * Shows the status of one sent record and its sender. launchMe packs the record id, count,
 * message, anonymity flag and sender id into an Intent. initView reads them back and posts an
 * asynchronous lookup, and nofityUpdate routes the reply by request code into updateRedpackageUI.
 * The fetched bean supplies the sender's avatar, nickname, user type and status, while the count
 * and message come from the Intent. Unless the anonymity flag is set, tapping the avatar opens a
 * profile screen chosen by the sender's type.
 */
package com.obritor.fagouliang;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.conversation.bean.RedPackageBean;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

@ViewInject(R.layout.dialog_status_gouliang)
public class FaGouLiangStatusActivity extends BaseActivity
{
	/**
	 * Intent extra keys; launchMe writes them and initView reads them, so both sides must use
	 * these same constants.
	 */
	private final static String TAG_REDPACKAGE = "TAG_REDPACKAGE";
	private final static String TAG_NUMBER = "TAG_NUMBER";
	private final static String TAG_CONTENT = "TAG_CONTENT";
	private final static String TAG_ISANNO = "TAG_ISANNO";
	private final static String TAG_SENDER = "TAG_SENDER";

	/**
	 * Tags the record lookup so nofityUpdate can tell its reply apart from other requests.
	 */
	private final static int REQ_GET_REDPACKAGE = 225;
	private final static int REQ_ACCEPT_REDPACKAGE = 226;

	@ViewInject(R.id.img)
	private ImageView userImg;
	@ViewInject(R.id.txtUserName)
	private TextView txtUserName;
	@ViewInject(R.id.txtContent)
	private TextView txtContent;
	@ViewInject(R.id.txtStatus)
	private TextView txtStatus;
	@ViewInject(R.id.txtNumber)
	private TextView txtNumber;

	private String strRedPackageId;
	private String strContent;
	private boolean isAnno;
	private String senderId;
	private String strNumber;
	@ViewInject(R.id.back_icon)
	private ImageView back_img;

	@Click(R.id.tvBack)
	public void goback(View v) {
		finish();
	}

	@Override
	protected void initView()
	{
		super.initView();

		// Extras missing from the Intent come back as null strings, or false for the anonymity
		// flag.
		strRedPackageId = getIntent().getStringExtra(TAG_REDPACKAGE);
		strNumber = getIntent().getStringExtra(TAG_NUMBER);
		strContent = getIntent().getStringExtra(TAG_CONTENT);
		isAnno = getIntent().getBooleanExtra(TAG_ISANNO, false);
		senderId = getIntent().getStringExtra(TAG_SENDER);

		// This only queues the request; the views stay empty until the reply reaches nofityUpdate.
		loadRedPackage(strRedPackageId);
		initTitleBar();
	}

	private void initTitleBar() {
		Drawable backIcon = getResources().getDrawable(R.drawable.back);
		// The drawable is wrapped and mutated before tinting, so the white tint applies to this
		// copy and not to the shared resource state.
		backIcon = DrawableCompat.wrap(backIcon).mutate();
		DrawableCompat.setTintList(backIcon, ColorStateList.valueOf(Color.WHITE));
		backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth(), backIcon.getIntrinsicHeight());
		back_img.setImageDrawable(backIcon);
	}


	private void loadRedPackage(String redpackageId)
	{
		// Sends the record id under "record_id", has the reply parsed as RedPackageBean, and tags
		// it with REQ_GET_REDPACKAGE.
		NAction action = Config.getUidNAction()
		.put("record_id", redpackageId)
		.setResultDataType(RedPackageBean.class)
		.setRequestCode(REQ_GET_REDPACKAGE)
		.setUrl(ApiInterface.CHECK_DOG_FEED);

		requestAsynPost(action);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean)
	{
		// The loading dialog is dismissed for every reply, whatever its request code.
		UiUtils.cancelLoadDialog();
		if (requestCode == REQ_GET_REDPACKAGE)
		{
			// Only status 1 fills the screen; any other status is passed to UiUtils.shortM and the
			// views stay unfilled.
			if (bean.status == 1)
			{
				RedPackageBean redPackage = (RedPackageBean) bean.Data();
				updateRedpackageUI(redPackage);
			}
			else {
				UiUtils.shortM(bean);
			}
		}
	}

	private void updateRedpackageUI(RedPackageBean redPackage)
	{
		// The avatar listener is attached only after the record loads, because the profile target
		// depends on the bean's user type.
		toUserDetailPage(redPackage);

		GlideHelper.displayHeadImage(this, redPackage.getU_head_img(), userImg);
		txtUserName.setText(StringUtils.ifNull(redPackage.getU_nickname()));
		// The count is rendered as HTML: for example, strNumber "5" becomes
		// "<big>5</big><small>袋</small>", a large number followed by a small unit, with "-" given
		// to ifNull as the fallback.
		txtNumber.setText(Html.fromHtml(String.format("<big>%s</big><small>袋</small>", StringUtils.ifNull(strNumber, "-"))));
		txtContent.setText(StringUtils.ifNull(strContent, "让美好从接收狗粮开始"));
		// Status "0" and "1" each get their own label; any other value, including null, falls
		// through to the expired label.
		if (TextUtils.equals("0", redPackage.getStatus())) {
			txtStatus.setText("未领取");
		}
		else if (TextUtils.equals("1", redPackage.getStatus())) {
			txtStatus.setText("已领取");
		}
		else {
			txtStatus.setText("已过期");
		}
	}

	/**
	 * 跳转到个人信息界面
	 */
	private void toUserDetailPage(final RedPackageBean redPackage) {
		// Anonymous records get no listener, so their sender's profile cannot be opened from this
		// screen.
		if(!isAnno){
			userImg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The sender id comes from the Intent, not the bean, and is paired with the
					// bean's user type.
					navToPersonalInfoActivity(senderId, redPackage.getU_type());
				}
			});
		}
	}

	/**
	 * 跳转到个人信息界面
	 * 个人：Me_userdate，商家：Me_businessdate，媒体：Me_mediadate
	 */
	private void navToPersonalInfoActivity(String sendId, String type) {
		// Types "1", "2" and "3" each open their own profile screen with the id under "sid"; any
		// other type, including null, does nothing.
		if ("1".equals(type)) {//个人
			Intent intent = new Intent(that, Me_UserdateActivity.class);
			intent.putExtra("sid",sendId);
			startActivity(intent);
		} else if ("2".equals(type)) {//商家
			Intent intent = new Intent(that, Me_BusinessdateActivity.class);
			intent.putExtra("sid",sendId);
			startActivity(intent);
		} else if ("3".equals(type)) {
			Intent intent = new Intent(that, Me_MediadateActivity.class);
			intent.putExtra("sid",sendId);
			startActivity(intent);
		}
	}

	/**
	 * 参数封装入 Intent 传入
	 * @param cx
	 * @param hongbaoId 狗粮记录 id
	 * @param content 狗粮内容
	 * @param isAnno 是否开启匿名功能
	 * @param senderId 发送者 id
	 */
	public static void launchMe(Context cx,String hongbaoId,String number,String content, boolean isAnno,String senderId){
		Intent it = new Intent(cx,FaGouLiangStatusActivity.class);
		it.putExtra(TAG_REDPACKAGE, hongbaoId);
		it.putExtra(TAG_NUMBER, number);
		it.putExtra(TAG_CONTENT, content);
		it.putExtra(TAG_ISANNO, isAnno);
		it.putExtra(TAG_SENDER, senderId);
		// FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cx.startActivity(it);
	}
}
