/*
 * Read-only pair of a viewType string and its ViewData.
 */
package com.garnolor.app.beam;

public class GoingList {

	private String viewType;
	private ViewData viewData;

	public String getViewType() {
		return viewType;
	}

	public ViewData getViewData() {
		return viewData;
	}
}
