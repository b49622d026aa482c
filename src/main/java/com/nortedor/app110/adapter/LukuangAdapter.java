/*
 * Shows live entries as grid cells with a title and a thumbnail loaded through FinalBitmap, and on
 * click checks whether the entry is on air. The click handler compares the current system date and
 * time against the entry's date and time strings. It then either starts LivePlayActivity with the
 * entry's Url and Title or shows the entry's Msg in a toast.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.liveplayer.LivePlayActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.response.model._LiveInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class LukuangAdapter extends ArrayAdapter<_LiveInfo> {
	public class ViewHolder {
		public TextView tvTitle;
		public ImageView tvLogo;
	}

	/**
	 * Configured once in the constructor to cache on disk under the app's files directory and not
	 * to recycle bitmaps immediately.
	 */
	private FinalBitmap finalBitmap;
	private Activity activity;

	public LukuangAdapter(Activity activity, ArrayList<_LiveInfo> objects) {
		super(activity, R.layout.leftmenulist_gridview_item, objects);
		this.activity = activity;
		// Looper.prepare throws on a thread that already has a Looper, so it runs only when the
		// constructing thread lacks one.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(activity);// 初始化finalBitmap模块
		// If the canonical path cannot be resolved, both settings are skipped and FinalBitmap
		// keeps whatever create gave it.
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final _LiveInfo liveInfo = getItem(position);
		ViewHolder holder;
		RelativeLayout zlView = (RelativeLayout) convertView;
		if (zlView == null) {
			LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) li.inflate(
					R.layout.leftmenulist_gridview_item, parent, false);
			holder = new ViewHolder();
			zlView.setTag(holder);
			holder.tvTitle = (TextView) zlView
					.findViewById(R.id.ColumnNameView);
			holder.tvLogo = (ImageView) zlView.findViewById(R.id.ColumnImgView);
		} else {
			holder = (ViewHolder) zlView.getTag();
		}
		holder.tvLogo.setTag(this);
		// A null or empty Thumb hides the logo, though display is still called with that value.
		if (liveInfo.Thumb != null && liveInfo.Thumb.length() != 0) {
			holder.tvLogo.setVisibility(ImageView.VISIBLE);
		} else {
			holder.tvLogo.setVisibility(ImageView.GONE);
		}
		finalBitmap.display(holder.tvLogo, liveInfo.Thumb);
		zlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Date StartDate = df.parse(liveInfo.StartDate);
					Date EndDate = df.parse(liveInfo.EndDate);

					Time t = new Time();
					t.setToNow(); // 取得系统时间。
					// Time.month counts from 0, so January's 0 becomes 1; parts are not
					// zero-padded, but since each field is split by a separator the lenient
					// default parse still reads, for example, 9:5:3 as 09:05:03.
					String xianzai_riqi = "" + t.year + "-" + (t.month + 1)
							+ "-" + t.monthDay;
					String xianzai_shijian = "" + t.hour + ":" + t.minute
							+ ":" + t.second;
					Date NowDate = df.parse(xianzai_riqi);
					SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
					Date StartTime = df2.parse(liveInfo.StartTime);
					Date EndTime = df2.parse(liveInfo.EndTime);
					// All three times land on the same base day, and NowDate carries no time of
					// day, so the date check and the time check are separate.
					Date NowTime = df2.parse(xianzai_shijian);
					// Both date bounds are inclusive: the entry plays on its start date and its
					// end date too.
					if (NowDate.before(StartDate) || NowDate.after(EndDate)) {
						new ToastUtils(activity).show(liveInfo.Msg,
								Toast.LENGTH_LONG);
					} else {
						// Time bounds are exclusive, and a window crossing midnight never
						// matches.
						if (!NowTime.after(StartTime)
								|| !NowTime.before(EndTime)) {
							new ToastUtils(activity).show(liveInfo.Msg,
									Toast.LENGTH_LONG);
						} else {
							LivePlayActivity.invoke(activity, liveInfo.Url,
									null, null, liveInfo.Title, false, null);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					new ToastUtils(activity).show(activity.getResources()
							.getString(R.string.net_error), Toast.LENGTH_LONG);
				}
			}
		});
		holder.tvTitle.setText(liveInfo.Title);
		return zlView;
	}
}
