/*
 * Binds member article items into rows of item_me_homepage: a day and month label parsed from the
 * add time, the content text, an optional location, praise and comment counts, and either one
 * screen-sized image or a grid of square thumbnails. Taps on a row open CardDetailActivity with
 * the article id and the member id from act. Long presses, report and like are handed to act.
 * Server replies arrive in nofityUpdate; on success the pending item is removed and the abstract
 * refresh is called through updatePage. The screen size read once in the constructor drives all
 * image sizing.
 */
package com.obritor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.StringUtils;
import com.obritor.bean.Me_Homepage;
import com.obritor.bean.MemberHomePageBean;
import com.obritor.carddetail.CardDetailActivity;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_homepageActivity;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.ShowImg;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.NetViewHolderAdapter;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply refresh. Rows need act, which only the three-argument constructor sets,
 * because the listeners added in setListener and dealImage call its methods.
 */
public abstract class Me_homepageAdapter extends
		NetViewHolderAdapter<MemberHomePageBean.MemberArticleBean> {

	Activity context;
	boolean isDetails = false;

	public boolean isNeedTopLine = true;

	private Me_homepageActivity act;

	View reply_view;

	/**
	 * Parses add_time in this pattern; parseMonth and parseDay then reformat the parsed Date as
	 * two-digit month and day. The instances are shared fields, so calls are expected on the
	 * list's own thread.
	 */
	private SimpleDateFormat parseDate = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat parseMonth = new SimpleDateFormat("MM");
	private SimpleDateFormat parseDay = new SimpleDateFormat("dd");
	ShowImg showImg;
	/**
	 * Combined entrance effect: a scale from 1.5x down to 1x together with a shift from -3 px to 1
	 * px, each running 500 ms. AnimationSet(false) lets each child keep its own interpolator.
	 */
	AnimationSet set;
	Animation scaleAnimation;
	Animation translateAnimation;
	/**
	 * Resolved colour value of R.color.main, read once at construction.
	 */
	int main;

	public Me_homepageAdapter(Activity context,
			List<MemberHomePageBean.MemberArticleBean> data, boolean isDetails) {
		super(context, data, R.layout.item_me_homepage);
		this.context = context;
		showImg = new ShowImg(context);

		// Builds the animation set and reads the theme colour and the screen size once, so getView
		// never repeats this work.
		set = new AnimationSet(false);
		scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f);
		translateAnimation = new TranslateAnimation(-3.f, 1.0f, -3.f, 1.0f);
		scaleAnimation.setDuration(500);
		translateAnimation.setDuration(500);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimation);
		main = context.getResources().getColor(R.color.main);

		// dealImage uses WH[0] as the width available to images and WH[1] as the bound for
		// single-image height.
		WH = UiUtils.initWHD(context);

		setDetails(isDetails);

	}

	/**
	 * The only constructor that sets act; the other leaves it null.
	 */
	public Me_homepageAdapter(Activity context,
			List<MemberHomePageBean.MemberArticleBean> data,
			Me_homepageActivity act) {
		this(context, data, false);
		this.act = act;
	}

	/**
	 * Every row reports type 0, and only case 0 in getView inflates a layout, even though
	 * getViewTypeCount reports 3.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {

		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHodler holder;
		// A recycled row reuses the holder kept in the view's tag instead of inflating again.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				convertView = View.inflate(mContext, R.layout.item_me_homepage,
						null);
				break;
			}
			holder = new ViewHodler(convertView);

		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		MemberHomePageBean.MemberArticleBean mItem = getItem(position);
		fillView(holder, mItem, position);

		return convertView;
	}

	@Override
	public void fillView(ViewHodler holder, MemberHomePageBean.MemberArticleBean mItem,
			int position) {
		// Images are bound first, then the text, the status hook and finally the listeners, which
		// capture this row's mItem.
		switch (getItemViewType(position)) {
		case 0:

			dealImage(holder, mItem, position);
			break;

		}
		fillContent(holder, mItem, position);
		dealOtherStatus(holder, mItem, position);
		setListener(holder, mItem, position);
	}

	private String parseMonth(String date) {
		return parseMonth.format(parseDate(date));
	}

	/**
	 * An add_time that does not match the pattern falls back to the current time, so the row shows
	 * today's day and month instead of failing.
	 */
	private Date parseDate(String date) {
		Date parsed;
		try {
			parsed = parseDate.parse(date);
		} catch (ParseException e) {
			parsed = new Date();
		}
		return parsed;
	}

	private String parseDays(String date) {
		return parseDay.format(parseDate(date));
	}

	@SuppressWarnings("deprecation")
	private void fillContent(ViewHodler holder, MemberHomePageBean.MemberArticleBean mItem,
			int position) {

		// The tv_uname view receives the add time string, not a name.
		holder.setText(R.id.tv_uname, mItem.getAdd_time());

		TextView txt = holder.getView(R.id.content);
		StringUtils.addUriPre(txt, mItem.getContent(), " ");
		holder.setText(
				R.id.tv_location,
				StringUtils.ifNull(mItem.getAddress(), "未公开"));
		// An empty address hides the label entirely.
		holder.setVisibility(R.id.tv_location,
				StringUtils.isEmpty(mItem.getAddress()) ? View.GONE : View.VISIBLE);

		// Day number on one label and month followed by 月 on the other, both taken from the same
		// parsed add_time.
		holder.setText(R.id.tv_timeline_date,
				parseDays(mItem.getAdd_time()));
		holder.setText(R.id.tv_timeline_date2,
				parseMonth(mItem.getAdd_time()) + "月");

		// A null count shows as 0, so the label reads 点赞(0); a count of 5 reads 点赞(5).
		holder.setText(
				R.id.tv_praise,
				String.format("点赞(%1$s)",
						StringUtils.ifNull(mItem.getDigg_count(), "0")));
		holder.setText(
				R.id.tv_comment,
				String.format("评论(%1$s)",
						StringUtils.ifNull(mItem.getComment_count(), "0")));

	}

	private void dealRepost(ViewHodler holder, MemberHomePageBean.MemberArticleBean mItem,
			int position) {

	}

	/**
	 * Empty by default; a subclass can override it.
	 */
	protected void goToHomePage(String uid) {
	}

	int[] WH;

	private void dealOtherStatus(ViewHodler holder, MemberHomePageBean.MemberArticleBean mItem,
			int position) {

	}

	@SuppressWarnings({"unused", "unchecked"})
	private void dealImage(final ViewHodler holder, final MemberHomePageBean.MemberArticleBean mItem,
			int position) {
		// The image area is hidden when there are no images. Exactly one image uses the single
		// view; any other count uses the grid.
		holder.setVisibility(R.id.img_lay, !EmptyDeal.isEmpy(mItem.getFeed_img()));
		if (!EmptyDeal.isEmpy(mItem.getFeed_img())) {
			holder.setVisibility(R.id.img, mItem.getFeed_img().size() == 1);
			holder.setVisibility(R.id.multi_img, mItem.getFeed_img().size() != 1);
			if (mItem.getFeed_img().size() == 1) {
				// The single image is as wide as the screen minus 100 dp.
				int imgW = WH[0] - UiUtils.dp2px(mContext, 100);
				float height = 0;

				// Height starts at 0, so the first check leaves it unchanged. For any positive
				// imgW the second check then sets it to imgW, and the image is drawn square.
				if (height > WH[1] / 2) {
					height = WH[1] / 2;
				}
				if (height < imgW / 2) {
					height = imgW;
				}
				UiUtils.setViewWH(holder.getView(R.id.img), imgW, (int) height);
				holder.setImageURL(R.id.img, mItem.getFeed_img()
						.get(0));
			} else {
				// Two or four images are laid out in 2 columns; every other count, such as 3, 5 or
				// 9, uses 3 columns.
				boolean twoColumns = mItem.getFeed_img()
						.size() == 4
						|| mItem.getFeed_img()
						.size() == 2;
				GridView multi_img = holder.getView(R.id.multi_img);
				multi_img.setNumColumns(twoColumns ? 2 : 3);
				// On a recycled row the grid keeps its adapter, and only its data is swapped and
				// redrawn.
				if (multi_img.getAdapter() != null) {
					ViewHolderAdapter<String> adapter = (ViewHolderAdapter<String>) multi_img
							.getAdapter();
					adapter.setData(mItem.getFeed_img());
					adapter.notifyDataSetChanged();
				} else {
					multi_img
							.setAdapter(new ViewHolderAdapter<String>(mContext,
									mItem.getFeed_img(),
									R.layout.item_simple_image) {
								@Override
								public void fillView(
										com.obritor.support.adapter.ViewHodler holder,
										String mItem, int position) {
									// Cells are square. On a 1080 px screen at density 3, two
									// columns leave 102 dp = 306 px, giving (1080-306)/2 = 387 px
									// per cell. Three columns leave 105 dp = 315 px, giving 255 px
									// per cell.
									boolean twoColumns = getCount() == 4
											|| getCount() == 2;

									int space = UiUtils.dp2px(mContext,
											twoColumns ? 100 + 2 : 100 + 5);
									int imgW = (WH[0] - space) / (twoColumns ? 2 : 3);

									UiUtils.setViewWH(
											holder.getView(R.id.img_show),
											imgW, imgW);
									holder.setImageURL(R.id.img_show, mItem);
								}
							});
				}
				// The listeners are set again on every bind, so the captured mItem always matches
				// the row being shown. A grid tap opens the detail screen without the
				// from_home_pinglun flag.
				multi_img
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								Intent intent = new Intent(context, CardDetailActivity.class);
								intent.putExtra("fid", mItem.getId());
								intent.putExtra("uid", act.getMemberId());
								context.startActivity(intent);
							}
						});

				multi_img
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> parent,
														   View view, int position, long id) {
								act.longClickMe(mItem);
								return true;
							}
						});
			}
		}
	}

	private Dialog createDialog;
	private Dialog createDialog2;

	private void setListener(ViewHodler holder, final MemberHomePageBean.MemberArticleBean mItem,
							 int position) {
		holder.setClickListener(R.id.right_content_lay, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CardDetailActivity.class);
				intent.putExtra("fid", mItem.getId());
				intent.putExtra("uid", act.getMemberId());
				// The flag value "1" marks that the detail screen was opened from a tap on the
				// content or the comment area.
				intent.putExtra("from_home_pinglun", "1");
				context.startActivity(intent);
			}
		});
		holder.getView(R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				act.longClickMe(mItem);
				return true;
			}
		});
		holder.setClickListener(R.id.li_pingjia, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CardDetailActivity.class);
				intent.putExtra("fid", mItem.getId());
				intent.putExtra("uid", act.getMemberId());
				intent.putExtra("from_home_pinglun", "1");
				context.startActivity(intent);
			}
		});

		holder.getView(R.id.right_content_lay).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				act.longClickMe(mItem);
				return true;
			}
		});
		// Report and like are handled by act, not by the adapter.
		holder.setClickListener(R.id.li_jubao, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.jubao(mItem);
			}
		});
		holder.setClickListener(R.id.li_like, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.priase(mItem);
			}
		});
	}

	/**
	 * Request codes 1 and 288 both delete the pending item when status is 1. Code 1 also shows the
	 * server message whatever the status. The base class is notified last in every case.
	 */
	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			if (bean.status == 1) {
				// temp_delete is cleared after removal, so a repeated success reply does not
				// remove anything further before refresh runs.
				if (temp_delete != null) {
					mData.remove(temp_delete);
					temp_delete = null;
				}
				updatePage(temp_pos);
			}
			UiUtils.shortM(bean.msg);
			break;
		case 288:
			if (bean.status == 1) {

				if (temp_delete != null) {
					mData.remove(temp_delete);
					temp_delete = null;
				}
				updatePage(temp_pos);
			}
			break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	/**
	 * Position and item of a pending delete, read by nofityUpdate.
	 */
	int temp_pos;
	Me_Homepage temp_delete;

	void off_jp() {
		context.getWindow().peekDecorView();
	}

	// 底部按钮的点击监听
	public void setBottomHandlerListener(final int position,
										 final Me_Homepage mItem, View lay2, View lay3) {

		lay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiUtils.shortM("点赞");
			}
		});

		lay3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * Returns without building a dialog when the user is not logged in, or when pid equals the
	 * logged-in id, so a user cannot reply to themselves. Otherwise the dialog keeps the keyboard
	 * open and resizes to fit it, and replyName becomes the input hint.
	 */
	public void showPinlunBox(String replyName, String feed_id,
							  String pid, final View.OnClickListener callback) {
		if (!LoginActivity.isLogin(mContext, true)) {
			return;
		}
		// A null pid never equals the login id, so it does not stop the dialog.
		if (Config.getLoginInfo().getId().equals(pid)) {
			return;
		}
		View dialogView = View.inflate(mContext, R.layout.dialog_reply, null);
		final Dialog dialog = UiUtils.createDialog(mContext, dialogView, true,
				R.style.CustomDialog);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		EditText reply_content = (EditText) dialogView
				.findViewById(R.id.reply_content);
		ScrollView bottomScroll = (ScrollView) dialogView
				.findViewById(R.id.bottom_scroll);

		if (replyName != null) {
			reply_content.setHint(replyName);
		}
		// The keyboard's DONE action hands the input to callback and closes the dialog.
		reply_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId != EditorInfo.IME_ACTION_DONE)
					return false;
				callback.onClick(v);
				dialog.dismiss();
				return true;
			}
		});

		// off_jp runs both when the dialog is dismissed and right after the dialog is set up.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				off_jp();
			}
		});
		off_jp();

	}

	public boolean isDetails() {
		return isDetails;
	}

	public void setDetails(boolean isDetails) {
		this.isDetails = isDetails;
	}

	/**
	 * Delegates to the subclass, which redraws the list after a delete.
	 */
	void updatePage(int position) {
		refresh(position);
	}

	public void onClickJuBao(int index) {
	}

	public abstract void refresh(int position);

}
