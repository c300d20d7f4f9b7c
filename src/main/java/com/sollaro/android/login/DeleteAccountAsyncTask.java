/*
 * Sends a delete-account request authorised by the given user token and shows a success or error
 * alert. doInBackground calls the URL and reads the errorNumber attribute from the XML reply. It
 * succeeds only when that attribute is "0"; a null body or any exception counts as failure.
 * onPostExecute shows a non-cancelable alert, and only on success does its OK button also log out
 * of the Facebook SDK.
 */
package com.sollaro.android.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.facebook.login.LoginManager;
import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

public class DeleteAccountAsyncTask extends TTAsyncTask<String, Void, Boolean> {

    private final LoginFragment mLoginFragment;
    private final Context mContext;

    private String url;
    private String currentUserToken = "";
    private String errorNumber = "";

    public DeleteAccountAsyncTask(LoginFragment loginFragment, String currentUserToken) {
        this.mLoginFragment = loginFragment;
        // The activity itself, not the application context, is kept because AlertDialog.Builder
        // needs an activity context to show a window.
        this.mContext = mLoginFragment.getActivity();
        this.currentUserToken = currentUserToken;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        InputStream iS = null;

        try {
            url = params[0];
            HttpsDataServer hds = new HttpsDataServer(mContext);
            // The token is passed as an extra argument alongside the URL and cache header.
            HttpResponse response = hds.connectAndGetInputStream(url, "no-cache", "Delete current user", currentUserToken);
            iS = response.getContent();
            if (iS != null) {
                errorNumber = XMLDataParsing.getErrorNumberAtrribute(iS);
                // Only an error number of "0" means the account was deleted.
                return errorNumber.equalsIgnoreCase("0");
            }

        } catch (Exception exc) {
            // Exceptions are logged and reported as a failed deletion.
            TTHandledException.action("DeleteAccountAsyncTask ",exc);
            return false;
        }

        // Reached when the response has no content.
        return false;
    }


    @Override
    protected void onPostExecute(final Boolean answerResult) {
        super.onPostExecute(answerResult);

        if (answerResult) {
            new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.success))
                    .setMessage(mContext.getString(R.string.delete_account_success))
                    .setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.tt_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    // The Facebook logout happens only after the user taps OK on
                                    // the success alert.
                                    LoginManager.getInstance().logOut();
                                }
                            }).show();

        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.tt_error))
                    .setMessage(mContext.getString(R.string.delete_account_error))
                    .setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.tt_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }
}
