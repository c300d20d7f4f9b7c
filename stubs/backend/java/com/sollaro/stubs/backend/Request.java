// Part of the replacement backend (see BackendServer): one request of the app.
package com.sollaro.stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public final String path;
    private final Map<String, String> rawParams = new LinkedHashMap<>();
    private final HttpExchange exchange;

    Request(HttpExchange exchange) {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    rawParams.put(pair.substring(0, eq), pair.substring(eq + 1));
                } else if (!pair.isEmpty()) {
                    rawParams.put(pair, "");
                }
            }
        }
    }

    /** The URL-decoded value, or "" when the parameter is missing. */
    public String param(String name) {
        String raw = rawParams.get(name);
        if (raw == null) {
            return "";
        }
        try {
            return URLDecoder.decode(raw, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return raw;
        }
    }

    public boolean has(String name) {
        return rawParams.containsKey(name);
    }

    /** A list joined with '+' (a form decoder reads '+' as a space): the non-empty items. */
    public List<String> list(String name) {
        List<String> items = new ArrayList<>();
        for (String item : param(name).split("[+ ]")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    public String header(String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /** The token the app sends (UserToken header). */
    public String token() {
        return header("UserToken");
    }

    public boolean noCache() {
        return header("Cache-Control").contains("no-cache");
    }
}
