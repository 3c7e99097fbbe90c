/*
 * A multipart part that uploads a file's content with the given MIME type and charset, sending the
 * file's own name as its filename.
 */
package com.android.cache.network.upload;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

public class FilePart extends Part {
    public FilePart(String name, File file, String contentType, String charset) {
        super(name, new FileBody(file, ContentType.create(contentType, charset), file.getName()));
    }
}
