/*
 * Holds the Raiffeisen partner's participants and a show flag read by
 * PromotionConfig.showPromotionBanner. Participants sit in a LinkedHashMap keyed by name, so
 * insertion order is kept and adding an existing name replaces that entry in place.
 */
package com.sollaro.android.promotion.raiffeisen;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RaiffeisenPromo {
    /**
     * Key : Name (must be unique)
     */
    private LinkedHashMap<String, Participant> participants;
    /**
     * Defaults to false, which keeps the promotion banner hidden until it is set.
     */
    private boolean  show;

    public RaiffeisenPromo(){
        participants = new LinkedHashMap<>();
    }

    /**
     * Returns a fresh list in insertion order. Positions in this list are what
     * PromoTracking.userClickedOnTradeLink indexes.
     */
    public ArrayList<Participant> getParticipantsList(){
        return new ArrayList<>(participants.values());
    }
    public void setParticipants(LinkedHashMap<String, Participant> participants) {
        this.participants = participants;
    }

    public void addParticipant(String name, Participant participant){
        participants.put(name, participant);
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
