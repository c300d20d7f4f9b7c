// Part of the replacement backend (see BackendServer): the currency calculator, the currencies
// of data/currencies.csv with their EUR rates worked out from the FX and crypto symbols of data/symbols.csv.
package com.sollaro.stubs.backend;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class CurrencyArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.handle("/srv/currencies/names", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            for (Map<String, String> row : server.store.readTable("currencies.csv")) {
                sb.append("<Item").append(Xml.attrs("value", row.get("code"), "description", row.get("name"))).append("/>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // EUR to each currency that has a rate
        server.handle("/srv/currencies/rates", request -> {
            Map<String, Double> rates = eurRates(server.store.market);
            String now = LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            StringBuilder sb = new StringBuilder("<R>");
            for (Map<String, String> row : server.store.readTable("currencies.csv")) {
                Double rate = rates.get(row.get("code"));
                if (rate != null) {
                    sb.append("<Symbol").append(Xml.attrs("currencyFrom", "EUR", "currencyTo", row.get("code"))).append("/>")
                            .append("<Quote").append(Xml.attrs("last", new BigDecimal(rate).round(new MathContext(8)).stripTrailingZeros().toPlainString(), "dateTime", now)).append("/>");
                }
            }
            return Response.xml(sb.append("</R>").toString());
        });
    }

    /**
     * What one euro buys of each currency reachable from EUR over the quoted pairs: an FX symbol's ticker
     * names its pair (EURUSD: 1 EUR = last USD), a coin is quoted in its currency (BTC: 1 BTC = last USD).
     */
    static Map<String, Double> eurRates(MarketData market) {
        Map<String, Map<String, Double>> pairs = new HashMap<>();
        for (Map<String, String> row : market.byId.values()) {
            String ticker = row.get("tickerSymbol");
            String base = null, quote = null;
            if ("currency".equals(row.get("kind")) && ticker.length() == 6) {
                base = ticker.substring(0, 3);
                quote = ticker.substring(3);
            } else if ("crypto".equals(row.get("kind"))) {
                base = ticker;
                quote = row.get("currency");
            }
            if (base != null && MarketData.last(row) > 0) {
                pairs.computeIfAbsent(base, c -> new HashMap<>()).put(quote, MarketData.last(row));
                pairs.computeIfAbsent(quote, c -> new HashMap<>()).put(base, 1 / MarketData.last(row));
            }
        }
        Map<String, Double> rates = new HashMap<>();
        rates.put("EUR", 1.0);
        Deque<String> todo = new ArrayDeque<>();
        todo.add("EUR");
        while (!todo.isEmpty()) {
            String from = todo.poll();
            for (Map.Entry<String, Double> pair : pairs.getOrDefault(from, new HashMap<>()).entrySet()) {
                if (!rates.containsKey(pair.getKey())) {
                    rates.put(pair.getKey(), rates.get(from) * pair.getValue());
                    todo.add(pair.getKey());
                }
            }
        }
        return rates;
    }
}
