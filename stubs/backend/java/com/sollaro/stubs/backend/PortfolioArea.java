// Part of the replacement backend (see BackendServer): the user's portfolios. Each
// portfolio keeps its orders and cash bookings; positions, cash, fees, gains and currency conversion are computed
// from them and the stand-in's prices, and a storno drops a position's orders.
package com.sollaro.stubs.backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Keeps each owner's portfolios in memory as ordered lists of bookings, and recomputes every
 * figure by replaying them through Book, which tracks cash, capital, fees, realized gains and open
 * lots, then values the lots at the market's last price in the portfolio currency. Handlers append
 * buy, sell or cash bookings, while a storno removes all bookings of one position. Portfolio ids
 * and position ids come from one counter starting at 501. The chart replays growing prefixes of
 * the bookings, plotting cash plus cost after each one and cash plus market value as the final
 * point.
 */
public class PortfolioArea implements BackendServer.Area {

    static class Booking {
        String type, position, symbol, date, comment = "";
        double shares, quote, rate = 1, fee, amount;
    }

    static class Portfolio {
        String id, name, currency;
        double startCapital;
        boolean aggregate;
        final List<Booking> bookings = new ArrayList<>();
    }

    static class Lot {
        String id, symbol, date, comment;
        double shares, quote, rate, fee, cost;
    }

    /** What a portfolio's bookings come to. */
    class Book {
        double cash, capital, fees, realized, other, value, cost;
        final Map<String, Lot> lots = new LinkedHashMap<>();

        Book(Portfolio p) {
            cash = capital = p.startCapital;
            for (Booking b : p.bookings) {
                switch (b.type) {
                    case "Buy": {
                        Lot lot = lots.get(b.position);
                        if (lot != null) {
                            // a portfolio that aggregates adds a buy of a held symbol to its position
                            lot.quote = (lot.shares * lot.quote + b.shares * b.quote) / (lot.shares + b.shares);
                            lot.shares += b.shares;
                            lot.fee += b.fee;
                            lot.cost += b.shares * b.quote / b.rate;
                            cash -= b.shares * b.quote / b.rate + b.fee;
                            fees += b.fee;
                            break;
                        }
                        lot = new Lot();
                        lot.id = b.position;
                        lot.symbol = b.symbol;
                        lot.date = b.date;
                        lot.comment = b.comment;
                        lot.shares = b.shares;
                        lot.quote = b.quote;
                        lot.rate = b.rate;
                        lot.fee = b.fee;
                        lot.cost = b.shares * b.quote / b.rate;
                        lots.put(lot.id, lot);
                        cash -= lot.cost + b.fee;
                        fees += b.fee;
                        break;
                    }
                    case "Sell": {
                        Lot lot = lots.get(b.position);
                        double basis = lot.cost * b.shares / lot.shares;
                        double proceeds = b.shares * b.quote / b.rate;
                        cash += proceeds - b.fee;
                        fees += b.fee;
                        realized += proceeds - basis - b.fee;
                        lot.cost -= basis;
                        lot.shares -= b.shares;
                        if (lot.shares <= 1e-9) {
                            lots.remove(lot.id);
                        }
                        break;
                    }
                    case "InPayment":
                        cash += b.amount;
                        capital += b.amount;
                        break;
                    case "OutPayment":
                        cash -= b.amount;
                        capital -= b.amount;
                        break;
                    case "Income":
                        cash += b.amount;
                        other += b.amount;
                        break;
                    default:
                        cash -= b.amount;
                        other -= b.amount;
                }
            }
            for (Lot lot : lots.values()) {
                value += lot.shares * MarketData.last(market.find(lot.symbol)) / rate(p.currency, market.find(lot.symbol).get("currency"));
                cost += lot.cost;
            }
        }
    }

    /** The names the transaction history gives the cash bookings */
    private static final Map<String, String> HISTORY_NAMES = Map.of("InPayment", "Deposit", "OutPayment", "Redemption", "Income", "Yield");

    private MarketData market;
    /** owner -> portfolios */
    private final Map<String, List<Portfolio>> portfolios = new ConcurrentHashMap<>();
    private int nextId = 501;

