/*
 * Pairs an overview page item type tag with an untyped payload object, both set in the constructor
 * and publicly exposed.
 */
package com.sollaro.android.model;

import com.sollaro.android.details.adapters.OverviewPageViewAdapter;

public class DetailsOverviewPageItem {
    public OverviewPageViewAdapter.OverviewPageItemType mType;
    public Object item;

    public DetailsOverviewPageItem(OverviewPageViewAdapter.OverviewPageItemType type, Object item) {
        this.mType = type;
        this.item = item;
    }
}
