/*
 * A titled group of Tag entries marked with a TagType; read-only, and the list is null until
 * filled.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.TagType;

import java.util.List;

public class TagBeam {

	private TagType tagType;
	private String tagTitle;
	private List<Tag> tags;

	public TagType getTagType() {
		return tagType;
	}

	public String getTagTitle() {
		return tagTitle;
	}

	public List<Tag> getTags() {
		return tags;
	}
}
