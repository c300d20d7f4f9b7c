/*
 * Plays the TV's part by fetching a pairing code from the backend's /tv/code, then hands the code
 * to the app in one of two ways. The first is a VIEW intent at start while no user is logged in;
 * the second is the profile's QR scanner, with CameraStandIn pointed at the code. Success is read
 * from the store: tvCodes maps the code to the user's id once the app has confirmed it. In the
 * first path the app must route to LoginActivity and confirm the code only after the login.
 */
package com.sollaro.android.login;

import static com.sollaro.android.login.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.stubs.backend.BackendServer;
import com.sollaro.stubs.camera.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Smart-TV login by QR code: the phone's camera reads the code the TV shows (sollaro://smarttv/<code>) and opens the
 * app with it; the app confirms it to the server for the user, once logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartTvTest {

    /** What the TV does: it gets a pairing code from the server (and shows it as a QR code). */
    private static String tvCode() throws Exception {
        try (InputStream in = new URL("http://localhost:" + BackendServer.configuredPort() + "/tv/code").openStream()) {
            // The first value="…" attribute in the response is the pairing code; find must succeed
            // or the test stops here.
            Matcher m = Pattern.compile("value=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void theTvsCodeScannedByTheCameraIsConfirmedAfterLogin() throws Exception {
        String email = newAccount("pass1234");
        String code = tvCode();
        // The app starts from the deep link, as the camera's scan would open it.
        first = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("sollaro://smarttv/" + code)));
        Intent started;
        // Skips recorded activity starts until the LoginActivity intent is found; the loop stops
        // at null if none was started.
        do {
            started = shadowOf(first).getNextStartedActivity();
        } while (started != null && !LoginActivity.class.getName().equals(started.getComponent().getClassName()));
        // The recorded intent is built into the activity by hand, so the activity receives the
        // extras that came with the link.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        // The prompt is expected right after setup, before any input.
        assertEquals("Please log in to show your real-time quotes on the TV.", alert());

        View screen = screen(login);
        type(screen, R.id.tt_username_login, email);
        type(screen, R.id.tt_password_login, "pass1234");
        // A plain click: success is read from the store, because the confirmation to the server
        // follows the login.
        screen.findViewById(R.id.tt_loginButton).performClick();
        assertTrue(AppHost.idleUntil(() -> store().users.get(email).id.equals(store().tvCodes.get(code)), 10000));
    }

    @Test
    public void theTvsCodeScannedFromTheProfilePairsTheTv() throws Exception {
        String email = newAccount("pass1234");
        String code = tvCode();
        logIn(email, "pass1234");
        LoginActivity profile = reopen();
        // The camera is pointed at the link before the scanner opens, so the scan reads this code.
        CameraStandIn.pointAt(profile, "sollaro://smarttv/" + code);
        screen(profile).findViewById(R.id.btnQrScanner).performClick();
        // follow waits up to 5 s for the activity the profile starts, which is the scanner.
        Activity scanner = AppHost.follow(profile, 5000);
        // the user allows the camera
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        // Grants the permission the scanner requested and reports it as granted, as a user who
        // allows the camera would.
        shadowOf(scanner.getApplication()).grantPermissions(request.requestedPermissions);
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The scanner finishes once it has read the code.
        assertTrue(AppHost.idleUntil(scanner::isFinishing, 10000));
        assertEquals(store().users.get(email).id, store().tvCodes.get(code));
    }
}
