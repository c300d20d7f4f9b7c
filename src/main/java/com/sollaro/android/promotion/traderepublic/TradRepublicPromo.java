package com.sollaro.android.promotion.traderepublic;

import java.util.ArrayList;

/**
 * The partner promotion of the configuration (partner_promo): whether it shows, its banner images in three
 * sizes and the action URL of each country.
 */
public class TradRepublicPromo {
    private boolean show;
    private String imageSmall;
    private String imageMedium;
    private String imageLarge;
    private ArrayList<Action> actions = new ArrayList<>();

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    public void setImageMedium(String imageMedium) {
        this.imageMedium = imageMedium;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    public void addAction(Action action) {
        actions.add(action);
    }
}
