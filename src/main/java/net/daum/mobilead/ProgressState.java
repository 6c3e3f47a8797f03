package net.daum.mobilead;

/**
 * 새로운 콘텐츠를 받는 과정을 표시하는 속성
 */
enum ProgressState {
	/**
	 * 초기 상태
	 */
	TIMERTASK_PROGRESS_NONE,
	/**
	 * 다운로드를 시작하기 위한 초기 상태
	 */
	TIMERTASK_PROGRESS_READY,
	/**
	 * 다운로드가 진행중인 상태
	 */
	TIMERTASK_PROGRESS_RUNNING,
	/**
	 * 다운로드가 중지된 상태
	 */
	TIMERTASK_PROGRESS_CANCELED,
	/**
	 * 다운로드가 완료된 상태
	 */
	TIMERTASK_PROGRESS_FINISH
}
