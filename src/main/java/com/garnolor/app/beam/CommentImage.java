/*
 * Serializable pair of thumbnail and full-size image URLs for a comment; only originalUrl can be
 * changed after creation.
 */
package com.garnolor.app.beam;

import java.io.Serializable;

public class CommentImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String thumbUrl;
	private String originalUrl;

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}
}
