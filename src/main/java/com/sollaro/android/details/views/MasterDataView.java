/*
 * Shows a symbol's master data as a list inside a RelativeLayout. The constructor adds no child
 * and starts a cached fetch. dataFetched swaps in a new ListView and adapter when the symbol has
 * master data items, then notifies the fragment. updateFIDs forwards push bundles to the adapter,
 * and tapping a row of symbol type opens that symbol through the fragment.
 */
package com.sollaro.android.details.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.MasterDataViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundMasterDataFetcherAsyncTask;
import com.sollaro.android.model.MasterDataItem;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

public class MasterDataView extends RelativeLayout implements IPagerChild
{
    /**
     * Null until the first non-empty result, and recreated on each one after that.
     */
    private ListView lv;
    private MasterDataViewAdapter mdva;
    private final SymbolDetailsFragment mSymbolDetailsFragment;
    /**
     * The activity itself, used as context for the list and adapter, while the superclass gets the
     * application context.
     */
    private final Activity context;
    int resId_string_master_data_page_name;
    private BackgroundMasterDataFetcherAsyncTask bmdfat;

    private void setResourceIds()
    {
        context.getPackageName();
        resId_string_master_data_page_name = R.string.tt_basicsymboldata;
    }

    public MasterDataView(SymbolDetailsFragment mSymbolDetailsFragment)
    {
        super(mSymbolDetailsFragment.getActivity().getApplicationContext());
        context = mSymbolDetailsFragment.getActivity();
        setResourceIds();
        this.mSymbolDetailsFragment = mSymbolDetailsFragment;
        // The first load uses the cache request type, which fetchMasterData runs serially.
        fetchMasterData(HttpsDataServer.REQUEST_TYPE__CACHE);
    }

    public void fetchMasterData(String requestType)
    {
        if (null != bmdfat)
        {
            // The previous task is cancelled so only the newest request stays referenced.
            bmdfat.cancel(true);
        }
        bmdfat = new BackgroundMasterDataFetcherAsyncTask(mSymbolDetailsFragment, requestType);
        // cache requests run serially, all others in parallel
        if (requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE))
        {
            bmdfat.execute(new Void[] {});
        }
        else
        {
            bmdfat.executeParallel(new Void[] {});
        }
    }

    public void dataFetched(Symbol symbol, String requestType)
    {
        try
        {
            if ((TTActivity) context != null)
            {
                ((TTActivity) context).showTokenExpiredDialog();
            }
        }
        catch (Exception e)
        {
            TTHandledException.action(getClass().getName() + " dataFetched", e);
        }
        // Missing or empty items leave the current list and adapter in place, and the fragment is
        // not notified.
        if (null != symbol && symbol.mdItems != null && symbol.mdItems.size() > 0)
        {
            // The old list is removed before the new one is added, so the layout holds one list at
            // most.
            removeView(lv);
            lv = new ListView(context);
            mdva = new MasterDataViewAdapter(context, lv, symbol.mdItems, symbol);
            lv.setAdapter(mdva);
            addView(lv);
            Util.setListView(context, lv);
            lv.setOnItemClickListener(new OnClickListenerItem());
            mdva.notifyDataSetChanged();
            // The fragment is told only after the new list is attached.
            mSymbolDetailsFragment.masterDataFetched();
        }
    }

    public String getPagerControlName()
    {
        return this.getResources().getString(resId_string_master_data_page_name);
    }

    public void updateFIDs(Bundle items)
    {
        try
        {
            // Pushes that arrive before the first non-empty result are dropped, and there is no
            // symbol-id filter here.
            if(null != mdva)
            {
                mdva.handleBundlePushMessage(items);
            }
        }
        catch (Exception e)
        {
            TTHandledException.action(getClass().getName() + " updateFIDs  ", e);
        }
    }

    public SymbolDetailsFragment.DetailsPageType getPageID()
    {
        return SymbolDetailsFragment.DetailsPageType.MASTER_DATA;
    }

    private class OnClickListenerItem implements AdapterView.OnItemClickListener
    {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Only SYMBOL rows react to taps; the selection is passed along with a fresh
            // SymbolsList named "MasterDataSymbolsList".
            if (((MasterDataItem) mdva.getItem(position)).type == MasterDataItem.MasterDataItemType.SYMBOL)
            {
                mSymbolDetailsFragment.symbolSelected(((MasterDataItem) mdva.getItem(position)).mSymbol, new SymbolsList("MasterDataSymbolsList"));
            }
        }
    }
}
