/*
 * Fetches a URL with a single HTTP GET and returns the response body as one string, or null if any
 * step throws. A new client is created for each call, and its connection manager is shut down
 * afterwards.
 */
package com.alibaba.alink.auth;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFetcher
{
    public String fetch(String url)
    {
        String body = "";
        HttpGet get = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        InputStream in = null;
        String result;
        try {
            in = client.execute(get).getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    result = body;
                    break;
                }
                // Lines are joined with no separator, so a body of "a\nb" comes back as "ab".
                body = body + line;
            }
        } catch (Exception e) {
                e.printStackTrace();
                result = null;
        }finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
        }
        return result;
    }
}
