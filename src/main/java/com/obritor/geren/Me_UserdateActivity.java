/*
 * Shows another user's profile page, or the viewer's own. huoquxinxi requests the member named by
 * the "sid" intent extra on every onResume. nofityUpdate then routes the responses by request
 * code: code 1 fills the header, photo banner, info list, label tags and interest groups from a
 * Geren, and code 240 reports the result of a collect. Code 3 turns a list of JuBao entries into a
 * report picker. The field geren holds the latest profile, and the chat button reads it. The
 * informations list is refilled in place on each load.
 */
package com.obritor.geren;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren;
import com.obritor.bean.JuBao;
import com.obritor.bean.UserInformation;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.adapter.ImagePagerAdapter;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.uibase.ShowImg;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.SharedUtil;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.widget.AutoScrollViewPager;
import com.obritor.support.widget.CirclePageIndicator;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.MyListView;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;
import com.stone.card.CardApiHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//个人主页
@ViewInject(R.layout.ui_meuser_date)
public class Me_UserdateActivity extends PagingActivity<UserInformation> implements View.OnClickListener {

	@ViewInject(click = "headaa", value = R.id.headaa)
	ImageView headaa;
	/**
	 * Tapping this goes through onClick, whose config case finishes the activity.
	 */
	@ViewInject(click = "onClick", value = R.id.config)
	RelativeLayout config;
	@ViewInject(R.id.titlebarTxt)
	TextView title;

	@ViewInject(R.id.nickname)
	TextView nickname;
	@ViewInject(R.id.age)
	TextView age;
	@ViewInject(R.id.constellation)
	TextView constellation;
	@ViewInject(R.id.shiming)
	TextView shiming;
	@ViewInject(R.id.description)
	TextView description;

	@ViewInject(R.id.scrollview)
	ScrollView scrollview;
	@ViewInject(R.id.list)
	MyListView list;
	/**
	 * Tapping this goes through onClick, which launches Me_homepageActivity with mode 2 and the
	 * same sid.
	 */
	@ViewInject(click = "onClick", value = R.id.homepage)
	LinearLayout homepage;

	@ViewInject(R.id.view_pager)
	AutoScrollViewPager view_pager;
	@ViewInject(R.id.indicator)
	CirclePageIndicator indicator;
	@ViewInject(R.id.lin_banner)
	LinearLayout lin_banner;
	@ViewInject(R.id.tl)
	TagFlowLayout tl;
	@ViewInject(R.id.tl3)
	TagFlowLayout tl3;
	@ViewInject(R.id.tl4)
	TagFlowLayout tl4;
	@ViewInject(R.id.tl5)
	TagFlowLayout tl5;
	@ViewInject(R.id.tl6)
	TagFlowLayout tl6;
	@ViewInject(R.id.tl7)
	TagFlowLayout tl7;
	@ViewInject(R.id.tl8)
	TagFlowLayout tl8;
	@ViewInject(R.id.lin_bottom)
	LinearLayout lin_bottom;

	@ViewInject(R.id.lin_inter8)
	LinearLayout lin_inter8;
	@ViewInject(R.id.lin_inter7)
	LinearLayout lin_inter7;
	@ViewInject(R.id.lin_inter6)
	LinearLayout lin_inter6;
	@ViewInject(R.id.lin_inter5)
	LinearLayout lin_inter5;
	@ViewInject(R.id.lin_inter4)
	LinearLayout lin_inter4;
	@ViewInject(R.id.lin_inter3)
	LinearLayout lin_inter3;

	@ViewInject(R.id.lin_biaoqian)
	LinearLayout lin_biaoqian;
	@ViewInject(R.id.lin_xingqu)
	LinearLayout lin_xingqu;
	@ViewInject(R.id.lin_xinxi)
	LinearLayout lin_xinxi;

	File file;
	/**
	 * Starts as an empty Geren and is replaced by each successful request-code-1 response, so
	 * faxiaoxi only has real member_id and nickname after the first load.
	 */
	Geren geren = new Geren();
	/**
	 * Set by setbiaoqian; the tag adapter's getView reads titles from this field by position.
	 */
	List<Geren.Biaoqian> biaoqians;
	List<Geren.Biaoqian> listbiaos;
	private Dialog createDialog;
	/**
	 * Screen metrics from UiUtils.initWHD; WH[0] is used as both width and height of the banner,
	 * so the banner is a square as wide as WH[0].
	 */
	int[] WH;

