/*
 * Shows one feed post with its comments and lets the user like, comment, reply, report or collect.
 * initView reads the post and comment ids from the intent, builds the head view, attaches it to
 * the pull-to-refresh list, then requests the post detail and the comment list. Every server reply
 * arrives in nofityUpdate keyed by request code, which fills the head, the list or dialogs. The
 * pltype and huifuid fields decide whether the input sends a comment or a reply, and opItem
 * carries the comment being liked or deleted from the tap to its reply. A timer counts ticks
 * between onResume and onStop, and onStop reports a count of at least 5.
 */
package com.obritor.carddetail;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.CollectAndSaveAlert;
import com.obritor.base.Config;
import com.obritor.base.DogBarkManager;
import com.obritor.base.EditTextEmojiWrapper;
import com.obritor.base.GlideHelper;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.bean.ArticleDetails;
import com.obritor.bean.JuBao;
import com.obritor.bean.PingLunBean;
import com.obritor.carddetail.adapter.CommentAdapter;
import com.obritor.conversation.utils.AlertYesOrNo;
import com.obritor.dogfood.R;
import com.obritor.geren.ApiHelp;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.home.ToastUtils;
import com.obritor.support.adapter.ImagePagerAdapter;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.ShowImg;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CommonViewHolder;
import com.obritor.ui.widget.MyListView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stone.card.CardApiHelp;
import com.stone.card.CardDataItemHelp;
import com.stone.card.CardFragment;

import java.io.File;
import java.util.List;

@ViewInject(R.layout.ui_card_detail)
public class CardDetailActivity extends BaseActivity implements CommentAdapter.CommentAction
{
	/**
	 * Last pager scroll state and, with curPage, the last position from onPageScrolled; together
	 * they detect a drag that ends on the last image without settling.
	 */
	int preState;
	int curPage;

	@ViewInject(R.id.list)
	PullToRefreshListView list;

	TextView comment_count, digg_count, content;

	private ViewPager view_pager;
	String fid;// 动态ID
	String uid;// 动态的发布者ID
	String cid;// 评论ID
	/**
	 * Either "评论" for a new comment or "回复" for a reply to huifuid; onReplyClick switches it to
	 * reply, and only a comment result in nofityUpdate switches it back.
	 */
	String pltype = "评论";

	/**
	 * Id of the comment being replied to, set in onReplyClick.
	 */
	String huifuid;
	@ViewInject(R.id.search)
	EditText search;
	@ViewInject(click = "down", value = R.id.down)
	TextView down;

	/**
	 * True when the intent's "from" extra names CardFragment; then swiping past the last image
	 * opens the publisher profile instead of closing.
	 */
	private boolean isFromMain = false;

	/**
	 * Reason-list dialog built in nofityUpdate, kept so its cancel button and item clicks can
	 * dismiss it.
	 */
	private Dialog createDialog;

	/**
	 * Ticks counted by task since the last reset; sent as see_time in onStop.
	 */
	int time;
	/**
	 * Running timer, or null when none runs; onResume starts one only when it is null.
	 */
	AHandler.Task task;

	private Animation animation;

	/**
	 * The title icon opens the publisher's profile once the detail has loaded.
	 */
	@Click(R.id.icon2)
	public void icon2Area(View v)
	{
		jumpToPersonalDetailAct();
	}

	private void jumpToPersonalDetailAct()
	{

		// Types "1", "2" and "3" open the matching profile screen. Any other type, or no detail
		// yet, does nothing.
		if (mess == null) return;
		if ("1".equals(mess.type)) {
			Intent intent = new Intent(that, Me_UserdateActivity.class);

			intent.putExtra("sid", mess.uid);
			startActivity(intent);

		} else if ("2".equals(mess.type)) {
			Intent intent = new Intent(that, Me_BusinessdateActivity.class);

			intent.putExtra("sid", mess.uid);
			startActivity(intent);
		} else if ("3".equals(mess.type)) {
			Intent intent = new Intent(that, Me_MediadateActivity.class);

			intent.putExtra("sid", mess.uid);
			startActivity(intent);

		}

	}

	/**
	 * Requests the comment list for the post; pull-to-refresh calls it again.
	 */
	public void loadData()
	{
		CardApiHelp.setonPinglunList(this, fid);

	}

