package com.garnolor.app.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose text fields and files go out as a multipart/form-data body; the body is written
 * by MultiPartStack, so the request must be added to a queue made with it. The reply is handed on
 * as text.
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {
    private final Response.Listener<String> mListener;
    private Map<String, String> mStringUploads = new HashMap<String, String>();
    private Map<String, File> mFileUploads = new HashMap<String, File>();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public void addStringUpload(String name, String value) {
        mStringUploads.put(name, value);
    }

    @Override
    public void addFileUpload(String name, File file) {
        mFileUploads.put(name, file);
    }

    @Override
    public Map<String, String> getStringUploads() {
        return mStringUploads;
    }

    @Override
    public Map<String, File> getFileUploads() {
        return mFileUploads;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
