/*
 * One titled section of a travel note, made of TravelsItem blocks kept in list order.
 */
package com.garnolor.app.beam;

import java.util.ArrayList;

public class TravelsDetails {

	private String title;
	private ArrayList<TravelsItem> describe;

	public String getTitle() {
		return title;
	}

	public ArrayList<TravelsItem> getDescribe() {
		return describe;
	}
}
