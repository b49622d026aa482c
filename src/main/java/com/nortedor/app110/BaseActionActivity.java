/*
 * Gives subclasses swipe-to-close. Every touch passes through dispatchTouchEvent, which feeds a
 * velocity tracker and remembers the raw screen point of the last down. On each move it measures
 * how far and how fast the finger has travelled, and a long, mostly horizontal, fast drag finishes
 * the activity with a slide animation.
 */
package com.nortedor.app110;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class BaseActionActivity extends Activity {
	private VelocityTracker mVelocityTracker;
	private float xDown;
	private float yDown;
	private float xMove;
	private float yMove;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			yMove = event.getRawY();

			int distanceX;
			if (xMove - xDown > 0) {
				distanceX = (int) (xMove - xDown);
			} else {
				distanceX = (int) (xDown - xMove);
			}
			int distanceY;
			if (yMove - yDown > 0) {
				distanceY = (int) (yMove - yDown);
			} else {
				distanceY = (int) (yDown - yMove);
			}

			// 1000 gives pixels per second. Example: down at x=100, then a move to x=300 with 40
			// px of vertical drift at 500 px/s passes all three tests (200>150, 200>40, 500>200).
			// It passes in either direction, since only absolute values are compared.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getXVelocity();
			int xSpeed = Math.abs(velocity);
			if (distanceX > 150 && distanceX > distanceY && xSpeed > 200) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(event);
	}
}