	@ViewInject(R.id.icon2)
	ImageView icon2;

	/**
	 * Sends the input text as a comment on the post or as a reply to huifuid, chosen by pltype;
	 * the IME Done action does the same.
	 */
	public void down()
	{
		if (pltype.equals("评论")) {// 发送评论
			CardApiHelp.setonPinglun(that, search.getText().toString(), fid);
		} else if (pltype.equals("回复")) {// 发送回复
			CardApiHelp.getonPingLunHuiFu(that, fid, search.getText().toString(), huifuid);
		}
	}

	/**
	 * Uses request code 1 and an ArticleDetails type token so case 1 of nofityUpdate receives it
	 * parsed; called again after a like or new comment to refresh the counts.
	 */
	public void getData()
	{
		UiUtils.showLoadDialog(that, "加载中..");
		NAction n = Config.getUidNAction();
		n.setUrl(ApiInterface.GET_FEED_DETAIL);
		n.put("id", fid);
		n.setRequestCode(1);
		n.setTypeToken(new TypeToken<ArticleDetails>() {});
		requestAsynPost(n);
	}

	@Override
	protected void initView()
	{
		// When cid is set, the comment list scrolls to that comment after it loads.
		fid = getIntent().getStringExtra("fid");
		uid = getIntent().getStringExtra("uid");

		cid = getIntent().getStringExtra("cid");

		isFromMain = TextUtils.equals(getIntent().getStringExtra("from"), CardFragment.class.getName());

		animation = AnimationUtils.loadAnimation(this, R.anim.dianzan);

		setTitle("");
		icon2.setImageResource(R.drawable.ziliao);
		// initHead must run before initListView: it adds the head view to the list, and on older
		// platform versions a ListView accepts header views only before setAdapter.
		initHead();
		initCollectAndSaveImageAlert();

		if (getIntent().getStringExtra("from_home_pinglun") != null) {
			// Posted so focus and the keyboard are requested after the view is laid out; used when
			// the screen is opened to comment right away.
			search.post(new Runnable()
			{
				@Override
				public void run()
				{
					search.requestFocus();
					//调出键盘
					InputMethodManager inputManager = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(search, InputMethodManager.SHOW_FORCED);
				}
			});

		}
		EditTextEmojiWrapper.wrap(this.search);
		// 回车监听
		search.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Done sends like the down button; the other listed actions are consumed without
				// sending, and any other action returns false so the default handling runs.
				switch (actionId) {
					case EditorInfo.IME_ACTION_NONE:
					case EditorInfo.IME_ACTION_GO:
					case EditorInfo.IME_ACTION_SEARCH:
					case EditorInfo.IME_ACTION_SEND:
					case EditorInfo.IME_ACTION_NEXT:
						break;
					case EditorInfo.IME_ACTION_DONE:
						if (pltype.equals("评论")) {
							CardApiHelp.setonPinglun(that, search.getText().toString(), fid);
						} else if (pltype.equals("回复")) {
							CardApiHelp.getonPingLunHuiFu(that, fid, search.getText().toString(), huifuid);
						}
						break;
					default:
						return false;
				}
				return true;
			}
		});
		initListView();
		checkInputMethodChange();
		// The detail and the comments are requested separately; nofityUpdate handles each reply by
		// its code.
		getData();

		loadData();
	}

	private void initListView()
	{
		// Only pulling down from the top is enabled, and it reloads the comments, not the detail.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh(PullToRefreshBase refreshView)
			{
				loadData();
			}
		});
		// The adapter is created once and reused; the activity receives its portrait, like, reply
		// and delete callbacks.
		list.setAdapter(mAdapter == null ? mAdapter = new CommentAdapter(that, R.layout.item_pinglun) : mAdapter);
		mAdapter.setCommentAction(this);
	}

	private void initCollectAndSaveImageAlert()
	{
		// The alert's yes action collects the post; its no action saves the image currently shown
		// in the pager.
		collectAndSaveAlert = CollectAndSaveAlert.create(this, new CollectAndSaveAlert.YesNoListener()
		{

			@Override
			public void onYesClick()
			{
				CardApiHelp.getonShouCang(that, fid);
			}

			@Override
			public void onNoClick()
			{
				int currentItem = view_pager.getCurrentItem();
				// Stops when there are no images or the pager position is past the list, as before
				// the detail has loaded.
				if (banner == null || banner.size() <= currentItem)return;

				final String imageUrl = banner.get(currentItem);

				GlideHelper.downloadImage(MyApplication.getInstance(), imageUrl, new GlideHelper.DownloadListener()
				{
					@Override
					public void onSuccess(Bitmap bitmpa)
					{
						// The name comes from the current time in milliseconds, so each save gets
						// a new file rather than overwriting an earlier one.
						final File savePath = new File(Config.IMAGE_SAVE_DIR, System.currentTimeMillis() + ".jpg");
						if (UiUtils.saveBitmapToFile(bitmpa, savePath.getAbsolutePath())) {
							ToastUtils.toastShort("图片保存在 " + savePath.getAbsolutePath() + " 目录下");
							// On success the gallery is told about the new file so it shows up
							// there.
							ShowImg.notifyGallery(that, savePath);
						}
						else {
							ToastUtils.toastShort("图片保存失败");
						}
					}


					@Override
					public void onStart()
					{
						ToastUtils.toastShort("开始下载图片...");
					}

					@Override
					public void onError()
					{
						ToastUtils.toastShort("您已取消下载图片");
					}

				});
			}
		});
	}

	private void checkInputMethodChange()
	{
		final View topView = findViewById(R.id.topView);
		topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// When the soft keyboard shrinks the layout, the root is taller than topView by
				// more than 100 pixels and the list scrolls to its end; e.g. root 1920 and topView
				// 1100 give 820, which scrolls. This runs on every layout pass while the condition
				// holds.
				int heightDiff = topView.getRootView().getHeight() - topView.getHeight();
				if (heightDiff > 100) {
					ListAdapter adapter = list.getRefreshableView().getAdapter();
					if (adapter != null) {
						list.getRefreshableView().smoothScrollToPosition(adapter.getCount());
					}
				}
			}
		});
	}

	RelativeLayout re_top;
	private CollectAndSaveAlert collectAndSaveAlert;

	private void initHead()
	{

		// The head holds the image pager, counts and text; it is added as a list header at the end
		// so it scrolls with the comments.
		View head_card_detail = View.inflate(that, R.layout.head_card_detail, null);
		view_pager = (ViewPager) head_card_detail.findViewById(R.id.view_pager);
		comment_count = (TextView) head_card_detail.findViewById(R.id.comment_count);
		digg_count = (TextView) head_card_detail.findViewById(R.id.digg_count);
		content = (TextView) head_card_detail.findViewById(R.id.content);
		re_top = (RelativeLayout) head_card_detail.findViewById(R.id.re_top);

		final TextView jubao_text = (TextView) head_card_detail.findViewById(R.id.jubao_text);
		final ImageView jubao_img = (ImageView) head_card_detail.findViewById(R.id.jubao_img);

		// Merchants get a collect button that collects the publisher through ApiHelp.collectUser
		// with code 240; everyone else gets a report button that first fetches the report reasons.
		if (Config.getLoginInfo().isMerchant()) {
			jubao_img.setImageResource(R.drawable.icon_collect_hong);
			jubao_text.setText("收藏");
		}
		else {
			jubao_img.setImageResource(R.drawable.jubao_hong);
			jubao_text.setText("举报");
		}

		head_card_detail.findViewById(R.id.ll_jubao).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Config.getLoginInfo().isMerchant()) {
					ApiHelp.collectUser(CardDetailActivity.this, uid, 240);
				}
				else {
					UiUtils.showLoadDialog(that, "加载中..");
					CardApiHelp.getonJubao(CardDetailActivity.this);
				}

			}
		});

		head_card_detail.findViewById(R.id.ll_dianzan).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Liking one's own post is refused locally by comparing the publisher id with the
				// logged-in id.
				if (TextUtils.equals(uid, Config.getLoginInfo().id)) {
					ToastUtils.toastShort("不能给自己点赞哦");
				}
				else {
					CardApiHelp.getonDianzan(CardDetailActivity.this, fid);
				}
			}
		});
		// Long-pressing the top area opens the same collect-or-save alert as long-pressing an
		// image.
		re_top.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{

				collectAndSaveAlert.show();

				return true;
			}
		});
		list.getRefreshableView().addHeaderView(head_card_detail);
	}

	/**
	 * Images of the loaded post, set only when the list is non-empty; read by the save action and
	 * the pager listener.
	 */
	private List<String> banner;

	/**
	 * An empty or null list leaves the pager and banner untouched. Otherwise the pager does not
	 * loop, and tapping an image opens the full-screen viewer at that position, whose paging moves
	 * this pager too.
	 */
	private void initBanner(final List banner)
	{
		if (EmptyDeal.isEmpy(banner))return;
		this.banner = banner;
		view_pager.setAdapter(new ImagePagerAdapter(that, banner)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup container)
			{
				View view = super.getView(position, convertView, container);
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				return view;
			}
		}.setInfiniteLoop(false).setOnBannerClickListener(new ImagePagerAdapter.OnBannerClickListener()
		{
			@Override
			public void onBannerClick(int position, Object model)
			{
				ShowImg show = new ShowImg(that);
				show.setArgment(banner, position);
				show.show();
				show.setOnScroll(new ShowImg.OnScrollListener()
				{
					@Override
					public void onPageSelect(int page)
					{
						view_pager.setCurrentItem(page);
					}
				});
			}
		}).setOnBannerLongClickListener(new ImagePagerAdapter.OnBannerLongClickListener()
		{
			@Override
			public void onBannerLongClick(int position, Object model)
			{
				collectAndSaveAlert.show();
			}
		}));
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// Positions are zero-based, so page 0 of 3 shows as 1/3.
				showInditorString(position + 1, banner.size(), strContent);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				curPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// The state must go straight from dragging to idle while on the last index, so a
				// swipe that reaches the last page by settling does not count, only a further drag
				// that cannot move. With 3 images, dragging on image 3 triggers it; with 1 image
				// any such drag does.
				if (preState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {if (curPage == banner.size() - 1) {
					// getDogfeed runs with code 243 before leaving; case 243 barks when the
					// reply's is_receive is "1".
					ApiHelp.getDogfeed(CardDetailActivity.this, mess.id, mess.uid, mess.type, 243);
					if (isFromMain) {
						jumpToPersonalDetailAct();

					}
					else {
						finish();
					}
				}}
				preState = state;
			}
		});
	}

	/**
	 * Empty text gives a single plain line with no more icon or click. Otherwise the text,
	 * newlines removed, is cut to two lines with an ellipsis and a more icon, and a tap opens
	 * ArticleDetailActivity with the full content. With images, inditorString puts the page in
	 * front, e.g. index 2 and total 5 give 2/5 with the 5 enlarged; without, the text goes through
	 * StringUtils.addUriPre.
	 */
	private void showInditorString(int index, int total, String text)
	{
		if (StringUtils.isEmpty(text)) {
			content.setSingleLine();
			content.setCompoundDrawables(null, null, null, null);
			content.setOnClickListener(null);
		}
		else {
			Drawable moreDrawable = getMoreDrawable();
			content.setMaxLines(2);
			content.setEllipsize(TextUtils.TruncateAt.END);
			content.setCompoundDrawables(null, null, moreDrawable, null);
			content.setCompoundDrawablePadding(10);
			content.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ArticleDetailActivity.launchMe(that, mess.uid, mess.type, StringUtils.parseTimeString(mess.add_time), mess.content);
				}
			});

			String s = text.replaceAll("[\n]", "");

			if (total > 0) {
				CharSequence inditor = Html.fromHtml(String.format(inditorString, index, total));
				CharSequence content = StringUtils.matchUrlAddPre(s, " ");

				CharSequence result = new SpannableStringBuilder().append(inditor).append(content);
				this.content.setText(result);
				this.content.setLinkTextColor(Color.parseColor("#2972AB"));//网址颜色
				this.content.setMovementMethod(LinkMovementMethod.getInstance());
			}
			else {
				StringUtils.addUriPre(this.content, s, " ");
			}
		}
	}

	/**
	 * mutate gives this copy its own state so the gray tint does not change other users of the
	 * same resource; bounds are set because setCompoundDrawables draws with the drawable's own
	 * bounds, which start empty.
	 */
	private Drawable getMoreDrawable()
	{
		Drawable dw = getResources().getDrawable(R.drawable.more);

		Drawable wrapdwCompat = DrawableCompat.wrap(dw);
		Drawable mutateDw = wrapdwCompat.mutate();
		ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#333333"));
		DrawableCompat.setTintList(mutateDw, colorStateList);
		mutateDw.setBounds(0, 0, mutateDw.getIntrinsicWidth(), mutateDw.getIntrinsicHeight());
		return mutateDw;
	}

	/**
	 * Asks for confirmation first; cancelling clears opItem so a later result does not act on this
	 * comment.
	 */
	private void deleteComment(final String feedId, final String commentId)
	{
		AlertYesOrNo.show(this, "删除评论", "确定要删除该条评论吗?删除后不可恢复", new AlertYesOrNo.YesNoListener()
		{
			@Override
			public void onNoClick()
			{
				opItem = null;
			}

			@Override
			public void onYesClick()
			{
				requestDeleteComment(feedId, commentId);
			}
		});
	}

	/**
	 * Request code 255 lets case 255 remove opItem from the adapter once the server confirms.
	 */
	private void requestDeleteComment(final String feedId, String commentId)
	{
		UiUtils.showLoad(that, "正在提交删除");
		NAction params = new NAction();
		params.setUrl(ApiInterface.DELETE_COMMENT).setRequestCode(255)
			.put("feed_id", feedId)
			.put("id", commentId);
		requestAsynPost(params);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean baseJson)
	{

		// The loading dialog is closed for every reply before the code is handled, and the
		// superclass gets every reply afterwards.
		UiUtils.cancelLoad(that);
		switch (requestCode)
		{

			case 1:

				// For a loaded post the counts, title time and text are filled; with no images the
				// pager is hidden and the text shown without a page prefix, otherwise the prefix
				// starts at 1 of the image count.
				if (baseJson.status == 1) {
					mess = baseJson.Data();

					comment_count.setText("评论(" + mess.comment_count + ")");
					digg_count.setText("点赞(" + mess.digg_count + ")");

					strContent = mess.content;

					setTitle(StringUtils.parseTimeString(mess.add_time));

					List<String> bann = mess.data;
					if (EmptyDeal.isEmpy(bann)) {
						view_pager.setVisibility(View.GONE);
						inditorString = "%s";
						showInditorString(0, 0, strContent);
					}
					else {
						view_pager.setVisibility(View.VISIBLE);
						inditorString = "%s/<big>%s</big> ";
						initBanner(bann);
						showInditorString(1, bann.size(), strContent);
					}

				} else {
					UiUtils.shortM(baseJson.msg);
				}

				break;
			case 2://点赞
			{
				UiUtils.shortM(baseJson.msg);
				if (baseJson.status == 1) {
					getData();
					if (null != opItem) {
						int dCount = Integer.parseInt(StringUtils.ifNull(opItem.digg_count, "0"));
						opItem.digg_count = String.valueOf(dCount + 1);
						mAdapter.notifyDataSetChanged();
						// An empty digg_count counts as 0, so "" or null becomes "1".
					}
				}
				// Cleared whatever the status, so a failed comment like is not bumped by a later
				// post like or collect.
				opItem = null;
			}

			break;
			case 3:
				// The reasons list gets an extra "其他" entry at the end, so the last row, drawn
				// with its own background, is always that entry.
				final List<JuBao> juBaos = baseJson.Data();
				JuBao jb = new JuBao();
				jb.content = "其他";
				juBaos.add(jb);

				View dialog_confim = View.inflate(that, R.layout.dialog_jubao, null);
				MyListView me_lv = (MyListView) dialog_confim.findViewById(R.id.me_lv);
				dialog_confim.findViewById(R.id.ll_quxiao).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						createDialog.dismiss();
					}
				});

				me_lv.setAdapter(new BaseAdapter()
				{

					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{

						CommonViewHolder cvh = CommonViewHolder.getCVH(convertView, that, R.layout.item_dialog_jubao);

						TextView tv_title = (TextView) cvh.getView(io.rong.imkit.R.id.tv_title);
						if (position == juBaos.size() - 1) {
							tv_title.setBackgroundResource(io.rong.imkit.R.drawable.shap_bg_nocolor_bottom_rect);
						}
						else {
							tv_title.setBackgroundResource(io.rong.imkit.R.drawable.shap_bg_nocolor_normal);
						}
						tv_title.setText(juBaos.get(position).content);

						return cvh.convertView;
					}

					@Override
					public long getItemId(int position)
					{

						return 0;
					}

					@Override
					public Object getItem(int position)
					{

						return null;
					}

					@Override
					public int getCount()
					{

						return juBaos.size();
					}
				});

				createDialog = UiUtils.createDialog(that, dialog_confim);

				me_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					private Dialog extraDialog;

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{

						// Choosing "其他" opens a second dialog for a free-text reason; any other
						// entry sends its own text as the reason. The reasons dialog closes either
						// way.
						if (juBaos.get(position).content.equals("其他")) {
							View dialog_extra_confim = View.inflate(that, R.layout.dialog_extra_confim, null);
							final EditText message = (EditText) dialog_extra_confim.findViewById(R.id.message);
							dialog_extra_confim.findViewById(R.id.btn_confim).setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									UiUtils.showLoadDialog(that, "加载中..");
									CardApiHelp.setonJubao(CardDetailActivity.this, message.getText().toString(), fid, uid);
									extraDialog.dismiss();

								}
							});
							dialog_extra_confim.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									extraDialog.dismiss();

								}
							});
							extraDialog = UiUtils.createDialog(that, dialog_extra_confim);
						}
						else {
							UiUtils.showLoadDialog(that, "加载中..");
							CardApiHelp.setonJubao(CardDetailActivity.this, juBaos.get(position).content, fid, uid);
						}
						createDialog.dismiss();
					}
				});

				break;
			case 4://举报
			
				UiUtils.shortM(baseJson.msg);
				break;

			case 5://发评论
				// On success the detail is refreshed for the new counts and the returned comment
				// is appended and scrolled to. Whatever the status, the input is cleared and reset
				// to comment mode, so a reply target does not carry over.
				if (baseJson.status == 1) {
					getData();
					{
						PingLunBean pb = baseJson.Data();
						mAdapter.addItem(pb);
						list.getRefreshableView().smoothScrollToPosition(mAdapter.getCount() + 1);
					}
				}
				search.setText("");
				search.setHint("说点什么");
				pltype = "评论";
				break;
			case 6:// 获取评论列表
				// Ends the pull-to-refresh spinner whether or not the load worked; a failed load
				// empties the list.
				list.onRefreshComplete();
				if (baseJson.status == 1) {
					List<PingLunBean> aps = baseJson.Data();
					mAdapter.setData(aps);
					mAdapter.notifyDataSetChanged();
					if (!TextUtils.isEmpty(cid)) {
						scorllToMineComment();
					}
				}
				else {
					mAdapter.setData(null);
					mAdapter.notifyDataSetChanged();
				}

				break;
			case 255://删除评论
				// Removes the comment only when the delete succeeded and the confirmed comment is
				// still held.
				if (baseJson.status == 1 && null != opItem) {
					mAdapter.deleteItem(opItem);
					opItem = null;
				}
				break;

			case 240: {//好友收藏
				if (baseJson.status == 1) {
					ToastUtils.toastShort("收藏成功");
				}
				else {
					UiUtils.shortM(baseJson);
				}
				break;
			}


			case 243:
			{
				CardDataItemHelp data = baseJson.Data();
				if (TextUtils.equals(data.info.is_receive, "1")) {
					DogBarkManager.getInstance().bark();
				}
				break;
			}
		}
		super.nofityUpdate(requestCode, baseJson);

	}

	/**
	 * 滚动到我的评论
	 */
	private void scorllToMineComment()
	{
		// Finds cid among the loaded comments; the list position is the data index plus 2 to get
		// past the rows ahead of the comments, such as the head view. Data index 3 scrolls to
		// position 5; if cid is not found the index stays 0 and the first comment row is shown.
		List<PingLunBean> temp = mAdapter.getData();
		int index = 0;
		for (int i = 0; i < temp.size(); i++) {
			PingLunBean item = temp.get(i);
			if (TextUtils.equals(item.id, cid)) {
				index = i;
				break;
			}
		}
		list.getRefreshableView().smoothScrollToPosition(index + 2);

	}

	@Override
	public void onResume()
	{
		// A pause without a stop keeps the running count; onStop drops the task.
		if (task == null) runCountDown();
		super.onResume();
	}

	@Override
	public void onStop()
	{
		// Only views of 5 or more ticks are reported, with the publisher id as tid; code 808 has
		// no case in nofityUpdate, so its reply only reaches the superclass.
		if (!EmptyDeal.isEmpy(time) && time >= 5) {
			NAction n = Config.getUidNAction();
			n.setUrl(ApiInterface.SEE);
			n.put("tid", uid);
			n.put("see_time", time);
			n.setRequestCode(808);
			requestAsynPost(n);
		}

		// This resets time to 0 and drops the task, so the report above must be sent first.
		// onResume after a stop starts a fresh count.
		task.cancel();
		super.onStop();
	}

	/**
	 * 用来统计查看动态的时间
	 */
	private void runCountDown()
	{
		// The task is stored as it starts so onResume sees a running timer; each update adds one
		// to time, and cancel also zeroes time and clears task.
		AHandler.runTask(task = new AHandler.Task()
		{
			@Override
			public void update()
			{
				time++;
			}

			@Override
			public boolean cancel()
			{
				boolean cancel = super.cancel();
				time = 0;
				task = null;
				return cancel;
			}
		}, 0, 1000);
	}

	/**
	 * Format for the page prefix, filled with index and total; case 1 sets it again on each load.
	 */
	private String inditorString = "%s/<big>%s</big> ";

	/**
	 * Post detail from the last successful load; null until then, which jumpToPersonalDetailAct
	 * checks.
	 */
	ArticleDetails mess;
	private CommentAdapter mAdapter;

	/**
	 * Post text kept so page changes can redraw the prefix with it.
	 */
	private String strContent = "";

	@Override
	public void onPortraitClick(PingLunBean mItem)
	{
		// Opens the comment author's profile with the same type mapping as the publisher's; other
		// types do nothing.
		if (mItem.type.equals("1")) {
			Intent intent = new Intent(that, Me_UserdateActivity.class);

			intent.putExtra("sid", mItem.uid);
			startActivity(intent);
		} else if (mItem.type.equals("2")) {
			Intent intent = new Intent(that, Me_BusinessdateActivity.class);

			intent.putExtra("sid", mItem.uid);
			startActivity(intent);
		} else if (mItem.type.equals("3")) {
			Intent intent = new Intent(that, Me_MediadateActivity.class);

			intent.putExtra("sid", mItem.uid);
			startActivity(intent);
		}
	}

	/**
	 * Comment whose like or delete is in flight; case 2 and case 255 read and clear it.
	 */
	private PingLunBean opItem;

	@Override
	public void onPraiseClick(final PingLunBean mItem)
	{
		// Own comments cannot be liked; otherwise the comment is held in opItem so case 2 can bump
		// its count on success.
		if (TextUtils.equals(mItem.uid, Config.getLoginInfo().id)) {
			ToastUtils.toastShort("不能给自己点赞哦");
		}
		else {
			CardApiHelp.getonPingLunDianzan(this, mItem.id);
			opItem = mItem;
		}
	}

	@Override
	public void onReplyClick(final PingLunBean mItem)
	{
		// Switches the input to reply mode for this comment; mode and hint stay until a comment
		// result resets them.
		pltype = "回复";
		search.setHint("回复:" + mItem.nickname);
		search.requestFocus();

		huifuid = mItem.id;
		//弹出键盘
		InputMethodManager inputManager = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(search, 0);
	}

	@Override
	public boolean onDelete(final PingLunBean mItem)
	{
		// The delete option appears for the comment's author and for the post's publisher;
		// otherwise a null label is passed and only copy is offered.
		boolean showDelOption = TextUtils.equals(mItem.uid, Config.getLoginInfo().id) || TextUtils.equals(uid, Config.getLoginInfo().id);

		final CollectAndSaveAlert alert = CollectAndSaveAlert.create(that, showDelOption ? "删除" : null, "复制", new CollectAndSaveAlert.YesNoListener()
		{
			@Override
			public void onYesClick()
			{
				opItem = mItem;
				deleteComment(fid, mItem.id);
			}

			@Override
			public void onNoClick()
			{
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("评论内容", mItem.content));
				ToastUtils.toastShort("评论内容已经复制到粘贴板");
			}
		});
		alert.show();

		return true;
	}
}
