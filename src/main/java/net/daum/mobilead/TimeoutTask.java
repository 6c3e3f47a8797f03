package net.daum.mobilead;

import android.os.AsyncTask;

import java.util.Timer;

/**
 * 광고 갱신을 하는 사이를 조정하는 클래스
 */
final class TimeoutTask extends AsyncTask {
	/**
	 * 상위 클래스
	 */
	private MobileAdView view;
	
	/**
	 * One-shot timer of the wait
	 */
	private Timer timer;
	
	/**
	 * 생성자
	 * 
	 * @param view 상위 클래스
	 */
	TimeoutTask(MobileAdView view) {
		super();
		this.view = view;
	}
	
	/**
	 * TimeoutTask 실행을 정의하는 prepare 함수
	 */
	protected final void onPreExecute() {
	}
	
	/**
	 * 실제 TimeoutTask 작업을 처리하는 함수
	 */
	protected final Object doInBackground(Object[] params) {
		this.timer = new Timer();
		// This is a one-shot timer. refreshInterval is in seconds, so 30 becomes 30000 ms.
		// doInBackground returns at once without waiting.
		this.timer.schedule(new TimeoutTimerTask(this), this.view.refreshInterval * 1000);
		
		return null;
	}
	
	/**
	 * 타이머가 만료되었음을 진행 상황으로 알리는 함수
	 */
	final void notifyTimerExpired() {
		publishProgress();
		// The timer fires once, so its thread ends here.
		this.timer.cancel();
	}
	
	/**
	 * 타이머가 만료되면 광고 갱신을 요청하는 함수
	 * 
	 * @param values 진행 값
	 */
	protected final void onProgressUpdate(Object[] values) {
		// Called when the timer fires. A new ad is requested only if refreshTask is neither
		// cancelled, pending nor running.
		if (this.view.refreshTask.isCancelled() == false) {
			// 기존 스레드가 없거나 종료되었을 경우만 새로생성
			if (this.view.refreshTask.getStatus() == AsyncTask.Status.PENDING
					|| this.view.refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			} else {
				this.view.requestFreshAd();
			}
		}
	}
	
	/**
	 * 백그라운드 작업을 중지하는 함수
	 */
	protected final void onCancelled() {
		if (this.view.adListener != null) {
			// Cancellation is reported to the listener as message 0 with no text.
			this.view.adListener.onResult(0, null);
		}
	}
	
}
