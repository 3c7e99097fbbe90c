/*
 * Contract for one upload part: its byte length, its file name and an input stream.
 */
package com.android.cache.network.upload;

import java.io.IOException;
import java.io.InputStream;

/**
 * 对象上传文件接口
 */
public interface PartSource {

	public abstract long getLength();

	public abstract String getFileName();

	public abstract InputStream createInputStream() throws IOException;

}
