/*
 * Turns a cached download file into a result object chosen by the request type. getCacheInfo casts
 * the path to Netpath and dispatches: image, binary and web-view types wrap the file as is, and
 * every other type is parsed as JSON into a RootData. Any exception inside getCacheInfo is
 * swallowed, so the caller then receives null.
 */
package com.dalvetia.api.network;

import android.content.Context;

import com.android.cache.CacheInfoGenerator;
import com.android.cache.ICacheInfo;
import com.android.cache.NetworkPath;
import com.android.cache.network.FileInfo;
import com.android.cache.network.Netpath;
import com.android.cache.utility.CacheUtility;
import com.dalvetia.api.CacheResult;
import com.dalvetia.api.JsonDataFactory;
import com.dalvetia.api.RootData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCacheInfoGenerator implements CacheInfoGenerator {
    public final static String LOG_TAG = "SimpleCacheInfoGenerator";
    private Context mContext;

    public SimpleCacheInfoGenerator(Context context) {
        mContext = context;
    }

    @Override
    public ICacheInfo getCacheInfo(NetworkPath networkPath, File file) {

        ICacheInfo result = null;
        try {
            Netpath path = (Netpath) networkPath;
            // Types 1, 2 and 5 skip parsing; for example type 12 falls to default and goes through
            // parserAPIData.
            switch (path.getType()) {
                case 1:
                    result = new CacheResult.ImageResult(file);
                    break;
                case 2:
                    result = new CacheResult.BinaryResult(file);
                    break;
                case 5:
                    result = new CacheResult.WebViewResult(file);
                    break;
                default:
                    result = parserAPIData(file, path);
                    break;
            }
        } catch (Exception e) {
        }
        return result;
    }

    private RootData parserAPIData(File file, Netpath path) throws JSONException, IllegalArgumentException, InstantiationException, IllegalAccessException, IOException {
        InputStream is = new FileInputStream(file);
        // Reads the whole file into memory and decodes it with the platform default charset.
        String json = new String(CacheUtility.read(is));
        RootData apiData = null;
        try {
            // types 12 and 13 answer with a JSON array
            if (path.getType() == 12 || path.getType() == 13) {
                apiData = new RootData();
                apiData.jsonArray = new JSONArray(json);
            } else {
                JSONObject jsonObject = new JSONObject(json);
                apiData = JsonDataFactory.getData(jsonObject);
            }
            // Success is set only after parsing finished without error.
            apiData.setSuccess(1);
        } catch (Exception e) {
            // On malformed JSON or a factory failure a fresh RootData carries the raw text as its
            // exception, plus a FileInfo with the file, URL and post values, so callers still see
            // what came back.
            apiData = new RootData();
            apiData.setException(json);
            FileInfo fileInfo = new FileInfo(file, path.getUrl(), path.getPostValues(), json);
            apiData.setFileInfo(fileInfo);
        }
        return apiData;
    }
}
