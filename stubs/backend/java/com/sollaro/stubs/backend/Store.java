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
        public String password;
        public String phone;
        public boolean pro;
        public boolean emailVerified;

        User(String id, String email, String password, String phone, boolean pro, boolean emailVerified) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.phone = phone;
            this.pro = pro;
            this.emailVerified = emailVerified;
        }
    }

    public final File dataDir;
    public final MarketData market;
    /** e-mail -> user */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** token -> user; an anonymous token maps to no user */
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    /** device id -> anonymous token */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** the owner key of each anonymous token: the area data of a device before any login */
    public final Map<String, String> anonymousTokens = new ConcurrentHashMap<>();
    private int nextUserId = 1000;

    Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.market = new MarketData(readTable("symbols.csv"));
        for (Map<String, String> row : readTable("users.csv")) {
            User user = new User(String.valueOf(nextUserId++), row.get("email"), row.get("password"), row.get("phone"),
                    "1".equals(row.get("pro")), "1".equals(row.get("emailVerified")));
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

    public synchronized User addUser(String email, String password, String phone) {
        User user = new User(String.valueOf(nextUserId++), email, password, phone, false, true);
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

    /** The logged-in user of a request's token, or null for anonymous and unknown tokens. */
    public User user(Request request) {
        return sessions.get(request.token());
    }

    /** Whose data a request reads and writes: the user's id, else the anonymous token. */
    public String owner(Request request) {
        User user = user(request);
        return user != null ? "user:" + user.id : "anon:" + request.token();
    }
}
