package net.daum.mobilead;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.apache.http.util.ByteArrayBuffer;

import net.daum.mobilead_private.AdItem;

final class AdMessageHandler extends Handler {
	
	private MobileAdView	view				= null;
	
	private final int		maxTextDivisor	= 18;													// 최대 분할 개수
	
	//===========================================================
	
	AdMessageHandler(MobileAdView mobileAd) {
		this.view = mobileAd;
	}
	
	/**
	 * 바이트 버퍼를 드로어블 객체로 변환하는 메소드 
	 * 
	 * @param byteBuffer 바이트 버퍼
	 * @return 드로어블 객체
	 */
	private static Drawable decodeDrawable(ByteArrayBuffer byteBuffer) {
		Drawable drawObj = null;
		if (byteBuffer != null && byteBuffer.length() > 0) {
			byte[] rawByteData = byteBuffer.toByteArray();
			Bitmap bmp = BitmapFactory.decodeByteArray(rawByteData, 0, rawByteData.length);
			if (bmp != null) {
				drawObj = new BitmapDrawable(bmp);
			}
		}
		return drawObj;
	}
	
	/**
	 * 광고 요청 결과 메시지를 처리하는 메소드 
	 */
	public final void handleMessage(Message msg) {
		// 수신이 가능한 SDK Listener가 존재하고 화면에 디스플레이 중일때만 메시지를 보낸다.
		if (this.view.adListener != null && this.view.getVisibility() == View.VISIBLE) {
			// Messages that arrive without a listener, or while the view is not visible, are
			// dropped, and no refresh is rescheduled for them.
			if (msg.what == 0) {
				if (msg.arg1 == 1) {
					boolean isImageReady = false;
					AdItem item = (AdItem) msg.obj;
					
					if (item.getAdType().equals("T")) {
						// type T
						Drawable bg = decodeDrawable(item.getMainImage());
						Drawable line = decodeDrawable(item.getLineImage());
						Drawable img = decodeDrawable(item.getBackgroundImage());
						
						// A text ad is shown only if both the main and line images decode; the
						// background image is optional.
						if (bg != null && line != null) {
							// Colors from the server apply only where the user has not set one.
							if (this.view.backgroundColorSet == false && item.getBackgroundColor() != null) { // 사용자설정에 대해서는 무시한다.
								this.view.backgroundColor = item.getBackgroundColor();
							}
							
							if (this.view.textColorSet == false && item.getTextColor() != null) { // 사용자설정에 대해서는 무시한다.
								this.view.textColor = item.getTextColor();
							}
							
							this.view.mainImageView.setBackgroundDrawable(bg);
							this.view.lineView.setBackgroundDrawable(line);
							this.view.textView.setTextColor(Color.parseColor(this.view.textColor));
							
							// 텍스트 사이즈 변경
							int divTextLength = item.getText().length() / 2;
							// Font size is the text area width divided by half the text length,
							// with the divisor kept from 1 to 18. For example, 20 characters in
							// 300 px gives 300 / 10 = 30, which is then limited to maxTextSize.
							if (divTextLength > this.maxTextDivisor) {
								divTextLength = this.maxTextDivisor;
							} else if (divTextLength < 1) {
								divTextLength = 1;
							}
							
							// Measured once, from the first text ad shown; later ads reuse these
							// values.
							if (this.view.maxTextSize == 0) {
								Rect r = new Rect();
								@SuppressWarnings("unused")
								int baseLine = this.view.textView.getLineBounds(0, r);
								
								this.view.maxTextSize = this.view.textView.getLineHeight() - 4; // 4는 보정치
								this.view.textAreaWidth = this.view.textView.getWidth();
							}
							
							int fontSize = this.view.textAreaWidth / divTextLength;
							
							this.view.textView.setTextSize((fontSize >= this.view.maxTextSize) ? this.view.maxTextSize : fontSize);
							// 텍스트 사이즈 변경
							
							this.view.textView.setText(item.getText());
							
							// A user-set background color takes precedence over the ad's
							// background image.
							if (this.view.backgroundColorSet == false && img != null) {
								this.view.textAdLayout.setBackgroundDrawable(img);
							} else {
								this.view.textAdLayout.setBackgroundColor(Color.parseColor(this.view.backgroundColor));
							}
							
							this.view.textAdLayout.setVisibility(View.VISIBLE);
							this.view.bannerAdLayout.setVisibility(View.INVISIBLE);
							
							isImageReady = true;
						}
					} else if (item.getAdType().equals("B")) {
						// type B
						Drawable img = decodeDrawable(item.getMainImage());
						if (img != null) {
							this.view.bannerImageView.setBackgroundDrawable(img);
							
							this.view.textAdLayout.setVisibility(View.INVISIBLE);
							this.view.bannerAdLayout.setVisibility(View.VISIBLE);
							
							isImageReady = true;
						}
					}
					
					// Only a displayed ad updates the timestamp and the click target; otherwise
					// the previous click URL and type stay.
					if (isImageReady) {
						// 新 AdItem 을 받았을 때 내부 상태 정리
						this.view.lastUpdateTime = System.currentTimeMillis();
						this.view.onAdDisplayed();
						
						this.view.clickUrl = item.getClickUrl();
						this.view.clickType = item.getClickType();
					} else {
						// msg.obj is the ad item here, so no text goes with the code.
						this.view.adListener.onResult(5, null);
					}
				} else {
					this.view.adListener.onResult(msg.what, null);
				}
			} else if (msg.what == 7) {
				this.view.adListener.onResult(msg.what, msg.arg1 + " " + msg.arg2 + " " + msg.obj);
			} else {
				this.view.adListener.onResult(msg.what, msg.arg1 + " " + msg.arg2 + " " + msg.obj);
			}
			
			// 기존 스레드가 없거나 종료되었을 경우만 새로생성
			if (this.view.refreshInterval != 0 && this.view.refreshInterval != -10) {
				// A new TimeoutTask starts only if none exists, or if the previous one has
				// finished and was not cancelled.
				if (this.view.refreshTask == null || (this.view.refreshTask != null && !this.view.refreshTask.isCancelled()
						&& this.view.refreshTask.getStatus() != AsyncTask.Status.PENDING
						&& this.view.refreshTask.getStatus() != AsyncTask.Status.RUNNING)) {
					this.view.refreshTask = new TimeoutTask(this.view).execute(new Void[]{null});
				}
			}
		}
	}
	
}
