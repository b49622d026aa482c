/*
 * Backs a list of topic columns in which each row shows the column's large picture, when it has
 * one, and its name. getView reuses rows through a holder kept in the row's tag. On each bind it
 * sets the image visibility, starts loading BPicUrl through FinalBitmap and attaches a click
 * listener to the whole row. A tap opens ColumnListActivity when the column has child columns and
 * ResListActivity otherwise, and in both cases passes no ad list.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.response.model._ColumnInfo;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ColumnTopicAdapter extends ArrayAdapter<_ColumnInfo> {
	private Activity activity;

	private FinalBitmap finalBitmap;

	public ColumnTopicAdapter(Activity activity, ArrayList<_ColumnInfo> objects) {
		super(activity, R.layout.column_topic_view, objects);
		this.activity = activity;

		// Gives the calling thread a Looper, if it lacks one, before FinalBitmap is created.
		if (Looper.myLooper() == null)
			Looper.prepare();
		finalBitmap = FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public class ColumnListViewHolder {
		public ImageView ivImg;
		public TextView tvTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final _ColumnInfo columnInfo = getItem(position);

		ColumnListViewHolder holder;
		RelativeLayout zlView = (RelativeLayout) convertView;
		if (zlView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(R.layout.column_topic_view,
					parent, false);

			holder = new ColumnListViewHolder();
			zlView.setTag(holder);

			holder.ivImg = (ImageView) zlView
					.findViewById(R.id.ColumnThrumbView);
			holder.tvTitle = (TextView) zlView
					.findViewById(R.id.ColumnTitleView);

		} else {
			holder = (ColumnListViewHolder) zlView.getTag();
		}
		holder.ivImg.setTag(this);

		// A null or empty BPicUrl hides the image with GONE, so the row collapses to the title;
		// otherwise the image is shown.
		if (columnInfo.BPicUrl != null && columnInfo.BPicUrl.length() != 0) {
			holder.ivImg.setVisibility(View.VISIBLE);
		}else
			holder.ivImg.setVisibility(View.GONE);

		finalBitmap.display(holder.ivImg, columnInfo.BPicUrl);

		zlView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ChildCount is compared as a string, so null or "0" means a leaf column, while
				// for example "2" leads to the child list.
				if (columnInfo.ChildCount != null
						&& !columnInfo.ChildCount.equals("0")) {
					ColumnListActivity.invoke(activity, null, columnInfo,
							columnInfo.PCname);
				} else {
					ResListActivity.invoke(activity, null, columnInfo,
							columnInfo.PCname);
				}
			}
		});

		holder.tvTitle.setText(columnInfo.Cname);

		return zlView;
	}

}
