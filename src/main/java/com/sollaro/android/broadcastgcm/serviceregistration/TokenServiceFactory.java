/*
 * Static entry points that forward topic subscription and server registration to the token
 * service, which getValidateTokenService always resolves to the shared GoogleTokenService
 * instance.
 */
package com.sollaro.android.broadcastgcm.serviceregistration;

import android.content.Context;

public class TokenServiceFactory {


    public static void subscribeToAllTopics(Context context) {
        getValidateTokenService().subscribeToAllTopics(context) ;
    }

    public static void sendRegistrationToServer(Context context) {
        getValidateTokenService().sendRegistrationToServer(context);
    }


    private static ITokenService getValidateTokenService(){
        return GoogleTokenService.getInstance() ;
    }

}
