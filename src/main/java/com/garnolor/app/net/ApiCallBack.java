/*
 * Receives a request's result text, or its HTTP status and text on failure.
 */
package com.garnolor.app.net;

public   interface ApiCallBack {
       public abstract void completed(String result);
       public abstract void failed(int httpStatus, String result);
}
