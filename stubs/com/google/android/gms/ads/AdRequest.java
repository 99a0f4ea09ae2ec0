/* Stand-in for the ad service's request: carries nothing, since the stand-in shows no ads. */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
