/*
 * Loads a screener result for the symbol group selected in ConstituentsView and passes the parsed
 * symbols back to that view. The constructor resolves the group id through TTConfig.
 * doInBackground checks connectivity, fills the placeholders of a URL built from two string
 * resources, downloads it uncached and parses the XML into screenerSymbols. onPostExecute hands
 * that field to updateSymbols whatever status came back.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.details.views.ConstituentsView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;

public class BackgroundScreenerInConstituentsAsyncTask extends TTAsyncTask<Void, Void, Integer>{
    Context context;
    ConstituentsView constituentsView;
    String symbolGroupID;
    private Vector<Symbol> screenerSymbols;


    public BackgroundScreenerInConstituentsAsyncTask(ConstituentsView constituentsView){
        this.constituentsView = constituentsView;
        context = constituentsView.getContext();
        // Resolved once here from the static SELECTED_SYMBOLS_GROUP and the fragment's current
        // symbol, so a later change of the selection does not affect an already created task.
        symbolGroupID = TTConfig.getRemapedSymbolGroupId(String.valueOf(ConstituentsView.SELECTED_SYMBOLS_GROUP), constituentsView.mFragment.currentSymbol);
    }

    @Override
    protected Integer doInBackground(Void... params) {

        boolean isConnected = NetworkConnectionUtil.isOnline(constituentsView.mFragment.getActivity());
        // When offline, the task returns -1 before any request. screenerSymbols stays null, and
        // onPostExecute still passes that null to the view.
        if (!isConnected)
            return -1;
        Locale currentLocale = GlobalSettings.getCurrentLocaleSettings(context);

        // A language code starting with "de" selects EUR and any other selects USD; for example
        // "de" gives EUR and "en" gives USD.
        String currencySettings = currentLocale.getLanguage().startsWith("de") ? "EUR" : "USD";
        String screenerURLString = context.getResources().getString(R.string.tt_leading_server_url) +
                context.getResources().getString(R.string.tt_screener_for_constituens_view_url);
        screenerURLString =screenerURLString.replaceAll("__SYMBOL_GROUP_HOLDER__", symbolGroupID)
                                    .replaceAll("__CURRENCY_HOLDER__",currencySettings);

        // Uses the same language test as the currency: "de" languages request LIVE_ANN, all others
        // ANN.
        if(currentLocale.getLanguage().startsWith("de")) {
            screenerURLString =screenerURLString.replaceAll("__ANN_HOLDER__","LIVE_ANN");
        } else {
            screenerURLString =screenerURLString.replaceAll("__ANN_HOLDER__","ANN");
        }
        int status = -1;
        try {
            HttpsDataServer httpsDataServer = new HttpsDataServer(constituentsView.mFragment.getActivity());

            HttpResponse httpResponse = httpsDataServer.connectAndGetInputStream(screenerURLString, "no-cache", "Screener");
            InputStream inStream = httpResponse.getContent();
            try {
                // The status is read before parsing, so if parsing throws, the method still
                // returns the HTTP status rather than -1.
                status = httpResponse.getStatus();
                screenerSymbols = XMLDataParsing.parseScreenerForConstituentsXMLresult(constituentsView.mFragment.getActivity(),inStream);
            } finally {
                if (inStream != null) {
                    inStream.close();
                }
            }

        }
        catch (Exception e){
            // Failures are logged and not rethrown. status remains -1 only if the failure came
            // before getStatus.
            TTHandledException.action(getClass().getName()+" doInBackground ", e);
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        constituentsView.updateSymbols(screenerSymbols);
    }
}
