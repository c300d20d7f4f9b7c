// Part of the replacement backend (see BackendServer): the live symbol search S1 (SERVER.md, P-SEARCH live): the
// symbols whose name, short name, ticker, ISIN or decorative name contain the term, best matches first.
package com.sollaro.stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiveSearchArea implements BackendServer.Area {

    static final int MAX_RESULTS = 20;

    @Override
    public void register(BackendServer server) {
        MarketData market = server.store.market;
        server.handle("/srv/search/live", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            for (Map<String, String> row : search(market, request.param("term"))) {
                sb.append("<Symbol").append(Xml.attrs("id", row.get("id"), "name", row.get("name"), "typeID", row.get("typeID"))).append("/>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
    }

    static List<Map<String, String>> search(MarketData market, String term) {
        String query = term == null ? "" : term.trim().toLowerCase(Locale.ROOT);
        List<Map<String, String>> starting = new ArrayList<>();
        List<Map<String, String>> containing = new ArrayList<>();
        if (query.isEmpty()) {
            return starting;
        }
        for (Map<String, String> row : market.byId.values()) {
            boolean starts = false;
            boolean contains = false;
            for (String column : new String[]{"name", "shortName", "tickerSymbol", "isin", "decorativeName"}) {
                String value = row.getOrDefault(column, "").toLowerCase(Locale.ROOT);
                starts |= value.startsWith(query);
                contains |= value.contains(query);
            }
            if (starts) {
                starting.add(row);
            } else if (contains) {
                containing.add(row);
            }
        }
        starting.addAll(containing);
        return starting.size() > MAX_RESULTS ? starting.subList(0, MAX_RESULTS) : starting;
    }
}
