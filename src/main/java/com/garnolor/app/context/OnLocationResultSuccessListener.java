/*
 * Callback for a location lookup, with one method for success and one for failure, each receiving
 * an untyped result object.
 */
package com.garnolor.app.context;

/**
 * 定位成功接口
 */
public interface OnLocationResultSuccessListener {
	void onLoadLocationSuccess(Object obj);
	void onLoadLocationError(Object obj);
}
