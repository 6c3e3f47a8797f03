/*
 * Passes every message it receives to the owning HighscoreScene's onSubmitResult.
 */
package com.ralvevo.touch_me_pucca.classic;

final class StringCallback implements MessageListener {
	
	private HighscoreScene owner;

	StringCallback(HighscoreScene owner) {
		this.owner = owner;
	}

	@Override
	public final void onMessage(String message) {
		owner.onSubmitResult(message);
	}
	
}
