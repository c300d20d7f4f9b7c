// Part of the replacement backend (see BackendServer): the screener, the stocks of
// data/symbols.csv ranked by a figure worked out from their prices, data/symbols.csv and data/fundamentals.csv.
package com.sollaro.stubs.backend;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenerArea implements BackendServer.Area {

    /** The money figures, sent in the asked currency under their name followed by it. */
    static final String[] MONEY = {"marketcapTotal", "totalTurnover", "operatingResult", "ebitda", "sales", "netIncome"};
    private static final String[] HISTORIC = {"1W", "1M", "3M", "6M", "1Y", "3Y", "5Y", "10Y"};
    private static final int[] HISTORIC_DAYS = {5, 21, 63, 126, 252, 756, 1260, 2520};

    @Override
    public void register(BackendServer server) {
        // sort=<figure><currency>, order=desc|asc, exchange=All or ids joined with '+', where=... with the
        // market-cap floor (and for some rankings only companies with an SEC CIK, or a positive net margin)
        server.handle("/srv/screener", request -> {
            String currency = request.param("currency").replaceAll("[^A-Z]", "");
            if (currency.isEmpty()) {
                currency = "1".equals(request.param("language")) ? "EUR" : "USD";
            }
            String sort = figureName(request.param("sort"), currency);
            List<String> exchanges = request.list("exchange");
            Matcher floor = Pattern.compile("marketcapTotal\\W*[A-Z]*\\W*>\\s*(\\d+)").matcher(request.param("where"));
            double minMarketCap = floor.find() ? Double.parseDouble(floor.group(1)) : 0;
            boolean positiveNetMargin = request.param("where").contains("fs_ra_NetMargin>0");
            boolean withCik = request.param("where").contains("ma_cik is not null");

            Map<String, Map<String, String>> fundamentals = new LinkedHashMap<>();
            for (Map<String, String> row : server.store.readTable("fundamentals.csv")) {
                fundamentals.put(row.get("id"), row);
            }
            Map<String, Double> rates = CurrencyArea.eurRates(server.store.market);
            Map<Map<String, String>, Map<String, Double>> ranked = new LinkedHashMap<>();
            for (Map<String, String> row : server.store.market.where("kind", "stock")) {
                if (!exchanges.contains("All") && !exchanges.contains(row.get("exchangeID")) || withCik && row.get("cik").isEmpty()) {
                    continue;
                }
                Map<String, Double> figures = figures(row, fundamentals.get(row.get("id")), rates.get(currency) / rates.get(row.get("currency")));
                if (figures.containsKey(sort) && figures.get("marketcapTotal") > minMarketCap && (!positiveNetMargin || figures.get("netMargin") > 0)) {
                    ranked.put(row, figures);
                }
            }
            List<Map<String, String>> rows = new ArrayList<>(ranked.keySet());
            Comparator<Map<String, String>> byFigure = Comparator.comparingDouble(row -> ranked.get(row).get(sort));
            rows.sort(request.param("order").equals("asc") ? byFigure : byFigure.reversed());

            StringBuilder sb = new StringBuilder("<R>" + Xml.result(0) + "<ScreenerSymbolList>");
            for (Map<String, String> row : rows) {
                sb.append(symbolXml(row, fundamentals.get(row.get("id")).get("sector"), ranked.get(row), currency));
            }
            return Response.xml(sb.append("</ScreenerSymbolList></R>").toString());
        });
    }

    /** The figure a sort parameter names: "marketcapTotal[USD]" and "marketcapTotalUSD" both name marketcapTotal. */
    static String figureName(String sort, String currency) {
        sort = sort.replace("[" + currency + "]", "");
        if (sort.endsWith(currency)) {
            sort = sort.substring(0, sort.length() - currency.length());
        }
        if (sort.startsWith("fs_ra_DividendYield")) {
            return "dividendYield";
        } else if (sort.startsWith("fs_ra_PERatio")) {
            return "peRatio";
        } else if (sort.startsWith("fs_ra_PriceBookValue")) {
            return "pbRatio";
        } else if (sort.startsWith("fs_ra_NetMargin")) {
            return "netMargin";
        }
        return sort;
    }

    /**
     * A stock's figures: the money ones times toCurrency (the asked currency per unit of the stock's), the
     * ratios, the Sharpe ratios of its daily returns and its performance; a ratio with no meaning (a loss's
     * P/E) is left out, and so the stock from that ranking.
     */
    static Map<String, Double> figures(Map<String, String> row, Map<String, String> fundamentals, double toCurrency) {
        Map<String, Double> figures = new LinkedHashMap<>();
        double last = MarketData.last(row);
        double shares = MarketData.number(row, "shares");
        double eps = MarketData.number(row, "eps");
        double sales = MarketData.number(fundamentals, "sales");
        double netIncome = eps * shares;
        figures.put("marketcapTotal", last * shares * toCurrency);
        figures.put("totalTurnover", last * MarketData.number(row, "volume") * toCurrency);
        figures.put("operatingResult", sales * MarketData.number(fundamentals, "ebitMargin") / 100 * toCurrency);
        figures.put("ebitda", sales * MarketData.number(fundamentals, "ebitdaMargin") / 100 * toCurrency);
        figures.put("sales", sales * toCurrency);
        figures.put("netIncome", netIncome * toCurrency);
        figures.put("changePercent", QuotesArea.changePercent(row));
        figures.put("dividendYield", MarketData.number(row, "dividendYield"));
        if (eps > 0) {
            figures.put("peRatio", last / eps);
        }
        if (MarketData.number(fundamentals, "bookValuePerShare") > 0) {
            figures.put("pbRatio", last / MarketData.number(fundamentals, "bookValuePerShare"));
        }
        figures.put("netMargin", sales == 0 ? 0 : netIncome / sales * 100);
        double[] closes = MarketData.dailyCloses(row, HISTORIC_DAYS[HISTORIC_DAYS.length - 1] + 1);
        figures.put("sharpeRatio1Y", sharpeRatio(closes, 252));
        figures.put("sharpeRatio5Y", sharpeRatio(closes, 1260));
        figures.put("sharpeRatio10Y", sharpeRatio(closes, 2520));
        for (int i = 0; i < HISTORIC.length; i++) {
            double then = closes[closes.length - 1 - HISTORIC_DAYS[i]];
            figures.put("historic" + HISTORIC[i], then);
            figures.put("performance" + HISTORIC[i], MarketData.changePercent(then, last));
        }
        return figures;
    }

    /** The annualised mean over the deviation of the last days' daily returns (no risk-free rate). */
    static double sharpeRatio(double[] closes, int days) {
        double sum = 0, squares = 0;
        for (int i = closes.length - days; i < closes.length; i++) {
            double r = closes[i] / closes[i - 1] - 1;
            sum += r;
            squares += r * r;
        }
        double mean = sum / days;
        double deviation = Math.sqrt(squares / days - mean * mean);
        return deviation == 0 ? 0 : mean / deviation * Math.sqrt(252);
    }

    static String symbolXml(Map<String, String> row, String sector, Map<String, Double> figures, String currency) {
        int decimals = Integer.parseInt(row.get("decimals"));
        double last = MarketData.last(row);
        StringBuilder sb = new StringBuilder("<ScreenerSymbol" + Xml.attrs("id", row.get("id")) + ">");
        field(sb, "CompanyName", row.get("name"));
        field(sb, "ma_Ticker", row.get("tickerSymbol"));
        field(sb, "Currency", row.get("currency"));
        field(sb, "flagID", row.get("flagID"));
        field(sb, "sectorName", sector);
        field(sb, "last", MarketData.format(last, decimals));
        field(sb, "lastDateTime", LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        field(sb, "change", MarketData.format(last - MarketData.previousClose(row), decimals));
        field(sb, "changePercent", MarketData.format(figures.get("changePercent"), 2));
        field(sb, "historicClose", MarketData.format(MarketData.previousClose(row), decimals));
        for (String period : HISTORIC) {
            field(sb, "historic" + period, MarketData.format(figures.get("historic" + period), decimals));
        }
        for (String money : MONEY) {
            field(sb, money + currency, MarketData.format(figures.get(money), 0));
        }
        field(sb, "dividendYield", MarketData.format(figures.get("dividendYield"), 2));
        field(sb, "fs_ra_DividendYield(LIVE_TTM,0)", MarketData.format(figures.get("dividendYield"), 2));
        field(sb, "fs_ra_PERatio(LIVE_TTM,0)", figures.containsKey("peRatio") ? MarketData.format(figures.get("peRatio"), 2) : "-");
        field(sb, "fs_ra_PriceBookValue(LIVE_QTR,0)", figures.containsKey("pbRatio") ? MarketData.format(figures.get("pbRatio"), 2) : "-");
        field(sb, "fs_ra_NetMargin(TTM,0)", MarketData.format(figures.get("netMargin"), 2));
        for (String years : new String[]{"1Y", "5Y", "10Y"}) {
            field(sb, "SharpeRatio" + years, MarketData.format(figures.get("sharpeRatio" + years), 2));
        }
        return sb.append("</ScreenerSymbol>").toString();
    }

    private static void field(StringBuilder sb, String name, String value) {
        sb.append("<Field").append(Xml.attrs("name", name, "value", value)).append("/>");
    }
}
