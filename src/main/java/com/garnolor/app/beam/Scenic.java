/*
 * Holds one date's room price and remaining count; remain is the only field with a setter, so it
 * alone can change after the object is filled.
 */
package com.garnolor.app.beam;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Describes one scenic spot: names, location, picture, summary, two visit counters and a list of
 * TravelsItem blocks for its description, with getters only.
 */
public class Scenic implements Serializable {

	private static final long serialVersionUID = 1L;

	private int scenicId;
	private String name;
	private String title;
	private String subTitle;
	private String location;
	private String pictureUrl;
	private String summary;
	private int alreadyGo;
	private int wannaGo;
	/**
	 * Declared as ArrayList, which is Serializable, and its TravelsItem elements are Serializable
	 * too, so serializing a Scenic also serializes this list.
	 */
	private ArrayList<TravelsItem> describe;

	public int getScenicId() {
		return scenicId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getLocation() {
		return location;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getSummary() {
		return summary;
	}

	public int getAlreadyGo() {
		return alreadyGo;
	}

	public int getWannaGo() {
		return wannaGo;
	}

	public ArrayList<TravelsItem> getDescribe() {
		return describe;
	}
}
