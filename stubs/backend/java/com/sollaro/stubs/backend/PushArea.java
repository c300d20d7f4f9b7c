// Replacement for the app's push server (the real one can't be had here), part of the replacement backend (see
// BackendServer): Bayeux (CometD 1.x) over HTTP long-polling as the app's Jetty 6 client speaks it, on
// the backend's port at tt_push_server_uri, and the push token it asks for first. A handshake must carry the
// token of a logged-in session. Subscribed symbols get a snapshot, then their prices walk on from the backend's last
// prices, one step per TICK_MILLIS, and each change is published on /sollaro/symbols/<n>/ with the fields of the
// client's FIDs. A client whose session has ended gets code 111 (real-time access revoked) and is removed.
package com.sollaro.stubs.backend;

import org.mortbay.util.ajax.JSON;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushArea implements BackendServer.Area {

    static final long TICK_MILLIS = 1000;
    /** How long a connect is held when there is nothing to send (the first one after a handshake is answered at once). */
    static final long HOLD_MILLIS = 5000;
    /** A client that has not connected for this long is dropped. */
    static final long EXPIRE_MILLIS = 60000;
    static final long CLIENT_WAS_REMOVED_FROM_SERVER = 111;
    static final String SYMBOLS = "/sollaro/symbols/";

    /** push token -> the session token it was handed to */
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    /** by symbol number: one walk per symbol, shared by all clients */
    private final Map<String, Quote> quotes = new ConcurrentHashMap<>();
    private final AtomicInteger nextClientId = new AtomicInteger(1);
    private final Random random = new Random();
    private Store store;

    @Override
    public void register(BackendServer server) {
        store = server.store;
        // A push token for a logged-in session, none for anonymous or unknown ones
        server.handle("/srv/push/token", request -> {
            String token = "";
            if (store.sessions.containsKey(request.token())) {
                token = UUID.randomUUID().toString();
                pushTokens.put(token, request.token());
            }
            return Response.xml("<R><SecurityToken>" + token + "</SecurityToken></R>");
        });
        String uri = pushUri();
        for (String path : new String[]{uri, uri + "/handshake", uri + "/connect", uri + "/publish"}) {
            server.handle(path, request -> Response.bytes(JSON.toString(bayeux(request.body())).getBytes(StandardCharsets.UTF_8),
                    "text/json;charset=utf-8"));
        }
    }

    /** tt_push_server_uri of res/values/settings.xml, where the app looks for the push server. */
    static String pushUri() {
        try {
            String settings = new String(Files.readAllBytes(new File("src/main/res/values/settings.xml").toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"tt_push_server_uri\"[^>]*>([^<]+)<").matcher(settings);
            return m.find() ? m.group(1).trim() : "/cometd";
        } catch (java.io.IOException e) {
            return "/cometd";
        }
    }

    /** One POST: a JSON array of messages (or the form field "message" holding it); the replies in order. */
    Object[] bayeux(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.startsWith("message=")) {
            text = URLDecoder.decode(text.substring("message=".length()), "UTF-8");
        }
        Object parsed = JSON.parse(text);
        Object[] messages = parsed instanceof Object[] ? (Object[]) parsed : new Object[]{parsed};
        List<Object> replies = new ArrayList<>();
        Client connecting = null;
        for (Object item : messages) {
            @SuppressWarnings("unchecked")
            Map<String, Object> message = (Map<String, Object>) item;
            String channel = String.valueOf(message.get("channel"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("channel", channel);
            if (message.get("id") != null) {
                reply.put("id", message.get("id"));
            }
            replies.add(reply);
            if (channel.equals("/meta/handshake")) {
                handshake(message, reply);
                continue;
            }
            Client client = clients.get(String.valueOf(message.get("clientId")));
            if (client == null) {
                reply.put("successful", false);
                reply.put("error", "402::Unknown client");
                reply.put("advice", advice("handshake"));
                continue;
            }
            reply.put("clientId", client.id);
            // Every channel other than the meta ones listed here is refused with a 403 error, so
            // client publishes are never relayed, whereas a CometD server by default delivers a
            // publish to the channel's subscribers.
            switch (channel) {
                case "/meta/connect":
                    reply.put("successful", true);
                    connecting = client;
                    break;
                case "/meta/subscribe":
                case "/meta/unsubscribe":
                    // Subscribe and unsubscribe always reply successful, even for channels that
                    // `number` rejects or for symbols with no market row, which `subscribe` skips
                    // without an error; a CometD server instead reports a failed subscription.
                    Object[] subscription = message.get("subscription") instanceof Object[]
                            ? (Object[]) message.get("subscription") : new Object[]{message.get("subscription")};
                    if (channel.equals("/meta/subscribe")) {
                        subscribe(client, subscription, sollaro(message).get("FIDs"));
                    } else {
                        unsubscribe(client, subscription);
                    }
                    reply.put("successful", true);
                    reply.put("subscription", subscription);
                    break;
                case "/meta/disconnect":
                    remove(client);
                    reply.put("successful", true);
                    break;
                default:
                    reply.put("successful", false);
                    reply.put("error", "403::Publish denied");
            }
        }
        if (connecting != null) {
            replies.addAll(awaitData(connecting));
        }
        return replies.toArray();
    }

    private static Map<String, Object> advice(String reconnect) {
        Map<String, Object> advice = new LinkedHashMap<>();
        advice.put("reconnect", reconnect);
        advice.put("interval", 0);
        advice.put("timeout", HOLD_MILLIS);
        return advice;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sollaro(Map<String, Object> message) {
        Object ext = message.get("ext");
        Object sollaro = ext instanceof Map ? ((Map<String, Object>) ext).get("sollaro") : null;
        return sollaro instanceof Map ? (Map<String, Object>) sollaro : new LinkedHashMap<>();
    }

    private void handshake(Map<String, Object> message, Map<String, Object> reply) {
        long now = System.currentTimeMillis();
        clients.values().removeIf(c -> now - c.lastSeen > EXPIRE_MILLIS);
        Map<String, Object> ext = sollaro(message);
        String session = pushTokens.get(String.valueOf(ext.get("AuthToken")));
        if (session == null || !store.sessions.containsKey(session)) {
            reply.put("successful", false);
            reply.put("error", "403::Authentication failed");
            reply.put("advice", advice("none"));
            return;
        }
        Client client = new Client("c" + nextClientId.getAndIncrement(), session);
        client.fids = fids(ext.get("SymbolFIDs"));
        try {
            client.zone = ZoneId.of(String.valueOf(ext.get("TimeZone")));
        } catch (Exception e) {
            client.zone = ZoneOffset.UTC;
        }
        client.longDateTime = "LongDateTime".equals(ext.get("DateTimeFormat"));
        client.snapshots = !Boolean.FALSE.equals(ext.get("SymbolSnapshot"));
        clients.put(client.id, client);
        reply.put("successful", true);
        reply.put("clientId", client.id);
        reply.put("version", "1.0");
        // Only long-polling is offered, and the connection types the client lists in its handshake
        // are not checked against it, whereas a Bayeux server fails a handshake that shares no
        // connection type with the client.
        reply.put("supportedConnectionTypes", new Object[]{"long-polling"});
        reply.put("advice", advice("retry"));
    }

    private static Set<String> fids(Object list) {
        return list == null ? null : new LinkedHashSet<>(Arrays.asList(String.valueOf(list).split("[+ ,]")));
    }

    private void subscribe(Client client, Object[] channels, Object fids) {
        synchronized (client) {
            for (Object channel : channels) {
                String number = number(channel);
                Map<String, String> row = number == null ? null : store.market.find("tts-" + number);
                if (row == null) {
                    continue;
                }
                Quote quote = quotes.computeIfAbsent(number, n -> new Quote(row));
                client.channels.add(number);
                if (fids != null) {
                    client.symbolFids.put(number, fids(fids));
                }
                synchronized (quote) {
                    quote.advance();
                    client.sent.put(number, quote.version);
                    if (client.snapshots) {
                        Map<String, Object> data = data(client, number, quote);
                        data.put("symbolSnapshot", true);
                        client.queue.add(publication(number, data));
                    }
                }
            }
            client.notifyAll();
        }
    }

    private void unsubscribe(Client client, Object[] channels) {
        synchronized (client) {
            for (Object channel : channels) {
                if ("all".equals(channel)) {
                    client.channels.clear();
                } else {
                    client.channels.remove(number(channel));
                }
            }
        }
    }

    private void remove(Client client) {
        clients.remove(client.id);
        synchronized (client) {
            client.removed = true;
            client.notifyAll();
        }
    }

    /** "/sollaro/symbols/394917/" -> "394917"; null for other channels */
    private static String number(Object channel) {
        String c = String.valueOf(channel);
        if (!c.startsWith(SYMBOLS)) {
            return null;
        }
        String number = c.substring(SYMBOLS.length()).replace("/", "");
        return number.matches("\\d+") ? number : null;
    }

    /** Holds a connect until the client has something to receive or HOLD_MILLIS pass. */
    private List<Object> awaitData(Client client) throws InterruptedException {
        List<Object> out = new ArrayList<>();
        synchronized (client) {
            long end = client.connected ? System.currentTimeMillis() + HOLD_MILLIS : 0;
            client.connected = true;
            while (!client.removed) {
                client.lastSeen = System.currentTimeMillis();
                if (!store.sessions.containsKey(client.session)) {
                    // the session ended (a logout): real-time access is revoked and the client removed
                    if (!client.channels.isEmpty()) {
                        String number = client.channels.iterator().next();
                        Map<String, Object> data = new LinkedHashMap<>();
                        data.put("symbolId", number);
                        data.put("code", CLIENT_WAS_REMOVED_FROM_SERVER);
                        out.add(publication(number, data));
                    }
                    remove(client);
                    break;
                }
                out.addAll(client.queue);
                client.queue.clear();
                for (String number : client.channels) {
                    Quote quote = quotes.get(number);
                    synchronized (quote) {
                        quote.advance();
                        if (client.sent.get(number) != quote.version) {
                            client.sent.put(number, quote.version);
                            out.add(publication(number, data(client, number, quote)));
                        }
                    }
                }
                long left = end - System.currentTimeMillis();
                if (!out.isEmpty() || left <= 0) {
                    break;
                }
                client.wait(Math.min(left, TICK_MILLIS));
            }
        }
        return out;
    }

    private static Map<String, Object> publication(String number, Map<String, Object> data) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("channel", SYMBOLS + number + "/");
        message.put("data", data);
        return message;
    }

    /** The quote's fields that the client's FIDs for the symbol (else those of its handshake) ask for. */
    private static Map<String, Object> data(Client client, String number, Quote q) {
        Set<String> fids = client.symbolFids.getOrDefault(number, client.fids);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("symbolId", number);
        data.put("delay", "0");
        for (String fid : fids != null ? fids : Set.of("LAST", "CHANGE", "CHANGEPERCENT", "TIME")) {
            switch (fid) {
                case "LAST":
                    data.put("last", q.format(q.last));
                    break;
                case "CHANGE":
                    data.put("change", q.format(q.last - q.previous));
                    break;
                case "CHANGEPERCENT":
                    data.put("changePercent", MarketData.format(MarketData.changePercent(q.previous, q.last), 2));
                    break;
                case "BID":
                    if (q.traded) {
                        data.put("bid", q.format(q.last - q.tick));
                    }
                    break;
                case "ASK":
                    if (q.traded) {
                        data.put("ask", q.format(q.last + q.tick));
                    }
                    break;
                case "HIGH":
                    data.put("high", q.format(q.high));
                    break;
                case "LOW":
                    data.put("low", q.format(q.low));
                    break;
                case "VOLUME":
                    data.put("volume", String.valueOf(q.volume));
                    data.put("tradeVolume", String.valueOf(q.tradeVolume));
                    break;
                case "TIME":
                    LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(q.time), client.longDateTime ? client.zone : ZoneOffset.UTC).withNano(0);
                    data.put("dateTime", time.format(client.longDateTime ? DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")
                            : DateTimeFormatter.ISO_LOCAL_DATE_TIME));
                    break;
                case "BIDSIZE":
                case "ASKSIZE":
                    List<Object> levels = new ArrayList<>();
                    for (int level = 1; level <= 5; level++) {
                        Map<String, Object> entry = new LinkedHashMap<>();
                        entry.put("Price", q.format(fid.equals("BIDSIZE") ? q.last - level * q.tick : q.last + level * q.tick));
                        entry.put("Size", String.valueOf(100 * (6 - level) + (q.tradeVolume % 100)));
                        levels.add(entry);
                    }
                    data.put(fid.equals("BIDSIZE") ? "marketDepthBid" : "marketDepthAsk", levels.toArray());
                    break;
                default:
            }
        }
        return data;
    }

    /** A symbol's price moving on from the backend's quote (QuotesArea.quoteXml): one step per TICK_MILLIS. */
    private class Quote {
        final double previous;
        final double tick;
        final int decimals;
        final boolean traded;
        final double volatility;
        final long start = System.currentTimeMillis();
        double last;
        double high;
        double low;
        long volume;
        long tradeVolume;
        long time = start;
        long version;

        Quote(Map<String, String> row) {
            decimals = Integer.parseInt(row.get("decimals"));
            tick = Math.pow(10, -decimals);
            traded = !"index".equals(row.get("kind")) && !"rate".equals(row.get("kind"));
            volatility = MarketData.volatility(row);
            last = MarketData.last(row);
            previous = MarketData.previousClose(row);
            double open = previous + (last - previous) * 0.3;
            double spread = Math.abs(last - previous) * 0.4 + last * 0.002;
            high = Math.max(Math.max(open, last), previous) + spread * 0.5;
            low = Math.min(Math.min(open, last), previous) - spread * 0.5;
            volume = row.getOrDefault("volume", "").isEmpty() ? 0 : Long.parseLong(row.get("volume"));
        }

        /** One step when a tick has passed since the last: by at least one price tick, so the shown value changes. */
        void advance() {
            long now = System.currentTimeMillis();
            long ticks = (now - start) / TICK_MILLIS;
            if (ticks <= version) {
                return;
            }
            version = ticks;
            double step = last * volatility * 0.02 * random.nextGaussian();
            if (Math.abs(step) < tick) {
                step = random.nextBoolean() ? tick : -tick;
            }
            last = Double.parseDouble(format(last + step));
            high = Math.max(high, last);
            low = Math.min(low, last);
            tradeVolume = 1 + random.nextInt(500);
            volume += tradeVolume;
            time = now;
        }

        String format(double value) {
            return MarketData.format(value, decimals);
        }
    }

    private static class Client {
        final String id;
        final String session;
        final Set<String> channels = new LinkedHashSet<>();
        final Map<String, Long> sent = new ConcurrentHashMap<>();
        final Map<String, Set<String>> symbolFids = new ConcurrentHashMap<>();
        final List<Object> queue = new ArrayList<>();
        Set<String> fids;
        ZoneId zone;
        boolean longDateTime;
        boolean snapshots;
        boolean removed;
        boolean connected;
        long lastSeen = System.currentTimeMillis();

        Client(String id, String session) {
            this.id = id;
            this.session = session;
        }
    }
}
