/*
 * Receives Firebase Cloud Messaging messages. A message whose data has "payload" becomes a stock
 * alert through NotificatorAlert. Otherwise, a sender naming a "stockmarkets-news-google" topic is
 * treated as news. Its language code is taken from the topic suffix and mapped to a language id,
 * the data is turned into a News object, and it is posted by NotificatorNews only if that id
 * matches NewLanguageDecisionMaker's choice. News messages also record analytics events, and
 * failures go to TTHandledException.
 */
package com.sollaro.android.broadcastgcm.messagelistener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sollaro.android.broadcastgcm.NewLanguageDecisionMaker;
import com.sollaro.android.broadcastgcm.Topics;
import com.sollaro.android.broadcastgcm.alert.NotificatorAlert;
import com.sollaro.android.broadcastgcm.news.NotificatorNews;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.model.News;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.Map;

public class FirebaseMessagesListener extends FirebaseMessagingService {
  
  @Override
  public void onMessageReceived(RemoteMessage message) {
    try {
      // For topic messages this is "/topics/<name>", so the language code sits after the last
      // hyphen.
      String topics = message.getFrom();
      Map<String, String> data = message.getData();

      // A payload takes priority; such a message is never treated as news even from a news topic.
      if(data.containsKey("payload")) {
        String alertMessage = data.get("payload").toString();

        NotificatorAlert notificator = new NotificatorAlert();
        notificator.notify(FirebaseMessagesListener.this.getApplicationContext(), alertMessage);
      } else if(topics.contains("stockmarkets-news-google")) {
    	
        // "/topics/stockmarkets-news-google-de" gives "de", which is then turned into the language
        // id used for the match below.
        String languageCode = Topics.getTopicLanguageCode(topics);
        String languageId = MultilingualNewsUtils.getInstance(getApplicationContext()).getCurrentLanguageIdByCode(languageCode);

        manageNewsMessageByLanguageId(data, languageId, languageCode);

      } 
    } catch (Exception e) {
      // Covers missing keys too, since toString on an absent value throws and ends handling with
      // no notification.
      TTHandledException.action(getClass().getSimpleName() + " onMessageRecieved 3 ", e);
    }
  }
  
  /**
   * Builds and posts news the same way as manageNewsMessageByLanguageId but without the language
   * check.
   */
  private void manageNewsMessage(Map<String, String> data) {
    
    dataMiningProcedure(data);

    // Matomo foreground
    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().equals(Lifecycle.State.RESUMED)) {
      MatomoAnalytics.trackEvent(getApplicationContext(), "Notification event", "Notification foreground", "Notification foreground");
    }
    
    MatomoAnalytics.trackEvent(getApplicationContext(), "Notification event", "Notification receive", "Notification receive");
    
    News news = new News();
    news.id = data.get("id").toString();
    news.headline = data.get("title").toString();

    news.setNewsDetails(data.get("article").toString());

    try {
      // A failed date parse is logged and the news is still posted.
      news.setDateTime("");
    } catch (Exception e) {
      TTHandledException.action(getClass().getSimpleName() + " onMessageRecieved 1 ", e);
    }
    
    
    news.sourceName = data.get("sourceName").toString();
    news.imageID = data.get("imageId").toString();
    
    try {
      NotificatorNews notificator = new NotificatorNews();
      notificator.notify(FirebaseMessagesListener.this.getApplicationContext(), news);
    } catch (Exception e) {
      TTHandledException.action(getClass().getSimpleName() + " onMessageRecieved 2 ", e);
    }
  }
  
  private void manageNewsMessageByLanguageId(Map<String, String> data, String languageId, String languageCode) {
    
    dataMiningProcedure(data);

    // Matomo foreground
    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().equals(Lifecycle.State.RESUMED)) {
      MatomoAnalytics.trackEvent(getApplicationContext(), "Notification event", "Notification foreground", "Notification foreground");
    }
    
    MatomoAnalytics.trackEvent(getApplicationContext(), "Notification event", "Notification receive", "Notification receive");
    
    News news = new News();
    // id, title and article may be null here. sourceName and imageId still call toString, so their
    // absence throws and stops the notification.
    news.id = data.get("id");
    news.headline = data.get("title");

    news.setNewsDetails(data.get("article"));

    try {
      news.setDateTime("");
    } catch (Exception e) {
      TTHandledException.action(getClass().getSimpleName() + " onMessageRecieved 1 ", e);
    }
    
    news.sourceName = data.get("sourceName").toString();
    news.imageID = data.get("imageId").toString();
    
    // Check which language should show
    String active = data.get("active");
    String lang = "";
    
    NewLanguageDecisionMaker newLanguageDecisionMaker = new NewLanguageDecisionMaker(getApplicationContext());
    String cachedLanguageCode = MultilingualNewsUtils.getInstance(getApplicationContext()).getCachedNewsLanguageCode();
    
    // Read on every message and written into the shared static TTConfig field, defaulting to
    // enabled.
    TTConfig.germanNewsEnabled = TTPreferenceManager.getPreferences(getApplicationContext()).getBoolean("germanNewsEnabled", true);
    // Example: cached "de" with German news disabled gives "en", so English news is chosen
    // instead.
    lang = cachedLanguageCode.equals("de") && !TTConfig.germanNewsEnabled ? "en" : cachedLanguageCode;
    
    String targetLang = newLanguageDecisionMaker.decideSecondNewsLanguage(active, lang);
    // Only one language's copy of a news item is shown. Each topic message is posted only when its
    // own language id equals the decided id, which is "2" when no branch in the decision applies.
    if(languageId.equals(targetLang)) {
      try {
        NotificatorNews notificator = new NotificatorNews();
        notificator.notify(FirebaseMessagesListener.this.getApplicationContext(), news);  
      } catch (Exception e) {
        TTHandledException.action(getClass().getSimpleName() + " onMessageRecieved 2 ", e);
      }
    }
    
  }
  
  private void manageAndroidInfoMessage(Map<String, String> data) {
  }
  
  private void dataMiningProcedure(Map<String, String> data) {
  }
}
