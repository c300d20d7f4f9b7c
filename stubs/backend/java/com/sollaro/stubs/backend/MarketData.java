// Part of the replacement backend (see BackendServer): the symbols of data/symbols.csv and the prices derived
// from them. Each symbol's history is a deterministic walk (seeded by its id) that ends at its last price, so
// quotes, performance figures and chart bars agree with each other.
package com.sollaro.stubs.backend;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class MarketData {

    public final Map<String, Map<String, String>> byId = new LinkedHashMap<>();
    /** Symbols known only by their id (an area's bonds, contracts, other listings): found, but not listed. */
    public final Map<String, Map<String, String>> byIdOnly = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> byDecorativeName = new LinkedHashMap<>();

    MarketData(List<Map<String, String>> rows) {
        for (Map<String, String> row : rows) {
            byId.put(row.get("id"), row);
            if (!row.get("decorativeName").isEmpty()) {
                byDecorativeName.put(row.get("decorativeName").toLowerCase(Locale.ROOT), row);
            }
        }
    }

    /** A symbol by its id (tts-n) or by the decorative name the configuration gives it. */
    public Map<String, String> find(String identification) {
        Map<String, String> row = byId.get(identification);
        if (row == null) {
            row = byIdOnly.get(identification);
        }
        return row != null ? row : byDecorativeName.get(identification.toLowerCase(Locale.ROOT));
    }

    public List<Map<String, String>> where(String column, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : byId.values()) {
            for (String item : row.getOrDefault(column, "").split(",")) {
                if (item.trim().equals(value)) {
                    rows.add(row);
                    break;
                }
            }
        }
        return rows;
    }

    public static double number(Map<String, String> row, String column) {
        String value = row.getOrDefault(column, "");
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    public static double last(Map<String, String> row) {
        return number(row, "last");
    }

    public static double previousClose(Map<String, String> row) {
        return number(row, "prevClose");
    }

    /** The daily volatility the walk uses, by kind of instrument. */
    static double volatility(Map<String, String> row) {
        switch (row.getOrDefault("kind", "")) {
            case "crypto":
                return 0.035;
            case "currency":
            case "rate":
                return 0.004;
            case "stock":
                return 0.016;
            default:
                return 0.009;
        }
    }

    /**
     * Daily closes for the last {@code days} trading days, oldest first; the last two are the previous close
     * and the last price.
     */
    public static double[] dailyCloses(Map<String, String> row, int days) {
        double[] closes = new double[days];
        Random random = new Random(row.get("id").hashCode());
        double vol = volatility(row);
        closes[days - 1] = last(row);
        if (days > 1) {
            closes[days - 2] = previousClose(row) > 0 ? previousClose(row) : last(row);
        }
        for (int i = days - 3; i >= 0; i--) {
            double step = random.nextGaussian() * vol + 0.0002;
            closes[i] = closes[i + 1] / (1 + step);
        }
        return closes;
    }

    /** The close {@code tradingDays} trading days ago (weekends skipped, 5 a week). */
    public static double closeDaysAgo(Map<String, String> row, int tradingDays) {
        double[] closes = dailyCloses(row, tradingDays + 1);
        return closes[0];
    }

    public static double changePercent(double from, double to) {
        return from == 0 ? 0 : (to - from) / from * 100;
    }

    /** The trading days back from today for a calendar period (weekends skipped). */
    public static int tradingDaysBack(LocalDate from) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        int days = 0;
        for (LocalDate d = from; d.isBefore(today); d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() < 6) {
                days++;
            }
        }
        return Math.max(days, 1);
    }

    public static String format(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
