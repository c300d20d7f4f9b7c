/*
 * Wraps server registration in a TTAsyncTask, so the registration call is made in doInBackground
 * instead of by the code that starts the task.
 */
package com.sollaro.android.broadcastgcm.serviceregistration;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;

public class ServiceRegistrationAsyncTask extends TTAsyncTask<Void, Void, Void> {
    private final Context context ;

    public ServiceRegistrationAsyncTask(Context context){
        this.context = context ;
    }

    @Override
    protected Void doInBackground(Void... params) {
        TokenServiceFactory.sendRegistrationToServer(context) ;

        return null ;
    }
}
