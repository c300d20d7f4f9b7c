package com.sollaro.android.model.lists;

import com.sollaro.android.model.Symbol;

import java.util.ArrayList;

/**
 * One page of bonds as the backend sends it, with the paging values of its BondList element.
 * The bonds list starts empty and is filled by the parser.
 */
public class BondList {
    private final String pageLength;
    private final String currentPage;
    private final String totalPages;
    private final String totalRecords;
    private final ArrayList<Symbol> bonds = new ArrayList<Symbol>();

    public BondList(String pageLength, String currentPage, String totalPages, String totalRecords) {
        this.pageLength = pageLength;
        this.currentPage = currentPage;
        this.totalPages = totalPages;
        this.totalRecords = totalRecords;
    }

    public ArrayList<Symbol> getBonds() {
        return bonds;
    }

    public String getPageLength() {
        return pageLength;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public String getTotalRecords() {
        return totalRecords;
    }
}
