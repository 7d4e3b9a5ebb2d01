/*
 * One content block of a description, marked by a TravelsItemType, with its text content and
 * optional size info.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.TravelsItemType;

import java.io.Serializable;

public class TravelsItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private TravelsItemType type;
	private String content;
	private Info info;

	public TravelsItemType getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public Info getInfo() {
		return info;
	}

	/**
	 * Two int dimensions that read 0 when unset; it must be Serializable as well, or serializing a
	 * TravelsItem that holds one throws NotSerializableException.
	 */
	public static class Info implements Serializable {

		private static final long serialVersionUID = 1L;

		private int width;
		private int height;

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
