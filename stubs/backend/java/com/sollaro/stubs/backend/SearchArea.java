// Part of the replacement backend (see BackendServer): symbol search over the names, short
// names, tickers and ISINs of data/symbols.csv, grouped by type and paged.
package com.sollaro.stubs.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SearchArea implements BackendServer.Area {

    static final int LIVE_RESULTS = 10;
    static final int PAGE_SIZE = 5;

    @Override
    public void register(BackendServer server) {
        MarketData market = server.store.market;
        // The first matches, by type, the matched part of the name in brackets (shown bold)
        server.handle("/srv/search/live", request -> {
            String term = request.param("term");
            StringBuilder sb = new StringBuilder("<R>");
            List<Map<String, String>> matches = matches(market, term, null);
            for (Map<String, String> row : matches.subList(0, Math.min(LIVE_RESULTS, matches.size()))) {
                sb.append("<Symbol").append(Xml.attrs("id", row.get("id"), "name", marked(row.get("name"), term), "typeID", row.get("typeID"))).append("/>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // How many match of each type
        server.handle("/srv/search/statistics", request -> {
            Map<Integer, int[]> counts = new TreeMap<>();
            for (Map<String, String> row : matches(market, request.param("term"), null)) {
                counts.computeIfAbsent(Integer.parseInt(row.get("typeID")), t -> new int[2])[row.get("isin").isEmpty() ? 1 : 0]++;
            }
            StringBuilder sb = new StringBuilder("<R>");
            for (Map.Entry<Integer, int[]> type : counts.entrySet()) {
                sb.append("<SymbolStatistics").append(Xml.attrs("typeID", String.valueOf(type.getKey()),
                        "isinCount", String.valueOf(type.getValue()[0]), "emptyIsinCount", String.valueOf(type.getValue()[1]))).append("/>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // A type's first page with its total
        server.handle("/srv/search/group", request -> {
            List<Map<String, String>> matches = matches(market, request.param("term"), request.param("type"));
            return Response.xml("<R><SymbolList" + Xml.attrs("totalRecords", String.valueOf(matches.size())) + ">"
                    + page(matches, 1) + "</SymbolList></R>");
        });
        // A further page (1 is the first)
        server.handle("/srv/search/more", request -> {
            List<Map<String, String>> matches = matches(market, request.param("term"), request.param("type"));
            return Response.xml("<R><SymbolList" + Xml.attrs("totalRecords", String.valueOf(matches.size())) + ">"
                    + page(matches, Integer.parseInt(request.param("page"))) + "</SymbolList></R>");
        });
    }

    /** The symbols (of one type, unless null) whose name, short name, ticker or ISIN holds the term, by type and name. */
    static List<Map<String, String>> matches(MarketData market, String term, String type) {
        List<Map<String, String>> matches = new ArrayList<>();
        String needle = term.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            return matches;
        }
        for (Map<String, String> row : market.byId.values()) {
            if (type != null && !row.get("typeID").equals(type)) {
                continue;
            }
            for (String column : new String[]{"name", "shortName", "tickerSymbol", "isin"}) {
                if (row.get(column).toLowerCase(Locale.ROOT).contains(needle)) {
                    matches.add(row);
                    break;
                }
            }
        }
        matches.sort(Comparator.comparingInt((Map<String, String> row) -> Integer.parseInt(row.get("typeID"))).thenComparing(row -> row.get("name")));
        return matches;
    }

    static String marked(String name, String term) {
        int at = name.toLowerCase(Locale.ROOT).indexOf(term.trim().toLowerCase(Locale.ROOT));
        if (at < 0 || term.trim().isEmpty()) {
            return name;
        }
        int end = at + term.trim().length();
        return name.substring(0, at) + "[" + name.substring(at, end) + "]" + name.substring(end);
    }

    static String page(List<Map<String, String>> matches, int page) {
        StringBuilder sb = new StringBuilder();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, matches.size()); i++) {
            Map<String, String> row = matches.get(i);
            sb.append("<Symbol").append(Xml.attrs("id", row.get("id"), "decorativeName",
                    row.get("decorativeName").isEmpty() ? row.get("id") : row.get("decorativeName"), "name", row.get("name"))).append("/>");
        }
        return sb.toString();
    }
}
