/*
 * Builds and launches Android share intents for one news item or one market symbol, picked by the
 * type passed to the constructor. The constructor stores only the object that matches that type,
 * so callers must use the news methods after NEWS_SHARING_TYPE and shareSymbolDetails after
 * SYMBOL_DETAILS_SHARING_TYPE. shareNews and shareSymbolDetails open the system chooser with a
 * link that carries the app language suffix. The per-network methods look for an installed app
 * through findShareIntent. When no app matches, they open that network's web share page in a
 * browser view instead.
 */
package com.sollaro.android.socialsharing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sollaro.android.model.News;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.GlobalSettings;

import java.util.List;

public class SocialSharing {

    private Activity activity;
    protected Symbol detailsSymbolToShare;
    private News newsToShare;

    public static final String facebookSharingLink = "https://www.facebook.com/sharer/sharer.php?u=";
    public static final String xSharingLink = "https://twitter.com/intent/tweet?url=";
    public static final String linkedInSharingLink = "https://www.linkedin.com/shareArticle?mini=true&url=";
    public static final String breakingTheNewsNewsLink = "https://www.acme-news.example/news/details/";
    public static final String bahaComLink = "https://www.acme-markets.example/details/";

    public static final int NEWS_SHARING_TYPE = 0;
    public static final int SYMBOL_DETAILS_SHARING_TYPE = 1;

    /**
     * Only array[0] is read and cast to the type chosen by typeOfSharing. A type other than 0 or 1
     * leaves both fields null.
     */
    public SocialSharing(Activity activity, Object[] array, int typeOfSharing){
        this.activity = activity;
        if(typeOfSharing == NEWS_SHARING_TYPE){
            newsToShare = (News)array[0];
        }else if (typeOfSharing == SYMBOL_DETAILS_SHARING_TYPE){
            detailsSymbolToShare = (Symbol)array[0];
        }
    }

    public void shareSymbolDetails(){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The text is the link, the symbol id and the culture suffix, then a tagline. For example,
        // id 42 with German settings gives ".../details/42?culture=de-DE".
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://www.acme-markets.example/details/" + detailsSymbolToShare.id + getCultureSuffix()
                + "\n \n " + "acme Stock Markets");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "acme the information company" + " - " + detailsSymbolToShare.name);
        // An empty chooser title is passed, so the chooser shows no custom heading.
        Intent shareIntentChooser= Intent.createChooser(shareIntent, "");
        activity.startActivity(shareIntentChooser);
    }

    public void shareNews(){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://www.acme-news.example/news/details/" + newsToShare.id + getCultureSuffix()
                + "\n \n " + "acme breaking news");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "acme the information company" + " - " + newsToShare.headline);
        Intent shareIntentChooser= Intent.createChooser(shareIntent, "");
        activity.startActivity(shareIntentChooser);
    }

    public void shareNewsViaFacebook(){
        final Intent intent = findShareIntent("facebook");
        if(intent != null) {
            // When the app is found, the headline and article link go in EXTRA_TEXT with no
            // culture suffix. This differs from shareNews.
            intent.putExtra(Intent.EXTRA_TEXT, newsToShare.headline + "\n " + breakingTheNewsNewsLink + newsToShare.id + "\n \n " + "acme breaking news");
            activity.startActivity(intent);
        }else{

            // With no matching app, the article link is appended directly to the sharer's "u="
            // parameter and opened with ACTION_VIEW. The other two networks follow the same
            // pattern.
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookSharingLink + breakingTheNewsNewsLink + newsToShare.id));
            activity.startActivity(intent2);
        }

    }

    public void shareNewsViaX(){
        final Intent intent = findShareIntent("twitter");
        if(intent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, newsToShare.headline + "\n " + breakingTheNewsNewsLink + newsToShare.id + "\n \n " + "acme breaking news");
            activity.startActivity(intent);
        }else{
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(xSharingLink + breakingTheNewsNewsLink + newsToShare.id));
            activity.startActivity(intent2);
        }
    }

    public void shareNewsViaLinkedIn(){
        final Intent intent = findShareIntent("linkedin");
        if(intent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, newsToShare.headline + "\n " + breakingTheNewsNewsLink + newsToShare.id + "\n \n " + "acme breaking news");
            activity.startActivity(intent);
        }else{
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedInSharingLink + breakingTheNewsNewsLink + newsToShare.id));
            activity.startActivity(intent2);
        }
    }

    /**
     * Queries every activity that accepts ACTION_SEND with text/plain. It returns the intent for
     * the first one, in resolver order, whose lowercased package or activity name contains
     * appName. Only the installed names are lowercased, so appName must be passed in lowercase. It
     * returns null when nothing matches or when any exception is thrown.
     */
    private Intent findShareIntent(String appName){
        try{
            final Intent intent = new Intent(Intent.ACTION_SEND);
            //set MIME type for sharing strings
            intent.setType("text/plain");
            //query all activities that can receive text
            final List<ResolveInfo> resInfos = activity
                    .getPackageManager()
                    .queryIntentActivities(intent, 0);

            if(!resInfos.isEmpty()){
                for (ResolveInfo resInfo : resInfos) {
                    if (resInfo.activityInfo.packageName.toLowerCase().contains(appName) ||
                            resInfo.activityInfo.name.toLowerCase().contains(appName)) {
                        // setPackage limits the intent to the matched app, so the chooser is
                        // skipped. The same intent object that was queried is returned.
                        intent.setPackage(resInfo.activityInfo.packageName);
                        //return share intent
                        return intent;
                    }
                }
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Compares the app language setting with seven codes and maps each to a "?culture=xx-XX"
     * query. For example, "ru" gives "?culture=ru-RU". Since the codes are distinct, at most one
     * matches, and any other language leaves the empty string, so the link has no query.
     */
    private String getCultureSuffix(){
        String cultureSuffix = "";
        if(GlobalSettings.getCurrentLanguageSettingsString(activity).equals("de"))
            cultureSuffix = "?culture=de-DE";

        if(GlobalSettings.getCurrentLanguageSettingsString(activity).equals("ru"))
            cultureSuffix = "?culture=ru-RU";

        if(GlobalSettings.getCurrentLanguageSettingsString(activity).equals("it"))
            cultureSuffix = "?culture=it-IT";

        if(GlobalSettings.getCurrentLanguageSettingsString(activity).equals("es"))
            cultureSuffix = "?culture=es-ES";

        if(GlobalSettings.getCurrentLanguageSettingsString(activity).equals("fr"))
            cultureSuffix = "?culture=fr-FR";

        if(GlobalSettings.getCurrentLanguageSettingsString(activity).equals("hu"))
            cultureSuffix = "?culture=hu-HU";

        if(GlobalSettings.getCurrentLanguageSettingsString(activity).equals("pl"))
            cultureSuffix = "?culture=pl-PL";

        return cultureSuffix;
    }
}
