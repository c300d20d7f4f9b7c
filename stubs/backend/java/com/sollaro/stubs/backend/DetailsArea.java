// Part of the replacement backend (see BackendServer): the symbol details pages, the
// arbitrage lists, the constituents' screener figures and a symbol's news, computed from data/symbols.csv and the
// details data files (details.csv, shareholders.csv, insiders.csv, bonds.csv, derivatives.csv, listings.csv).
// Bonds, derivative contracts and other-exchange listings become symbols known by their id (MarketData.byIdOnly), so
// their details open too while the market's lists, search and screener keep to data/symbols.csv.
package com.sollaro.stubs.backend;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DetailsArea implements BackendServer.Area {

    private static final int TICKS_PER_PAGE = 20;
    private static final int TICK_PAGES = 5;
    private static final int INSIDERS_PER_PAGE = 10;
    private static final int BONDS_PER_PAGE = 5;
    private static final String[] PERFORMANCE = {"1W", "1M", "3M", "6M", "1Y", "3Y", "5Y", "10Y"};
    private static final int[] PERFORMANCE_DAYS = {5, 21, 63, 126, 252, 756, 1260, 2520};

    private MarketData market;
    private Map<String, Map<String, String>> companies;
    private List<Map<String, String>> holdings;
    private List<Map<String, String>> insiders;
    private List<Map<String, String>> roots;

    @Override
    public void register(BackendServer server) {
        try {
            load(server.store);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.handle("/srv/details/masterdata", request -> masterData(request.param("symbol")));
        server.handle("/srv/details/edgar", request -> edgar(request.param("symbol")));
        // The symbol on its other exchanges
        server.handle("/srv/details/similar", request -> {
            Map<String, String> row = market.find(request.param("symbol"));
            StringBuilder sb = new StringBuilder("<R><SymbolList>");
            for (Map<String, String> listing : row == null ? new ArrayList<Map<String, String>>() : sameInstrument(row)) {
                if (listing != row) {
                    sb.append(QuotesArea.symbolXml(listing, identification(listing), false));
                }
            }
            return Response.xml(sb.append("</SymbolList></R>").toString());
        });
        server.handle("/srv/details/shareholders", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            for (Map<String, String> holding : holdings) {
                if (holding.get("symbol").equals(request.param("symbol"))) {
                    sb.append(holdingXml("Shareholder", holding, holding.get("name"), holding.get("cik")));
                }
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // A holder's positions, named by the companies held
        server.handle("/srv/details/holdings", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            for (Map<String, String> holding : holdings) {
                Map<String, String> company = market.find(holding.get("symbol"));
                if (holding.get("cik").equals(request.param("cik")) && company != null) {
                    sb.append(holdingXml("Holding", holding, company.get("name"), company.get("cik")));
                }
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // The company's insider trades, newest first, a page at a time
        server.handle("/srv/details/insiders", request -> {
            List<Map<String, String>> trades = new ArrayList<>();
            for (Map<String, String> trade : insiders) {
                Map<String, String> company = market.find(trade.get("symbol"));
                if (company != null && company.get("cik").equals(request.param("cik"))) {
                    trades.add(trade);
                }
            }
            int page = Math.max(1, parseInt(request.param("page"), 1));
            StringBuilder sb = new StringBuilder("<R>");
            for (int i = (page - 1) * INSIDERS_PER_PAGE; i < Math.min(trades.size(), page * INSIDERS_PER_PAGE); i++) {
                Map<String, String> trade = trades.get(i);
                boolean purchase = "P".equals(trade.get("type"));
                double shares = MarketData.number(trade, "shares");
                sb.append("<Transaction").append(Xml.attrs("transactionDate", trade.get("date") + "T00:00:00",
                        "insider", trade.get("insider"), "position", trade.get("position"), "type", trade.get("type"),
                        "transaction", purchase ? "Purchase" : "Sale", "shares", MarketData.format(shares, 0),
                        "valueInUSD", MarketData.format(shares * MarketData.number(trade, "price"), 0),
                        "amountTypeCode", purchase ? "A" : "D")).append("/>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
        server.handle("/srv/details/timesandsales", request -> timesAndSales(request.param("symbol"), parseInt(request.param("page"), 1)));
        // The issuer's bonds, a page at a time
        server.handle("/srv/details/bonds", request -> {
            List<Map<String, String>> bonds = new ArrayList<>();
            for (Map<String, String> issuer : market.where("isin", request.param("isin"))) {
                bonds.addAll(derived("issuer", issuer.get("id")));
            }
            int pages = Math.max(1, (bonds.size() + BONDS_PER_PAGE - 1) / BONDS_PER_PAGE);
            int page = Math.max(1, parseInt(request.param("page"), 1));
            StringBuilder sb = new StringBuilder("<R><BondList").append(Xml.attrs("pageLength", String.valueOf(BONDS_PER_PAGE),
                    "currentPage", String.valueOf(page), "totalPages", String.valueOf(pages),
                    "totalRecords", String.valueOf(bonds.size()))).append(">");
            for (int i = (page - 1) * BONDS_PER_PAGE; i < Math.min(bonds.size(), page * BONDS_PER_PAGE); i++) {
                Map<String, String> bond = bonds.get(i);
                String symbol = QuotesArea.symbolXml(bond, bond.get("id"), false);
                sb.append("<Bond").append(symbol.substring(1, symbol.length() - "</Symbol>".length()))
                        .append("<BondNumbers").append(Xml.attrs("yieldToMaturity", MarketData.format(yieldToMaturity(bond) / 100, 5))).append("/>")
                        .append("</BondSymbol>");
            }
            return Response.xml(sb.append("</BondList></R>").toString());
        });
        // The futures and option roots on the underlying
        server.handle("/srv/derivatives/roots", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            for (Map<String, String> root : roots) {
                Map<String, String> underlying = market.find(root.get("underlying"));
                if (underlying != null && underlying.get("isin").equals(request.param("isin"))) {
                    sb.append("<Symbol").append(Xml.attrs("id", "ttr-" + root.get("root"), "name", root.get("name"),
                            "typeName", root.get("typeName"), "shortName", root.get("name"), "uniqueName", root.get("uniqueName"), "tickerSymbol", root.get("ticker"))).append("/>");
                }
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // A root's contracts, all of them or those of one expiry or one strike
        server.handle("/srv/derivatives/contracts", request -> {
            StringBuilder sb = new StringBuilder("<R>");
            for (Map<String, String> contract : derived("rootID", request.param("root"))) {
                if ((!request.has("from") || contract.get("expirationDate").compareTo(request.param("from")) >= 0
                        && contract.get("expirationDate").compareTo(request.param("to") + "T23:59:59") <= 0)
                        && (!request.has("strike") || request.param("strike").equals(contract.get("strikePrice")))) {
                    sb.append(QuotesArea.symbolXml(contract, contract.get("id"), false));
                }
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // An option root's expiries
        server.handle("/srv/derivatives/expirations", request -> {
            List<String> expiries = new ArrayList<>();
            for (Map<String, String> contract : derived("rootID", request.param("root"))) {
                if (!expiries.contains(contract.get("expirationDate"))) {
                    expiries.add(contract.get("expirationDate"));
                }
            }
            StringBuilder sb = new StringBuilder("<R>");
            for (String expiry : expiries) {
                sb.append("<Month").append(Xml.attrs("expirationDate", expiry)).append("/>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
        // The listings of the same ISIN and type, of the same root contract, or of the symbol's own instrument
        server.handle("/srv/symbols/arbitrage", request -> {
            List<Map<String, String>> rows = new ArrayList<>();
            if (request.has("contract")) {
                rows = derived("rootID", request.param("contract"));
            } else if (request.has("symbol")) {
                Map<String, String> row = market.find(request.param("symbol"));
                rows = row == null ? rows : sameInstrument(row);
            } else {
                for (Map<String, String> row : listings(request.param("isin"))) {
                    if (row.get("typeID").equals(request.param("type"))) {
                        rows.add(row);
                    }
                }
            }
            StringBuilder sb = new StringBuilder("<R><SymbolList>");
            for (Map<String, String> row : rows) {
                sb.append(QuotesArea.symbolXml(row, identification(row), false));
            }
            return Response.xml(sb.append("</SymbolList></R>").toString());
        });
        // The figures of an index's constituents in the asked currency
        server.handle("/srv/screener/constituents", request -> {
            String currency = request.param("currency");
            StringBuilder sb = new StringBuilder("<R>").append(Xml.result(0)).append("<ScreenerSymbolList>");
            for (Map<String, String> row : market.where("groups", request.param("group"))) {
                Map<String, String> company = companies.get(row.get("id"));
                double rate = rate(row.get("currency"), currency);
                double netIncome = MarketData.number(row, "eps") * MarketData.number(row, "shares") / 1e6;
                double sales = company == null ? 0 : MarketData.number(company, "sales");
                double last = MarketData.last(row);
                sb.append("<ScreenerSymbol").append(Xml.attrs("id", row.get("id"))).append(">")
                        .append(field("ma_Name", row.get("name"))).append(field("ma_Isin", row.get("isin")))
                        .append(field("pr_ChangePercent", MarketData.format(QuotesArea.changePercent(row), 2)))
                        .append(field("fs_ma_MarketCap(LIVE,0," + currency + ")", MarketData.format(last * MarketData.number(row, "shares") * rate, 0)))
                        .append(field("pr_totalTurnover(1D," + currency + ")", MarketData.format(last * MarketData.number(row, "volume") * rate, 0)))
                        .append(field("fs_in_Sales(ANN,0," + currency + ")", MarketData.format(sales * 1e6 * rate, 0)))
                        .append(field("fs_in_NetIncome(ANN,0," + currency + ")", MarketData.format(netIncome * 1e6 * rate, 0)))
                        .append(field("fs_in_Ebit(ANN,0," + currency + ")", MarketData.format(netIncome * 1.25e6 * rate, 0)))
                        .append(field("fs_in_Ebitda(ANN,0," + currency + ")", MarketData.format(netIncome * 1.5e6 * rate, 0)))
                        .append(field("fs_ra_DividendYield(TTM,0)", row.get("dividendYield")))
                        .append(field("fs_ra_PERatio(TTM,0)", peRatio(row)))
                        .append(field("fs_ra_NetMargin(TTM,0)", sales > 0 ? MarketData.format(netIncome / sales * 100, 2) : "-"))
                        .append(field("pr_SharpeRatio1Y", MarketData.format(sharpe(row, 252), 2)))
                        .append(field("pr_SharpeRatio5Y", MarketData.format(sharpe(row, 1260), 2)))
                        .append(field("pr_SharpeRatio10Y", MarketData.format(sharpe(row, 2520), 2)))
                        .append("</ScreenerSymbol>");
            }
            return Response.xml(sb.append("</ScreenerSymbolList></R>").toString());
        });
    }

    private void load(Store store) throws IOException {
        market = store.market;
        companies = new LinkedHashMap<>();
        for (Map<String, String> row : store.readTable("details.csv")) {
            companies.put(row.get("id"), row);
        }
        holdings = store.readTable("shareholders.csv");
        insiders = store.readTable("insiders.csv");
        roots = store.readTable("derivatives.csv");
        List<Map<String, String>> added = new ArrayList<>();
        for (Map<String, String> listing : store.readTable("listings.csv")) {
            Map<String, String> row = new LinkedHashMap<>(market.find(listing.get("symbol")));
            double rate = rate(row.get("currency"), listing.get("currency"));
            row.put("id", listing.get("id"));
            row.put("decorativeName", "");
            row.put("exchange", listing.get("exchange"));
            row.put("exchangeID", listing.get("exchangeID"));
            row.put("currency", listing.get("currency"));
            row.put("symbolGroupID", "");
            row.put("marketId", "");
            row.put("groups", "");
            row.put("last", MarketData.format(MarketData.last(row) * rate, 4));
            row.put("prevClose", MarketData.format(MarketData.previousClose(row) * rate, 4));
            added.add(row);
        }
        for (Map<String, String> bond : store.readTable("bonds.csv")) {
            market.find(bond.get("issuer")).put("hasBonds", "1");
            Map<String, String> row = symbol(bond.get("id"), bond.get("name"), bond.get("isin"), bond.get("currency"), "bond", "7",
                    MarketData.number(bond, "price"), market.find(bond.get("issuer")));
            row.put("issuer", bond.get("issuer"));
            row.put("coupon", bond.get("coupon"));
            row.put("maturity", bond.get("maturity"));
            added.add(row);
        }
        for (Map<String, String> root : roots) {
            Map<String, String> underlying = market.find(root.get("underlying"));
            underlying.put("hasFuturesOptions", "1");
            added.addAll(contracts(root, underlying));
        }
        for (Map<String, String> row : added) {
            market.byIdOnly.put(row.get("id"), row);
        }
    }

    /** A derived symbol (bond, contract) with the columns the quote answers read. */
    private static Map<String, String> symbol(String id, String name, String isin, String currency, String kind, String typeID,
                                              double last, Map<String, String> parent) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String column : parent.keySet()) {
            row.put(column, "");
        }
        row.put("id", id);
        row.put("name", name);
        row.put("shortName", name);
        row.put("tickerSymbol", "-");
        row.put("isin", isin);
        row.put("currency", currency);
        row.put("typeID", typeID);
        row.put("kind", kind);
        row.put("exchange", parent.get("exchange"));
        row.put("exchangeID", parent.get("exchangeID"));
        row.put("countryID", parent.get("countryID"));
        row.put("flagID", parent.get("flagID"));
        row.put("hasBonds", "0");
        row.put("hasFuturesOptions", "0");
        row.put("decimals", "2");
        row.put("last", MarketData.format(last, 2));
        Random random = new Random(id.hashCode());
        row.put("prevClose", MarketData.format(last * (1 + (random.nextDouble() - 0.5) * 0.02), 2));
        row.put("volume", String.valueOf(100 + random.nextInt(5000)));
        return row;
    }

    /**
     * A root's contracts: futures on the next quarterly expiries priced at the underlying plus carry; options on the
     * next monthly expiries at strikes around the underlying, priced by Black-Scholes (20% volatility, 3% rate).
     */
    private List<Map<String, String>> contracts(Map<String, String> root, Map<String, String> underlying) {
        List<Map<String, String>> contracts = new ArrayList<>();
        boolean option = "Option".equals(root.get("typeName"));
        boolean call = root.get("uniqueName").endsWith("C");
        double spot = MarketData.last(underlying);
        LocalDate month = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1);
        int expiries = parseInt(root.get("expiries"), 1);
        for (int e = 0; e < expiries; e++) {
            LocalDate expiry;
            do {
                expiry = month.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
                month = month.plusMonths(1);
            } while (!expiry.isAfter(LocalDate.now(ZoneOffset.UTC)) || !option && expiry.getMonthValue() % 3 != 0);
            double years = Math.max(1, ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), expiry)) / 365.0;
            String expirationDate = expiry + "T00:00:00";
            String label = expiry.format(DateTimeFormatter.ofPattern("MM/yy"));
            if (!option) {
                Map<String, String> row = symbol("tts-" + root.get("root") + String.format("%02d", e), root.get("ticker") + " " + label,
                        "", underlying.get("currency"), "future", "2", spot * Math.exp(0.03 * years), underlying);
                row.put("rootID", "ttr-" + root.get("root"));
                row.put("expirationDate", expirationDate);
                contracts.add(row);
                continue;
            }
            double step = spot * MarketData.number(root, "strikeStep") / 100;
            double increment = Math.pow(10, Math.floor(Math.log10(step)));
            for (int s = -2; s <= 2; s++) {
                double strike = Math.round((spot + s * step) / increment) * increment;
                String strikeText = MarketData.format(strike, 0);
                Map<String, String> row = symbol("tts-" + root.get("root") + e + (s + 2), root.get("ticker") + (call ? " C " : " P ") + strikeText + " " + label,
                        "", underlying.get("currency"), "option", call ? "5" : "6", blackScholes(call, spot, strike, years), underlying);
                row.put("rootID", "ttr-" + root.get("root"));
                row.put("expirationDate", expirationDate);
                row.put("strikePrice", strikeText);
                contracts.add(row);
            }
        }
        return contracts;
    }

    static double blackScholes(boolean call, double spot, double strike, double years) {
        double volatility = 0.2;
        double rate = 0.03;
        double d1 = (Math.log(spot / strike) + (rate + volatility * volatility / 2) * years) / (volatility * Math.sqrt(years));
        double d2 = d1 - volatility * Math.sqrt(years);
        double discount = strike * Math.exp(-rate * years);
        return call ? spot * normal(d1) - discount * normal(d2) : discount * normal(-d2) - spot * normal(-d1);
    }

    /** The standard normal distribution (Abramowitz-Stegun 26.2.17). */
    private static double normal(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double density = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
        double tail = density * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - tail : tail;
    }

    /**
     * The yield in percent at which the coupons and the redemption at par are worth the bond's price (bisection). The
     * bond list sends it as a fraction, which the app's percent formatter multiplies by 100.
     */
    static double yieldToMaturity(Map<String, String> bond) {
        double price = MarketData.last(bond);
        double coupon = MarketData.number(bond, "coupon");
        double years = Math.max(0.1, ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), LocalDate.parse(bond.get("maturity"))) / 365.0);
        double low = -10;
        double high = 50;
        for (int i = 0; i < 100; i++) {
            double rate = (low + high) / 2;
            double value = 100 / Math.pow(1 + rate / 100, years);
            for (double t = years; t > 0; t -= 1) {
                value += coupon / Math.pow(1 + rate / 100, t);
            }
            if (value > price) {
                low = rate;
            } else {
                high = rate;
            }
        }
        return (low + high) / 2;
    }

    /** The bonds, contracts and other listings this area added whose column holds the value. */
    private List<Map<String, String>> derived(String column, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : market.byIdOnly.values()) {
            if (value.equals(row.get(column))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The symbols with the ISIN: the market's, then this area's other listings. */
    private List<Map<String, String>> listings(String isin) {
        List<Map<String, String>> rows = market.where("isin", isin);
        rows.addAll(derived("isin", isin));
        return rows;
    }

    /** The instrument's listings: the rows with its ISIN and type (or just itself without an ISIN). */
    private List<Map<String, String>> sameInstrument(Map<String, String> row) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (row.get("isin").isEmpty()) {
            rows.add(row);
            return rows;
        }
        for (Map<String, String> other : listings(row.get("isin"))) {
            if (other.get("typeID").equals(row.get("typeID"))) {
                rows.add(other);
            }
        }
        return rows;
    }

    /** What one unit of a currency is in another, by the EUR rates among the symbols (EURUSD ...). */
    double rate(String from, String to) {
        return eurRate(to) / eurRate(from);
    }

    private double eurRate(String currency) {
        if ("EUR".equals(currency)) {
            return 1;
        }
        Map<String, String> pair = market.find("EUR" + currency + "_FXDirekt");
        return pair == null ? 1 : MarketData.last(pair);
    }

    private String holdingXml(String element, Map<String, String> holding, String name, String cik) {
        Map<String, String> company = market.find(holding.get("symbol"));
        double shares = MarketData.number(holding, "shares");
        return "<" + element + Xml.attrs("name", name, "cik", cik, "filingDate", holding.get("filingDate") + "T00:00:00",
                "latestNumberOfShares", MarketData.format(shares, 0),
                "holdingPercent", MarketData.format(shares / MarketData.number(company, "shares") * 100, 2),
                "currentValueInUSD", MarketData.format(shares * MarketData.last(company) * rate(company.get("currency"), "USD"), 0)) + "/>";
    }

    private Response masterData(String id) {
        Map<String, String> row = market.find(id);
        if (row == null) {
            return Response.xml("<R>" + Xml.result(1) + "</R>");
        }
        Map<String, String> company = companies.get(row.get("id"));
        StringBuilder sb = new StringBuilder("<R>").append(Xml.result(0)).append("<Items>")
                .append("<Header key=\"tt_md_basic_data\"/>")
                .append(item("tt_md_name", "text", row.get("name")))
                .append(item("tt_md_isin", "text", row.get("isin")))
                .append(item("tt_md_ticker", "text", row.get("tickerSymbol")))
                .append(item("tt_md_exchange", "text", row.get("exchange")))
                .append(item("tt_md_currency", "text", row.get("currency")));
        if (company != null) {
            double shares = MarketData.number(row, "shares");
            sb.append(item("tt_md_sector", "text", company.get("sector")))
                    .append(item("tt_md_founded", "text", company.get("founded")))
                    .append(item("tt_md_employees", "text", company.get("employees")))
                    .append("<Item key=\"tt_market_cap\"><ItemValue type=\"numeric\" value=\"").append(MarketData.format(MarketData.last(row) * shares, 0))
                    .append("\"/><ItemValue type=\"currency\" value=\"").append(row.get("currency")).append("\"/></Item>")
                    .append(item("tt_md_shares", "text", MarketData.format(shares, 0)))
                    .append(item("tt_md_dividend_yield", "unsignedPercent", row.get("dividendYield")))
                    .append("<Item key=\"tt_rbiscore\"><ItemValue type=\"numeric\" value=\"").append(company.get("score"))
                    .append("\"/><ItemValue type=\"text\" value=\"").append(company.get("scoreColor")).append("\"/></Item>");
        }
        if ("etf".equals(row.get("kind"))) {
            sb.append("<Item key=\"tt_fundprofile_fundvolume\"><ItemValue type=\"numeric\" value=\"")
                    .append(MarketData.format(MarketData.last(row) * 25_000_000, 0))
                    .append("\"/><ItemValue type=\"currency\" value=\"").append(row.get("currency")).append("\"/></Item>");
        }
        double[] closes = MarketData.dailyCloses(row, PERFORMANCE_DAYS[PERFORMANCE_DAYS.length - 1] + 1);
        sb.append("<Header key=\"tt_md_performance\"/><PerformanceView>");
        for (int i = 0; i < PERFORMANCE.length; i++) {
            double from = closes[closes.length - 1 - PERFORMANCE_DAYS[i]];
            sb.append(item("tt_md_performance_" + PERFORMANCE[i].toLowerCase(), "percent",
                    MarketData.format(MarketData.changePercent(from, MarketData.last(row)), 2)));
        }
        sb.append("</PerformanceView>");
        // the holders' shares and the free float
        List<String[]> slices = new ArrayList<>();
        double held = 0;
        for (Map<String, String> holding : holdings) {
            if (holding.get("symbol").equals(row.get("id"))) {
                double percent = MarketData.number(holding, "shares") / MarketData.number(row, "shares") * 100;
                slices.add(new String[]{holding.get("name"), MarketData.format(percent, 2)});
                held += percent;
            }
        }
        if (!slices.isEmpty()) {
            sb.append("<Header key=\"tt_md_shareholder_structure\"/><PieChart>");
            slices.add(new String[]{"Free float", MarketData.format(100 - held, 2)});
            for (String[] slice : slices) {
                sb.append("<Item").append(Xml.attrs("name", slice[0])).append("><ItemValue type=\"percent\" value=\"")
                        .append(slice[1]).append("\"/></Item>");
            }
            sb.append("</PieChart>");
        }
        return Response.xml(sb.append("</Items></R>").toString());
    }

    /** How the app knows a symbol: its decorative name, else its id. */
    private static String identification(Map<String, String> row) {
        return row.get("decorativeName").isEmpty() ? row.get("id") : row.get("decorativeName");
    }

    private static String item(String key, String type, String value) {
        return "<Item" + Xml.attrs("key", key) + "><ItemValue" + Xml.attrs("type", type, "value", value) + "/></Item>";
    }

    private static String field(String name, String value) {
        return "<Field" + Xml.attrs("name", name, "value", value == null || value.isEmpty() ? "-" : value) + "/>";
    }

    /**
     * Five years of figures back from the last one (sales shrinking by the yearly growth), the last year's figures
     * from the symbol's earnings per share, and the ratios at the current price.
     */
    private Response edgar(String id) {
        Map<String, String> row = market.find(id);
        Map<String, String> company = row == null ? null : companies.get(row.get("id"));
        if (company == null) {
            return Response.xml("<R/>");
        }
        double last = MarketData.last(row);
        double shares = MarketData.number(row, "shares") / 1e6;
        double sales = MarketData.number(company, "sales");
        double netIncome = MarketData.number(row, "eps") * shares;
        double growth = MarketData.number(company, "salesGrowth") / 100;
        int lastYear = LocalDate.now(ZoneOffset.UTC).getYear() - 1;
        StringBuilder sb = new StringBuilder("<R><Symbol").append(Xml.attrs("id", row.get("id"), "hasQuarterlyData", "E")).append("><Financials>");
        for (int k = 5; k >= 0; k--) {
            double factor = Math.pow(1 + growth, -k);
            double s = sales * factor;
            double ni = netIncome * factor;
            double total = s * MarketData.number(company, "assetsPerSales");
            double equity = total * MarketData.number(company, "equityRatio") / 100;
            double eps = ni / shares;
            double cashFlow = ni * 1.3;
            double investing = -s * 0.06;
            double financing = -ni * 0.8;
            double dividend = last * MarketData.number(row, "dividendYield") / 100 * factor;
            sb.append("<Yearly").append(Xml.attrs("year", String.valueOf(lastYear - k),
                    "balanceSheetTotal", MarketData.format(total, 0), "totalShareholdersEquity", MarketData.format(equity, 0),
                    "liabilitiesTotal", MarketData.format(total - equity, 0), "sales", MarketData.format(s, 0),
                    "netIncome", MarketData.format(ni, 0), "operatingResult", MarketData.format(ni * 1.25, 0),
                    "incomeBeforeTaxes", MarketData.format(ni * 1.2, 0), "cashFlow", MarketData.format(cashFlow, 0),
                    "cashFlowInvesting", MarketData.format(investing, 0), "cashFlowFinancing", MarketData.format(financing, 0),
                    "cashFlowTotal", MarketData.format(cashFlow + investing + financing, 0),
                    "netMargin", MarketData.format(ni / s * 100, 2), "roe", equity > 0 ? MarketData.format(ni / equity * 100, 2) : "-",
                    "roa", MarketData.format(ni / total * 100, 2), "epsBasic", MarketData.format(eps, 2),
                    "epsDiluted", MarketData.format(eps * 0.99, 2), "dividendsPerShare", MarketData.format(dividend, 2),
                    "priceEarningsRatioCompany", eps > 0 ? MarketData.format(last / eps, 2) : "-",
                    "priceSalesRatio", MarketData.format(last * shares / s, 2),
                    "priceBookValueRatio", equity > 0 ? MarketData.format(last * shares / equity, 2) : "-",
                    "priceCashFlowRatio", cashFlow > 0 ? MarketData.format(last * shares / cashFlow, 2) : "-",
                    "dividendYield", row.get("dividendYield"))).append("/>");
        }
        double ttmSales = sales * (1 + growth / 4);
        double ttmIncome = netIncome * (1 + growth / 4);
        double equity = sales * MarketData.number(company, "assetsPerSales") * MarketData.number(company, "equityRatio") / 100;
        sb.append("</Financials><FinancialFigures><TTMFigures>")
                .append("<IncomeStatement").append(Xml.attrs("sales", MarketData.format(ttmSales, 0), "netIncome", MarketData.format(ttmIncome, 0),
                        "incomeBeforeTaxes", MarketData.format(ttmIncome * 1.2, 0))).append("/>")
                .append("<FundamentalsPerShare").append(Xml.attrs("epsBasic", MarketData.format(ttmIncome / shares, 2),
                        "epsDiluted", MarketData.format(ttmIncome / shares * 0.99, 2))).append("/>")
                .append("<Profitability").append(Xml.attrs("netMargin", MarketData.format(ttmIncome / ttmSales * 100, 2))).append("/>")
                .append("<CashFlowStatement").append(Xml.attrs("cashFlowTotal", MarketData.format(ttmIncome * 0.44, 0))).append("/>")
                .append("</TTMFigures></FinancialFigures><CurrentCalculatedFigures><BasedOnTTM><ValuationRatios")
                .append(Xml.attrs("priceEarningsRatioCompany", peRatio(row), "dividendYield", row.get("dividendYield"),
                        "priceCashFlowRatio", ttmIncome > 0 ? MarketData.format(last * shares / (ttmIncome * 1.3), 2) : "-",
                        "priceRevenuesRatio", MarketData.format(last * shares / ttmSales, 2)))
                .append("/></BasedOnTTM><BasedOnLastQuarter><ValuationRatios")
                .append(Xml.attrs("priceBookValueRatio", equity > 0 ? MarketData.format(last * shares / equity, 2) : "-"))
                .append("/></BasedOnLastQuarter></CurrentCalculatedFigures></Symbol></R>");
        return Response.xml(sb.toString());
    }

    private static String peRatio(Map<String, String> row) {
        double eps = MarketData.number(row, "eps");
        return eps > 0 ? MarketData.format(MarketData.last(row) / eps, 2) : "-";
    }

    /** Return over risk of the daily closes of a period: mean daily return over its deviation, scaled to a year. */
    private static double sharpe(Map<String, String> row, int days) {
        double[] closes = MarketData.dailyCloses(row, days + 1);
        double sum = 0;
        double squares = 0;
        for (int i = 1; i < closes.length; i++) {
            double r = closes[i] / closes[i - 1] - 1;
            sum += r;
            squares += r * r;
        }
        double mean = sum / days;
        double deviation = Math.sqrt(Math.max(squares / days - mean * mean, 1e-12));
        return mean / deviation * Math.sqrt(252);
    }

    /**
     * The day's trades, newest first: the first page ends at the last price; earlier trades wander back from it. There
     * are TICK_PAGES pages; past them the answer has no ticks.
     */
    private Response timesAndSales(String id, int page) {
        Map<String, String> row = market.find(id);
        StringBuilder sb = new StringBuilder("<R>").append(Xml.result(row == null ? 1 : 0));
        if (row != null && page >= 1 && page <= TICK_PAGES) {
            int decimals = Integer.parseInt(row.get("decimals"));
            Random random = new Random(row.get("id").hashCode());
            LocalDateTime time = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
            double price = MarketData.last(row);
            for (int i = 0; i < page * TICKS_PER_PAGE; i++) {
                int volume = 10 * (1 + random.nextInt(50));
                if (i >= (page - 1) * TICKS_PER_PAGE) {
                    sb.append("<Tick").append(Xml.attrs("dateTime", time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                            "volume", String.valueOf(volume), "last", MarketData.format(price, decimals))).append("/>");
                }
                time = time.minusSeconds(5 + random.nextInt(60));
                price = price * (1 + (random.nextDouble() - 0.5) * 0.001);
            }
        }
        return Response.xml(sb.append("</R>").toString());
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
