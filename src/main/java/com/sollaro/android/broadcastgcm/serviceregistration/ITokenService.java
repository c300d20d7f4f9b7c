/*
 * Operations a token service offers: topic subscription and server registration.
 */
package com.sollaro.android.broadcastgcm.serviceregistration;

import android.content.Context;

 public  interface ITokenService  {
    void subscribeToAllTopics(Context context) ;

    void sendRegistrationToServer(Context context) ;
}
