// Stand-in for the ads SDK's AdListener, which no reachable registry serves: the callbacks the
// app overrides. The stand-in loads no ad, so nothing calls them.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