	@Override
	public void initView() {
		// Hides the bottom action bar when the profile shown is the logged-in user's own. If the
		// sid extra is absent, equals(null) is false and the bar stays visible.
		if (Config.getLoginInfo().getId().equals(getIntent().getStringExtra("sid"))) {
			lin_bottom.setVisibility(View.GONE);
		} else {
			lin_bottom.setVisibility(View.VISIBLE);
		}
		// Merchants get a collect icon on icon3 and other users a report icon; icon3() branches on
		// the same flag, so the icon and the action always match.
		if (Config.getLoginInfo().isMerchant()) {
			ImageView image = findViewById(R.id.icon3);
			image.setImageResource(R.drawable.icon_collect_hong);
		} else {
			ImageView image = findViewById(R.id.icon3);
			image.setImageResource(R.drawable.ic_jub);

		}
		WH = UiUtils.initWHD(that);
		UiUtils.setViewWH(lin_banner, WH[0], WH[0]);
	}

	@Click(R.id.fafriendf)
	public void faxiaoxi() {
		// Uses the id and nickname from the loaded profile, not the sid extra.
		ChatUtils.startChat(that, geren.member_id, geren.nickname);
	}

	@Click(R.id.addfriend)
	public void addfriend() {
		// Unlike faxiaoxi, this takes the target id straight from the sid extra, so it does not
		// depend on the profile having loaded.
		CardApiHelp.getAddFriend(that, getIntent().getStringExtra("sid"));
	}

	@Click(R.id.icon2)
	public void icon2() {

		SharedUtil.showSharenosrs(that, "www.baidu.com", "", "");
	}

	/**
	 * Merchants send a collect request whose reply arrives as request code 240. Everyone else gets
	 * a loading dialog while the report reasons are fetched, and nofityUpdate case 3 then shows
	 * the picker.
	 */
	@Click(R.id.icon3)
	public void icon3() {
		if (Config.getLoginInfo().isMerchant()) {
			ApiHelp.collectUser(this, getIntent().getStringExtra("sid"), 240);
		} else {
			UiUtils.showLoadDialog(that, "加载中..");
			CardApiHelp.getonJubao(that);
		}
	}

	/**
	 * Only five fields decide whether the section is shown, and constellation is not one of them.
	 * Example: a profile with only a constellation hides the section. Constellation plus workplace
	 * shows two rows, constellation first and then company.
	 */
	public void setxinxi(Geren geren) {
		if (EmptyDeal.isEmpy(geren.from_id)//来自
				&& EmptyDeal.isEmpy(geren.industry_id)//行业
				&& EmptyDeal.isEmpy(geren.workplace)//公司
				&& EmptyDeal.isEmpy(geren.field_id)//领域
				&& EmptyDeal.isEmpy(geren.often_place)) {//地点
			lin_xinxi.setVisibility(View.GONE);
		} else {
			lin_xinxi.setVisibility(View.VISIBLE);
			// Clearing first matters because onResume reloads the profile each time, and without
			// it rows would pile up on every return to the page.
			informations.clear();
			//	判断
			if (!EmptyDeal.isEmpy(geren.constellation)) {
				UserInformation information = new UserInformation("星座      ",
						geren.constellation);
				informations.add(information);
			}
			if (!EmptyDeal.isEmpy(geren.industry_id)) {
				UserInformation information = new UserInformation("行业      ",
						geren.industry_id);
				informations.add(information);
			}
			if (!EmptyDeal.isEmpy(geren.field_id)) {
				UserInformation information = new UserInformation("工作领域",
						geren.field_id);
				informations.add(information);
			}
			if (!EmptyDeal.isEmpy(geren.workplace)) {
				UserInformation information = new UserInformation("公司      ",
						geren.workplace);
				informations.add(information);
			}
			if (!EmptyDeal.isEmpy(geren.from_id)) {
				UserInformation information = new UserInformation("来自      ",
						geren.from_id);
				informations.add(information);
			}
			if (!EmptyDeal.isEmpy(geren.often_place)) {
				UserInformation information = new UserInformation("经常出没",
						geren.often_place);
				informations.add(information);
			}
			// A new adapter is built over the same reused list each time.
			list.setAdapter(getAdapter(informations));
		}
	}

	/**
	 * Opens Me_homepageActivity with no extras, unlike the homepage case in onClick, which passes
	 * a mode and the sid.
	 */
	public void clickHead(View view) {
		Intent intent = new Intent(that, Me_homepageActivity.class);
		startActivity(intent);
	}

	/**
	 * Left empty: this page does not page through data, and its content comes from huoquxinxi
	 * instead.
	 */
	@Override
	public void loadData(int curPage) {

	}


	public void huoquxinxi() {
		UiUtils.showLoadDialog(that, "加载中..");
		// Sends uid as the logged-in user and member_id as the viewed user. The TypeToken makes
		// bean.Data() come back as a Geren in nofityUpdate case 1.
		NAction action = Config.getUidNAction();
		action.put("uid", Config.getLoginInfo().id);
		action.put("member_id", getIntent().getStringExtra("sid"));
		action.setUrl(ApiInterface.GOUWO);
		// Request code 1 ties this response to the profile-rendering branch of nofityUpdate.
		action.setRequestCode(1);
		action.setTypeToken(new TypeToken<Geren>() {
		});
		requestAsynGet(action);
	}

