/*
 * Converts between streams and strings, and copies one stream's content into several independent
 * in-memory streams. Failures show up as a partial or null result rather than a thrown exception.
 */
package com.fenvatia.imdemo.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StreamUtils {
    public static String inputStreamToString(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine strips line terminators and nothing adds them back, so "a\nb" becomes "ab".
            // Bytes decode with the platform default charset.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the caller's stream.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static InputStream stringToInputString(String str) {
        InputStream inputStream = null;
        try {
            // A null str throws inside the try, and the method then returns null.
            inputStream = new ByteArrayInputStream(str.getBytes("UTF-8"));
        } catch (Exception e) {

        }
        return inputStream;
    }

    // clone the input stream clonNum times
    public static List<InputStream> cloneInputStream(InputStream in, int clonNum) {
        try {
            List<InputStream> clonInputStreams = new ArrayList<InputStream>();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // The whole source is buffered in memory, and the loop ends only at end of stream
            // (-1).
            while ((len = in.read(buffer)) > -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.flush();
            for (int i = 0; i < clonNum; i++) {
                // toByteArray returns a fresh array each time, so the clones have separate buffers
                // and can be read independently. A clonNum of 0 still consumes the source and
                // returns an empty list.
                InputStream clonInputStream = new ByteArrayInputStream(
                        byteArrayOutputStream.toByteArray());
                clonInputStreams.add(clonInputStream);
            }
            return clonInputStreams;
        } catch (Exception e) {
            // Any read error yields null rather than a partial list, and the source stream is not
            // closed here.
            return null;
        }
    }
}
