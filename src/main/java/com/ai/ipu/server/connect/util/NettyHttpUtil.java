package com.ai.ipu.server.connect.util;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.cookie.Cookie;
import io.netty.handler.codec.http.cookie.ServerCookieDecoder;
import io.netty.handler.codec.http.cookie.ServerCookieEncoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP request helpers.
 */
public class NettyHttpUtil {

    private NettyHttpUtil() {
    }

    /**
     * The query parameters of the request uri.
     */
    public static Map<String, String> parseQuery(HttpRequest request) {
        return parseQuery(request.uri());
    }

    /**
     * The decoded query parameters of the uri, first value of each.
     */
    public static Map<String, String> parseQuery(String uri) {
        Map<String, String> params = new HashMap<>();
        // Names and values come out percent-decoded; a name given twice keeps its first value,
        // e.g. a=1&a=2 gives a=1.
        for (Map.Entry<String, List<String>> entry : new QueryStringDecoder(uri).parameters().entrySet()) {
            params.put(entry.getKey(), entry.getValue().get(0));
        }
        return params;
    }

    /**
     * Sends each cookie of the request back in the response.
     */
    public static void setCookies(HttpRequest request, HttpResponse response) {
        // Only the first Cookie header is read; without one the response gets no cookies.
        String cookieHeader = request.headers().get(HttpHeaderNames.COOKIE);
        if (cookieHeader == null) {
            return;
        }
        // STRICT decoding drops cookies with invalid names or values; each kept cookie goes back
        // as name and value only, e.g. sid=abc.
        for (Cookie cookie : ServerCookieDecoder.STRICT.decode(cookieHeader)) {
            response.headers().add(HttpHeaderNames.SET_COOKIE, ServerCookieEncoder.STRICT.encode(cookie));
        }
    }
}
