/*
 * POSTs a byte array to a URL and returns the response body as one string, with line breaks
 * dropped. uploadData checks MyDocMainActivity.cancleSync before each response line and can return
 * early; requestServer reads the whole body. Both keep their connection in the shared static
 * httpUrlConn and record exception text in httpError, and both return an empty string when any
 * exception occurs. The singleton from get carries no state, since every method is static.
 */
package com.fenvatia.aipim.d.sync;

import android.content.Context;
import android.util.Log;

import com.fenvatia.aipim.d.activity.MyDocMainActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * Holds the connection of whichever call opened one last; it is overwritten on each request
     * and kept after the method returns.
     */
    public static HttpURLConnection httpUrlConn = null;
    private static final String POST = "POST";
    /**
     * Keeps the text of the last failure; a later successful call does not reset it.
     */
    public static String httpError = "";
    /**
     * Created lazily by get and then reused.
     */
    private static HttpUtils httputils = null;

    /**
     * The Context argument is not used or kept.
     */
    public HttpUtils(Context c) {

    }

    /**
     * Creates the instance on the first call; the Context passed on later calls is ignored.
     */
    public static HttpUtils get(Context c) {
        if (httputils == null) {
            httputils = new HttpUtils(c);
        }
        return httputils;
    }

    public static String uploadData(byte[] data, String httpUrl) {
        StringBuffer result = new StringBuffer();
        try {
            Log.i("net", "uploadData---start--");
            URL url = new URL(httpUrl);
            httpUrlConn = (HttpURLConnection) url.openConnection();
            // Connect attempts stop after 6 seconds and each read waits up to 30 seconds; expiry
            // lands in the catch block.
            httpUrlConn.setConnectTimeout(6000);
            httpUrlConn.setReadTimeout(30000);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setUseCaches(true);
            httpUrlConn.setRequestMethod(POST);
            httpUrlConn.setRequestProperty("Charset", "UTF-8");
            // The bytes are sent as given; nothing here encodes or wraps them in form parts.
            httpUrlConn.setRequestProperty("Content-type", "multipart/form-data");
            httpUrlConn.connect();
            // The body must be written and closed before getInputStream is called, which is what
            // makes the request complete and the response readable.
            DataOutputStream dataos = new DataOutputStream(httpUrlConn.getOutputStream());
            dataos.write(data);
            dataos.flush();
            dataos.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    httpUrlConn.getInputStream()));
            String lines;
            // readLine strips line terminators, so a response "a\nb" comes back as "ab".
            while ((lines = reader.readLine()) != null) {
                // Checked before each line is appended; a cancel returns only the lines already
                // read, unlike a failure, which returns "".
                if(MyDocMainActivity.cancleSync){
                    reader.close();
                    httpUrlConn.disconnect();
                    return result.toString();
                }else{
                    result.append(lines);
                }
            }
            // On a normal end only the reader is closed; the connection is not disconnected here
            // and stays referenced in httpUrlConn.
            reader.close();
            Log.i("net", "uploadData---reader.close()--");
        } catch (Exception e) {
            // Catches every Exception, including a malformed URL, timeouts, and the IOException
            // that getInputStream throws for HTTP error status codes.
            Log.i("net", "uploadData---Exception--" + e.toString());
            if (httpUrlConn != null) {
                httpUrlConn.disconnect();
            }
            e.printStackTrace();
            httpError = e.toString();
            Log.e("net", "httptimeout-" + e.toString());
            // a failed request answers nothing, not the part read before it failed
            result.setLength(0);
        }
        return result.toString();
    }

    /**
     * Same request as uploadData, but with no cancellation check and no disconnect after reading.
     * A failed request gives "" and records httpError.
     */
    public static String requestServer(byte[] data, String url) {
        // A new buffer per call, so partial text never carries over between requests.
        StringBuffer result = new StringBuffer();
        try {
            URL httpUrl = new URL(url);
            httpUrlConn = (HttpURLConnection) httpUrl.openConnection();
            httpUrlConn.setConnectTimeout(6000);
            httpUrlConn.setReadTimeout(30000);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setUseCaches(true);
            httpUrlConn.setRequestMethod("POST");
            httpUrlConn.setRequestProperty("Charset", "UTF-8");
            httpUrlConn.setRequestProperty("Content-type", "multipart/form-data");
            httpUrlConn.connect();
            DataOutputStream dataos = new DataOutputStream(httpUrlConn.getOutputStream());
            dataos.write(data);
            dataos.flush();
            dataos.close();
            //接收到返回的响应信息
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    httpUrlConn.getInputStream()));
            String line = null;
            // Lines are joined with no separator, as in uploadData, and no cancellation check
            // stops the loop.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
        } catch (Exception e) {
            // Closes only the connection held in the static field at the moment of failure.
            if (httpUrlConn != null) {
                httpUrlConn.disconnect();
            }
            e.printStackTrace();
            httpError = e.toString();
            Log.e("net", "httptimeout-" + e.toString());
            // a failed request answers nothing, not the part read before it failed
            result.setLength(0);
        }
        // A normal read returns the full joined body; after the catch block has cleared the buffer
        // this is "".
        return result.toString();
    }
}
