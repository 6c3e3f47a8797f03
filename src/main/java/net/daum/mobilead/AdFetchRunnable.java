package net.daum.mobilead;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import net.daum.mobilead_private.AdConfig;
import net.daum.mobilead_private.AdItem;
import net.daum.mobilead_private.AdLoader;
import net.daum.mobilead_private.DownloadState;

import org.apache.http.HttpStatus;

/**
 * Fetches one ad on a background thread and reports it to the handler. Success is what 0 with arg1
 * 1 and the AdItem; an invalid result is 5; a failed request or exception is 2.
 */
final class AdFetchRunnable implements Runnable {

	/**
	 * 광고를 표시하는 상위 View
	 */
	private MobileAdView	view;

	/**
	 * 결과 메시지를 받을 핸들러
	 */
	private Handler			handler			= null;

	private boolean			running			= false;

	/**
	 * 광고 다운로드 결과를 저장할 객체
	 */
	private ArrayList		download		= null;

	/**
	 * 광고를 가져오는 로더 
	 */
	private AdLoader		loader			= null;

	/**
	 * 광고 서버에서 가져올 콘텐츠의 query 문자열 
	 */
	private String			query			= null;

	//===========================================================

	public AdFetchRunnable(MobileAdView mobileAd, Handler handler, String query, String userAgent) {
		this.view = mobileAd;
		this.handler = handler;
		this.query = query;

		running = true;
		download = new ArrayList();
		// The loader captures the view's current listener and refresh task; sendIfValid compares
		// them later.
		loader = new AdLoader(download, view.adListener, view.refreshTask, userAgent);
	}

	/**
	 * 현재 요청의 결과일 때만 핸들러로 메시지를 보냅니다. 
	 */
	private void sendIfValid(Message msg) {

		// A result is dropped if the view's listener or refresh task changed since this request
		// was made.
		if (loader.getCallback() == view.adListener && loader.getTask() == view.refreshTask) {
			handler.sendMessage(msg);
		} else {
			// 기존 광고를 가져오기중에 다른 광고를 가져오라고 요청이 있었다면 그 결과는 무시한다.
		}

	}

	/**
	 * 쓰레드가 동작할 메소드 
	 */
	public final void run() {
		try {
			if (running) {
				StringBuilder builder = new StringBuilder();
				builder.append(AdConfig.getValue("protocol"));
				builder.append(AdConfig.getValue("host"));
				builder.append(AdConfig.getValue("path"));
				// query is appended verbatim after the configured protocol, host and path.
				builder.append(query);
				String queryString = builder.toString();

				// 서버로부터 콘텐츠를 받아온다. 
				loader.loadAd(queryString);

				if (running && loader.getStatusCode() == HttpStatus.SC_OK) {
					// An empty download list throws here and is reported through the catch as
					// message 2.
					AdItem item = (AdItem) download.get(0);

					// 콘텐츠의 로딩 결과를 검증한다.
					if (item != null) {
						if (loader.getState() == DownloadState.PROCESS_DOWNLOAD_AD_FINISH) {
							sendIfValid(handler.obtainMessage(0, 1, 0, item));
							running = false;
						} else {
							sendIfValid(handler.obtainMessage(5, loader.getStatusCode(), 0, ":486"));
							running = false;
						}
					} else {
						sendIfValid(handler.obtainMessage(5, loader.getStatusCode(), 0, ":490"));
						running = false;
					}
				} else {
					sendIfValid(handler.obtainMessage(2, loader.getStatusCode(), 0, " :494 "));
					running = false;
				}
			}
		} catch (Exception ee) {
			sendIfValid(handler.obtainMessage(2, loader.getStatusCode(), 0, ee.toString()));
			running = false;
		}
	}

}
