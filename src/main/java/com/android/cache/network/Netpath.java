/*
 * Network path that carries a type code; Task.needSave reads this type to decide whether a
 * download is kept in the cache and recorded or deleted after the callbacks. Constructors that
 * take no type give TYPE_API, and every chain ends in the five-argument constructor, which passes
 * URL, post values and extra data to NetworkPath.
 */
package com.android.cache.network;

import android.widget.ImageView;

import com.android.cache.NetworkPath;

import java.util.List;

import org.apache.http.NameValuePair;

public class Netpath extends NetworkPath {
	public static final int TYPE_API			= 0;
	public static final int TYPE_IMAGE			= 1;
	public static final int TYPE_BINARY			= 2;	// bytes.
	public static final int TYPE_WEBVIEW		= 5;	// for the html loaded by webview.
	public static final int TYPE_IMAGE_AES		= 6;
	public static final int TYPE_IMAGE_AES_PREPARE = 7;
	public static final int TYPE_SECURITY		= 10;
	public static final int TYPE_JSONOBJECT		= 11;
	public static final int TYPE_JSONARRAY		= 12;
	public static final int TYPE_LIST			= 13;
	public static final int	TYPE_JSON			= 14;
	public static final int TYPE_FEEDBACK		= 15;
	/** 组合类型 , 接口缓存30分钟**/
	public static final int TYPE_CACHE_30MIN	= 16;

	private int type;

	public ImageView iconIv;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The null resolves to the post-values constructor, so the path has no post values.
	 */
	public Netpath(String url) {
		this(url, null);
	}

	/**
	 * Builds with TYPE_API first, then replaces the type.
	 */
	public Netpath(String url, int type) {
		this(url);
		this.type = type;
	}

	public Netpath(String url, List<NameValuePair> postValues) {
		this(url, postValues, null);
	}

	public Netpath(String url, List<NameValuePair> postValues, int type) {
		this(url, postValues, null);
		this.type = type;
	}

	public Netpath(String url, List<NameValuePair> postValues, Object extraData) {
		this(url, postValues, extraData, TYPE_API);
	}

	public Netpath(String url, List<NameValuePair> postValues, Object extraData, int type) {
		this(url, postValues, extraData, type, true);
	}

	public Netpath(String url, List<NameValuePair> postValues, Object extraData, int type, boolean needSign) {
		super(url, postValues, extraData);
		this.type = type;
	}
}
