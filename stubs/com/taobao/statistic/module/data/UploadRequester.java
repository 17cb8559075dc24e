// Stub: stand-in for the maker's TBS statistic SDK (not served): posts a record package to the
// upload url as multipart form data and gives back the reply body (null on failure).
package com.taobao.statistic.module.data;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class UploadRequester {
    private static final String BOUNDARY = "----UploadRequesterBoundary";

    /**
     * type 2 is a multipart POST; every value is sent as a part named by its key.
     */
    static byte[] request(int type, String url, Map<String, Object> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(type == 2);
            conn.setRequestMethod(type == 2 ? "POST" : "GET");
            if (type == 2) {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                try (OutputStream out = conn.getOutputStream()) {
                    for (Map.Entry<String, Object> e : params.entrySet()) {
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                                + e.getKey() + "\"; filename=\"" + e.getKey()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8));
                        Object v = e.getValue();
                        out.write(v instanceof byte[] ? (byte[]) v
                                : String.valueOf(v).getBytes(StandardCharsets.UTF_8));
                        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                return body.toByteArray();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
