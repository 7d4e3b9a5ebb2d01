/*
 * A title with its color string; Serializable, like ViewData, which holds a list of them.
 */
package com.garnolor.app.beam;

import java.io.Serializable;

public class TagColor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String color;

	public String getTitle() {
		return title;
	}

	public String getColor() {
		return color;
	}
}
