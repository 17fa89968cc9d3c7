/*
 * Stand-in for the HTTP library that the app calls as com.a.a.a, which no registry serves:
 * a small working replacement of the members that the app calls, written from its callers.
 * Each request runs on a thread of its own over HttpURLConnection; the handler is answered on
 * the main thread, where the screens may touch their views.
 */
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class a {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** GET url */
    public void a(String url, c handler) {
        request(url, null, handler);
    }

    /** POST url with the params form-encoded */
    public void a(String url, e params, c handler) {
        request(url, params.encode(), handler);
    }

    private void request(final String url, final String form, final c handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(8 * 1000);
                    if (form != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    if (status < 400) {
                        success(handler, read(connection.getInputStream()));
                    } else {
                        failure(handler, new IOException("HTTP " + status), read(connection.getErrorStream()));
                    }
                } catch (IOException error) {
                    failure(handler, error, error.toString());
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private void success(final c handler, final String response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.a(response);
            }
        });
    }

    private void failure(final c handler, final Throwable error, final String content) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.a(error, content);
            }
        });
    }
}