    @Override
    public void register(BackendServer server) {
        Store store = server.store;
        market = store.market;
        server.handle("/srv/portfolios", r -> {
            StringBuilder sb = new StringBuilder("<R>").append(Xml.result(0)).append("<PortfolioSummary/>");
            for (Portfolio p : of(store, r)) {
                sb.append(page(p, false));
            }
            return Response.xml(sb.append("</R>").toString());
        });
        server.handle("/srv/portfolios/page", r -> {
            Portfolio p = find(store, r, r.param("id"));
            return p == null ? error("Portfolio not found") : Response.xml("<R>" + Xml.result(0) + page(p, true) + "</R>");
        });
        server.handle("/srv/portfolios/create", r -> {
            String name = r.param("name").trim();
            if (name.isEmpty()) {
                return error("The portfolio needs a name");
            }
            Portfolio p = create(store, r, name, r.param("currency").isEmpty() ? "EUR" : r.param("currency"), amount(r.param("cash")));
            p.aggregate = "Yes".equals(r.param("aggregate"));
            return Response.xml("<R>" + Xml.result(0) + properties(p) + "</R>");
        });
        server.handle("/srv/portfolios/demo", r -> {
            Portfolio p = create(store, r, "Demo portfolio", "EUR", 10000);
            buy(p, "tts-8", 10, MarketData.previousClose(market.find("tts-8")), 1, 5).date = daysAgo(60);
            buy(p, "tts-1", 5, MarketData.previousClose(market.find("tts-1")), rate("EUR", "USD"), 5).date = daysAgo(30);
            return Response.xml("<R>" + Xml.result(0) + properties(p) + "</R>");
        });
        server.handle("/srv/portfolios/delete", r -> {
            Portfolio p = find(store, r, r.param("id"));
            if (p == null) {
                return error("Portfolio not found");
            }
            of(store, r).remove(p);
            return ok();
        });
        server.handle("/srv/portfolios/rename", r -> {
            Portfolio p = find(store, r, r.param("id"));
            if (p == null || r.param("name").trim().isEmpty()) {
                return error(p == null ? "Portfolio not found" : "The portfolio needs a name");
            }
            p.name = r.param("name").trim();
            return ok();
        });
        server.handle("/srv/portfolios/buy", r -> {
            Portfolio p = find(store, r, r.param("portfolio"));
            Map<String, String> symbol = market.find(r.param("symbol"));
            double shares = amount(r.param("shares"));
            if (p == null || symbol == null || shares <= 0) {
                return error(p == null ? "Portfolio not found" : symbol == null ? "Unknown symbol" : "The number of shares must be positive");
            }
            Booking b = buy(p, symbol.get("id"), shares, amount(r.param("quote")), rate(r), amount(r.param("fee")));
            for (Lot held : p.aggregate ? new Book(p).lots.values() : new ArrayList<Lot>()) {
                if (held.symbol.equals(b.symbol) && !held.id.equals(b.position)) {
                    b.position = held.id;
                }
            }
            b.date = date(r.param("date"));
            b.comment = r.param("comment");
            return ok();
        });
        server.handle("/srv/portfolios/sell", r -> {
            Portfolio p = find(store, r, r.param("portfolio"));
            Lot lot = p == null ? null : new Book(p).lots.get(r.param("position"));
            double shares = amount(r.param("shares"));
            if (lot == null) {
                return error("Position not found");
            }
            if (shares <= 0 || shares > lot.shares + 1e-9) {
                return error("You can sell at most " + MarketData.format(lot.shares, 2) + " shares");
            }
            Booking b = booking(p, "Sell", date(r.param("date")));
            b.position = lot.id;
            b.symbol = lot.symbol;
            b.shares = shares;
            b.quote = amount(r.param("quote"));
            b.rate = rate(r);
            b.fee = amount(r.param("fee"));
            return ok();
        });
        server.handle("/srv/portfolios/storno", r -> {
            Portfolio p = find(store, r, r.param("id"));
            if (p == null || !p.bookings.removeIf(b -> r.param("position").equals(b.position))) {
                return error("Position not found");
            }
            return ok();
        });
        server.handle("/srv/portfolios/cash", r -> {
            Portfolio p = find(store, r, r.param("id"));
            double amount = amount(r.param("amount"));
            String type = r.param("type");
            if (p == null || amount <= 0 || !List.of("InPayment", "OutPayment", "Income", "Cost").contains(type)) {
                return error(p == null ? "Portfolio not found" : "Enter a positive amount");
            }
            Booking b = booking(p, type, date(r.param("date")));
            b.amount = amount;
            b.comment = r.param("comment");
            return ok();
        });
        server.handle("/srv/portfolios/missingfields", r -> {
            Map<String, String> row = market.find(r.param("symbol"));
            return row == null ? error("Unknown symbol")
                    : Response.xml("<R><Symbol" + Xml.attrs("currency", row.get("currency")) + ">" + QuotesArea.quoteXml(row) + "</Symbol></R>");
        });
        server.handle("/srv/portfolios/rate", r -> {
            String pair = r.param("pair");
            double rate = pair.length() == 6 ? rate(pair.substring(0, 3), pair.substring(3)) : 0;
            return rate > 0 ? Response.xml("<R><Quote" + Xml.attrs("last", MarketData.format(rate, 6)) + "/></R>") : error("Unknown currency pair");
        });
        server.handle("/srv/portfolios/transactions", r -> {
            Portfolio p = find(store, r, r.param("id"));
            StringBuilder sb = new StringBuilder("<R>");
            int n = 0;
            for (Booking b : p == null ? new ArrayList<Booking>() : p.bookings) {
                Map<String, String> row = b.symbol == null ? null : market.find(b.symbol);
                boolean order = row != null;
                sb.append("<PortfolioAction").append(Xml.attrs("id", p.id + "-" + (++n), "name", order ? row.get("name") : b.type,
                        "symbolName", b.symbol, "symbolIsVisible", order ? "1" : "0",
                        "quote", order ? MarketData.format(b.quote, Integer.parseInt(row.get("decimals"))) : null,
                        "currencyQuote", MarketData.format(b.rate, 4), "currency", order ? row.get("currency") : p.currency,
                        "value", MarketData.format(order ? b.shares * b.quote : b.amount, 2), "date", b.date,
                        "shares", order ? MarketData.format(b.shares, 2) : null, "fee", MarketData.format(b.fee, 2),
                        "transactionTypeName", HISTORY_NAMES.getOrDefault(b.type, b.type), "decimals", order ? row.get("decimals") : "2")).append("/>");
            }
            return Response.xml(sb.append("</R>").toString());
        });
        server.handle("/srv/portfolios/chart", r -> {
            Portfolio p = find(store, r, r.param("id"));
            // a PNG sent as a plain byte stream: the app reads it through URLConnection.getContent(), which on a JVM
            // host turns image/* into an AWT image source instead of a stream
            return Response.bytes(p == null ? new byte[0] : chart(p), "application/octet-stream");
        });
    }