	@Override
	public void onResume() {
		// Fetching here rather than in initView refreshes the profile every time the page comes
		// back to the foreground, for example after the edit screen opened from onClick closes.
		huoquxinxi();
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		// Handles views whose ViewInject click target is "onClick". Ids with no case fall through
		// to default and do nothing.
		Intent intent;
		switch (v.getId()) {
			case R.id.icon2Area:
				intent = new Intent(that, Me_UptUserActivity.class);
				intent.putExtra("Type", "修改");
				startActivity(intent);
				break;
			case R.id.config:
				finish();
				break;
			case R.id.homepage:
				Me_homepageActivity.launchMe(that, 2, getIntent().getStringExtra("sid"));
				break;
			case R.id.me_gouliang:
				intent = new Intent(that, Me_GouLiangActivity.class);
				intent.putExtra("Type", "个人");
				startActivity(intent);
				break;
			case R.id.me_collect:
				intent = new Intent(that, Me_CollectActivity.class);
				intent.putExtra("Type", "个人");
				startActivity(intent);
				break;
			case R.id.geren_near:
				intent = new Intent(that, Me_NearActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}

	}
	/**
	 * One list is reused across reloads and refilled in setxinxi.
	 */
	List<UserInformation> informations = new ArrayList<>();

	@Override
	public BaseAdapter getAdapter(List<UserInformation> mData) {
		// Each row binds the title and msg of a UserInformation into item_userinfo.
		return new ViewHolderAdapter<UserInformation>(that, mData,
				R.layout.item_userinfo) {
			@Override
			public void fillView(ViewHodler holder, UserInformation mItem,
			                      int position) {
				holder.setText(R.id.te_msg, mItem.getMsg());
				holder.setText(R.id.te_title, mItem.getTitle());
			}
		};

	}
	private void initBanner(final List mBanner) {
		// An empty or null list leaves the pager untouched.
		if (EmptyDeal.isEmpy(mBanner)) {
			return;
		}
		// Pages advance every 3000 ms while auto-scroll runs.
		view_pager.setInterval(3000);
		ImagePagerAdapter adapter = new ImagePagerAdapter(that, mBanner) {
			@Override
			public View getView(final int position, View view,
			                    ViewGroup container) {
				View convertView = super.getView(position, view, container);
				TextView textTitle = (TextView) convertView
						.findViewById(R.id.title);
				super.getView(position, view, container);
				return convertView;
			}
		}.setInfiniteLoop(true).setOnBannerClickListener(
				new ImagePagerAdapter.OnBannerClickListener() {
					@Override
					public void onBannerClick(int position, Object data) {
						ShowImg showImg = new ShowImg(that);
						showImg.setOnShouCangListener(new ShowImg.OnShouCangListener() {
							@Override
							public void onshoucang() {
								//收藏
							}
						});
						showImg.setArgment(mBanner, position);
						showImg.show();
					}
				});
		view_pager.setAdapter(adapter);
		// The indicator is sized by the real photo count.
		indicator.setViewPager(mBanner.size(), view_pager);

		// A single photo is not auto-scrolled; two or more start the rotation.
		if (mBanner.size() == 1) {
			return;
		} else if (mBanner.size() > 1) {
			view_pager.startAutoScroll();
		}
	}

	/**
	 * @param label_id     标签
	 * @param image        背景图片
	 */

	public void setbiaoqian(List<Geren.Biaoqian> label_id, TagFlowLayout t, final int image) {
		// An empty label list does nothing, which leaves whatever tags were set before.
		if (EmptyDeal.isEmpy(label_id)) {
		}else{
			// A non-empty list is shown in tl with no line limit. Each tag is inflated from
			// item_gouliang_num with the given drawable as its background.
			biaoqians=label_id;
			tl.setHasLimitLine(false);
			tl.setAdapter(new TagAdapter<Geren.Biaoqian>(biaoqians) {
				@SuppressLint("NewApi")
				@Override
				public View getView(FlowLayout parent, int position, Geren.Biaoqian t) {
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num, parent, false);
					TextView tlite = view.findViewById(R.id.tlite);
					tlite.setBackground(getResources().getDrawable(image));
					tlite.setText(biaoqians.get(position).title);
					return view;
				}
			});
		}
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		// Every request code falls through to the super call at the end, handled or not.
		switch (requestCode) {
			case 1:
				if (bean.status == 1) {
					// Scrolls back to the top so a reload on resume does not leave the page
					// mid-scroll.
					scrollview.fullScroll(ScrollView.FOCUS_UP); //滚动到顶部
					geren = (Geren) bean.Data();
					// Gender "1" gets the male icon and any other value the female icon.
					// setCompoundDrawables does not size a drawable, so its bounds are set to its
					// minimum size first.
					if (geren.gender.equals("1")) {
						Drawable genderIcon = getResources().getDrawable(
								R.drawable.sex_man);
						genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(),
								genderIcon.getMinimumHeight());
						nickname.setCompoundDrawables(null, null, genderIcon, null);
					} else {
						Drawable genderIcon = getResources().getDrawable(
								R.drawable.sex_women);
						genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(),
								genderIcon.getMinimumHeight());
						nickname.setCompoundDrawables(null, null, genderIcon, null);
					}
					if (EmptyDeal.isEmpy(geren.description)) {
						description.setVisibility(View.GONE);
					} else {
						description.setVisibility(View.VISIBLE);
						description.setText(geren.description);
					}
					if (EmptyDeal.isEmpy(geren.constellation)) {
						constellation.setVisibility(View.GONE);
					} else {
						constellation.setVisibility(View.VISIBLE);
						constellation.setText(geren.constellation);
					}
					// Only is_real "2" shows the verified text in green; any other value shows
					// unverified.
					if (geren.is_real.equals("2")) {
						shiming.setText("已实名认证");
						shiming.setTextColor(getResources().getColor(R.color.color_green_dark));
					} else {
						shiming.setText("未实名认证");
						shiming.setTextColor(getResources().getColor(R.color.text4));
					}
					// The age gets a 岁 suffix, so 25 shows as "25岁".
					age.setText(geren.age + "岁");
					nickname.setText(geren.nickname);
					title.setText("个人主页");
					List<Geren.Image> bann = geren.user_pic;
					// With no photos, the pager is hidden and initBanner is skipped.
					if (EmptyDeal.isEmpy(bann)) {
						view_pager.setVisibility(View.GONE);
					} else {
						view_pager.setVisibility(View.VISIBLE);
						initBanner(bann);
					}
					setxinxi(geren);
					//	标签
					listbiaos = geren.label_id;
					// The label section is shown only when the profile has labels.
					if (!EmptyDeal.isEmpy(listbiaos)) {
						lin_biaoqian.setVisibility(View.VISIBLE);
						setbiaoqian(listbiaos, tl, R.drawable.geren_biaoqian);
					} else {
						lin_biaoqian.setVisibility(View.GONE);
					}
					//	兴趣
					if (!EmptyDeal.isEmpy(geren.interest_id)) {
						// Each setrun call gets the full interest list with a category code, its
						// own flow layout, a background drawable and a container. Code 1 pairs
						// with tl3, 2 with tl4, 3 with tl7, 4 with tl6, 5 with tl8 and 6 with tl5.
						lin_xingqu.setVisibility(View.VISIBLE);
						ApiHelp.setrun(that, geren.interest_id, tl4, "2", R.drawable.geren_yinyue, lin_inter4);
						ApiHelp.setrun(that, geren.interest_id, tl3, "1", R.drawable.geren_yundong, lin_inter3);
						ApiHelp.setrun(that, geren.interest_id, tl5, "6", R.drawable.geren_lvyou, lin_inter5);
						//饮食
						ApiHelp.setrun(that, geren.interest_id, tl7, "3", R.drawable.geren_shiwu, lin_inter7);
						//影视
						ApiHelp.setrun(that, geren.interest_id, tl6, "4", R.drawable.geren_dianying, lin_inter6);
						//书籍
						ApiHelp.setrun(that, geren.interest_id, tl8, "5", R.drawable.geren_shuji, lin_inter8);
					} else {
						lin_xingqu.setVisibility(View.GONE);
					}
				}
				break;
			case 2:
				// Shows the server message and then reloads the page through reshPage.
				UiUtils.shortM(bean.msg);
				reshPage();
				break;
			// The reply to the merchant collect request sent from icon3.
			case 240:
				if (bean.status == 1) {
					ToastUtils.toastShort("收藏成功");
				} else {
					UiUtils.shortM(bean);
				}
				break;
			case 3:
				IntentConfig config = new IntentConfig();
				// The report reasons go to IntentConfig. Choosing one submits that entry's content
				// against the sid user, and nofityUpdate receives the response.
				List<JuBao> juBaos = (List<JuBao>) bean.Data();
				config.Jubao(that, juBaos);
				config.setOnClickMyListenerOk(new IntentConfig.OnClickMyListenerOk() {
					@Override
					public void OnClick(IntentConfig intentConfig, List<JuBao> jubao, int position) {
						CardApiHelp.setonJubao(that, jubao.get(position).content, "", getIntent().getStringExtra("sid"));
					}
				});
				break;
			case 4:
				UiUtils.shortM(bean.msg);
				break;
			default:
				break;
		}

		super.nofityUpdate(requestCode, bean);
	}
}
