/*
 * Puts a symbol icon on the left of a TextView and can add a real-time badge to a second view.
 * Lookups are synchronous on the caller's thread; downloads run on a one-off background thread,
 * write the bitmap to the app files folder, then post the view update to the main thread. Crypto
 * icons are squared to 1.2 times the text line height and fall back to a bundled default coin;
 * other icons need GlobalSettings.iconsTable, use intrinsic bounds and hold placeholder padding
 * while loading. Names missing from resources or storage are told apart by catching
 * Resources.NotFoundException and IOException.
 */
package com.sollaro.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Util that handles setting Symbol icons with the following steps: 1) check if icon exists in app resources
 *   2) else check if icon has been loaded previously from the internet and exists in storage, else load
 *   it with Picasso and save it to Storage
 */
public class SymbolIconsUtil {

    /**
     * Downloads append the lower-cased icon name and ".png" to this base.
     */
    private static final String SYMBOL_ICONS_SERVER = "https://cdn.icons.example/Android/PricePage/";
    /**
     * Subfolder of context.getFilesDir(); saveIconToStorage and getIconResourceFromStorage both
     * build paths from it, with files named after the icon and no extension.
     */
    private static final String SYMBOL_ICONS_STORAGE_FOLDER = "/pricepage/icons/";
    private static final String DEFAULT_CRYPTO_COIN = "default_coin";

    private SymbolIconsUtil() {
    }

    /**
     * A null textView ends the call with no work; badge may be null, since setRealTimeIcon checks
     * it.
     */
    public static void setIconDrawableToSymbolTextView(Context context, String icon, TextView textView, TextView badge, boolean realtime, boolean isCrypto) {
        if (textView == null) {
            return;
        }

        if (isCrypto) {
            setCryptoIcon(context, textView, badge, icon, realtime);
        } else {
            setSymbolIcon(context, icon, textView, badge, realtime);
        }

    }

    /**
     * The badge is set inside setCryptoSymbolIconToTextView, so on the download path it appears
     * only once the downloaded icon is posted.
     */
    private static void setCryptoIcon(Context context, TextView textView, TextView badge, String icon, boolean realtime) {
        try {
            Drawable cryptoDrawable = findCryptoIconInResources(context, icon);
            setCryptoSymbolIconToTextView(context, textView, badge, cryptoDrawable, realtime);

        } catch (Resources.NotFoundException e1) {

            // Not in resources, try to find locally stored icon or get it from server
            try {
                // A missing file raises FileNotFoundException, an IOException, which sends the
                // lookup on to the server.
                Drawable savedImageResource = getIconResourceFromStorage(context, icon);
                setCryptoSymbolIconToTextView(context, textView, badge, savedImageResource, realtime);
            } catch (IOException e2) {
                // Not got from resources nor from local storage - get from server
                getCryptoIconFromServer(context, textView, badge, icon.toLowerCase(), realtime);
            }
        }
    }

    /**
     * Lower-cases the symbol once, so all three steps use one name; e.g. "BTC" becomes "btc" for
     * the drawable, the stored file and the URL.
     */
    public static void setCryptoIconForCryptoMatrix(Context context, TextView textView, TextView badge, String matrixSymbol, boolean realtime) {

        String cryptoIconName = matrixSymbol.toLowerCase();

        try {
            Drawable cryptoDrawable = findCryptoIconInResources(context, cryptoIconName);
            setCryptoSymbolIconToTextView(context, textView, badge, cryptoDrawable, realtime);

        } catch (Resources.NotFoundException e1) {

            // Not in resources, try to find locally stored icon or get it from server
            try {
                Drawable savedImageResource = getIconResourceFromStorage(context, cryptoIconName);
                setCryptoSymbolIconToTextView(context, textView, badge, savedImageResource, realtime);
            } catch (IOException e2) {
                // Not got from resources nor from local storage - get from server
                getCryptoIconFromServer(context, textView, badge, cryptoIconName, realtime);
            }
        }
    }

    /**
     * getIdentifier returns 0 when no drawable has that name; turning that into an exception lets
     * callers chain fallbacks with catch blocks.
     */
    public static Drawable findCryptoIconInResources(Context context, String cryptoIconName) throws Resources.NotFoundException {

        int resourceId = context.getResources().getIdentifier(cryptoIconName, "drawable", context.getPackageName());

        if (resourceId != 0) {
            return ResourcesCompat.getDrawable(context.getResources(), resourceId, null);
        }

        throw new Resources.NotFoundException("Crypto icon does not exist in resources");

    }

