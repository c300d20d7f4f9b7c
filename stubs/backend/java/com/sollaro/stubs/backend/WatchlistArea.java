// Part of the replacement backend (see BackendServer): the watchlists, kept per owner
// (Store.owner: the logged-in user of the UserToken, else the anonymous token) for the server's life, with the
// quotes of their symbols computed through QuotesArea.
package com.sollaro.stubs.backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WatchlistArea implements BackendServer.Area {

    static class Watchlist {
        final int id;
        String name;
        /** symbol ids (tts-<n>) in list order */
        final List<String> symbols = new CopyOnWriteArrayList<>();

        Watchlist(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** owner -> that owner's watchlists, in creation order */
    private final Map<String, List<Watchlist>> watchlists = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Override
    public void register(BackendServer server) {
        MarketData market = server.store.market;
        // The owner's lists
        server.handle("/srv/watchlists", request -> {
            StringBuilder sb = new StringBuilder("<R>").append(Xml.result(0));
            for (Watchlist wl : lists(server, request)) {
                sb.append("<Watchlist").append(Xml.attrs("id", String.valueOf(wl.id), "name", wl.name, "sortOrderID", "0", "sortOrder", "")).append("/>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // One list's symbols with their quotes, in list order
        server.handle("/srv/watchlists/page", request -> {
            Watchlist wl = find(server, request, request.param("id"));
            StringBuilder sb = new StringBuilder("<R>");
            if (wl == null) {
                return Response.xml(sb.append(Xml.result(1)).append("unknown watchlist</R>").toString());
            }
            sb.append("<SymbolList>");
            for (String id : wl.symbols) {
                Map<String, String> row = market.find(id);
                if (row != null) {
                    sb.append(QuotesArea.symbolXml(row, id, false));
                }
            }
            return Response.xml(sb.append("</SymbolList></R>").toString());
        });
        // A new list
        server.handle("/srv/watchlists/create", request -> {
            String name = request.param("name").trim();
            if (name.isEmpty()) {
                return Response.xml("<R>" + Xml.result(1) + "the name is empty</R>");
            }
            Watchlist wl = new Watchlist(nextId.getAndIncrement(), name);
            lists(server, request).add(wl);
            return Response.xml("<R>" + Xml.result(0) + "<Watchlist" + Xml.attrs("id", String.valueOf(wl.id), "name", wl.name) + "/></R>");
        });
        server.handle("/srv/watchlists/delete", request -> {
            Watchlist wl = find(server, request, request.param("id"));
            return status(wl != null && lists(server, request).remove(wl));
        });
        server.handle("/srv/watchlists/rename", request -> {
            Watchlist wl = find(server, request, request.param("id"));
            String name = request.param("name").trim();
            if (wl == null || name.isEmpty()) {
                return status(false);
            }
            wl.name = name;
            return status(true);
        });
        // A symbol, known by its id or decorative name, is kept once under its id
        server.handle("/srv/watchlists/add", request -> {
            Watchlist wl = find(server, request, request.param("id"));
            Map<String, String> row = market.find(request.param("symbol"));
            if (wl == null || row == null) {
                return status(false);
            }
            if (!wl.symbols.contains(row.get("id"))) {
                wl.symbols.add(row.get("id"));
            }
            return status(true);
        });
        // The symbols joined with '+'
        server.handle("/srv/watchlists/remove", request -> {
            Watchlist wl = find(server, request, request.param("id"));
            if (wl == null) {
                return status(false);
            }
            wl.symbols.removeAll(request.list("symbols"));
            return status(true);
        });
        // The symbol moves to the 1-based position; the answer lists the new order
        server.handle("/srv/watchlists/move", request -> {
            Watchlist wl = find(server, request, request.param("id"));
            String symbol = request.param("symbol");
            if (wl == null || !wl.symbols.contains(symbol)) {
                return status(false);
            }
            synchronized (wl) {
                wl.symbols.remove(symbol);
                int position = Integer.parseInt(request.param("position")) - 1;
                wl.symbols.add(Math.max(0, Math.min(position, wl.symbols.size())), symbol);
            }
            StringBuilder sb = new StringBuilder("<R>").append(Xml.result(0));
            for (String id : wl.symbols) {
                sb.append("<Symbol").append(Xml.attrs("id", id)).append("/>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
    }

    private List<Watchlist> lists(BackendServer server, Request request) {
        return watchlists.computeIfAbsent(server.store.owner(request), owner -> new CopyOnWriteArrayList<>());
    }

    private Watchlist find(BackendServer server, Request request, String id) {
        for (Watchlist wl : lists(server, request)) {
            if (String.valueOf(wl.id).equals(id)) {
                return wl;
            }
        }
        return null;
    }

    private static Response status(boolean done) {
        return Response.xml("<R>" + Xml.result(done ? 0 : 1) + "</R>");
    }
}
