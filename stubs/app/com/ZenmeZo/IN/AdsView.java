package com.ZenmeZo.IN;

import android.app.Activity;

/**
 * Stand-in for the ad network's banner views (AdWhirl and QW ads): the ad services can't be had
 * here, so the screens that ask for a banner get none.
 */
public class AdsView
{
	public static void createAdWhirl(Activity activity)
	{
	}

	public static void createQWAd(Activity activity)
	{
	}
}
