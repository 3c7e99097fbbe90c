/*
 * A multipart text field: its value is sent as text/plain in the given charset.
 */
package com.android.cache.network.upload;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

public class StringPart extends Part {
    public StringPart(String name, String value, String charset) {
        super(name, new StringBody(value, ContentType.create("text/plain", charset)));
    }
}
