// Stand-in for AdMob's AdRequest: an empty request built by its Builder, which the AdView stand-in
// accepts and ignores.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
