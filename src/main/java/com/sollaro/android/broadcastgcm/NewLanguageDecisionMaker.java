/*
 * Picks the language id that an incoming news message must carry to be shown, from the message's
 * "active" list and the language code passed in. FirebaseMessagesListener compares its own id with
 * this result.
 */
package com.sollaro.android.broadcastgcm;

import android.content.Context;

import com.sollaro.android.util.MultilingualNewsUtils;

public class NewLanguageDecisionMaker {

  private Context                  context;
  
  
  public NewLanguageDecisionMaker() {
    
  }
  
  public NewLanguageDecisionMaker(Context context) {
    this.context = context;
  }
  
  /**
   * Returns "2" unless a branch replaces it, and always "2" when active is null. With active
   * "en,it" and language "de", the first branch applies. It returns the id for "de" only if the
   * cached code is "de" and English news is unchecked. With active "en,de" and cached "de", the
   * second branch returns that id. The check is a substring test, not an exact list match.
   */
  public String decideSecondNewsLanguage(String active, String language) {
    
    String secondNewsLanguage = "2"; // default
    
    if( (active != null && !active.contains(language)) || (active != null && active.trim().equalsIgnoreCase("noactive"))) {
      if(MultilingualNewsUtils.getInstance(context).getCachedNewsLanguageCode().equals(language)) {
        if(!MultilingualNewsUtils.getInstance(context).getEnglishNewsChecked()) {
          secondNewsLanguage = MultilingualNewsUtils.getInstance(context).getCurrentLanguageIdByCode(language);
        }
      }
    }

    
    else if(active != null && active.contains(language) && MultilingualNewsUtils.getInstance(context).getCachedNewsLanguageCode().equals(language)) { // active languages
      secondNewsLanguage = MultilingualNewsUtils.getInstance(context).getCurrentLanguageIdByCode(language);
    }
    
    
    return secondNewsLanguage;
  }
  
  
}
