/*
 * Collects named string fields and files for a multipart upload, each kept in a map keyed by field
 * name.
 */
package com.garnolor.app.net;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
    public abstract void addStringUpload(String name, String value);
    public abstract void addFileUpload(String name, File file);
    public abstract Map<String, String> getStringUploads();
    public abstract Map<String, File> getFileUploads();
}
