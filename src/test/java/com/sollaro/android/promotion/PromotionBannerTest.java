package com.sollaro.android.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaroGlobal;
import com.sollaro.android.details.DetailsHost;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.details.SymbolDetailsFragment.DetailsPageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Promotions: the partner banner under the details chart shows the configured image from the backend, is
 * tracked when shown and when tapped, and opens the partner's page for the user's country.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionBannerTest {

    private static PromotionAdBanner banner(View view) {
        if (view instanceof PromotionAdBanner) {
            return (PromotionAdBanner) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PromotionAdBanner found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bannerImageFromTheBackendOpensThePartnerForAustria() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("at");
        // the country found on an earlier start, which the promotion settings read when the app starts
        SymbolDetailsActivity activity = DetailsHost.openConstituent(Map.of("countryCodeKey", "at"), "INDU", "tts-1");
        View overview = DetailsHost.showPage(activity, DetailsPageType.OVERVIEW);
        AppHost.idleUntil(() -> banner(overview) != null, 10000);
        ImageView image = banner(overview).findViewById(R.id.promotionAd);
        AppHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000);
        // the small banner of the configuration for this density, 320 x 50 as the backend serves it
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        image.performClick();
        Intent partner = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals("https://www.partner-broker.example/at", partner.getDataString());

        List<Map<String, String>> promo = ((SollaroGlobal) activity.getApplication()).getMatomoTracker().getHits().stream()
                .filter(hit -> "Promo Banner".equals(hit.get("c_n"))).collect(Collectors.toList());
        // shown on the index's details before, then on this symbol's, then tapped
        Map<String, String> shown = promo.get(promo.size() - 2);
        Map<String, String> tapped = promo.get(promo.size() - 1);
        assertEquals("symbol", shown.get("c_p"));
        assertNull(shown.get("c_i"));
        assertEquals("click", tapped.get("c_i"));
        assertEquals("https://www.partner-broker.example/at", tapped.get("c_t"));
    }
}
