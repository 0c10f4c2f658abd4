/*
 * Performs one blocking HTTP request and returns the whole response body as UTF-8 text, or null
 * for any status other than 200 or for any exception. The finally block disconnects the connection
 * on every path, including the early null return.
 */
package com.zenmerix.myutils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceHandler {

    /**
     * Any other method value selects POST.
     */
    public static final int GET = 1;

    /**
     * Calls url with GET or POST; params, an encoded query string or null, goes after the url.
     * Returns the response body, or null when the call fails.
     */
    public String makeServiceCall(String url, int method, String params) {
        HttpURLConnection connection = null;
        try {
            // params goes into the query string for both methods; nothing is written to a request
            // body.
            connection = (HttpURLConnection) new URL(params == null ? url : url + "?" + params).openConnection();
            connection.setRequestMethod(method == GET ? "GET" : "POST");
            // getResponseCode sends the request, and any status other than 200, including other
            // 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads in 1 KB chunks until the end of the stream; the bytes are decoded once at the
            // end, so a multibyte character split across chunks stays whole.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
