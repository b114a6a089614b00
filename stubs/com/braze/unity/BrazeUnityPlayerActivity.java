// Stand-in for Braze's Unity player activity: adds nothing to Unity's activity here.
package com.braze.unity;

import com.unity3d.player.UnityPlayerActivity;

public class BrazeUnityPlayerActivity extends UnityPlayerActivity {
}
