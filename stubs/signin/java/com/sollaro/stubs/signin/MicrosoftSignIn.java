// Stand-in for Microsoft's sign-in (MSAL's single-account client, whose interactive sign-in runs in a browser
// against Microsoft's authority over https, can't be had here): a Robolectric shadow of PublicClientApplication
// hands the app a client that keeps this device's signed-in account; the interactive request waits until the
// user signs in with an e-mail (signIn), then answers with that account and an access token naming it
// (IdToken), as MSAL does on the main thread. Set up in src/test/resources/robolectric.properties (shadows, and
// instrumentedPackages naming the PublicClientApplication class only).
package com.sollaro.stubs.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;

@Implements(value = PublicClientApplication.class, isInAndroidSdk = false)
public class MicrosoftSignIn {

    private static final String AUTHORITY = "https://login.microsoftonline.com/common";
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static IAccount account;
    private static AcquireTokenParameters pending;

    @Implementation
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        main.post(() -> listener.onCreated((ISingleAccountPublicClientApplication) Proxy.newProxyInstance(
                MicrosoftSignIn.class.getClassLoader(), new Class<?>[]{ISingleAccountPublicClientApplication.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCurrentAccountAsync":
                            IAccount current = account;
                            main.post(() -> ((ISingleAccountPublicClientApplication.CurrentAccountCallback) args[0]).onAccountLoaded(current));
                            return null;
                        case "signOut":
                            account = null;
                            main.post(((ISingleAccountPublicClientApplication.SignOutCallback) args[0])::onSignOut);
                            return null;
                        case "acquireToken":
                            pending = (AcquireTokenParameters) args[0];
                            return null;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                })));
    }

    /** Each test starts on a device that no one has signed in on. */
    @Resetter
    public static void reset() {
        account = null;
        pending = null;
    }

    /** The user signs in with the e-mail in the sign-in page the app opened; false if the app opened none. */
    public static boolean signIn(String email) {
        AcquireTokenParameters request = pending;
        if (request == null) {
            return false;
        }
        pending = null;
        String token = IdToken.of(AUTHORITY + "/v2.0", email);
        account = (IAccount) Proxy.newProxyInstance(MicrosoftSignIn.class.getClassLoader(), new Class<?>[]{IAccount.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getId": return Integer.toHexString(email.hashCode());
                case "getUsername": return email;
                case "getIdToken": return token;
                case "getAuthority": return AUTHORITY;
                case "getTenantId": return "common";
                case "getClaims": return Collections.singletonMap("preferred_username", email);
                case "toString": return email;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
        IAccount signedIn = account;
        IAuthenticationResult result = (IAuthenticationResult) Proxy.newProxyInstance(MicrosoftSignIn.class.getClassLoader(),
                new Class<?>[]{IAuthenticationResult.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAccessToken": return token;
                        case "getAuthorizationHeader": return "Bearer " + token;
                        case "getAccount": return signedIn;
                        case "getScope": return request.getScopes().toArray(new String[0]);
                        case "getExpiresOn": return new Date(System.currentTimeMillis() + 3600000L);
                        case "getTenantId": return "common";
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
        main.post(() -> request.getCallback().onSuccess(result));
        return true;
    }
}
