/*
 * Holds the portfolio list and can reorder it to match an order stored in preferences. That order
 * is a string of portfolio ids joined with underscores, stored under CUSTOM_ORDER_PF_KEY followed
 * by the current user's id. New portfolios go to the end, and the updated order is written back.
 */
package com.sollaro.android.model;

import android.content.Context;

import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Vector;

public class PortfolioCollection {

    private ArrayList<Portfolio> portfolios;
    public boolean fetched = false;
    public static final String CUSTOM_ORDER_PF_KEY = "customOrderPF";



    public Vector<String> getPfNameVector(){
        Vector<String> vec = new Vector<String>();
        // With no list set, the result is an empty vector; otherwise the names come in list order.
        if(portfolios != null) {
            for (Portfolio portfolio: portfolios) {
                vec.add(portfolio.name);

            }
        }
        return vec;
    }

    public void setPortfolios(ArrayList<Portfolio> portfolios){
        this.portfolios = portfolios;
    }
    public ArrayList<Portfolio> getPortfolios(){
        return portfolios;
    }

    /**
     * Requires portfolios to be set. Returns without change when nothing is stored for this user.
     */
    public void reArrangeUserSortedPortfolios(Context context) {

        // With no current user the key suffix is empty, so all such sessions share one stored
        // order.
        String currentUserId = GlobalSettings.currentUserExist() ? GlobalSettings.getCurrentUser().id : "";
        TTPreferenceManager preferenceManager = TTPreferenceManager.getPreferences(context);
        String customOrderPF = preferenceManager.getString(CUSTOM_ORDER_PF_KEY + currentUserId, "");

        if(customOrderPF.equalsIgnoreCase("")){
            return;
        }

        // split drops trailing empty strings, so the trailing underscore of a saved value adds no
        // empty id. For example, stored B_A_ with portfolios A, B, C gives B, A after retainAll
        // and then B, A, C after addAll.
        LinkedHashSet<String> setPFcustomOrder = new LinkedHashSet<String>(Arrays.asList(customOrderPF.split("_")));

        LinkedHashSet<String> setPF = new LinkedHashSet<String>();

        for (Portfolio portfolio: portfolios) {
            setPF.add(portfolio.id);
        }

        // keep the stored order for known portfolios, then append new ones
        setPFcustomOrder.retainAll(setPF);
        setPFcustomOrder.addAll(setPF);

        ArrayList<Portfolio> arrangePortfolios = new ArrayList<Portfolio>();

        for (String string : setPFcustomOrder) {

            for (Portfolio portfolio: portfolios) {
                // Ids are matched ignoring case, so one id string can pick up more than one
                // portfolio.
                if(portfolio.id.equalsIgnoreCase(string)){
                    arrangePortfolios.add(portfolio);
                }
            }


        }

        // The counts differ when ids clash ignoring case; for example, ids a and A give four
        // entries for two portfolios. In that case the list is left as it was and nothing is
        // saved.
        if(arrangePortfolios.size() != portfolios.size()){
            return;
        }


        StringBuffer sb = new StringBuffer();
        for (String string : setPFcustomOrder) {
            sb.append(string).append("_");
        }


        // The saved form always ends with an underscore, such as B_A_C_ in the example above. It
        // is written only when it differs from the stored value, ignoring case.
        if (!sb.toString().equalsIgnoreCase(customOrderPF)) {
            preferenceManager.putString(CUSTOM_ORDER_PF_KEY + currentUserId, sb.toString());
        }

        this.portfolios = arrangePortfolios;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Portfolio pf : portfolios) {
            sb.append(pf.toString() + "\n");
        }
        return sb.toString();
    }


}
