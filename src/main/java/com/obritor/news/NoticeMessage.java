/*
 * Hosts a six-page ViewPager of news categories under three text tabs with a sliding indicator
 * line. Tapping a tab moves the pager. The pager's onPageSelected then recolours the tabs and
 * slides the line through setPagerConment, which tracks the current tab and slot in oldtext and
 * oldPosition. Each page is a NoticeFragment whose category is its page index.
 */
package com.obritor.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

/**
 * 通知
 * 
 */
@ViewInject(R.layout.ui_notice_message)
public class NoticeMessage extends BaseActivity implements OnClickListener, OnPageChangeListener {

	@ViewInject(R.id.notice_line)
	private TextView line;

	@ViewInject(R.id.notice_text01)
	private TextView noticeText01;
	@ViewInject(R.id.notice_text02)
	private TextView noticeText02;
	@ViewInject(R.id.notice_text03)
	private TextView noticeText03;

	@ViewInject(R.id.notice_pager)
	private ViewPager pager;

	TextView oldtext;
	int[] WH;

	@Override
	public void initView() {

		setTitle("新闻中心");

		// Because the first tab starts as the current one, the first selection greys it before
		// highlighting the new tab.
		oldtext = noticeText01;
		WH = UiUtils.WHD(this);

		// The indicator is one slot wide, a sixth of WH[0], and setPagerConment moves it in steps
		// of that same width.
		line.setWidth(WH[0] / 6);

		setListener();

		setAdapter();
	}

	private void setListener() {
		noticeText01.setOnClickListener(this);
		noticeText02.setOnClickListener(this);

		noticeText03.setOnClickListener(this);

		pager.setOnPageChangeListener(this);
	}

	private void setAdapter() {
		pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
	}

	private class MyFragmentAdapter extends FragmentStatePagerAdapter {

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return NoticeFragment.getInstence(position);
		}

		@Override
		public int getCount() {
			// Pages 0 to 5 exist, but onPageSelected handles only 0 to 2, so swiping to a later
			// page leaves the tabs and the line where they were.
			return 6;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever the adapter
			// reports a data change.
			return POSITION_NONE;
		}
	}

	/**
	 * This is the slot the indicator currently rests in, and setPagerConment uses it as the start
	 * of the animation.
	 */
	int oldPosition = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_text01:
			// setCurrentItem fires onPageSelected only when the page actually changes, and that
			// callback does the highlighting.
			pager.setCurrentItem(0);
			break;
		case R.id.notice_text02:
			pager.setCurrentItem(1);
			break;
		case R.id.notice_text03:
			pager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Greys the tab that was highlighted, whitens the new one, and then slides the line.
	 */
	private void setPagerConment(TextView view, int position) {
		if (oldtext != null) {
			oldtext.setTextColor(getColors(R.color.text2));
		}
		view.setTextColor(getColors(R.color.white));

		// The animation runs from the old slot to the new one. For example, with WH[0] = 1080 the
		// slot is 180, so going from page 0 to page 2 moves the line 0 → 360. fillAfter keeps it
		// there, which is why oldPosition must be updated afterwards.
		TranslateAnimation animation = new TranslateAnimation(WH[0] / 6
				* oldPosition, WH[0] / 6 * position, 0, 0);
		animation.setDuration(200);
		animation.setFillAfter(true);
		line.startAnimation(animation);

		oldtext = view;
		oldPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			setPagerConment(noticeText01, position);
			break;
		case 1:
			setPagerConment(noticeText02, position);
			break;
		case 2:
			setPagerConment(noticeText03, position);
			break;
		default:
			break;
		}
	}
}
