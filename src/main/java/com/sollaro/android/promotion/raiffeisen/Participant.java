package com.sollaro.android.promotion.raiffeisen;

/**
 * A partner of the Raiffeisen promotion: its name, logo and the trade URL the symbol's ISIN is appended to.
 */
public class Participant {
    private String name;
    private String logoUrl;
    private String tradeUrl;

    public Participant(String name, String logoUrl, String tradeUrl) {
        this.name = name;
        this.logoUrl = logoUrl;
        this.tradeUrl = tradeUrl;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTradeUrl() {
        return tradeUrl;
    }
}
