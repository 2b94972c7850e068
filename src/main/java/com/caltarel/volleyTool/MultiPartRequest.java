/*
 * Contract for requests that gather named string fields and files for a multipart upload, read
 * back as maps keyed by parameter name.
 */
package com.caltarel.volleyTool;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
    void addFileUpload(String param, File file);

    void addStringUpload(String param, String content);

    Map<String, String> getStringUploads();

    Map<String, File> getFileUploads();
}
