/*
 * Opens the game from a notification tap: starts DGKitActivity only when this activity is the root
 * of its task, then finishes itself.
 */
package com.zalmevan.dgkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(new Intent(this, DGKitActivity.class));
        }
        finish();
    }
}
