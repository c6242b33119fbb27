/*
 * Performs a blocking HTTP GET and returns the body decoded as UTF-8, after percent-encoding any
 * raw characters in the address. getHttp passes the address through encodeUrl, opens the
 * connection, rejects non-2xx status codes and reads the stream into memory, and the connection is
 * disconnected on every exit path.
 */
package com.elnorex.ad.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 简单的 HTTP GET
 */
public class HttpUtil {

    /**
     * GET 请求，返回响应体（UTF-8）。非 2xx 响应抛出 IOException
     */
    public static String getHttp(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request. A 404, for example, skips the read below and
            // throws with the address as the caller gave it.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // All bytes are collected before decoding, so a multi-byte UTF-8 character split
                // across two 4096-byte reads stays whole.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 地址里的中文、空格等按 UTF-8 百分号编码，已编码的部分保持不变
     */
    private static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xff turns the signed byte into 0-255, so -28 becomes 228 and is
            // written as %E4. '%' itself passes through unchanged, which is why existing escapes
            // survive.
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>' || c == '|') {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
