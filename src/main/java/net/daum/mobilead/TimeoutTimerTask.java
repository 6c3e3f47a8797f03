package net.daum.mobilead;

import java.util.TimerTask;

/**
 * 대기시간이 지나면 상위 작업에 진행 상황을 알린다.
 */
final class TimeoutTimerTask extends TimerTask {
	/**
	 * 상위 클래스
	 */
	private TimeoutTask task;
	
	/**
	 * 생성자
	 *
	 * @param task 상위 클래스
	 */
	TimeoutTimerTask(TimeoutTask task) {
		super();
		this.task = task;
	}
	
	/**
	 * 실제 동작하는 메소드
	 */
	public final void run() {
		// Runs on the Timer thread and only forwards expiry to the owning task.
		this.task.notifyTimerExpired();
	}
	
}
