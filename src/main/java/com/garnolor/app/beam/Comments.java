/*
 * Read-only comment: customerName, createTime kept as text, content, and a list of CommentImage;
 * getPictures returns the stored list itself, not a copy.
 */
package com.garnolor.app.beam;

import java.util.ArrayList;

public class Comments {

	private String customerName;
	private String createTime;
	private String content;
	private ArrayList<CommentImage> pictures;

	public String getCustomerName() {
		return customerName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<CommentImage> getPictures() {
		return pictures;
	}
}
