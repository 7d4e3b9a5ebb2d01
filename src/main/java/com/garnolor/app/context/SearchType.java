/*
 * Three search modes: by id, by typed input or by tag.
 */
package com.garnolor.app.context;

public enum SearchType {
    ById, ByInput, ByTag
}
