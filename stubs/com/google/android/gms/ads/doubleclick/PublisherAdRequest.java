/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest: the builder takes the test devices the app
 * names, and the request carries nothing. No request is ever sent.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private PublisherAdRequest() {
	}

	public static class Builder {
		/**
		 * Ignores the id; the real builder records it.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
