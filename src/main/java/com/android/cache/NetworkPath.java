/*
 * Describes a network resource by its URL, optional POST name-value pairs and optional extra data,
 * which together decide equality and hashing for cache lookups. getPostHash gives an
 * order-independent hash of the POST values, while equals and hashCode compare the list in its
 * stored order. Subclasses can supply a hash of their extra data through getExtraHash.
 */
package com.android.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.LangUtils;

public class NetworkPath {

    /**
     * Orders POST pairs by name only, so getPostHash does not depend on insertion order.
     */
    private static final Comparator<? super NameValuePair> COMPARATOR = new PostValueComparator();

    protected String url;
    protected List<NameValuePair> postValues;
    protected Object extraData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<NameValuePair> getPostValues() {
        return postValues;
    }

    public void setPostValues(List<NameValuePair> postValues) {
        this.postValues = postValues;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object data) {
        extraData = data;
    }

    public NetworkPath(String url) {
        this(url, null, null);
    }

    public NetworkPath(String url, List<NameValuePair> postValues) {
        this(url, postValues, null);
    }

    public NetworkPath(String url, List<NameValuePair> postValues,
            Object extraData) {
        this.url = url;
        this.postValues = postValues;
        this.extraData = extraData;
    }

    public int getExtraHash() {
        // Returns 0 here; subclasses that carry extra data can override it.
        return 0;
    }

    public int getPostHash() {
        int hashCode = 0;
        if (postValues != null) {
            // Sorts a copy, so the caller's list keeps its order; with no POST values the hash is
            // 0.
            List<NameValuePair> sorted = new ArrayList<NameValuePair>(postValues);
            Collections.sort(sorted, COMPARATOR);
            hashCode = sorted.hashCode();
        }
        return hashCode;
    }

    @Override
    public String toString() {
        // The url must not be null, because the StringBuilder(String) constructor throws on null.
        StringBuilder sb = new StringBuilder(url);
        if (postValues != null) {
            sb.append("[Post:(").append(postValues).append(")]");
        }
        if (extraData != null) {
            sb.append("[Extra:(").append(extraData).append(")]");
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NetworkPath) {
            NetworkPath another = (NetworkPath) o;
            // LangUtils.equals treats two nulls as equal. The POST lists are compared element by
            // element in order, so the same pairs in a different order are not equal.
            return LangUtils.equals(this.url, another.url)
                    && LangUtils.equals(this.postValues, another.postValues)
                    && LangUtils.equals(this.extraData, another.extraData);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = LangUtils.HASH_SEED;

        hash = LangUtils.hashCode(hash, this.url);
        hash = LangUtils.hashCode(hash, this.postValues);
        hash = LangUtils.hashCode(hash, this.extraData);

        return hash;
    }

    private static class PostValueComparator implements
            Comparator<NameValuePair> {
        @Override
        public int compare(NameValuePair lhs, NameValuePair rhs) {
            // Pairs with equal names compare as equal whatever their values, and a null name
            // throws a NullPointerException.
            return lhs.getName().compareTo(rhs.getName());
        }
    }
}
