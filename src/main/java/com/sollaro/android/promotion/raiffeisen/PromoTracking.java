/*
 * Static entry points that turn user actions in the Raiffeisen promotion screens into
 * PromotionConfig.promotionTracking calls. They use the dropdown type for the trade list and the
 * score type for the score view. Only a trade-link click sends a real target, built from the
 * participant's trade URL followed by the symbol's ISIN; the other calls pass an empty string.
 */
package com.sollaro.android.promotion.raiffeisen;

import android.content.Context;

import com.sollaro.android.model.Symbol;
import com.sollaro.android.promotion.PromotionConfig;

public class PromoTracking {


    public static void userOpenedJetztHandeln(Context context) {
        PromotionConfig.promotionTracking(context, PromotionConfig.TYPE_DROPDOWN_MARKETS, PromotionConfig.EVENT_PASSIVE_SHOWN, "");
    }

    /**
     * position indexes the partner's participant list in insertion order, so it must refer to the
     * same ordering the caller displayed; an out-of-range value throws.
     */
    public static void userClickedOnTradeLink(Context context, int position, Symbol symbol) {
        String action = PromotionConfig.getInstance(context).getPromoPartners().getRaiffeisenPromoPartner().getParticipantsList().get(position).getTradeUrl();
        action += symbol.isin;
        PromotionConfig.promotionTracking(context, PromotionConfig.TYPE_DROPDOWN_MARKETS, PromotionConfig.EVENT_ACTIVE_CLICKED, action);
    }

    public static void userSeesRaiffeisenScore(Context context) {
        PromotionConfig.promotionTracking(context, PromotionConfig.TYPE_RFSCORE_MASTER, PromotionConfig.EVENT_PASSIVE_SHOWN, "");
    }

    public static void userClickedOnRaiffeisenScoreLink(Context context) {
        PromotionConfig.promotionTracking(context, PromotionConfig.TYPE_RFSCORE_MASTER, PromotionConfig.EVENT_ACTIVE_CLICKED, "");
    }

}
