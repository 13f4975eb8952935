package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MaxUnderlinePageIndicator extends HorizontalScrollView implements PageIndicator,TabPageIndicator.onScrollChangeLinstener{

	private ViewPager mViewPager;
	LinearLayout wrapLayout;
	 UnderlinePageIndicator innerLayout;
	private int tag_width=0;
	
	public MaxUnderlinePageIndicator(Context context) {
		super(context);
		
	}

	public MaxUnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxUnderlinePageIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getTag_width() {
		return tag_width;
	}

	public void setTag_width(int tag_width) {
		this.tag_width = tag_width;
	}

	public UnderlinePageIndicator getInnerLayout(){
		return innerLayout;
	}
	
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// the listener is not kept or forwarded
	}

	@Override
	public void notifyDataSetChanged() {
		// innerLayout exists only after setViewPager, so this and the other forwarding calls below
		// must not run before it. The width follows the new page count.
		innerLayout.getLayoutParams().width = mViewPager.getAdapter().getCount() * tag_width;
		innerLayout.requestLayout();
		innerLayout.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		innerLayout.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		innerLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		innerLayout.onPageSelected(position);
	}
	
	// the inner indicator is as wide as all pages together, one tag_width per page
	void initInnerLayout(){
		wrapLayout=new LinearLayout(getContext());
		innerLayout=new UnderlinePageIndicator(getContext());
		// A HorizontalScrollView holds a single direct child, so a second setViewPager replaces it.
		removeAllViews();
		addView(wrapLayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Both tag_width and the pager's adapter must be set before setViewPager. With tag_width 0
		// the inner indicator gets no width. For example, 5 pages at 120 px give 600 px.
		int width=mViewPager.getAdapter().getCount()*tag_width;
		LinearLayout.LayoutParams llParam=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		wrapLayout.addView(innerLayout,llParam);
		
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		initInnerLayout();
		innerLayout.setViewPager(view);
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		mViewPager = view;
		initInnerLayout();
		innerLayout.setViewPager(view,initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		 innerLayout.setCurrentItem(item);
	}
	
	private void animateToTab(final int position) {
		post(new Runnable() {
					public void run() {
						
						int scrollPos=position*tag_width;
						smoothScrollTo(scrollPos, 0);
						
					}
				});
	};
	
	
	@Override
	public void scrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	

}
