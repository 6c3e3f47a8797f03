package net.daum.mobilead;

import java.util.TimerTask;

/**
 * 대기시간이 지나면 상위 작업에 진행 상황을 알린다.
 */
final class IntervalTimerTask extends TimerTask {
	/**
	 * 상위 클래스
	 */
	private IntervalTask task;
	
	/**
	 * 생성자
	 *
	 * @param task 상위 클래스
	 */
	IntervalTimerTask(IntervalTask task) {
		super();
		this.task = task;
	}
	
	/**
	 * 실제 동작하는 메소드
	 */
	public final void run() {
		// Runs on the Timer thread; the owning IntervalTask turns this into progress.
		this.task.notifyTimerExpired();
	}
	
}
