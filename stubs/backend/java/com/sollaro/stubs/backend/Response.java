// Part of the replacement backend (see BackendServer): an answer, always sent with status 200.
package com.sollaro.stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {
    final byte[] body;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<>();

    Response(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    /** An XML document: the prolog is added here. */
    public static Response xml(String document) {
        return new Response(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + document).getBytes(StandardCharsets.UTF_8),
                "text/xml; charset=utf-8");
    }

    public static Response html(String page) {
        return new Response(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    public static Response bytes(byte[] body, String contentType) {
        return new Response(body, contentType);
    }

    static Response notFound(String path) {
        return xml("<R><Result errorNumber=\"1\"/>unknown request " + Xml.text(path) + "</R>");
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
