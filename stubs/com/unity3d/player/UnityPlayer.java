// Stand-in for Unity's engine class, which the plug-ins run inside on a device; not part of the jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	/** The game's activity, set by the host. */
	public static Activity currentActivity;
}
