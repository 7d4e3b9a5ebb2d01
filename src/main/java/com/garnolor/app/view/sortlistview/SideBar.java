/*
 * A letter index drawn as a vertical column in which each letter gets an equal slice of the view's
 * height. A touch or drag is turned into the index of the slice under the finger. That letter is
 * highlighted, and the listener is told once each time the index changes. Lifting or cancelling
 * the touch clears the highlight and the grey background. setLetters replaces the column and drops
 * null or empty entries.
 */
package com.garnolor.app.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index of letters beside the city list. Touching or dragging over it reports the letter
 * under the finger; the touched letter is highlighted while the finger is down.
 */
public class SideBar extends View {

	/** 触摸字母变化的回调 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private final List<String> letters = new ArrayList<String>();
	/**
	 * Index of the highlighted letter, or -1 for none; it is reset on release and in setLetters,
	 * so a new press reports its letter even if it is the same one as before.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled pixels turned into pixels through scaledDensity, so the letters follow the
		// user's font size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Replaces the letters shown. Null entries (cities without an A–Z letter) are left out.
	 */
	public void setLetters(List<String> newLetters) {
		letters.clear();
		if (newLetters != null) {
			for (String letter : newLetters) {
				if (letter != null && letter.length() > 0) {
					letters.add(letter);
				}
			}
		}
		// A highlight index from the old list could point past the end of a shorter new one, so it
		// is cleared.
		choose = -1;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		int width = getWidth();
		// Each letter's slot height; for example, a 520 px view with 26 letters gives 20 px per
		// letter.
		float singleHeight = (float) getHeight() / letters.size();
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == choose ? 0xFF3EB2B4 : 0xFF666666);
			paint.setFakeBoldText(i == choose);
			// Baseline that centres the glyph in its slot (ascent is negative); with a 20 px slot,
			// ascent -11 and descent 3, letter 0 gets y = 10 + 4 = 14.
			float y = singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
			canvas.drawText(letters.get(i), width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters.isEmpty()) {
			return super.dispatchTouchEvent(event);
		}
		// Slot under the finger: y 250 on 520 px with 26 letters gives 12.5, truncated to 12; a
		// drag above or below the view gives an index out of range, which is ignored below.
		int index = (int) (event.getY() / getHeight() * letters.size());
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(0x22000000);
			// Firing only on a change keeps a finger resting on one letter from calling the
			// listener again on every move.
			if (index != choose && index >= 0 && index < letters.size()) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(index));
				}
				invalidate();
			}
			break;
		}
		// Consuming every event, including ACTION_DOWN, keeps the move and up events of the same
		// gesture coming to this view.
		return true;
	}
}
