// Part of the replacement backend (see BackendServer): the login server and the user account (SERVER.md 2.2):
// anonymous devices, users from data/users.csv and those who sign up, and their session tokens.
package com.sollaro.stubs.backend;

public class AuthArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        Store store = server.store;
        // A1: a known device gets a token, an unknown one errorNumber 8 (then A2 registers it)
        server.handle("/auth/anonymous/login", request -> {
            String token = store.devices.get(request.param("deviceId"));
            if (token == null) {
                return Response.xml("<R>" + Xml.result(8) + "</R>");
            }
            return Response.xml("<R>" + Xml.result(0) + "<Security" + Xml.attrs("Key", token) + "/></R>");
        });
        // A2
        server.handle("/auth/anonymous/register", request -> {
            String deviceId = request.param("deviceId");
            if (deviceId.isEmpty()) {
                return Response.xml("<R>" + Xml.result(1) + "<ResultError/></R>");
            }
            String token = store.devices.computeIfAbsent(deviceId, d -> store.newToken(null));
            store.anonymousTokens.put(token, deviceId);
            return Response.xml("<R>" + Xml.result(0) + "<Security" + Xml.attrs("Key", token) + "/></R>");
        });
        // A3: 8 for bad credentials, 16 for an e-mail not yet verified
        server.handle("/auth/login", request -> {
            Store.User user = store.users.get(request.param("username").toLowerCase());
            if (user == null || !user.password.equals(request.param("password"))) {
                return Response.xml("<R>" + Xml.result(8) + "</R>");
            }
            if (!user.emailVerified) {
                return Response.xml("<R>" + Xml.result(16) + "</R>");
            }
            return Response.xml("<R>" + Xml.result(0) + "<Security" + Xml.attrs("Key", store.newToken(user)) + "/></R>");
        });
        // A4: 205 when the user exists
        server.handle("/auth/register", request -> {
            String email = request.param("email").isEmpty() ? request.param("username") : request.param("email");
            if (email.isEmpty() || store.users.containsKey(email.toLowerCase())) {
                return Response.xml("<R>" + Xml.result(205) + "</R>");
            }
            store.addUser(email, request.param("password"), request.param("phone"));
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // U1
        server.handle("/srv/user/profile", request -> {
            Store.User user = store.user(request);
            if (user == null) {
                return Response.xml("<R>" + Xml.result(202) + "</R>");
            }
            return Response.xml("<R>" + Xml.result(0) + "<User" + Xml.attrs("id", user.id, "userName", user.email,
                    "email", user.email, "phone", user.phone, "password", "", "isProWebUser", user.pro ? "1" : "0",
                    "emailVerified", user.emailVerified ? "1" : "") + "/></R>");
        });
        // U4: the session ends
        server.handle("/auth/logout", request -> {
            store.sessions.remove(request.token());
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
        // U6: the device's notification token is kept
        server.handle("/srv/device/token", request -> {
            store.devices.put("fcm:" + request.token(), request.param("token"));
            return Response.xml("<R>" + Xml.result(0) + "</R>");
        });
    }
}
