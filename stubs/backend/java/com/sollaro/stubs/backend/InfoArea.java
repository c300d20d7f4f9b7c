// Part of the replacement backend (see BackendServer): the terms-of-use and data-protection pages
// (from data/pages), user feedback and the analytics actions the app posts (kept in the Store), and the
// promotion images the configuration's partner_promo and raiffeisen_promo sections name (from data/promo).
package com.sollaro.stubs.backend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InfoArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        Store store = server.store;
        // WebView pages: language 1 is German, anything else English
        server.handle("/pages/terms", request -> page(store, "terms", request));
        server.handle("/pages/privacy", request -> page(store, "privacy", request));
        // user feedback: a POST whose values are all in the query
        server.handle("/srv/feedback", request -> {
            if (request.param("text").trim().isEmpty()) {
                return Response.xml("<R>" + Xml.result(1) + "</R>");
            }
            Map<String, String> feedback = new LinkedHashMap<>();
            feedback.put("user", request.param("user"));
            feedback.put("text", request.param("text"));
            feedback.put("anonymous", request.param("anonymous"));
            feedback.put("device", request.header("DeviceUid"));
            store.feedback.add(feedback);
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // analytics: a zip whose entries are one action's JSON each
        server.handle("/srv/datacollection", request -> {
            int count = 0;
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(request.body()))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    store.collectedActions.add(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    count++;
                }
            }
            return Response.xml("<R>" + Xml.result(count > 0 ? 0 : 1) + "</R>");
        });
        // promotion banners (image1, image15, image2 of partner_promo) and partner logos
        server.handle("/img/promo", request -> {
            File image = new File(new File(store.dataDir, "promo"), request.param("name") + ".png");
            if (!request.param("name").matches("[a-z0-9_]+") || !image.isFile()) {
                return Response.bytes(new byte[0], "image/png");
            }
            return Response.bytes(Files.readAllBytes(image.toPath()), "image/png");
        });
    }

    private static Response page(Store store, String name, Request request) throws Exception {
        String language = "1".equals(request.param("language")) ? "de" : "en";
        return Response.html(store.readFile("pages/" + name + "_" + language + ".html"));
    }
}
