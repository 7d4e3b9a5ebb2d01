/*
 * One titled group of search hits: a SearchResultType tag, a heading and its list of SearchResult
 * entries, readable through getters only.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.SearchResultType;

import java.util.List;

public class SearchResultItem {

	private SearchResultType searchType;
	private String searchTitle;
	private List<SearchResult> searchResult;

	public SearchResultType getSearchType() {
		return searchType;
	}

	public String getSearchTitle() {
		return searchTitle;
	}

	public List<SearchResult> getSearchResult() {
		return searchResult;
	}
}
