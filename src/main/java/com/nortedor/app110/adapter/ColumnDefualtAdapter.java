/*
 * Binds column entries to rows showing a picture from MPicUrl, a title cut to eight characters and
 * an optional description. Tapping a row opens ResListActivity for a column with no children and
 * ColumnListActivity otherwise, passing the column and its parent column name.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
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

public class ColumnDefualtAdapter extends ArrayAdapter<_ColumnInfo> {

	public class ColumnListViewHolder {
		public TextView tvTitle;
		public TextView descriptionView;
		public ImageView ivImg;
	}

	private Activity activity;

	/**
	 * 构造方法
	 */
	public ColumnDefualtAdapter(Activity activity, ArrayList<_ColumnInfo> objects) {
		super(activity, R.layout.column_default_view, objects);
		this.activity = activity;

		// Looper.prepare throws if the thread already has a looper, so it is called only when none
		// exists.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		finalBitmap = FinalBitmap.create(activity);
		try {
			// If getCanonicalPath throws, the cache path and recycle setting are skipped and the
			// FinalBitmap defaults remain.
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			// 设置是否立即回收
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		

	}

	private FinalBitmap finalBitmap;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final _ColumnInfo columnInfo = this.getItem(position);
		RelativeLayout zlView = (RelativeLayout) convertView;
		final ColumnListViewHolder holder;
		if (zlView == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(R.layout.column_default_view,
					parent, false);
			holder = new ColumnListViewHolder();
			zlView.setTag(holder);

			holder.ivImg = (ImageView) zlView.findViewById(R.id.ColumnThrumbView);
			holder.tvTitle = (TextView) zlView.findViewById(R.id.ColumnTitleView);
			holder.descriptionView = (TextView) zlView.findViewById(R.id.ColumnDescriptionView);
		} else {
			holder = (ColumnListViewHolder) zlView.getTag();
		}
		
		holder.ivImg.setTag(this);
		// The picture's visibility is reset on each bind because row views are recycled. A null or
		// empty MPicUrl hides it.
		if(columnInfo.MPicUrl!=null && columnInfo.MPicUrl.length()!=0)
			holder.ivImg.setVisibility(View.VISIBLE);
		else
			holder.ivImg.setVisibility(View.GONE);
		finalBitmap.display(holder.ivImg, columnInfo.MPicUrl);

		zlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ChildCount arrives as a string. Null or "0" leads to the resource list, and any
				// other value, such as "5", leads to the child column list.
				if (columnInfo.ChildCount == null || columnInfo.ChildCount.equals("0")) {
					ResListActivity.invoke(ColumnDefualtAdapter.this.activity, null,
							columnInfo, columnInfo.PCname);
				} else {
					ColumnListActivity.invoke(ColumnDefualtAdapter.this.activity,
							null, columnInfo, columnInfo.PCname);
				}
			}
		});
		String shortTitle;
		// A name over eight characters is shortened, so a twelve-character name shows its first
		// eight characters followed by "..". Cname is read without a null check.
		if(columnInfo.Cname.length()>8)
			shortTitle=columnInfo.Cname.substring(0, 8)+"..";
		else
			shortTitle=columnInfo.Cname;
		holder.tvTitle.setText(shortTitle);
		holder.tvTitle.setClickable(false);
		
		// The description is shown only when it is non-empty. GONE removes the view from the
		// layout, and a reused row regains it in the first branch.
		if(columnInfo.Description!=null&&columnInfo.Description.length()!=0){
			holder.descriptionView.setText(columnInfo.Description);
			holder.descriptionView.setVisibility(View.VISIBLE);
		}
		else{
			holder.descriptionView.setVisibility(View.GONE);
		}
		return zlView;
	}
}
