/*
 * Renders each visible non-separator symbol as a large-font row with its name, last price,
 * colour-coded change percent and a flag or crypto icon, and applies pushed quote updates to rows
 * already on screen. getView binds the row's child views into shared fields, and setFlagIcons and
 * its helpers read those fields, so icon work must run during the same bind. Each bound row is
 * kept in viewsHash and tagged with its symbol id, and handleBundlePushMessage uses both to find
 * the row and confirm it still shows that symbol. Icons come from bundled resources, then local
 * storage, and last from a download on a short-lived background thread. A download updates the
 * image view on the main thread only if the view's tag still names the icon that was requested.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.squareup.picasso.Picasso;
import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.push.TextViewRemoveHighlightingHelper;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.SymbolIconsUtil;
import com.sollaro.android.util.TTHandledException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LargeFontViewAdapter extends UpdatableBaseAdapter {

    /**
     * Base address for downloaded icons; a download appends the lower-cased icon id and ".png".
     */
    private static final String SYMBOL_ICONS_SERVER = "https://cdn.icons.example/Android/PricePage/";

    Context context;
    /**
     * These views are overwritten on every getView and push update, so they always refer to the
     * row touched most recently.
     */
    TextView nameView, changePercentView, lastView;
    ImageView flagImageView, badgeImageView;
    /**
     * Maps a symbol id to the row view last bound for it. A recycled view can stay here under an
     * older id, which is why the push handler checks the view's tag.
     */
    protected final Hashtable<String, View> viewsHash = new Hashtable<String, View>();
    /**
     * Passed to NameTickerUtil.getNameOrTicker; the two-argument constructor leaves it at 0.
     */
    private int nameTickerViewKey;

    private final TextViewRemoveHighlightingHelper pushTextViewHighlightHelper;

    public LargeFontViewAdapter(Context context, SymbolsList symbolsList) {
        super(context, symbolsList);
        this.context = context;
        pushTextViewHighlightHelper = new TextViewRemoveHighlightingHelper(context);
    }

    public LargeFontViewAdapter(Context context, SymbolsList symbolsList, int nameTickerViewKey) {
        super(context, symbolsList);
        this.context = context;
        this.nameTickerViewKey = nameTickerViewKey;
        pushTextViewHighlightHelper = new TextViewRemoveHighlightingHelper(context);
    }


    @Override
    public int getCount() {
      // Count and getItem both skip separators, so a position indexes the same list in both.
      return symbolsList.getVisibleSymbolsWithoutSeparatorsCount();
    }

    @Override
    public Object getItem(int position) {
        return symbolsList.getVisibleSymbolWithoutSeparatorsAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tt_large_font_layout_line, null);
        }

        // No view holder is kept, so the lookups run on every bind, including for recycled views.
        nameView = convertView.findViewById(R.id.name_large_font);
        changePercentView = convertView.findViewById(R.id.changePerc_large_font);
        lastView = convertView.findViewById(R.id.last_large_font);
        flagImageView = convertView.findViewById(R.id.flagImageView);
        badgeImageView = convertView.findViewById(R.id.badgeImageView);

        Symbol symbol = symbolsList.getVisibleSymbolWithoutSeparatorsAt(position);
        if (symbol != null && symbol.quote != null) {
            String name = symbol.getNameForList(NameTickerUtil.getNameOrTicker(nameTickerViewKey, 9, mContext));
            nameView.setText(name);

            // A quote counts as realtime only when its delay string is exactly "0"; this decides
            // whether the badge is drawn.
            boolean isRealtime = symbol.quote.delay.equals("0");

            changePercentView.setText(symbol.quote.getChangePercent());
            setColor(changePercentView, symbol);

            lastView.setText(symbol.quote.getLast());

            setFlagIcons(symbol.flagID, symbol.secondaryFlagID, isRealtime, symbol);

            String id = symbol.id;
            // The tag lets handleBundlePushMessage confirm that the cached view still shows this
            // symbol.
            convertView.setTag(R.id.name_large_font, id);
            viewsHash.put(id, convertView);
        }
        else {
            // With no symbol or quote, a fresh empty row replaces the recycled one, so values from
            // another symbol are not left on screen.
            convertView = layoutInflater.inflate(R.layout.tt_large_font_layout_line, null);
        }

        return convertView;
    }

    @Override
    public void handleBundlePushMessage(Bundle bundle) throws Exception {
        // The push carries a bare id; adding the prefix forms the key that getSymbolByTTS expects,
        // e.g. "42" becomes "tts-42".
        String ttsId = "tts-" + bundle.getString("symbolId");
        String last = bundle.getString("last");
        String changePercent = bundle.getString("changePercent");

        if (ttsId != null) {
            Symbol symbol = symbolsList.getSymbolByTTS(ttsId);
            if (symbol == null || symbol.quote == null) {
                return;
            }
            // Only fields present in the bundle overwrite the stored quote; missing ones keep
            // their last value.
            if (last != null) {
                symbol.quote.setLast(last);
            }
            if(changePercent != null) {
                symbol.quote.setChangePercent(changePercent);
            }

            View convertView = viewsHash.get(symbol.id);
            // The cached view may since have been recycled for another symbol, so it is updated
            // only when its tag still matches.
            if (convertView != null && symbol.id.equals(convertView.getTag(R.id.name_large_font))) {
                changePercentView = convertView.findViewById(R.id.changePerc_large_font);
                lastView = convertView.findViewById(R.id.last_large_font);

                if (changePercentView != null) {
                    changePercentView.setText(symbol.quote.getChangePercent());
                    setColor(changePercentView, symbol);
                }

                if (lastView != null) {
                    String lastTo = symbol.quote.getLast();
                    // The old text is read before setText so the highlight helper can compare the
                    // old value with the new one.
                    String lastFromStr = lastView.getText().toString();
                    lastView.setText(lastTo);
                    lastView.refreshDrawableState();

                    boolean showSnapshot = bundle.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
                    // The helper gets the prior text, the raw pushed value and the snapshot flag
                    // from the bundle, which defaults to false.
                    pushTextViewHighlightHelper.highlightTextView(lastFromStr, last, lastView, showSnapshot);
                }
            }
        }
    }

    /**
     * Colour follows the sign of the change: 1.25 gives green, -0.4 gives red, and exactly 0 gives
     * the white resource.
     */
    protected void setColor(TextView changePercentTextView, Symbol symbol) {
        float changePercent = symbol.quote.getChangePercentFloat();
        int greenColor = context.getColor(R.color.tt_overview_change_green);
        int redColor = context.getColor(R.color.tt_overview_change_red);
        int whiteColor = context.getColor(R.color.tt_overview_change_white);
        if (changePercent > 0.0f) {
            changePercentTextView.setTextColor(greenColor);
        }
        else if (changePercent < 0.0f) {
            changePercentTextView.setTextColor(redColor);
        }
        else {
            changePercentTextView.setTextColor(whiteColor);
        }
    }

    protected void setFlagIcons(String symbolFlagId, String secondaryFlagId, boolean isRealtime, Symbol symbol) {
        // showDrawable comes from the base class; when it is false the image views keep whatever
        // they showed before.
        if(!showDrawable) {
            return;
        }

        boolean isCrypto = false;
        String flagID = symbolFlagId;

        // Precedence: the crypto icon replaces the flag, and a non-empty forced crypto icon
        // replaces both. For example, a crypto symbol with forcedCryptoIcon "x" uses "x".
        if (symbol.isCrypto) {
            flagID = symbol.cryptoIcon;
            isCrypto = true;
        }

        if (!symbol.forcedCryptoIcon.equals("")) {
            flagID = symbol.forcedCryptoIcon;
            isCrypto = true;
        }

        if (badgeImageView != null) {
            // The badge is cleared first so a recycled row does not keep a realtime badge; only
            // setSymbolIcon sets it again.
            badgeImageView.setImageDrawable(null);
        }
        // The tag records which icon this view should now show; the async loaders compare against
        // it before drawing.
        flagImageView.setTag(R.id.flagImageView, flagID);

        if (isCrypto) {
            setCryptoIcon(context, flagID, isRealtime);
        } else {
            setSymbolIcon(context, flagID, isRealtime);
        }
    }

    private void setSymbolIcon(Context context, String flagID, boolean isRealtime) {
        // With no icons table the lookup is skipped and the flag view keeps its previous image.
        if (GlobalSettings.iconsTable != null) {

            try {
                //Iterate through the resources to find icon
                Drawable drawable = SymbolIconsUtil.findSymbolIconInResources(context, flagID);
                flagImageView.setImageDrawable(drawable);

                if (isRealtime) {
                    // The badge is set only when the first resource lookup succeeds; the later
                    // fallbacks never add it.
                    setRealTimeIcon(context);
                }

            } catch (Resources.NotFoundException e) {
                try {
                    //Look the icon up by its name
                    Drawable drawable = SymbolIconsUtil.findSymbolIconByName(context, flagID);
                    flagImageView.setImageDrawable(drawable);
                } catch (Resources.NotFoundException ex) {
                    try{
                        //Check if the icon is already in the storage
                        Drawable drawable = SymbolIconsUtil.getIconResourceFromStorage(context, flagID);
                        flagImageView.setImageDrawable(drawable);

                    } catch (IOException ioException) {
                        // A download is tried only after the resource, name and storage lookups
                        // have all failed.
                        getSymbolIconFromServer(context, flagID);
                    }
                }
            }
        }
    }

    private void getSymbolIconFromServer(Context context, String flagID) {
        // Image views may only be changed on the UI thread, so results are posted through a
        // handler on the main looper.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        String iconName = flagID.toLowerCase();
        String symbolIconUrl = SYMBOL_ICONS_SERVER + iconName + ".png";
        // The current view is captured because later getView calls reassign flagImageView before
        // the download ends.
        ImageView targetView = flagImageView;
        // One executor is created per download; shutdown after execute lets the queued task finish
        // and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Bitmap bitmap = getBitmapFromServer(context, symbolIconUrl);

                    // Saving the icon lets the next bind find it through
                    // getIconResourceFromStorage without downloading again.
                    SymbolIconsUtil.saveIconToStorage(context, bitmap, flagID);

                    mainThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                            // If the view has been rebound to another icon meanwhile, the
                            // downloaded bitmap is saved but not shown.
                            if (flagID.equals(targetView.getTag(R.id.flagImageView))) {
                                targetView.setImageDrawable(drawable);
                            }
                        }
                    });
                } catch (IOException e) {
                    TTHandledException.action("SymbolIconsUtil setIconDrawableToSymbolTextView, ", e);
                }
            }
        });
        executor.shutdown();
    }

    private Bitmap getBitmapFromServer(Context context, String symbolIconUrl) throws IOException {
        // Picasso's get() loads synchronously, so this runs only on the executor thread.
        Bitmap bitmap = Picasso.get().load(symbolIconUrl).get();
        int size;
        try {
            // Downloaded icons are scaled to the width of the bundled "usa" icon so they match
            // local ones. If that icon is missing they use 24dp in pixels, e.g. 72 px at density
            // 3.0.
            size = SymbolIconsUtil.findSymbolIconByName(context, "usa").getIntrinsicWidth();
        } catch(Resources.NotFoundException ex) {
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        }
        // Both sides use the same size, so the bitmap is scaled to a square with filtering off.
        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }

    private void setRealTimeIcon(Context context) {
        if(badgeImageView == null) {
            return;
        }

        // Called only from setSymbolIcon after its check that iconsTable is not null.
        int iconResID = GlobalSettings.iconsTable.getIcon(context, "realtime_badge");

        Drawable d = ResourcesCompat.getDrawable(context.getResources(), iconResID, null);
        if( d != null) {
            badgeImageView.setImageDrawable( d );
        }
    }

    private void setCryptoIcon(Context context, String cryptoIcon, boolean isRealtime) {
        try {
            Drawable drawable = SymbolIconsUtil.findCryptoIconInResources(context, cryptoIcon);
            flagImageView.setImageDrawable(drawable);

        } catch (Resources.NotFoundException e) {
            try {
                Drawable drawable = SymbolIconsUtil.getIconResourceFromStorage(context, cryptoIcon);
                flagImageView.setImageDrawable(drawable);

            } catch (IOException ioException) {
                // The lower-cased name is used for both the download URL and the storage key.
                getCryptoIconFromServer(context, cryptoIcon.toLowerCase(), isRealtime);
            }
        }
    }

    private void getCryptoIconFromServer(Context context, String cryptoIconName, boolean isRealtime) {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        String symbolIconUrl = SYMBOL_ICONS_SERVER + cryptoIconName.toLowerCase() + ".png";
        ImageView targetView = flagImageView;
        // The tag is captured at request time; each posted callback draws only if the view still
        // carries it.
        Object targetTag = targetView.getTag(R.id.flagImageView);
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Unlike symbol icons, crypto downloads are stored and shown without
                    // rescaling.
                    Bitmap bitmap = Picasso.get().load(symbolIconUrl).get();

                    SymbolIconsUtil.saveIconToStorage(context, bitmap, cryptoIconName);

                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && targetTag.equals(targetView.getTag(R.id.flagImageView))) {
                                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                targetView.setImageDrawable(drawable);
                            }
                        }
                    });

                } catch (IOException e) {
                    // When the download fails, the default crypto icon is posted instead, under
                    // the same tag check.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Drawable drawable = SymbolIconsUtil.getDefaultCryptoIcon(context);
                                if (targetTag.equals(targetView.getTag(R.id.flagImageView))) {
                                    targetView.setImageDrawable(drawable);
                                }

                            } catch (Resources.NotFoundException notFoundException) {
                                // Logs the original download IOException, not the resource lookup
                                // failure.
                                TTHandledException.action("SymbolIconsUtil setIconDrawableToSymbolTextView, crypto, ", e);
                            }
                        }
                    });
                }
            }
        });
        executor.shutdown();
    }

}
