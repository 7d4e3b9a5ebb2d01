/*
 * Read-only catalog entry: numeric id, name and picture URL.
 */
package com.garnolor.app.beam;

public class Catalog {

	private int catalogId;
	private String name;
	private String pictureUrl;

	public int getCatalogId() {
		return catalogId;
	}

	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
