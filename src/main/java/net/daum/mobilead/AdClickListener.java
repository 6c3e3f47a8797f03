package net.daum.mobilead;

import android.view.View;

/**
 * 광고 클릭을 처리하는 클래스
 */
final class AdClickListener implements View.OnClickListener {

	/**
	 * 상위 View
	 */
	private MobileAdView	view	= null;

	//===========================================================

	AdClickListener(MobileAdView mobileAd) {
		this.view = mobileAd;
	}

	/**
	 * 광고 클릭 시 동작
	 */
	public final void onClick(View v) {
		// Every click is forwarded unchanged to the owning view's executeClick.
		this.view.executeClick();
	}

}
