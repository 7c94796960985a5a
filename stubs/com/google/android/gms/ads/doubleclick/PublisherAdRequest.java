/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest: it only keeps the test devices it is given.
 * No request is ever sent.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.List;

public class PublisherAdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private final List<String> testDevices;

	private PublisherAdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static class Builder {
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(new ArrayList<String>(testDevices));
		}
	}
}
