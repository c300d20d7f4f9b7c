// Part of the sign-in stand-ins (Google, Facebook and Microsoft accounts can't be had here): the token a provider
// hands the app for its signed-in user, a JWT whose payload names the provider and the account's e-mail, as the
// stand-in backend reads it (AuthArea). Unsigned: no provider key exists here.
package com.sollaro.stubs.signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class IdToken {

    public static String of(String issuer, String email) {
        return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part("{\"iss\":\"" + issuer + "\",\"email\":\"" + email
                + "\",\"preferred_username\":\"" + email + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}") + ".";
    }

    private static String part(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
