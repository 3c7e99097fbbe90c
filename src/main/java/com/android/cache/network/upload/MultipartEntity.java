/*
 * Builds one multipart/form-data entity from an array of Parts and wraps it, so the wrapped entity
 * supplies the content, content type and length.
 */
package com.android.cache.network.upload;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A multipart/form-data body of the given parts, built by httpmime.
 */
public class MultipartEntity extends HttpEntityWrapper {
    public MultipartEntity(Part[] parts) {
        super(build(parts));
    }

    private static HttpEntity build(Part[] parts) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Part part : parts) {
            // Parts are added in array order, which is the order they take in the body.
            builder.addPart(part.name, part.body);
        }
        return builder.build();
    }
}
