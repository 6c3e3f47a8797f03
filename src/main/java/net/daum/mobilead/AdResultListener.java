package net.daum.mobilead;

/**
 * 광고 요청 후 결과를 수신할 수 있는 콜백 클래스
 */
public interface AdResultListener {

	/**
	 * 요청 결과를 수신하는 콜백 메소드
	 * 
	 * @param messageID 수신한 메시지 ID
	 * @param strMessage 수신한 메시지
	 */
	public void onResult(int messageID, String strMessage);

}