    private List<Portfolio> of(Store store, Request r) {
        return portfolios.computeIfAbsent(store.owner(r), o -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    private Portfolio find(Store store, Request r, String id) {
        for (Portfolio p : of(store, r)) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private synchronized Portfolio create(Store store, Request r, String name, String currency, double capital) {
        Portfolio p = new Portfolio();
        p.id = String.valueOf(nextId++);
        p.name = name;
        p.currency = currency;
        p.startCapital = capital;
        of(store, r).add(p);
        return p;
    }

    private synchronized Booking booking(Portfolio p, String type, String date) {
        Booking b = new Booking();
        b.type = type;
        b.date = date;
        p.bookings.add(b);
        return b;
    }

    private Booking buy(Portfolio p, String symbol, double shares, double quote, double rate, double fee) {
        Booking b = booking(p, "Buy", date(""));
        b.position = String.valueOf(nextId++);
        b.symbol = symbol;
        b.shares = shares;
        b.quote = quote;
        b.rate = rate;
        b.fee = fee;
        return b;
    }

    /** How many units of the second currency one unit of the first buys (EUR, USD: 1.0737). */
    private double rate(String from, String to) {
        if (from.equals(to)) {
            return 1;
        }
        Map<String, Double> rates = CurrencyArea.eurRates(market);
        return rates.containsKey(from) && rates.containsKey(to) ? rates.get(to) / rates.get(from) : 0;
    }

    private static double rate(Request r) {
        double rate = amount(r.param("rate"));
        return rate > 0 ? rate : 1;
    }

    /** An amount the app sends: '.' or ',' as the decimal point, maybe with spaces. */
    private static double amount(String text) {
        String t = text.trim().replace(',', '.');
        return t.isEmpty() ? 0 : Double.parseDouble(t);
    }

    private static String date(String sent) {
        return sent.length() >= 19 ? sent.substring(0, 19) : LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    private static String daysAgo(int days) {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0).minusDays(days).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    private static Response ok() {
        return Response.xml("<R>" + Xml.result(0) + "</R>");
    }

    private static Response error(String message) {
        return Response.xml("<R>" + Xml.result(1) + Xml.text(message) + "</R>");
    }

    private static String money(double v) {
        return MarketData.format(v, 2);
    }

    private static String percent(double part, double of) {
        return money(of == 0 ? 0 : part / of * 100);
    }

    private String properties(Portfolio p) {
        return "<PortfolioProperties" + figures(p, new Book(p)) + "/>";
    }

    private String figures(Portfolio p, Book book) {
        double assets = book.cash + book.value;
        return Xml.attrs("id", p.id, "name", p.name, "currency", p.currency, "samePos", p.aggregate ? "Yes" : "No",
                "cashAccount", money(book.cash), "capital", money(book.capital), "value", money(book.value),
                "totalAssets", money(assets), "totalBalance", money(assets - book.capital),
                "percTotalBalance", percent(assets - book.capital, book.capital),
                "bookGainsLosses", money(book.value - book.cost), "percBookGainsLosses", percent(book.value - book.cost, book.cost),
                "realizedGainsLosses", money(book.realized), "fee", money(book.fees),
                "otherRevenuesExpenditures", money(book.other));
    }

    private String page(Portfolio p, boolean positions) {
        Book book = new Book(p);
        StringBuilder sb = new StringBuilder("<PortfolioPage").append(figures(p, book)).append(">");
        for (Lot lot : positions ? book.lots.values() : new ArrayList<Lot>()) {
            Map<String, String> row = market.find(lot.symbol);
            int decimals = Integer.parseInt(row.get("decimals"));
            double value = lot.shares * MarketData.last(row);
            double rate = rate(p.currency, row.get("currency"));
            sb.append("<Position").append(Xml.attrs("id", lot.id, "name", row.get("name"), "currency", row.get("currency"),
                    "comment", lot.comment, "dateTrade", lot.date, "symbolName", lot.symbol, "isin", row.get("isin"),
                    "buyQuote", MarketData.format(lot.quote, decimals), "shares", MarketData.format(lot.shares, 2),
                    "value", money(value), "valueInPfCurrency", money(value / rate),
                    "buyDiff", money(value / rate - lot.cost), "percBuyDiff", percent(value / rate - lot.cost, lot.cost),
                    "fee", money(lot.fee), "currencyQuote", MarketData.format(rate, 4)))
                    .append(">").append(QuotesArea.symbolXml(row, row.get("decorativeName"), false)).append("</Position>");
        }
        return sb.append("</PortfolioPage>").toString();
    }

    /** The total assets after each booking and today, as a line. */
    private byte[] chart(Portfolio p) throws java.io.IOException {
        List<Double> points = new ArrayList<>();
        Portfolio upTo = new Portfolio();
        upTo.currency = p.currency;
        upTo.startCapital = p.startCapital;
        points.add(p.startCapital);
        for (Booking b : p.bookings) {
            upTo.bookings.add(b);
            Book book = new Book(upTo);
            points.add(book.cash + book.cost);
        }
        Book now = new Book(p);
        points.add(now.cash + now.value);
        double min = points.stream().min(Double::compare).get(), max = points.stream().max(Double::compare).get();
        int w = 320, h = 160;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x4caf50));
        g.setStroke(new BasicStroke(2));
        for (int i = 1; i < points.size(); i++) {
            g.drawLine(x(i - 1, points.size(), w), y(points.get(i - 1), min, max, h), x(i, points.size(), w), y(points.get(i), min, max, h));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int x(int i, int n, int w) {
        return 10 + (w - 20) * i / Math.max(n - 1, 1);
    }

    private static int y(double v, double min, double max, int h) {
        return h - 10 - (int) ((h - 20) * (max == min ? 0.5 : (v - min) / (max - min)));
    }
}
