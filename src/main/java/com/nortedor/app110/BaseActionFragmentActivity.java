/*
 * The same swipe-to-close gesture for FragmentActivity subclasses. dispatchTouchEvent tracks each
 * touch and, on every move, measures the absolute raw-coordinate distance from the down point. It
 * finishes the activity with a slide animation once a drag is long, mostly horizontal and fast
 * enough.
 */
package com.nortedor.app110;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class BaseActionFragmentActivity extends FragmentActivity {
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

			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getXVelocity();
			int xSpeed = Math.abs(velocity);
			// Returning true keeps this move from reaching child views. The tracker itself is
			// released only on ACTION_UP. Example: a 160 px horizontal drag with 170 px of
			// vertical drift fails the second test, so the event is passed on as usual.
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
