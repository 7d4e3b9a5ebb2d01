/*
 * Draws one dot per adapter page of a bound ViewPager, centred as a row inside the padding, and
 * fills the dot of the current page. Binding makes this view the pager's page-change listener;
 * onPageSelected records the page and redraws, and all three callbacks are passed on to any
 * listener given through setOnPageChangeListener. The size follows the page count seen at measure
 * time, kept in measuredCount, and a global-layout listener compares it with the live count so
 * pages added after binding bring a new measure.
 */
package com.garnolor.app.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A row of dots, one per page of the bound ViewPager; the current page's dot is filled. Unselected
 * dots are drawn in the page colour with a ring in the stroke colour.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private int spacing;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	/** Page count the current size was measured for. */
	private int measuredCount;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Defaults of 3dp radius and 4dp gap; on a density-2 screen that is 6px and 8px.
		radius = 3 * density;
		spacing = (int) (4 * density);
		paintPageFill.setStyle(Paint.Style.FILL);
		// Unselected dots get translucent white for both fill and ring; the current dot is opaque.
		paintPageFill.setColor(0x88FFFFFF);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(density);
		paintStroke.setColor(0x88FFFFFF);
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(0xFF3EB2B4);
		// The pages arrive after binding (the banner list is filled later and the adapter only
		// notified), so every layout pass checks whether the number of dots changed.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (getPageCount() != measuredCount) {
					notifyDataSetChanged();
				}
			}
		});
	}

	/** Gap between two dots, in dp. */
	public void setSpacing(int spacing) {
		// The dp value is turned into pixels once here; the cast drops any fraction.
		this.spacing = (int) (spacing * getResources().getDisplayMetrics().density);
		requestLayout();
		invalidate();
	}

	public void setPageColor(int pageColor) {
		paintPageFill.setColor(pageColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		paintStroke.setColor(strokeColor);
		invalidate();
	}

	private int getPageCount() {
		// An unbound pager or one without an adapter counts as zero pages, so nothing is drawn and
		// the width is padding only.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 2 * radius + spacing;
		// Example: 3 dots, radius 6, gap 8: step 20, row width 3*12 + 2*8 = 52; in a 100px view
		// with no padding the first centre is (100-52)/2 + 6 = 30, then 50 and 70.
		float rowWidth = count * 2 * radius + (count - 1) * spacing;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + radius;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			if (i == currentPage) {
				canvas.drawCircle(cx, cy, radius, paintFill);
			} else {
				canvas.drawCircle(cx, cy, radius, paintPageFill);
				// The ring is inset by half its stroke width so it stays within the dot's radius.
				canvas.drawCircle(cx, cy, radius - paintStroke.getStrokeWidth() / 2f, paintStroke);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Remembered so the global-layout check can tell when the page count has changed since
		// this measure.
		measuredCount = count;
		int width = getPaddingLeft() + getPaddingRight()
				+ (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing);
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again is ignored, so its listener and the current page are not
		// reset.
		if (viewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			// An adapter is needed at once, since the dot count is read from it.
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		// This replaces any page-change listener already on the pager; other code must register
		// through this view's setOnPageChangeListener to keep hearing page events.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		// currentPage is set here too, so the filled dot moves without waiting for a pager
		// callback.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// requestLayout remeasures for a new dot count; invalidate redraws for a new current page.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only selection moves the filled dot; scroll events are just passed on.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
