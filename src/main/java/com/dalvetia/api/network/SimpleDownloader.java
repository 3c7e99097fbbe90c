/*
 * Fetches a network path into a local file and reports the outcome as a FileInfo. downloadFile
 * first checks connectivity, then simpleDownload picks the request form: a JSON body for types 13
 * and 14, otherwise createRequest builds a GET, a form POST or a multipart upload. download adds
 * the appkey and token headers, runs the request with fixed timeouts and streams the response body
 * into the output file. Failures are not thrown out; they become the exception text on the
 * returned FileInfo.
 */
package com.dalvetia.api.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.cache.AbsConfiguration;
import com.android.cache.AbsDownloader;
import com.android.cache.NetworkPath;
import com.android.cache.network.FileInfo;
import com.android.cache.network.FilePair;
import com.android.cache.network.Netpath;
import com.android.cache.network.upload.FilePart;
import com.android.cache.network.upload.MultipartEntity;
import com.android.cache.network.upload.Part;
import com.android.cache.network.upload.StringPart;
import com.android.cache.utility.NetworkHelpers;
import com.dalvetia.dalvetia.db.SPData;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SimpleDownloader extends AbsDownloader {
    private static final String LOG_TAG = "Cache.SimpleDownloader";

    public SimpleDownloader(Context context, AbsConfiguration config) {
        super(context, config);
    }

    @Override
    public FileInfo downloadFile(NetworkPath networkPath, File outputFile) {
        FileInfo info = null;
        // With no network, no request is made and the output file is left untouched; the FileInfo
        // carries only the message.
        if (!NetworkHelpers.isNetworkAvailable(mContext)) {
            info = new FileInfo(outputFile, networkPath.getUrl(), networkPath.getPostValues(), "Network is not available");
        } else {
            // The cast requires a Netpath, since type and extra data are read from it.
            Netpath path = (Netpath) networkPath;
            info = simpleDownload(path.getUrl(), path.getPostValues(), path.getType(), path.getExtraData(), outputFile);
        }
        return info;
    }

    private FileInfo simpleDownload(String urlStr, List<NameValuePair> postValues, int type, Object extraData, File outputFile) {
        // Starts with no exception text; only a caught failure below sets one.
        FileInfo fileInfo = new FileInfo(outputFile, urlStr, postValues, null);
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpUriRequest httpRequest = null;
            // types 13 and 14 post the "json" value as a JSON body
            if (type == 14 || type == 13) {
                String postString = null;
                if (postValues != null) {
                    // If several pairs are named json, the last one wins.
                    for (NameValuePair postPair : postValues) {
                        if ("json".equals(postPair.getName())) {
                            postString = postPair.getValue();
                        }
                    }
                }
                // A missing or empty json value still sends a POST, just with an empty body.
                if (TextUtils.isEmpty(postString)) {
                    postString = "";
                }
                StringEntity httpEntity = new StringEntity(postString, "UTF-8");
                // Overrides the entity's default content type so the body is labelled as JSON.
                httpEntity.setContentType("application/json");
                httpRequest = new HttpPost(urlStr);
                ((HttpPost) httpRequest).setEntity(httpEntity);
            } else {
                // httpRequest is still null here; createRequest does not read it and returns a new
                // request.
                httpRequest = createRequest(httpRequest, urlStr, postValues, extraData);
            }
            download(type, in, out, outputFile, httpRequest);
        } catch (Exception e) {
            // Any failure, including connect or read timeouts, is recorded as text; the output
            // file may then hold partial content.
            fileInfo.setException(e.toString());
        } finally {
            closeStream(in);
            closeStream(out);
        }
        return fileInfo;
    }

    private HttpUriRequest createRequest(HttpUriRequest httpRequest, String urlStr, List<NameValuePair> postValues, Object extraData) throws Exception {
        HttpUriRequest request;
        HttpEntity entity;
        FilePair extraFile = null;
        ArrayList<FilePair> mFileList = null;
        // extraData selects the body: a single FilePair or an ArrayList of FilePair elements means
        // multipart, and any other object is ignored.
        if (extraData != null && extraData instanceof FilePair) {
            extraFile = (FilePair) extraData;
        }
        if (extraData != null && extraData instanceof ArrayList) {
            mFileList = (ArrayList<FilePair>) extraData;
        }
        // No post values and no file give a plain GET; an empty but non-null list still yields a
        // POST.
        if (postValues == null && extraFile == null && mFileList == null) {
            request = new HttpGet(urlStr);
        } else {
            if (extraFile == null && mFileList == null) {
                entity = new UrlEncodedFormEntity(postValues, "UTF-8");
            } else {
                ArrayList<Part> list = new ArrayList<Part>();
                // When a list is given the single-file branch is not used; every file is sent as
                // image/jpg whatever its real type.
                if (mFileList != null) {
                    for (int i = 0; i < mFileList.size(); i++) {
                        FilePair f = mFileList.get(i);
                        list.add(new FilePart(f.getKey(), f.getFile(), "image/jpg", "UTF-8"));
                    }
                } else {
                    list.add(new FilePart(extraFile.getKey(), extraFile.getFile(), "image/jpg", "UTF-8"));
                }

                // Text fields follow the file parts, so two photos and one name field give three
                // parts, files first.
                if (postValues != null) {
                    for (NameValuePair value : postValues) {
                        list.add(new StringPart(value.getName(), value.getValue(), "UTF-8"));
                    }
                }
                Part[] parts = new Part[list.size()];
                entity = new MultipartEntity(list.toArray(parts));
            }
            HttpPost postRequest = new HttpPost(urlStr);
            // Copies the entity's content type onto the request as a header.
            postRequest.addHeader(entity.getContentType());
            postRequest.setEntity(entity);
            request = postRequest;
        }
        return request;
    }

    private void download(int type, InputStream in, OutputStream out, File outputFile, HttpUriRequest httpRequest) throws ClientProtocolException, IOException {
        // Connect timeout is 40 s and read timeout 30 s; a stalled server surfaces as an exception
        // caught in simpleDownload.
        int HTTP_CONNECTION_TIMEOUT = 40000;
        int SOCKET_TIMEOUT = 30 * 1000;
        // Every request carries these two headers whatever its type; the token is read from SPData
        // on each call.
        httpRequest.addHeader("appkey", "YOUR_APP_KEY");
        httpRequest.addHeader("token", SPData.getToken(mContext));
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        // A new client per download, so no connections are reused between calls.
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        // The status code is not inspected; whatever body the server returns is written to the
        // file.
        HttpResponse response = httpClient.execute(httpRequest);
        HttpEntity httpResponseEntity = response.getEntity();
        in = httpResponseEntity.getContent();
        try {
            out = new FileOutputStream(outputFile);
            byte[] buf = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read signals the end; opening FileOutputStream has
            // already truncated any earlier content.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // Closing happens here because the streams opened in this method are local to it.
            closeStream(in);
            closeStream(out);
        }
    }

    private void closeStream(Closeable c) {
        // Ignores null and swallows close errors so cleanup never replaces the download result.
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

}
