/*
 * Holds one year's financial ratios and statement figures as display strings, each defaulting to
 * "-" except the year.
 */
package com.sollaro.android.model;

public class EdgarYearly {
    public String year = "";

    /**
     * Written only through the filtering setter below, unlike the public fields.
     */
    private String priceEarningsRatioCompany = "-";
    public String priceBookValueRatio = "-";
    public String priceSalesRatio = "-";
    public String priceCashFlowRatio = "-";
    public String dividendYield = "-";
    public String netProfitMargin = "-";
    public String roe = "-";
    public String roa = "-";

    public String liquidityI = "-";
    public String liquidityII = "-";
    public String liquidityIII = "-";

    public String sales = "-";
    public String operatingResult = "-";
    public String incomeBeforeTaxes = "-";
    public String netIncome = "-";
    public String epsBasic = "-";
    public String epsDiluted = "-";
    public String dividendsPerShare = "-";

    public String balanceSheetTotal = "-";
    public String liabilitiesTotal = "-";
    public String totalShareholdersEquity = "-";

    public String cashFlow = "-";
    public String cashFlowInvesting = "-";
    public String cashFlowFinancing = "-";
    public String cashFlowTotal = "-";


    public String getPriceEarningsRatioCompany() {
        return this.priceEarningsRatioCompany;
    }

    /**
     * Values starting with "-" are ignored, so a negative ratio or a "-" placeholder leaves the
     * current value, which is "-" by default. For example, "-3.2" keeps the old value while "14.1"
     * replaces it.
     */
    public void setPriceEarningsRatioCompany(String priceEarningsRatioCompany) {
        if (!priceEarningsRatioCompany.startsWith("-"))
            this.priceEarningsRatioCompany = priceEarningsRatioCompany;
    }
}
