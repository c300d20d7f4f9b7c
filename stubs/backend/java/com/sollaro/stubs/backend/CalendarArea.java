// Part of the replacement backend (see BackendServer): the economic calendar, the events of the
// series in data/events.csv on their dates between the request's from and to.
package com.sollaro.stubs.backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CalendarArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        // One volatility level per request
        server.handle("/srv/calendar", request -> {
            LocalDateTime from = LocalDateTime.parse(request.param("from"));
            LocalDateTime to = LocalDateTime.parse(request.param("to"));
            StringBuilder sb = new StringBuilder("<R>");
            for (Map<String, String> event : events(server.store.readTable("events.csv"), from, to)) {
                if (event.get("volatility").equals(request.param("volatility"))) {
                    sb.append(eventXml(event));
                }
            }
            return Response.xml(sb.append("</R>").toString());
        });
    }

    /** The series' events between from and to, each a copy of its series row with its dateTime. */
    static List<Map<String, String>> events(List<Map<String, String>> series, LocalDateTime from, LocalDateTime to) {
        List<Map<String, String>> events = new ArrayList<>();
        for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            for (Map<String, String> row : series) {
                LocalDateTime dateTime = day.atTime(LocalTime.parse(row.get("time")));
                if (fallsOn(row.get("rule"), day) && !dateTime.isBefore(from) && !dateTime.isAfter(to)) {
                    Map<String, String> event = new LinkedHashMap<>(row);
                    event.put("id", row.get("id") + "-" + day.format(DateTimeFormatter.BASIC_ISO_DATE));
                    event.put("dateTime", dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
                    events.add(event);
                }
            }
        }
        return events;
    }

    static boolean fallsOn(String rule, LocalDate day) {
        String[] parts = rule.split(":");
        switch (parts[0]) {
            case "daily":
                return true;
            case "weekdays":
                return day.getDayOfWeek().getValue() < 6;
            case "weekly":
                return day.getDayOfWeek() == weekday(parts[1]);
            case "monthly":
                return day.getDayOfMonth() == Math.min(Integer.parseInt(parts[1]), day.lengthOfMonth());
            default:
                return false;
        }
    }

    private static DayOfWeek weekday(String name) {
        for (DayOfWeek day : DayOfWeek.values()) {
            if (day.name().startsWith(name)) {
                return day;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * An Event with its values: previous, consensus and (once past) actual vary around the series' base, the
     * same for the same date on every request. The description is the element's text, written without
     * whitespace around it (the app keeps all text since the previous event).
     */
    static String eventXml(Map<String, String> event) {
        LocalDateTime dateTime = LocalDateTime.parse(event.get("dateTime"));
        boolean past = dateTime.isBefore(LocalDateTime.now(ZoneOffset.UTC));
        String previous = "", consensus = "", actual = "";
        if (!event.get("base").isEmpty()) {
            Random random = new Random(event.get("id").hashCode());
            double base = Double.parseDouble(event.get("base"));
            double spread = Double.parseDouble(event.get("spread"));
            previous = value(base + spread * random.nextGaussian() * 0.5);
            double expected = base + spread * random.nextGaussian() * 0.5;
            consensus = value(expected);
            actual = past ? value(expected + spread * random.nextGaussian() * 0.5) : "";
        }
        String unit = event.get("valueUnit");
        return "<Event" + Xml.attrs("id", event.get("id"), "name", event.get("name"), "country", event.get("country"),
                "countryID", event.get("countryID"), "volatility", event.get("volatility"), "previous", previous,
                "actual", actual, "unit", event.get("unit"), "unitPrevious", unit, "unitConsensus", unit, "unitActual", unit,
                "dateTime", event.get("dateTime"))
                + ">" + Xml.text(event.get("description")) + "<ConcensusEvent" + Xml.attrs("concensus", consensus) + "/></Event>";
    }

    private static String value(double v) {
        return MarketData.format(v, Math.abs(v) >= 100 ? 0 : Math.abs(v) >= 10 ? 1 : 2);
    }
}
