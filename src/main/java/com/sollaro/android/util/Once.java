/*
 * Performs the app's startup initialization and manages the HTTP response cache. doItOnce runs a
 * fixed sequence of synchronous steps: it loads settings from TTPreferenceManager into
 * GlobalSettings and installs the cache. It also preloads the NameTickerUtil table, sets up
 * notifications and topics, and ends with the wearable sync. The cache helpers try the platform
 * HttpResponseCache first and fall back to the com.integralblue implementation, reporting
 * exceptions through TTHandledException.
 */
package com.sollaro.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;

import androidx.core.content.ContextCompat;

import com.sollaro.android.broadcastgcm.news.NotificationChannel;
import com.sollaro.android.broadcastgcm.news.NotificatorNews;
import com.sollaro.android.broadcastgcm.serviceregistration.TokenServiceFactory;
import com.sollaro.android.calendar.notification.CalendarAlarmManager;
import com.sollaro.android.charting.Constants;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.rateapp.TellAFriend;
import com.sollaro.android.wearos.WearableCommunicationKt;

import java.io.File;

public class Once {

    public static void initHttpResponseCache(Context context)
    {
        // The cache lives in the app's cache directory with a limit of 50 * 1024 * 1024 =
        // 52,428,800 bytes.
        File cacheDir = new File(context.getCacheDir(), "tt_http_cache");
        try
        {
            HttpResponseCache.install(cacheDir, 50 * 1024 * 1024);
        }
        catch (Error e)
        {
            // platform cache not available, fall back to the library implementation
            try
            {
                // Only an Error from the platform install leads here. An Exception from it is
                // reported by the last catch, and no fallback cache is installed.
                com.integralblue.httpresponsecache.HttpResponseCache.install(cacheDir, 50 * 1024 * 1024);
            }
            catch (Exception e2)
            {
                TTHandledException.action("Once initHttpResponseCache  1", e2);
            }
        }
        catch (Exception e)
        {
            TTHandledException.action("Once initHttpResponseCache  2", e);
        }
    }

    /**
     * Every step runs on the calling thread in the order shown. The shared NameTickerUtil table is
     * filled here, so later lookups of its preloaded keys are answered from the table.
     */
    public static void doItOnce(Context context)
    {
        // do it once every time application starts
        MarketFragment.MARKET_FRAGMENT_ACTIVITY_IS_CREATED = false;

        GlobalSettings.getCurrentLocaleSettings(context);
        VersionSpecific.doVersionSpecific(context);
        TTPreferenceManager.readDeviceUID(context);
        GlobalSettings.createHttpUserAgent(context);
        initHttpResponseCache(context);
        initCurrentChartType(context);

        // Country code fetching
        CountryCodeUtil.fetchCountryCode(context);

        // Drops the held TTConfig instance before requesting it again with this context.
        TTConfig.clearInstance();
        TTConfig.getInstance(context);

        NameTickerUtil.initDefaultNameTickerHastTable(context);

        initNewsNotifications(context);
        initUppercase(context);
        initCalendarNotifications(context);
        initTicker(context);

        TokenServiceFactory.subscribeToAllTopics(context);
        TokenServiceFactory.sendRegistrationToServer(context);

        TellAFriend.tellAFriendCounting(context);

        MultilingualNewsUtils.setInitialNewsLanguage(context);

        NotificationChannel.createNotificationChannel(context);

        WearableCommunicationKt.syncDataToWearable(context);
    }
    
    /**
     * replaceAll treats the patterns as regular expressions, but these contain no special
     * characters, so each acts as a literal substring. For example, "DBInd_GOLD;DBInd_PLATIN"
     * becomes "TT_GOLD;TT_PLATIN". A null argument throws NullPointerException.
     */
    public static String checkForLegacySymbols(String aString)
	{
    	String retVal = aString.replaceAll("DBInd_GOLD", "TT_GOLD");
        retVal = retVal.replaceAll("DBInd_SILVER", "TT_SILVER");
        retVal = retVal.replaceAll("DBInd_PLATIN", "TT_PLATIN");
        retVal = retVal.replaceAll("DBInd_PALLADIUM", "TT_PALLADIUM");
    	
    	return retVal;
	}

	private static void initCurrentChartType(Context context)
    {
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(context);
        String current_chart_style = pref.getString("CHART_STYLE", Constants.CHART_STYLE_OHLC_BAR);
        GlobalSettings.initChartStyle(current_chart_style);
    }

    private static void initNewsNotifications(Context context) {
        // The enabled flag comes from the runtime POST_NOTIFICATIONS permission, not from a stored
        // preference; quiet notifications default to true.
        GlobalSettings.newsNotificationEnabled = ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS")
                == PackageManager.PERMISSION_GRANTED;
        
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(context);
        GlobalSettings.quietNotificationEnabled = pref.getBoolean(NotificatorNews.QUIET_NOTIFICATIONS, true);
    }

    private static void initUppercase(Context context)
    {
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(context);
        GlobalSettings.uppercase = pref.getBoolean("UPPERCASE_KEY", false);
    }

    /**
     * Both tickers default to off when their keys were never stored.
     */
    private static void initTicker(Context context)
    {
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(context);
        GlobalSettings.stockTickerEnabled = pref.getBoolean("STOCK_TICKER_ENABLED_KEY", false);
        GlobalSettings.newsTickerEnabled = pref.getBoolean("NEWS_TICKER_ENABLED_KEY", false);
    }

    /**
     * Writes the defaults (enabled, alarm at 9:00) only when the key is absent, so values the user
     * chose are never overwritten, and schedules the daily alarm while notifications are on.
     */
    private static void initCalendarNotifications(Context context)
    {
        TTPreferenceManager pref = TTPreferenceManager.getPreferences(context);
        if(!pref.hasKey("CALENDAR_NOTIFICATIONS"))
        {
            pref.putBoolean("CALENDAR_NOTIFICATIONS", true);
            pref.putInt("CALENDAR_ALARM_HOUR_KEY", 9);
            pref.putInt("CALENDAR_ALARM_MINUTE_KEY", 0);
            pref.commit();
        }
        if(pref.getBoolean("CALENDAR_NOTIFICATIONS", false))
        {
            CalendarAlarmManager.startAlarm(context);
        }
    }
    
    /**
     * An Error from the platform cache is ignored and an Exception is reported; in both cases the
     * library cache is tried next. A successful platform flush returns before that. getInstalled
     * returning null means no cache was installed, so nothing is flushed.
     */
    public static void flushCache()
    {
    	try
    	{
	    	HttpResponseCache cache = HttpResponseCache.getInstalled();
	    	if (cache != null) 
	    	{
	    	  cache.flush();
	    	}
	    	return;
    	}
    	catch(Error e) {}
    	catch(Exception e)
    	{
            TTHandledException.action("Once flushCache  Exception 1", e);
    	}
    	
    	try
    	{
    		com.integralblue.httpresponsecache.HttpResponseCache cache = com.integralblue.httpresponsecache.HttpResponseCache.getInstalled();
    		if(cache !=null)
    		{
    			cache.flush();
    		}
    	}
    	catch(Error e) {}
    	catch(Exception e)
    	{
            TTHandledException.action("Once flushCache  Exception 2", e);
    	}
    }
}
