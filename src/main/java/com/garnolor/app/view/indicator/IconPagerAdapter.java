package com.garnolor.app.view.indicator;

/**
 * Extends the PagerAdapter class from Android SDK.
 * This interface should be implemented by any PagerAdapter subclass that wants to give a custom indicator an icon resource id.
 */
public interface IconPagerAdapter {

	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
