// Part of the replacement backend (see BackendServer): price alerts. Each owner's alerts (the
// user of the request's token, else the anonymous token) are kept in memory. An active alert whose bound the
// stand-in's last price has reached (upper "Limit": at or above, lower "Stop": at or below) is reported
// triggered: it is switched off (nfStatus 0), as the alert service does once it has notified.
package com.sollaro.stubs.backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LimitsArea implements BackendServer.Area {

    static class Alert {
        String nfID, symbolId, notify, typeExt, destination, language, comment, status, type;
        double value;
    }

    private final Map<String, List<Alert>> alerts = new ConcurrentHashMap<>();
    private int nextId = 1;

    @Override
    public void register(BackendServer server) {
        Store store = server.store;
        MarketData market = store.market;
        // The owner's alerts, those triggered by now switched off
        server.handle("/srv/alerts", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            for (Alert alert : of(store.owner(request))) {
                Map<String, String> row = market.find(alert.symbolId);
                synchronized (alert) {
                    if ("1".equals(alert.status) && row != null && triggered(alert, MarketData.last(row))) {
                        alert.status = "0";
                    }
                    sb.append("<Notify").append(Xml.attrs("id", alert.symbolId, "nfID", alert.nfID, "nfNotifyID", alert.notify,
                            "nfType", alert.type, "nfTypeExt", alert.typeExt, "nfValue", String.valueOf(alert.value),
                            "nfDestination", alert.destination, "nfStatus", alert.status, "nfRealTime", "0",
                            "nfAutoInactivate", "1", "languageID", alert.language, "comment", alert.comment)).append("/>");
                }
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // One bound of a symbol that exists
        server.handle("/srv/alerts/create", request -> {
            Alert alert = new Alert();
            alert.symbolId = request.param("symbol");
            alert.language = request.param("language");
            if (market.find(alert.symbolId) == null || !set(alert, request)) {
                return Response.xml("<R>" + Xml.result(1) + "</R>");
            }
            synchronized (this) {
                alert.nfID = String.valueOf(nextId++);
            }
            of(store.owner(request)).add(alert);
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // All properties of one of the owner's alerts
        server.handle("/srv/alerts/update", request -> {
            Alert alert = find(store.owner(request), request.param("id"));
            return Response.xml("<R>" + Xml.result(alert != null && set(alert, request) ? 0 : 1) + "</R>");
        });
        server.handle("/srv/alerts/delete", request -> {
            Alert alert = find(store.owner(request), request.param("id"));
            return Response.xml("<R>" + Xml.result(alert != null && of(store.owner(request)).remove(alert) ? 0 : 1) + "</R>");
        });
        // Switched on (or off) again
        server.handle("/srv/alerts/enable", request -> {
            Alert alert = find(store.owner(request), request.param("id"));
            if (alert == null) {
                return Response.xml("<R>" + Xml.result(1) + "</R>");
            }
            synchronized (alert) {
                alert.status = request.param("status");
            }
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
    }

    static boolean triggered(Alert alert, double last) {
        return "Limit".equalsIgnoreCase(alert.type) ? last >= alert.value : "Stop".equalsIgnoreCase(alert.type) && last <= alert.value;
    }

    /** Takes the properties the create and update requests carry; false (nothing taken) for a bad value or type. */
    private static boolean set(Alert alert, Request request) {
        double value;
        try {
            value = Double.parseDouble(request.param("value"));
        } catch (NumberFormatException e) {
            return false;
        }
        String type = request.param("type");
        if (!"Limit".equals(type) && !"Stop".equals(type)) {
            return false;
        }
        synchronized (alert) {
            alert.value = value;
            alert.type = type;
            alert.notify = request.param("notify");
            alert.typeExt = request.param("typeExt");
            alert.destination = request.param("destination");
            // the app sends "Null" for no comment
            alert.comment = "Null".equals(request.param("comment")) ? "" : request.param("comment");
            alert.status = request.param("status");
        }
        return true;
    }

    private List<Alert> of(String owner) {
        return alerts.computeIfAbsent(owner, o -> new CopyOnWriteArrayList<>());
    }

    private Alert find(String owner, String nfID) {
        for (Alert alert : of(owner)) {
            if (alert.nfID.equals(nfID)) {
                return alert;
            }
        }
        return null;
    }
}
