/*
 * Stand-in for the ad SDK's set-up, which no registry here serves: there is no ad service to reach.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String appId) {
	}
}
