/*
 * Shows the text from the "alert_to_show" extra in a dialog and closes itself when OK is pressed.
 */
package com.sollaro.android.broadcastgcm.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class NotificationAlertActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String alertToShow = intent.getStringExtra("alert_to_show");
    // Opened without the extra there is nothing to show, so it closes before building any dialog.
    if (alertToShow == null) {
      finish();
      return;
    }

    AlertDialog alertDialog = new AlertDialog.Builder(NotificationAlertActivity.this).setMessage(alertToShow).setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Finishing here also removes the dialog, so the activity does not linger behind it.
        NotificationAlertActivity.this.finish();
      }
    }).show();
  }

}
