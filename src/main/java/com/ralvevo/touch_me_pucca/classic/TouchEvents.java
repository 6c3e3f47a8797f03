/*
 * Logs touch events and turns raw MotionEvents into single-point calls on a SceneLayer. logEvent
 * builds a line with the action name, any pointer value and each pointer's coordinates, logs it,
 * then sleeps 80 ms. dispatchEvent maps an extra pointer going down or up to ACTION_DOWN or
 * ACTION_UP at that pointer's coordinates; every other action passes its masked code and the first
 * pointer's coordinates.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.util.Log;
import android.view.MotionEvent;

public class TouchEvents {

	public static void logEvent(MotionEvent event) {
		// The table is indexed by the masked action code, so code 5 gives POINTER_DOWN.
		final String[] actionCodes = {
			"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", 
			"POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"
		};
		
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		// Masking removes the pointer bits: for action 0x0105 the code is 5 and the value shifted
		// out by ACTION_POINTER_ID_SHIFT (8) is 1.
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_")
			.append(actionCodes[actionCode]);
		if (
				(actionCode == MotionEvent.ACTION_POINTER_DOWN) ||
				(actionCode == MotionEvent.ACTION_POINTER_UP)
				) {
			sb.append("(pid ")
				.append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(")");
		}
		
		sb.append("[");
		// Each pointer is listed as its index, id and truncated coordinates, separated by
		// semicolons.
		for (int i = 0; i < event.getPointerCount(); i++) {
			sb.append("#").append(i);
			sb.append("(pid ").append(event.getPointerId(i));
			sb.append(")=").append((int) event.getX(i));
			sb.append(",").append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				sb.append(";");
		}
		sb.append("]");
		Log.d(GameConstants.logTag, sb.toString());
		
		// pause briefly after logging each event
		try { Thread.sleep(80); }
		catch (Exception ignored) {}
	}
	

	public static void dispatchEvent(MotionEvent event, SceneLayer sceneLayer) {

		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		int pointerCount = event.getPointerCount();
		
		if ((actionCode == MotionEvent.ACTION_POINTER_UP) ||
			(actionCode == MotionEvent.ACTION_POINTER_DOWN)) {
			
			// The shifted value goes to findPointerIndex, which returns -1 when no pointer
			// matches; the range check below then drops the event.
			int actionPointerId = (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			int actionPointerIndex = event.findPointerIndex(actionPointerId);
			
			if (actionPointerIndex >= 0 && actionPointerIndex < pointerCount) {
				if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
					// A secondary pointer is reported as a plain down or up, so the layer handles
					// it like a single touch.
					sceneLayer.onTouch(MotionEvent.ACTION_DOWN,
							event.getX(actionPointerIndex),
							event.getY(actionPointerIndex));
				} else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
					sceneLayer.onTouch(MotionEvent.ACTION_UP,
							event.getX(actionPointerIndex),
							event.getY(actionPointerIndex));
				}
			}

		} else {
			// DOWN, UP, MOVE and CANCEL go through with the coordinates of the pointer at index 0.
			sceneLayer.onTouch(actionCode, event.getX(), event.getY());
		}
	}
	
		
}