    /**
     * Picasso's blocking get() may not run on the main thread, so each call makes its own
     * single-thread executor, and views are touched only in runnables posted to the main looper.
     */
    private static void getCryptoIconFromServer(Context context, TextView textView, TextView badge, String cryptoIconName, boolean realtime) {

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        String ICON_URL = SYMBOL_ICONS_SERVER + cryptoIconName.toLowerCase() + ".png";

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    Bitmap bitmap = Picasso.get().load(ICON_URL).get();

                    // Saving before posting lets later calls find the icon in storage and skip the
                    // network.
                    SymbolIconsUtil.saveIconToStorage(context, bitmap, cryptoIconName);

                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                                setCryptoSymbolIconToTextView(context, textView, badge, bd, realtime);
                            }
                        }
                    });

                } catch (IOException e1) {

                    // On download failure the bundled default coin is shown; if that drawable is
                    // missing too, the original download error is reported.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Drawable defaultIcon = SymbolIconsUtil.getDefaultCryptoIcon(context);
                                setCryptoSymbolIconToTextView(context, textView, badge, defaultIcon, realtime);
                            } catch (Resources.NotFoundException e2) {
                                TTHandledException.action("SymbolIconsUtil setIconDrawableToSymbolTextView, crypto, ", e1);
                            }

                        }
                    });
                }
            }
        });
        // shutdown() lets the one submitted task finish and then ends the thread.
        executor.shutdown();

    }

    /**
     * Throws Resources.NotFoundException when no "default_coin" drawable exists, which
     * getCryptoIconFromServer catches.
     */
    public static Drawable getDefaultCryptoIcon(Context context) throws Resources.NotFoundException {
        int resourceId = context.getResources().getIdentifier(DEFAULT_CRYPTO_COIN, "drawable", context.getPackageName());

        return ResourcesCompat.getDrawable(context.getResources(), resourceId, null);
    }

    private static void setCryptoSymbolIconToTextView(Context context, TextView textView, TextView badge, Drawable drawable, boolean realtime) {

        if (textView == null) {
            return;
        }

        // Clearing first removes any earlier icon from a reused view, even when the new drawable
        // is null.
        textView.setCompoundDrawables(null, null, null, null);

        // E.g. a line height of 40 px gives round(48.0) = 48, a 48 by 48 px icon;
        // setCompoundDrawables draws with the drawable's own bounds, hence setBounds below.
        int size = (int) Math.round(textView.getLineHeight() * 1.2);

        if (drawable != null) {
            // square icon sized relative to the text line height
            drawable.setBounds(0, 0, size, size);

            textView.setCompoundDrawables(drawable, null, null, null);
        }

        if (realtime) {
            setRealTimeIcon(context, badge);
        }
    }

    /**
     * Without iconsTable, no lookup runs and the view only gets 35 dp of left padding. With it,
     * the order is iconsTable, then a "tt_" drawable, then storage, then server.
     */
    private static void setSymbolIcon(Context context, String icon, TextView textView, TextView badge, boolean realtime) {
        // search for the icon, the following sequence: by symbol in icons_table for smart (if symbol has been loaded);
        // by instrument name for stocks; if no image is there, checks on the internet (to be used with all calls)

        if (GlobalSettings.iconsTable != null) {
            try {
                Drawable drawable = findSymbolIconInResources(context, icon);
                setSymbolIconToTextView(context, textView, drawable);

                // The badge is set only when the iconsTable lookup succeeds; the fallback branches
                // do not touch the badge.
                if (realtime) {
                    setRealTimeIcon(context, badge);
                }

            } catch (Resources.NotFoundException e1) {
                try {
                    // maybe stocks
                    Drawable drawable = findSymbolIconByName(context, icon);
                    setSymbolIconToTextView(context, textView, drawable);

                } catch (Resources.NotFoundException e2) {

                    // Not in resources, try to find locally stored icon or get it from server
                    try {
                        Drawable savedImageResource = getIconResourceFromStorage(context, icon);
                        setSymbolIconToTextView(context, textView, savedImageResource);
                    } catch (IOException e3) {
                        getSymbolIconFromServer(context, icon, textView);
                    }
                }
            }
        } else {
            setEmptyPaddingToTextView(context, textView);
        }

    }

    /**
     * Any id of 0 or less counts as not found; the caller ensures iconsTable is not null.
     */
    public static Drawable findSymbolIconInResources(Context context, String icon) throws Resources.NotFoundException {

        int resourceId = GlobalSettings.iconsTable.getIcon(context, icon);

        if (resourceId > 0) {
            return ResourcesCompat.getDrawable(context.getResources(), resourceId, null);
        }

        throw new Resources.NotFoundException("Symbol icon does not exist in resources");

    }

    public static Drawable findSymbolIconByName(Context context, String symbol) throws Resources.NotFoundException {

        // E.g. "AAPL" becomes the drawable name "tt_aapl".
        String stockName = "tt_" + symbol.toLowerCase();

        int resourceId = context.getResources().getIdentifier(stockName, "drawable", context.getPackageName());

        if (resourceId != 0) {
            return ResourcesCompat.getDrawable(context.getResources(), resourceId, null);
        }

        throw new Resources.NotFoundException("Symbol icon cannot be found by name");

    }

    /**
     * Reserves 35 dp of left padding at once so the text sits where it will with an icon; on
     * success the padding drops to 4 dp and the icon takes the space, while on failure the error
     * is reported and the padding stays.
     */
    private static void getSymbolIconFromServer(Context context, String symbol, TextView textView) {

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        String ICON_URL = SYMBOL_ICONS_SERVER + symbol.toLowerCase() + ".png";

        setEmptyPaddingToTextView(context, textView);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    Bitmap icon = getBitmapFromServer(context, ICON_URL);

                    // Stored under the symbol as given, which is the name setSymbolIcon reads back
                    // from storage.
                    SymbolIconsUtil.saveIconToStorage(context, icon, symbol);

                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeEmptyPaddingFromTextView(context, textView);

                            BitmapDrawable bd = new BitmapDrawable(context.getResources(), icon);

                            setSymbolIconToTextView(context, textView, bd);
                        }
                    });

                } catch (IOException e) {
                    TTHandledException.action("SymbolIconsUtil setIconDrawableToSymbolTextView, ", e);
                }
            }
        });
        executor.shutdown();

    }

    /**
     * The icon keeps its intrinsic size with a 7 dp gap to the text; a null drawable leaves the
     * view as it is.
     */
    private static void setSymbolIconToTextView(Context context, TextView textView, Drawable drawable) {

        if (textView == null) {
            return;
        }

        int pixelsPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());

        if (drawable != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            textView.setCompoundDrawablePadding(pixelsPadding);
        }
    }

    /**
     * Scales the download to a square matching the intrinsic width of the bundled "tt_usa"
     * drawable, or 24 dp when that is missing; e.g. 24 dp at density 2.0 is 48 px. The false
     * filter flag skips bilinear filtering.
     */
    private static Bitmap getBitmapFromServer(Context context, String ICON_URL) throws IOException {
        Bitmap bitmap = Picasso.get().load(ICON_URL).get();
        int iconSize;
        try {
            Drawable drawable = findSymbolIconByName(context, "usa");
            iconSize = drawable.getIntrinsicWidth();
        } catch (Resources.NotFoundException e4) {
            iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        }

        bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);
        return bitmap;
    }

    private static void setEmptyPaddingToTextView(Context context, TextView textView) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, context.getResources().getDisplayMetrics());
        // Sets only the left padding; top, right and bottom become 0.
        textView.setPadding(padding, 0, 0, 0);
    }

    private static void removeEmptyPaddingFromTextView(Context context, TextView textView) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, 0, 0, 0);
    }

    /**
     * Does nothing without a badge view or an iconsTable; the badge drawable is the iconsTable
     * entry for "realtime_badge".
     */
    private static void setRealTimeIcon(Context context, TextView badge) {
        if (badge == null || GlobalSettings.iconsTable == null) {
            return;
        }

        int pixelsPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());

        int resourceId = GlobalSettings.iconsTable.getIcon(context, "realtime_badge");

        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resourceId, null);

        if (drawable != null) {
            badge.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            badge.setCompoundDrawablePadding(pixelsPadding);
        }

    }

    public static void saveIconToStorage(Context context, Bitmap icon, String fileName) {

        FileOutputStream out;
        try {
            File filesFolder = new File(context.getFilesDir(), SYMBOL_ICONS_STORAGE_FOLDER);

            if (!filesFolder.exists()) {
                // Creates the folder and any missing parents on first save.
                filesFolder.mkdirs();
            }

            File f = new File(filesFolder, fileName);
            out = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 does not change the output.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            TTHandledException.action("SymbolIconUtil saveIconToStorage,", e);
        }

    }

    public static Drawable getIconResourceFromStorage(Context context, String fileName) throws IOException {

        // Builds the same path as saveIconToStorage, by joining the strings.
        String folderPath = context.getFilesDir() + SYMBOL_ICONS_STORAGE_FOLDER + fileName;

        File f = new File(folderPath);
        FileInputStream fis = new FileInputStream(f);
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        fis.close();

        // An undecodable file becomes an IOException too, so callers fall through to the download.
        if (bitmap == null) {
            throw new IOException("Error decoding bitmap from file in storage");
        }

        return new BitmapDrawable(context.getResources(), bitmap);

    }

}
