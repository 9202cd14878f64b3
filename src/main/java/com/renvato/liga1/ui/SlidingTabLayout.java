/*
 * A scrollable tab strip for a ViewPager. An inner LinearLayout holds one tab view per page and,
 * after drawing its children, draws the selection bar under the child at index selected.
 * setViewPager() builds the tabs and wires tab clicks to the pager and page changes to select().
 * setDistributeEvenly() and setCustomTabView() are read only while tabs are built, so they must be
 * called before setViewPager().
 */
package com.renvato.liga1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvato.liga1.BaseActivity;

/**
 * A row of tabs, one a page of a ViewPager: a tap selects that page, and the selected tab (marked
 * by a bar under it) follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final LinearLayout strip;
	private final Paint indicatorPaint = new Paint();
	private int[] indicatorColors = { 0xFFFFFFFF };
	private boolean distributeEvenly;
	private int tabLayoutId;
	private int tabTextViewId;
	private int selected;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		strip = new LinearLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				View tab = getChildAt(selected);
				if (tab != null) {
					// Colors cycle by tab index: with three colors, tab 4 uses color 1. The array
					// must not be empty, since its length is the divisor.
					indicatorPaint.setColor(indicatorColors[selected % indicatorColors.length]);
					// This is 3 dp, which is 6 px at xhdpi density 2.
					float height = 3 * getResources().getDisplayMetrics().density;
					canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
				}
			}
		};
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setCustomTabView(int layoutId, int textViewId) {
		tabLayoutId = layoutId;
		tabTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		indicatorColors = colors;
		strip.invalidate();
	}

	public void setViewPager(final ViewPager pager) {
		strip.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// The pager must already have its adapter; one tab is built for each page it reports.
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			TextView title;
			// A nonzero layout id means a custom tab whose title is the TextView tabTextViewId;
			// otherwise a padded, centered TextView is the whole tab.
			if (tabLayoutId != 0) {
				tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, strip, false);
				title = (TextView) tab.findViewById(tabTextViewId);
			} else {
				title = new TextView(getContext());
				title.setGravity(Gravity.CENTER);
				int padding = (int) (12 * getResources().getDisplayMetrics().density);
				title.setPadding(padding, padding, padding, padding);
				tab = title;
			}
			title.setText(adapter.getPageTitle(i));
			if (adapter instanceof BaseActivity.TabPagerAdapter) {
				title.setCompoundDrawablesWithIntrinsicBounds(0, ((BaseActivity.TabPagerAdapter) adapter).getPageIconResId(i), 0, 0);
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// In even mode, zero width with weight 1 splits the strip equally, and
			// setFillViewport(true) makes the strip fill the scroll view; otherwise tabs keep
			// their own width and the strip scrolls.
			strip.addView(tab, distributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Marks the pager's current page at once, since the listener fires only on later changes.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		selected = position;
		for (int i = 0; i < strip.getChildCount(); i++) {
			strip.getChildAt(i).setSelected(i == position);
		}
		View tab = strip.getChildAt(position);
		if (tab != null) {
			// Scrolls the tab's left edge to the view's left edge, as far as the scroll range
			// allows; then invalidate() redraws the bar under the new tab.
			smoothScrollTo(tab.getLeft(), 0);
		}
		strip.invalidate();
	}
}
