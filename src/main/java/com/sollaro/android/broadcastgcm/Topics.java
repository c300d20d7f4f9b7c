/*
 * Helpers for news topic names whose last hyphen-separated part is a language code, and for
 * turning such codes into English language names.
 */
package com.sollaro.android.broadcastgcm;

public class Topics {
  
  /**
   * Six identical topic entries.
   */
  public static final String[] TOPICS = {
    "stockmarkets-news-google-en",  "stockmarkets-news-google-en", "stockmarkets-news-google-en", "stockmarkets-news-google-en", "stockmarkets-news-google-en", "stockmarkets-news-google-en"
  };
  
  /**
   * Returns the part after the last hyphen, so "stockmarkets-news-google-en" gives "en". A name
   * with no hyphen comes back whole, and a null topic throws inside the try and yields "".
   */
  public static String getTopicLanguageCode(String topic) {
    try {
      String[] topicSplit = topic.split("-");
      return topicSplit[topicSplit.length-1];
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return "";
  }
  
  /**
   * Codes outside the seven listed give "unknown". A null code throws from the String switch,
   * which is not caught here.
   */
  public static String getLanguageByCode(String languageCode) {
    String language = "unknown";
    
    switch(languageCode) {
      case "en":
        language = "English";
        break;
      case "it":
        language = "Italian";
        break;
      case "pt":
        language = "Portuguese";
        break;
      case "es":
        language = "Spanish";
        break;
      case "de":
        language = "German";
        break;
      case "ru":
        language = "Russian";
        break;
      case "fr":
        language = "French";
        break;
      default:
        language = "unknown";
        break;
    }
    
    return language;
  }
  
}
