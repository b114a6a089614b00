/*
 * Extends the Unity player activity so that each new intent is also passed to Firebase's message
 * forwarding service, and so that the messaging service is started and any earlier player is
 * discarded before the base class creates its own.
 */
package com.pelvotix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerActivity;
import com.pelvotix.firebase.PelvotixFirebaseMessagingService;

public class PelvotixUnityPlayerActivity extends UnityPlayerActivity {
    private static final String TAG = "PelvotixUnityPlayer";

    @Override
    protected void onNewIntent(Intent newIntent) {
        Log.d(TAG, "onNewIntent: " + newIntent);
        // Copies the incoming intent's extras and data into a receive-action intent, so the
        // forwarding service gets the same payload as a message.
        Intent intent = new Intent(this, MessageForwardingService.class);
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(newIntent);
        intent.setData(newIntent.getData());
        startService(intent);
        // Without this, getIntent would still return the launch intent instead of the newest one.
        setIntent(newIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // A failure to start the messaging service is only printed, so activity creation still goes
      // on.
      try {
          startService(new Intent(this, PelvotixFirebaseMessagingService.class));
      } catch (Exception e) {
          e.printStackTrace();
      }

      Log.d(TAG, "onCreate");
      // Discard any existing player before the base class creates a new one
      if (this.mUnityPlayer != null) {
          this.mUnityPlayer.quit();
          this.mUnityPlayer = null;
      }

      super.onCreate(savedInstanceState);
    }
}
