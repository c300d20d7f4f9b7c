// Part of the replacement backend (see BackendServer): the login server and the user account:
// anonymous devices, users from data/users.csv and those who sign up (passwords kept hashed), their session
// tokens and when they end, the e-mails the server sends, sign-in by Google, Facebook and Azure tokens, and the
// smart-TV pairing confirmed by QR code.
package com.sollaro.stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        Store store = server.store;
        // A known device gets its token (a new one once it expired), an unknown one errorNumber 8 (then it registers)
        server.handle("/auth/anonymous/login", request -> {
            String deviceId = request.param("deviceId");
            String token = store.devices.get(deviceId);
            if (token == null) {
                return Response.xml("<R>" + Xml.result(8) + "</R>");
            }
            if (store.expired(token)) {
                token = store.newToken(null, request.param("duration"));
                store.devices.put(deviceId, token);
                store.anonymousTokens.put(token, deviceId);
            }
            return security(token);
        });
        server.handle("/auth/anonymous/register", request -> {
            String deviceId = request.param("deviceId");
            if (deviceId.isEmpty()) {
                return Response.xml("<R>" + Xml.result(1) + "<ResultError/></R>");
            }
            String token = store.devices.computeIfAbsent(deviceId, d -> store.newToken(null));
            store.anonymousTokens.put(token, deviceId);
            return security(token);
        });
        // 8 for bad credentials, 16 for an e-mail not yet verified; a login from the user's own session (the
        // app's prompt to renew real-time quotes) makes the account's real-time quotes active again
        server.handle("/auth/login", request -> {
            Store.User user = store.users.get(request.param("username").toLowerCase());
            if (user == null || !user.checkPassword(request.param("password"))) {
                return Response.xml("<R>" + Xml.result(8) + "</R>");
            }
            if (!user.emailVerified) {
                return Response.xml("<R>" + Xml.result(16) + "</R>");
            }
            if (store.user(request) == user) {
                user.realTime = true;
            }
            return security(store.newToken(user, request.param("duration")));
        });
        // 205 when the user exists; the new account waits for its e-mail to be verified
        server.handle("/auth/register", request -> {
            String email = request.param("email").isEmpty() ? request.param("username") : request.param("email");
            if (email.isEmpty() || store.users.containsKey(email.toLowerCase())) {
                return Response.xml("<R>" + Xml.result(205) + "</R>");
            }
            Store.User user = store.addUser(email, request.param("password"), request.param("phone"), false);
            sendVerification(store, user);
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // the link of a verification e-mail
        server.handle("/auth/verification/confirm", request -> {
            Store.User user = store.users.get(request.param("email").toLowerCase());
            if (user == null || !request.param("code").equals(verificationCode(user))) {
                return Response.html("<p>Unknown link</p>");
            }
            user.emailVerified = true;
            return Response.html("<p>" + Xml.text(user.email) + " is verified</p>");
        });
        // The credentials of the last login attempt
        server.handle("/auth/verification/resend", request -> {
            Store.User user = store.users.get(request.param("username").toLowerCase());
            if (user == null || !user.checkPassword(request.param("password"))) {
                return Response.xml("<R>" + Xml.result(8) + "</R>");
            }
            if (!user.emailVerified) {
                sendVerification(store, user);
            }
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // 0 sent, 16 not verified, 202 unknown user
        server.handle("/auth/password/reset", request -> {
            Store.User user = store.users.get(request.param("email").trim().toLowerCase());
            if (user == null) {
                return Response.xml("<R>" + Xml.result(202) + "</R>");
            }
            if (!user.emailVerified) {
                return Response.xml("<R>" + Xml.result(16) + "</R>");
            }
            String password = Long.toString(new java.security.SecureRandom().nextLong() & Long.MAX_VALUE, 36);
            user.setPassword(password);
            mail(store, user.email, "Your new password", "Your new password is " + password);
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // A provider's id or access token names the account's e-mail; login knows only linked accounts
        server.handle("/auth/thirdparty/login", request -> {
            Store.User user = store.users.get(providerEmail(request.param("token")).toLowerCase());
            if (user == null || !user.providers.contains(request.param("provider"))) {
                return Response.xml("<R>" + Xml.result(8) + "<ResultError/></R>");
            }
            return security(store.newToken(user, request.param("duration")));
        });
        server.handle("/auth/thirdparty/register", request -> {
            String email = providerEmail(request.param("token"));
            if (email.isEmpty()) {
                return Response.xml("<R>" + Xml.result(1) + "<ResultError/></R>");
            }
            Store.User user = store.users.get(email.toLowerCase());
            if (user == null) {
                user = store.addUser(email, "", "", true);
            }
            user.providers.add(request.param("provider"));
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // Azure signs in existing accounts only (8: log in on the web first)
        server.handle("/auth/azure/login", request -> {
            String email = providerEmail(request.param("token"));
            if (email.isEmpty()) {
                return Response.xml("<R>" + Xml.result(51) + "</R>");
            }
            Store.User user = store.users.get(email.toLowerCase());
            if (user == null) {
                return Response.xml("<R>" + Xml.result(8) + "</R>");
            }
            user.providers.add("azure");
            return security(store.newToken(user, request.param("duration")));
        });
        server.handle("/srv/user/profile", request -> {
            Store.User user = store.user(request);
            if (user == null) {
                return Response.xml("<R>" + Xml.result(202) + "</R>");
            }
            return Response.xml("<R>" + Xml.result(0) + "<User" + Xml.attrs("id", user.id, "userName", user.email,
                    "email", user.email, "phone", user.phone, "password", "", "isProWebUser", user.pro ? "1" : "0",
                    "emailVerified", user.emailVerified ? "1" : "") + "/></R>");
        });
        // 8 for a wrong password; a new password ends the user's other sessions
        server.handle("/srv/user/update", request -> {
            Store.User user = store.user(request);
            if (user == null) {
                return Response.xml("<R>" + Xml.result(202) + "</R>");
            }
            if (!user.checkPassword(request.param("password"))) {
                return Response.xml("<R>" + Xml.result(8) + "</R>");
            }
            String email = request.param("email");
            if (!email.isEmpty() && !email.equalsIgnoreCase(user.email)) {
                if (store.users.putIfAbsent(email.toLowerCase(), user) != null) {
                    return Response.xml("<R>" + Xml.result(205) + "</R>");
                }
                store.users.remove(user.email.toLowerCase());
                user.email = email;
            }
            if (request.has("phone")) {
                user.phone = request.param("phone");
            }
            if (!request.param("newPassword").isEmpty()) {
                user.setPassword(request.param("newPassword"));
                endSessions(store, user, request.token(), "rt-1");
            }
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // The account and its sessions end
        server.handle("/srv/user/delete", request -> {
            Store.User user = store.user(request);
            if (user == null) {
                return Response.xml("<R>" + Xml.result(202) + "</R>");
            }
            store.users.remove(user.email.toLowerCase());
            endSessions(store, user, null, "202");
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // The device logs out: its notifications stop; the token lasts its duration (a deletion that
        // follows the app's logout still names the account by it)
        server.handle("/auth/logout", request -> {
            store.devices.remove("fcm:" + request.token());
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // The device's notification token is kept
        server.handle("/srv/device/token", request -> {
            store.devices.put("fcm:" + request.token(), request.param("token"));
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // the smart TV asks for a pairing code (it shows it as the QR code sollaro://smarttv/<code>)
        server.handle("/tv/code", request -> {
            String code = Long.toString(new java.security.SecureRandom().nextLong() & Long.MAX_VALUE, 36);
            store.tvCodes.put(code, "");
            return Response.xml("<R>" + Xml.result(0) + "<Code" + Xml.attrs("value", code) + "/></R>");
        });
        // the phone's user confirms a TV's code: 8 without a logged-in user, 51 for an unknown code
        server.handle("/auth/smarttv", request -> {
            Store.User user = store.user(request);
            if (user == null) {
                return Response.xml("<R>" + Xml.result(8) + "</R>");
            }
            if (!store.tvCodes.replace(request.param("code"), "", user.id)) {
                return Response.xml("<R>" + Xml.result(51) + "</R>");
            }
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
    }

    /**
     * How a data request's token stands, in the special headers: errornumber 9 once it expired,
     * 8 when the server never issued it, 202 when its user was deleted, rt -1 (on no-cache requests) when
     * the server ended the session, else for a user rt 1 or 0 (no-cache) as the account's real-time quotes are
     * active or lapsed. The login server's own requests answer in their documents.
     */
    static void sessionHeaders(Store store, Request request, Response response) {
        String token = request.token();
        if (token.isEmpty() || request.path.startsWith("/auth/")) {
            return;
        }
        String ended = store.endedTokens.get(token);
        Store.User user = store.sessions.get(token);
        if (store.expired(token)) {
            response.header("errornumber", "9");
        } else if ("202".equals(ended)) {
            response.header("errornumber", "202");
        } else if ("rt-1".equals(ended)) {
            if (request.noCache()) {
                response.header("rt", "-1");
            }
        } else if (!store.sessions.containsKey(token) && !store.anonymousTokens.containsKey(token)) {
            response.header("errornumber", "8");
        } else if (user != null && request.noCache()) {
            response.header("rt", user.realTime ? "1" : "0");
        }
    }

    private static Response security(String token) {
        return Response.xml("<R>" + Xml.result(0) + "<Security" + Xml.attrs("Key", token) + "/></R>");
    }

    private static void endSessions(Store store, Store.User user, String except, String why) {
        for (Map.Entry<String, Store.User> session : store.sessions.entrySet()) {
            if (session.getValue() == user && !session.getKey().equals(except)) {
                store.sessions.remove(session.getKey());
                store.endedTokens.put(session.getKey(), why);
            }
        }
    }

    private static String verificationCode(Store.User user) {
        return Integer.toHexString((user.id + ":" + user.email).hashCode());
    }

    private static void sendVerification(Store store, Store.User user) {
        mail(store, user.email, "Verify your e-mail", "/auth/verification/confirm?email=" + user.email + "&code=" + verificationCode(user));
    }

    private static void mail(Store store, String to, String subject, String text) {
        Map<String, String> mail = new LinkedHashMap<>();
        mail.put("to", to);
        mail.put("subject", subject);
        mail.put("text", text);
        store.outbox.add(mail);
    }

    private static final Pattern EMAIL = Pattern.compile("\"(?:email|preferred_username)\"\\s*:\\s*\"([^\"]+)\"");

    /** The e-mail a provider's token (a JWT: header.payload.signature) names, or "". */
    static String providerEmail(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return "";
        }
        try {
            Matcher m = EMAIL.matcher(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
