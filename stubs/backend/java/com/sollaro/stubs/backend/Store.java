// Part of the replacement backend (see BackendServer): the data read from stubs/backend/data and what the app
// writes (users, devices, and each area's own records), kept in memory for the server's life.
package com.sollaro.stubs.backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    public static class User {
        public final String id;
        public String email;
        /** salt and PBKDF2 hash of the password ("" for an account made by a sign-in provider) */
        public String passwordHash;
        public String phone;
        public boolean pro;
        public boolean emailVerified;
        /** real-time quotes: active, or lapsed until the user renews them (users.csv realtime: active, lapsed) */
        public boolean realTime = true;
        /** the sign-in providers (google, facebook, azure) linked to the account */
        public final java.util.Set<String> providers = ConcurrentHashMap.newKeySet();

        User(String id, String email, String password, String phone, boolean pro, boolean emailVerified) {
            this.id = id;
            this.email = email;
            setPassword(password);
            this.phone = phone;
            this.pro = pro;
            this.emailVerified = emailVerified;
        }

        public void setPassword(String password) {
            if (password == null || password.isEmpty()) {
                passwordHash = "";
                return;
            }
            byte[] salt = new byte[16];
            new java.security.SecureRandom().nextBytes(salt);
            passwordHash = java.util.Base64.getEncoder().encodeToString(salt) + ":" + hash(password, salt);
        }

        public boolean checkPassword(String password) {
            int colon = passwordHash.indexOf(':');
            return colon > 0 && !password.isEmpty()
                    && hash(password, java.util.Base64.getDecoder().decode(passwordHash.substring(0, colon))).equals(passwordHash.substring(colon + 1));
        }

        private static String hash(String password, byte[] salt) {
            try {
                javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
                byte[] key = factory.generateSecret(new javax.crypto.spec.PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
                return java.util.Base64.getEncoder().encodeToString(key);
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public final File dataDir;
    public final MarketData market;
    /** e-mail -> user */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** token -> user; an anonymous token maps to no user */
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    /** token -> the time (ms) it expires, from the duration its login asked for */
    public final Map<String, Long> expiries = new ConcurrentHashMap<>();
    /** tokens the server ended: "202" the user was deleted, "rt-1" the user's password changed elsewhere */
    public final Map<String, String> endedTokens = new ConcurrentHashMap<>();
    /** the e-mails the server sent (to, subject, text), oldest first */
    public final List<Map<String, String>> outbox = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** smart-TV pairing code -> the id of the user who confirmed it by QR code ("" while waiting) */
    public final Map<String, String> tvCodes = new ConcurrentHashMap<>();
    /** device id -> anonymous token */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** the owner key of each anonymous token: the area data of a device before any login */
    public final Map<String, String> anonymousTokens = new ConcurrentHashMap<>();
    /** InfoArea: the feedback users sent, and the analytics actions the app posted (one JSON text each) */
    public final List<Map<String, String>> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final List<String> collectedActions = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int nextUserId = 1000;

    Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.market = new MarketData(readTable("symbols.csv"));
        for (Map<String, String> row : readTable("users.csv")) {
            User user = new User(String.valueOf(nextUserId++), row.get("email"), row.get("password"), row.get("phone"),
                    "1".equals(row.get("pro")), "1".equals(row.get("emailVerified")));
            user.realTime = !"lapsed".equals(row.get("realtime"));
            users.put(user.email.toLowerCase(), user);
        }
    }

    public String readFile(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** A data table: the first line names the columns, ';' separates them, '#' starts a comment line. */
    public List<Map<String, String>> readTable(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : readFile(name).split("\r?\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(";", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    public synchronized User addUser(String email, String password, String phone, boolean emailVerified) {
        User user = new User(String.valueOf(nextUserId++), email, password, phone, false, emailVerified);
        users.put(email.toLowerCase(), user);
        return user;
    }

    public String newToken(User user) {
        String token = UUID.randomUUID().toString();
        if (user != null) {
            sessions.put(token, user);
        }
        return token;
    }

    /** A token that expires after the given minutes (a login's duration parameter; none when not a number). */
    public String newToken(User user, String durationMinutes) {
        String token = newToken(user);
        if (durationMinutes.matches("\\d{1,9}")) {
            expiries.put(token, System.currentTimeMillis() + Long.parseLong(durationMinutes) * 60000L);
        }
        return token;
    }

    public boolean expired(String token) {
        Long expiry = expiries.get(token);
        return expiry != null && expiry <= System.currentTimeMillis();
    }

    /** The logged-in user of a request's token, or null for anonymous and unknown tokens. */
    public User user(Request request) {
        return expired(request.token()) ? null : sessions.get(request.token());
    }

    /** Whose data a request reads and writes: the user's id, else the anonymous token. */
    public String owner(Request request) {
        User user = user(request);
        return user != null ? "user:" + user.id : "anon:" + request.token();
    }
}
