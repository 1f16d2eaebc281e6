package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's host activity, which the game ships and no registry serves. A
 * plain Activity: the engine itself is not rebuilt.
 */
public class UnityPlayerNativeActivity extends Activity {
}
