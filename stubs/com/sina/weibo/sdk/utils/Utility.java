/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): reads the values of a redirect URL. */
package com.sina.weibo.sdk.utils;

import android.net.Uri;
import android.os.Bundle;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Utility {
    /** The name=value pairs of the URL's query and fragment, decoded (the fragment's win on a clash). */
    public static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        Uri uri = Uri.parse(url);
        for (String part : new String[] {uri.getEncodedQuery(), uri.getEncodedFragment()}) {
            if (part == null) continue;
            for (String pair : part.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                values.putString(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
