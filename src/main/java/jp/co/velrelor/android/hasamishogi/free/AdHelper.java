/*
 * Builds ad requests that the emulator and one registered device receive as test ads, and reports
 * ads as always enabled.
 */
package jp.co.velrelor.android.hasamishogi.free;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class AdHelper {
	// エミュレータと登録したテスト端末ではテスト広告となる
	public static PublisherAdRequest createAdRequest() {
		return new PublisherAdRequest.Builder()
			.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("E28EF4A6C3C4050AA07AB8975532F301")
			.build();
	}
	
	public static boolean isAdEnabled() {
		return true;
	}
}
