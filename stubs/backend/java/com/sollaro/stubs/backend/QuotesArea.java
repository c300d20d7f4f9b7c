// Part of the replacement backend (see BackendServer): quotes and symbol lists, computed from
// data/symbols.csv and data/groups.csv through MarketData.
package com.sollaro.stubs.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QuotesArea implements BackendServer.Area {

    private static final String[] HISTORIC = {"1W", "1M", "3M", "6M", "1Y", "3Y", "5Y", "10Y", "20Y", "30Y"};
    private static final int[] HISTORIC_DAYS = {5, 21, 63, 126, 252, 756, 1260, 2520, 5040, 7560};

    @Override
    public void register(BackendServer server) {
        MarketData market = server.store.market;
        // The asked symbols (also the alerts' list), each echoing the identification it was asked by
        server.handle("/srv/symbols", request -> Response.xml("<R><SymbolList>" + symbols(market, request.list("symbols"), false) + "</SymbolList></R>"));
        // Names only
        server.handle("/srv/symbols/names", request -> {
            StringBuilder sb = new StringBuilder("<R><SymbolList>");
            for (String identification : request.list("symbols")) {
                Map<String, String> row = market.find(identification);
                if (row != null) {
                    sb.append("<Symbol").append(Xml.attrs("id", row.get("id"), "decorativeName", identification,
                            "name", row.get("name"), "shortName", row.get("shortName"))).append("/>");
                }
            }
            return Response.xml(sb.append("</SymbolList></R>").toString());
        });
        // One symbol with its financials and market depth
        server.handle("/srv/symbols/details", request -> Response.xml("<R><SymbolList>" + symbols(market, request.list("symbols"), true) + "</SymbolList></R>"));
        // By ISIN, in document order
        server.handle("/srv/symbols/isin", request -> {
            StringBuilder sb = new StringBuilder("<R><SymbolList>");
            for (String isin : request.list("isins")) {
                for (Map<String, String> row : market.where("isin", isin)) {
                    sb.append(symbolXml(row, row.get("id"), false));
                }
            }
            return Response.xml(sb.append("</SymbolList></R>").toString());
        });
        // The members of a group (an index's constituents, or "Libor@<group>" for interest rates)
        server.handle("/srv/symbols/group", request -> {
            String group = request.param("group");
            group = group.substring(group.indexOf('@') + 1);
            StringBuilder sb = new StringBuilder("<R><SymbolList>");
            for (Map<String, String> row : market.where("groups", group)) {
                sb.append(symbolXml(row, row.get("id"), false));
            }
            return Response.xml(sb.append("</SymbolList></R>").toString());
        });
        // The best and worst five of the members of the asked markets
        server.handle("/srv/symbols/hotstocks", request -> {
            List<Map<String, String>> members = new ArrayList<>();
            for (String marketId : request.list("markets")) {
                for (Map<String, String> index : market.where("marketId", marketId)) {
                    for (Map<String, String> row : market.where("groups", index.get("symbolGroupID"))) {
                        if (!members.contains(row)) {
                            members.add(row);
                        }
                    }
                }
            }
            members.sort(Comparator.comparingDouble(QuotesArea::changePercent).reversed());
            int n = Math.min(5, members.size() / 2);
            StringBuilder sb = new StringBuilder("<R><SymbolList><Winner/>");
            for (int i = 0; i < n; i++) {
                sb.append(symbolXml(members.get(i), members.get(i).get("id"), false));
            }
            sb.append("<Loser/>");
            for (int i = members.size() - 1; i >= members.size() - n; i--) {
                sb.append(symbolXml(members.get(i), members.get(i).get("id"), false));
            }
            return Response.xml(sb.append("</SymbolList></R>").toString());
        });
        // One list per ETF group, named after the group
        server.handle("/srv/symbols/etfs", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            for (String group : request.list("groups")) {
                sb.append("<SymbolList").append(Xml.attrs("name", groupName(server.store, group))).append(">");
                for (Map<String, String> row : market.where("groups", group)) {
                    sb.append(symbolXml(row, row.get("id"), false));
                }
                sb.append("</SymbolList>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // The crypto ratings of the asked tickers
        server.handle("/srv/crypto/rating", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            int order = 1;
            for (String ticker : request.list("tickers")) {
                for (Map<String, String> row : market.where("tickerSymbol", ticker)) {
                    if (!row.getOrDefault("rating", "").isEmpty()) {
                        sb.append("<CryptoCoinRating").append(Xml.attrs("id", ticker, "rating", row.get("rating"),
                                "rowOrder", String.valueOf(order++))).append("/>");
                    }
                }
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // The coins' market figures in USD
        server.handle("/crypto/coins", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            int rank = 1;
            for (Map<String, String> row : market.where("kind", "crypto")) {
                double last = MarketData.last(row);
                double supply = MarketData.number(row, "supply");
                sb.append("<CryptoSymbol").append(Xml.attrs("name", row.get("name"), "symbol", row.get("tickerSymbol"), "groupId", "1")).append(">")
                        .append("<Rank value=\"").append(rank++).append("\"/>")
                        .append("<PriceUSD value=\"").append(MarketData.format(last, 2)).append("\"/>")
                        .append("<Volume24hInUSD value=\"").append(MarketData.format(last * MarketData.number(row, "volume"), 0)).append("\"/>")
                        .append("<MarketCapUSD value=\"").append(MarketData.format(last * supply, 0)).append("\"/>")
                        .append("<AvailableSupply value=\"").append(MarketData.format(supply, 0)).append("\"/>")
                        .append("<PercChange24h value=\"").append(MarketData.format(changePercent(row), 2)).append("\"/>")
                        .append("<PercChange7d value=\"").append(MarketData.format(MarketData.changePercent(MarketData.closeDaysAgo(row, 5), last), 2)).append("\"/>")
                        .append("</CryptoSymbol>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
    }

    static String groupName(Store store, String group) throws java.io.IOException {
        for (Map<String, String> row : store.readTable("groups.csv")) {
            if (row.get("id").equals(group)) {
                return row.get("name");
            }
        }
        return group;
    }

    static String symbols(MarketData market, List<String> identifications, boolean details) {
        StringBuilder sb = new StringBuilder();
        for (String identification : identifications) {
            Map<String, String> row = market.find(identification);
            if (row != null) {
                sb.append(symbolXml(row, identification, details));
            }
        }
        return sb.toString();
    }

    public static double changePercent(Map<String, String> row) {
        return MarketData.changePercent(MarketData.previousClose(row), MarketData.last(row));
    }

    /** A Symbol element with its Quote; with details also its financials and market depth. */
    public static String symbolXml(Map<String, String> row, String decorativeName, boolean details) {
        StringBuilder sb = new StringBuilder("<Symbol");
        sb.append(Xml.attrs("id", row.get("id"), "decorativeName", decorativeName, "name", row.get("name"),
                "shortName", row.get("shortName"), "currency", row.get("currency"), "isin", row.get("isin"),
                "typeID", row.get("typeID"), "tickerSymbol", row.get("tickerSymbol"),
                "stockExchangeName", row.get("exchange"), "stockExchangeID", row.get("exchangeID"),
                "countryID", row.get("countryID"), "flagID", row.get("flagID"), "secondaryFlagID", row.get("secondaryFlagID"),
                "symbolGroupID", row.get("symbolGroupID"), "cik", row.get("cik"),
                "tradeable", "1", "hasShareholders", row.get("hasShareholders"),
                "hasInsiderTransactions", row.get("hasInsiderTransactions"),
                "hasFuturesOptions", row.getOrDefault("hasFuturesOptions", "0"), "hasBonds", row.getOrDefault("hasBonds", "0"),
                "rootID", row.get("rootID"), "strikePrice", row.get("strikePrice"), "expirationDate", row.get("expirationDate")));
        sb.append(">").append(quoteXml(row));
        if (details && "stock".equals(row.get("kind"))) {
            double last = MarketData.last(row);
            double shares = MarketData.number(row, "shares");
            double eps = MarketData.number(row, "eps");
            sb.append("<Profile><Financials><Yearly").append(Xml.attrs("year", String.valueOf(LocalDate.now().getYear() - 1),
                    "marketCapTotal", MarketData.format(last * shares, 0),
                    "priceEarningsRatioCompany", eps > 0 ? MarketData.format(last / eps, 2) : "-",
                    "dividendYield", row.get("dividendYield"))).append("/>")
                    .append("<BasedOnTTM><ValuationRatios").append(Xml.attrs("priceEarningsRatioCompany", eps > 0 ? MarketData.format(last / eps, 2) : "-",
                    "dividendYield", row.get("dividendYield"))).append("/>")
                    .append("<FundamentalsPerShare").append(Xml.attrs("epsBasic", row.get("eps"))).append("/></BasedOnTTM>")
                    .append("</Financials></Profile>");
            int decimals = Integer.parseInt(row.get("decimals"));
            double tick = Math.pow(10, -decimals);
            sb.append("<MarketDepth>");
            for (int level = 1; level <= 5; level++) {
                int size = 100 * (6 - level) + (row.get("id").hashCode() & 0xff);
                sb.append("<Bid").append(Xml.attrs("price", MarketData.format(last - level * tick, decimals), "size", String.valueOf(size))).append("/>");
                sb.append("<Ask").append(Xml.attrs("price", MarketData.format(last + level * tick, decimals), "size", String.valueOf(size + 50))).append("/>");
            }
            sb.append("</MarketDepth>");
        }
        return sb.append("</Symbol>").toString();
    }

    public static String quoteXml(Map<String, String> row) {
        int decimals = Integer.parseInt(row.get("decimals"));
        double last = MarketData.last(row);
        double previous = MarketData.previousClose(row);
        double open = previous + (last - previous) * 0.3;
        double spread = Math.abs(last - previous) * 0.4 + last * 0.002;
        boolean traded = !"index".equals(row.get("kind")) && !"rate".equals(row.get("kind"));
        double tick = Math.pow(10, -decimals);
        StringBuilder sb = new StringBuilder("<Quote");
        sb.append(Xml.attrs("decimals", String.valueOf(decimals), "volumeDecimals", "0",
                "last", MarketData.format(last, decimals), "change", MarketData.format(last - previous, decimals),
                "changePercent", MarketData.format(changePercent(row), 2),
                "open", MarketData.format(open, decimals),
                "high", MarketData.format(Math.max(Math.max(open, last), previous) + spread * 0.5, decimals),
                "low", MarketData.format(Math.min(Math.min(open, last), previous) - spread * 0.5, decimals),
                "bid", traded ? MarketData.format(last - tick, decimals) : "-",
                "ask", traded ? MarketData.format(last + tick, decimals) : "-",
                "volume", row.getOrDefault("volume", "0").isEmpty() ? "0" : row.get("volume"),
                "historicClose", MarketData.format(previous, decimals),
                "firstClose", MarketData.format(MarketData.closeDaysAgo(row, 7560), decimals),
                "dateTime", LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                "delay", row.getOrDefault("delay", "15")));
        double[] closes = MarketData.dailyCloses(row, HISTORIC_DAYS[HISTORIC_DAYS.length - 1] + 1);
        for (int i = 0; i < HISTORIC.length; i++) {
            sb.append(Xml.attrs("historic" + HISTORIC[i], MarketData.format(closes[closes.length - 1 - HISTORIC_DAYS[i]], decimals)));
        }
        int ytd = MarketData.tradingDaysBack(LocalDate.now(ZoneOffset.UTC).withDayOfYear(1));
        sb.append(Xml.attrs("historicYTD", MarketData.format(closes[closes.length - 1 - ytd], decimals)));
        return sb.append("/>").toString();
    }
}
