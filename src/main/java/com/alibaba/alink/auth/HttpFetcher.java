package com.alibaba.alink.auth;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFetcher
{
    public String fetch(String paramString)
    {
        String str1 = "";
        HttpGet localHttpGet = new HttpGet(paramString);
        HttpClient localDefaultHttpClient = new DefaultHttpClient();
        InputStream localInputStream = null;
        String str3;
        try {
            localInputStream = localDefaultHttpClient.execute(localHttpGet).getEntity().getContent();
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
            while (true) {
                String str2 = localBufferedReader.readLine();
                if (str2 == null) {
                    str3 = str1;
                    break;
                }
                str1 = str1 + str2;
            }
        } catch (Exception localException) {
                localException.printStackTrace();
                str3 = null;
        }finally {
            try {
                localInputStream.close();
            } catch (Exception localException1) {
                localException1.printStackTrace();
            }
            localDefaultHttpClient.getConnectionManager().shutdown();
        }
        return str3;
    }
}
