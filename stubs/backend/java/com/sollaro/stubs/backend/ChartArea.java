// Part of the replacement backend (see BackendServer): the chart history request,
// answered with bars derived from each symbol's daily walk (MarketData.dailyCloses): daily bars end with the
// previous close and the last price, weekly and monthly bars combine them, intraday bars run from each day's
// open to its close. The same request always gets the same bars.
package com.sollaro.stubs.backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChartArea implements BackendServer.Area {

    /** Bars of the longest history: about 40 years of trading days. */
    static final int MAX_DAYS = 10400;
    static final int MARKET_OPEN_MINUTE = 8 * 60;
    static final int MARKET_CLOSE_MINUTE = 16 * 60 + 30;
    private static final DateTimeFormatter BAR_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm");

    @Override
    public void register(BackendServer server) {
        MarketData market = server.store.market;
        // "HISTORY symbol PERIOD bars adjust" (the app drops the dates) or "GETFULLQUOTE+symbol"
        server.handle("/srv/chart/history", request -> Response.xml("<R><JTraderHistory>"
                + answer(market, request.param("request")) + "</JTraderHistory></R>"));
    }

    static String answer(MarketData market, String requestText) {
        String[] tokens = requestText.trim().split("[ +]+");
        if (tokens.length >= 2 && tokens[0].equalsIgnoreCase("GETFULLQUOTE")) {
            Map<String, String> row = market.find(symbol(tokens[1]));
            return row == null ? "" : fullQuote(row);
        }
        String symbol = tokens.length > 1 ? symbol(tokens[1]) : "";
        String period = tokens.length > 2 ? tokens[2].toUpperCase() : "DAILY";
        int count = 500;
        try {
            count = Math.max(1, Integer.parseInt(tokens[3]));
        } catch (RuntimeException e) {
            // no count: the default
        }
        Map<String, String> row = market.find(symbol);
        List<Bar> bars = row == null ? new ArrayList<>() : bars(row, period, count);
        StringBuilder sb = new StringBuilder("BEGINDATA " + symbol + " " + period + " " + bars.size() + "\n");
        int decimals = row == null ? 2 : decimals(row);
        for (Bar bar : bars) {
            sb.append(bar.time.format(BAR_DATE)).append(';').append(MarketData.format(bar.open, decimals)).append(';')
                    .append(MarketData.format(bar.high, decimals)).append(';').append(MarketData.format(bar.low, decimals)).append(';')
                    .append(MarketData.format(bar.close, decimals)).append(';').append(Math.round(bar.volume)).append(";0;\n");
        }
        return sb.append("---packet end---\n").toString();
    }

    /** The symbol without the "|adjusted", "|unadjusted" or "|contract" the app may add. */
    static String symbol(String token) {
        int bar = token.indexOf('|');
        return bar < 0 ? token : token.substring(0, bar);
    }

    static int decimals(Map<String, String> row) {
        String decimals = row.getOrDefault("decimals", "");
        return decimals.isEmpty() ? 2 : Integer.parseInt(decimals);
    }

    /** symbol;open;high;low;historicClose;last;bid;ask;tradeVolume;change;changePercent;date;time; */
    static String fullQuote(Map<String, String> row) {
        int decimals = decimals(row);
        Bar today = daily(row, 1).get(0);
        double last = MarketData.last(row);
        double previous = MarketData.previousClose(row);
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        return row.get("id") + ";" + MarketData.format(today.open, decimals) + ";" + MarketData.format(today.high, decimals) + ";"
                + MarketData.format(today.low, decimals) + ";" + MarketData.format(previous, decimals) + ";" + MarketData.format(last, decimals) + ";"
                + MarketData.format(last, decimals) + ";" + MarketData.format(last, decimals) + ";" + Math.round(today.volume) + ";"
                + MarketData.format(last - previous, decimals) + ";" + MarketData.format(MarketData.changePercent(previous, last), 2) + ";"
                + now.toLocalDate() + ";" + now.toLocalTime().withNano(0) + ";";
    }

    static class Bar {
        LocalDateTime time;
        double open;
        double high;
        double low;
        double close;
        double volume;

        Bar(LocalDateTime time, double open, double high, double low, double close, double volume) {
            this.time = time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
        }
    }

    /** The last {@code count} bars of the period: INTRADAY<minutes>, DAILY, WEEKLY or MONTHLY. */
    static List<Bar> bars(Map<String, String> row, String period, int count) {
        if (period.startsWith("INTRADAY")) {
            int minutes = 10;
            try {
                minutes = Math.max(1, Integer.parseInt(period.substring("INTRADAY".length())));
            } catch (NumberFormatException e) {
                // INTRADAY alone: ten minutes
            }
            return intraday(row, minutes, count);
        }
        if (period.equals("WEEKLY") || period.equals("MONTHLY")) {
            int days = Math.min(MAX_DAYS, count * (period.equals("WEEKLY") ? 5 : 23) + 23);
            List<Bar> combined = combine(daily(row, days), period.equals("WEEKLY"));
            return combined.subList(Math.max(0, combined.size() - count), combined.size());
        }
        return daily(row, Math.min(MAX_DAYS, count));
    }

    /** The trading day of today (the Friday before on a weekend). */
    static LocalDate lastTradingDay() {
        LocalDate day = LocalDate.now(ZoneOffset.UTC);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.minusDays(1);
        }
        return day;
    }

    /** A generator of its own for the symbol and day, so a bar never depends on how many are asked. */
    static Random random(Map<String, String> row, LocalDate day, String salt) {
        return new Random((row.get("id") + day + salt).hashCode());
    }

    /** The last {@code days} trading days, oldest first, closing at the walk's closes. */
    static List<Bar> daily(Map<String, String> row, int days) {
        double[] closes = MarketData.dailyCloses(row, days + 1);
        double vol = MarketData.volatility(row);
        double baseVolume = MarketData.number(row, "volume") > 0 ? MarketData.number(row, "volume") : 1000000;
        List<Bar> bars = new ArrayList<>();
        LocalDate day = lastTradingDay();
        for (int i = days; i >= 1; i--) {
            Random random = random(row, day, "d");
            double close = closes[i];
            double open = closes[i - 1] * (1 + random.nextGaussian() * vol * 0.3);
            double high = Math.max(open, close) * (1 + Math.abs(random.nextGaussian()) * vol * 0.5);
            double low = Math.min(open, close) * (1 - Math.abs(random.nextGaussian()) * vol * 0.5);
            double volume = baseVolume * (0.5 + random.nextDouble());
            bars.add(0, new Bar(day.atStartOfDay(), open, high, low, close, volume));
            day = day.minusDays(1);
            while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                day = day.minusDays(1);
            }
        }
        return bars;
    }

    /** Weekly (from Monday) or monthly bars of the daily ones, each dated at its first day. */
    static List<Bar> combine(List<Bar> daily, boolean weekly) {
        List<Bar> result = new ArrayList<>();
        Bar current = null;
        LocalDate currentStart = null;
        for (Bar bar : daily) {
            LocalDate day = bar.time.toLocalDate();
            LocalDate start = weekly ? day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : day.withDayOfMonth(1);
            if (current == null || !start.equals(currentStart)) {
                current = new Bar(bar.time, bar.open, bar.high, bar.low, bar.close, bar.volume);
                currentStart = start;
                result.add(current);
            } else {
                current.high = Math.max(current.high, bar.high);
                current.low = Math.min(current.low, bar.low);
                current.close = bar.close;
                current.volume += bar.volume;
            }
        }
        return result;
    }

    /**
     * Bars of {@code minutes} from the opening to the closing minute (UTC) of each trading day; within a day
     * the price goes from the day's open to its close.
     */
    static List<Bar> intraday(Map<String, String> row, int minutes, int count) {
        int perDay = Math.max(1, (MARKET_CLOSE_MINUTE - MARKET_OPEN_MINUTE) / minutes);
        int days = Math.min(MAX_DAYS, count / perDay + 1);
        double vol = MarketData.volatility(row) / Math.sqrt(perDay);
        List<Bar> result = new ArrayList<>();
        for (Bar day : daily(row, days)) {
            Random random = random(row, day.time.toLocalDate(), "i" + minutes);
            double[] walk = new double[perDay + 1];
            for (int k = 1; k <= perDay; k++) {
                walk[k] = walk[k - 1] + random.nextGaussian() * vol;
            }
            double[] path = new double[perDay + 1];
            for (int k = 0; k <= perDay; k++) {
                // the walk is bent to end where it started, so the last bar closes at the day's close
                double bridge = walk[k] - walk[perDay] * k / perDay;
                path[k] = (day.open + (day.close - day.open) * k / perDay) * (1 + bridge);
            }
            double dayVolume = day.volume / perDay;
            for (int k = 1; k <= perDay; k++) {
                double open = path[k - 1];
                double close = path[k];
                double high = Math.max(open, close) * (1 + Math.abs(random.nextGaussian()) * vol * 0.3);
                double low = Math.min(open, close) * (1 - Math.abs(random.nextGaussian()) * vol * 0.3);
                LocalDateTime time = day.time.plusMinutes(MARKET_OPEN_MINUTE + (long) (k - 1) * minutes);
                result.add(new Bar(time, open, high, low, close, dayVolume * (0.5 + random.nextDouble())));
            }
        }
        return result.subList(Math.max(0, result.size() - count), result.size());
    }
}
