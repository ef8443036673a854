// Stand-in for Google Mobile Ads' AdListener: only the callback that the screens override.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
