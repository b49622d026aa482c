/*
 * Lists micro-observation results as rows showing title, play time, source and summary, reusing
 * inflated rows through a ResListViewHolder stored in the row's tag. Clicking a row opens
 * MicroObseractionWapActivity with the item and the keyword given at construction, passed as the
 * next page title.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.activity.MicroObseractionWapActivity;
import com.nortedor.app110.response.model._MicroObservationRes;

import java.util.ArrayList;

public class MicroObserationListAdapter extends
		ArrayAdapter<_MicroObservationRes> {
	public static final String LOG_TAG = MicroObserationListAdapter.class
			.getSimpleName();
	private Activity activity;
	private String nextWapPageTitle;

	public MicroObserationListAdapter(Activity activity,
			ArrayList<_MicroObservationRes> objects, String keyword) {
		super(activity, R.layout.micro_obseration_listitem, objects);
		this.activity = activity;
		this.nextWapPageTitle = keyword;
		// Looper.prepare throws on a thread that already has a Looper, hence the check.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResListViewHolder holder;
		final _MicroObservationRes resInfo = getItem(position);
		RelativeLayout zlView = (RelativeLayout) convertView;
		if (zlView == null) {
			LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) li.inflate(
					R.layout.micro_obseration_listitem, parent, false);
			holder = new ResListViewHolder();
			zlView.setTag(holder);
			holder.resTitle = (TextView) zlView.findViewById(R.id.ResTitleView);
			holder.resTime = (TextView) zlView.findViewById(R.id.ResTimeView);
			holder.resSource = (TextView) zlView
					.findViewById(R.id.ResSourceView);
			holder.resSummary = (TextView) zlView
					.findViewById(R.id.ResSummaryView);
		} else {
			holder = (ResListViewHolder) zlView.getTag();
		}
		// A new listener is set on each bind, so a recycled row opens the item it now shows rather
		// than the one it was inflated for.
		zlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MicroObseractionWapActivity.invoke(activity,nextWapPageTitle,resInfo);
			}
		});

		// Every field is rewritten on each bind so no text from a recycled row's earlier item
		// remains.
		holder.resTitle.setText(resInfo.Title);
		holder.resTime.setText(resInfo.PlayTime);
		holder.resSource.setText(resInfo.Source);
		holder.resSummary.setText(resInfo.Summary);

		return zlView;
	}

	/**
	 * Caches the four text views found once at inflation so later binds skip findViewById.
	 */
	public class ResListViewHolder {
		public TextView resTitle;
		public TextView resTime;
		public TextView resSource;
		public TextView resSummary;
	}
}
