package com.ralvevo.touch_me_pucca.classic;

/**
 * Subclasses supply step; the loop repeats it until stopLoop is called.
 */
public abstract class LoopThread extends Thread {
	
	// Set by other threads and read by the loop, so each read sees the latest value.
	private volatile boolean running = false;
	private volatile boolean paused = false;
	private boolean yieldEnabled = false;
	
	protected abstract void step();
	
	public final void setPaused(final boolean isPaused) {
		paused = isPaused;
	}
	
	public final void enableYield() {
		yieldEnabled = true;
	}
	
	/**
	 * Stops the loop and waits for this thread to finish.
	 * This method blocks until thread termination is complete.
	 */
	public final void stopLoop() {
		// Must not be called from the loop thread itself, because joining the current thread never
		// returns.
		running = false;
		try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void run() {
		while (running) {
			if (paused) {
				try {
					// While paused, checks every 10 ms instead of calling step.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				step();
				
				if (yieldEnabled) {
					yield();
				}
			}
		}
	}
	
	public void start() {
		// Set before the thread starts so the loop does not exit at once.
		running = true;
		super.start();
	}

}
