// Stand-in for the eukaprotech networking library's AsyncConnection: HTTP(S) requests off the main thread.
package com.eukaprotech.networking;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs each request with HttpURLConnection on a new thread and reports to the handler on the
 * main thread.
 */
public class AsyncConnection {

    private final Handler main = new Handler(Looper.getMainLooper());

    public void get(String url, AsyncConnectionHandler handler) {
        request("GET", url, new HashMap<>(), null, handler);
    }

    public void post(String url, HashMap<String, String> headers, Parameters parameters, AsyncConnectionHandler handler) {
        request("POST", url, headers, parameters.toString().getBytes(StandardCharsets.UTF_8), handler);
    }

    private void request(String method, String url, Map<String, String> headers, byte[] form, AsyncConnectionHandler handler) {
        main.post(handler::onStart);
        new Thread(() -> {
            int status = 0;
            HashMap<String, String> responseHeaders = new HashMap<>();
            byte[] body = new byte[0];
            Exception error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                if (form != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                if (form != null) {
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form);
                    }
                }
                int code = conn.getResponseCode();
                try (InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                    if (in != null) body = in.readAllBytes();
                }
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                    if (h.getKey() != null) responseHeaders.put(h.getKey(), h.getValue().get(0));
                }
                status = code;
                if (code < 200 || code > 299) error = new IOException("HTTP " + code);
            } catch (IOException e) {
                body = new byte[0];
                error = e;
            }
            final int s = status;
            final byte[] b = body;
            final Exception err = error;
            main.post(() -> {
                if (err == null) handler.onSucceed(s, responseHeaders, b);
                else handler.onFail(s, responseHeaders, b, err);
                handler.onComplete();
            });
        }).start();
    }
}
