/*
 * Builds a calendar popup dialog from an inflated layout, with previous and next month buttons
 * around a centre label that shows the year and month. initCalendarView must run before showDialog
 * or onTouch, because it creates searchDialog, calendarView and btCenter, which those methods use
 * without checks. The fragment's own view is a blank placeholder, and the dialog is what the user
 * sees. Touching a cell may first move the calendar a month, then a posted task refreshes the
 * label and passes "year-month-day" to selectedDayListener.
 */
package com.nortedor.app110.view.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nortedor.app110.R;

public class CalendarDialogView extends Fragment implements
		CalendarView.OnCellTouchListener {

	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed this
	 * fragment, and posted work runs after the current touch handling returns.
	 */
	private Handler mHandler = new Handler();
	public static final String MIME_TYPE = "vnd.android.cursor.dir/vnd.ftsd.video.view.calendar.date";
	private CalendarView calendarView;
	private RelativeLayout curCalendarDialogView;
	public Dialog searchDialog;
	private Rect selectedBounds;
	protected Activity activity;
	private Button btCenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns an empty view, since the calendar lives in searchDialog and not in this
		// fragment's layout.
		return new View(this.getActivity());
	}

	/**
	 * Receives the date chosen in the calendar dialog.
	 */
	public interface SelectedDayListener {

		/**
		 * Selected.
		 * 
		 * @param dateStr
		 *            the date str
		 */
		void selected(String dateStr);
	}

	public SelectedDayListener selectedDayListener;

	/**
	 * Inits the calendar view.
	 * 
	 * @param activity
	 *            the activity
	 */
	protected void initCalendarView(Activity activity) {
		// Kept so showDialog can read the display height.
		this.activity = activity;

		searchDialog = new Dialog(activity, R.style.dialog);
		// Window features must be requested before content is set on the dialog, which happens
		// later in showDialog.
		searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		curCalendarDialogView = (RelativeLayout) LayoutInflater.from(activity)
				.inflate(R.layout.calendar_dialog, null);

		calendarView = (CalendarView) curCalendarDialogView
				.findViewById(R.id.calendar);
		calendarView.setOnCellTouchListener(this);

		btCenter = (Button) curCalendarDialogView.findViewById(R.id.btCenter);
		// getMonth() is shifted by one for display, so a value of 0 is shown as month 1.
		btCenter.setText(calendarView.getYear() + "-"
				+ (calendarView.getMonth() + 1));

		Button btLeft = (Button) curCalendarDialogView
				.findViewById(R.id.btnLeft);
		btLeft.setText("上月");

		Button btRight = (Button) curCalendarDialogView
				.findViewById(R.id.btRight);
		btRight.setText("下月");

		btLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				calendarView.previousMonth();
				btCenter.setText(calendarView.getYear() + "-"
						+ (calendarView.getMonth() + 1));
			}

		});
		btRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				calendarView.nextMonth();
				btCenter.setText(calendarView.getYear() + "-"
						+ (calendarView.getMonth() + 1));
			}
		});
	}

	/**
	 * Show dialog.
	 */
	protected void showDialog() {
		Window window = searchDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// The vertical offset is set to the full display height.
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();

		// Pushes the edited attributes back to the dialog's window.
		searchDialog.onWindowAttributesChanged(wl);
		searchDialog.setCanceledOnTouchOutside(true);
		searchDialog.show();

		searchDialog.setContentView(curCalendarDialogView);

	}

	/**
	 * Hide dialog.
	 */
	protected void hideDialog() {
		// Safe to call before initCalendarView or when the dialog is already closed.
		if (searchDialog != null && searchDialog.isShowing()) {
			searchDialog.dismiss();
		}
	}

	public void onTouch(final Cell cell) {
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(null,
				MIME_TYPE);
		String action = intent.getAction();

		// Cell paint colour picks the action: GRAY steps back a month and LTGRAY steps forward.
		// Neither branch returns, so the post below still runs and reports the cell's day in the
		// newly shown month.
		if (cell.mPaint.getColor() == Color.GRAY) {
			calendarView.previousMonth();
			btCenter.setText(calendarView.getYear() + "-"
					+ (calendarView.getMonth() + 1));
		} else if (cell.mPaint.getColor() == Color.LTGRAY) {
			calendarView.nextMonth();
			btCenter.setText(calendarView.getYear() + "-"
					+ (calendarView.getMonth() + 1));
		} else if (action.equals(Intent.ACTION_PICK)
				|| action.equals(Intent.ACTION_GET_CONTENT)) {
			Intent ret = new Intent();
			ret.putExtra("year", calendarView.getYear());
			ret.putExtra("month", calendarView.getMonth());
			ret.putExtra("day", cell.getDayOfMonth());
			System.out.println("当前日期："+ calendarView.getYear() + "-"
					+ calendarView.getMonth() + "-" + cell.getDayOfMonth());
			
			selectedBounds = cell.getBound();
			calendarView.getDate();
			calendarView.mDecoraClick.setBounds(selectedBounds);
			calendarView.invalidate();
			return;
		}

		// Example: getYear() Y, getMonth() 2 and a cell day of 15 give the label "Y-3" and the
		// reported string "Y-3-15". With no listener set, only the label is refreshed.
		mHandler.post(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				btCenter.setText(calendarView.getYear() + "-"
						+ (calendarView.getMonth() + 1));
				if (selectedDayListener != null) {
					selectedDayListener.selected(calendarView.getYear() + "-"
							+ (calendarView.getMonth() + 1) + "-"
							+ cell.getDayOfMonth());
				}
			}
		});
	}

}
