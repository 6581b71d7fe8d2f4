package com.cyvitra.minitiktok.bean.system;

/**
 * The `data` of an upload reply: where the server stored the file.
 */
public class UploadResponse {
    public String file_path;
}
