/*
 * Groups the two promotion partners, each created empty in the constructor and replaceable through
 * its setter. PromotionConfig owns one instance, and the banner rules and PromoTracking reach the
 * Raiffeisen partner through it.
 */
package com.sollaro.android.promotion.raiffeisen;

import com.sollaro.android.promotion.traderepublic.TradRepublicPromo;

public class PromoPartners {

    private TradRepublicPromo tradRepublicPromo;
    private RaiffeisenPromo raiffeisenPromoPartner;

    public PromoPartners() {
        tradRepublicPromo = new TradRepublicPromo();
        raiffeisenPromoPartner = new RaiffeisenPromo();
    }

    public TradRepublicPromo getTraderRepublicPromo() {
        return tradRepublicPromo;
    }

    public void setTraderRepublicPromo(TradRepublicPromo tradRepublicPromo) {
        this.tradRepublicPromo = tradRepublicPromo;
    }

    public RaiffeisenPromo getRaiffeisenPromoPartner() {
        return raiffeisenPromoPartner;
    }

    public void setRaiffeisenPromoPartner(RaiffeisenPromo raiffeisenPromoPartner) {
        this.raiffeisenPromoPartner = raiffeisenPromoPartner;
    }
}
