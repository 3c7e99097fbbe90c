package com.android.cache.network.upload;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * One named part of a multipart upload; httpmime's ContentBody carries its content.
 */
public abstract class Part {
    final String name;
    final ContentBody body;

    Part(String name, ContentBody body) {
        this.name = name;
        this.body = body;
    }
}
