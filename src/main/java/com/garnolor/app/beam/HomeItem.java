/*
 * Serializable, read-only view entry: a ViewType, numeric viewId, title, subtitle, picture and a
 * ViewData payload. Unlike GoingList, which holds the type as a plain string, the type here is a
 * ViewType.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.ViewType;

import java.io.Serializable;

public class HomeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private ViewType viewType;
	private int viewId;
	private String viewTitle;
	private String viewSubtitle;
	private String viewPicture;
	private ViewData viewData;

	public ViewType getViewType() {
		return viewType;
	}

	public int getViewId() {
		return viewId;
	}

	public String getViewTitle() {
		return viewTitle;
	}

	public String getViewSubtitle() {
		return viewSubtitle;
	}

	public String getViewPicture() {
		return viewPicture;
	}

	public ViewData getViewData() {
		return viewData;
	}
}
