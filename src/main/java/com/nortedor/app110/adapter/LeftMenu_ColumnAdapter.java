/*
 * Fills the left-menu grid with column cells, each an optional icon and a name. Tapping a cell
 * opens the column: one with children opens ColumnListActivity, and any other opens
 * ResListActivity, passing a null second argument and the column's PCname. Icons load through a
 * FinalBitmap whose disk cache is set to the app's files directory, as in HotReplyListAdapter. The
 * view holder is kept as the cell's tag so recycled cells skip findViewById.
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

public class LeftMenu_ColumnAdapter extends ArrayAdapter<_ColumnInfo>{
	private FinalBitmap finalBitmap;

	public class ColumnListViewHolder {
		public ImageView columnImg;
		public TextView columnName;
	 }
	
	private Activity activity;

	public LeftMenu_ColumnAdapter(Activity activity,ArrayList<_ColumnInfo> objects) {
		super(activity, R.layout.leftmenulist_gridview_item, objects);
		
		this.activity=activity;
		
        // FinalBitmap is created after this, on a thread that is sure to have a Looper.
        if (Looper.myLooper() == null)
            Looper.prepare();
		
		finalBitmap=FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final _ColumnInfo columnInfo = getItem(position);
		ColumnListViewHolder holder; 
		
		// The cast does not change the variable's declared type; it only requires any recycled
		// view to be a RelativeLayout.
		convertView=(RelativeLayout)convertView;
		
		if (convertView==null) {
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (RelativeLayout)inflater.inflate(R.layout.leftmenulist_gridview_item, parent, false);
			
			holder = new ColumnListViewHolder(); 
			convertView.setTag(holder);
			
			holder.columnImg=(ImageView)convertView.findViewById(R.id.ColumnImgView);
			holder.columnName=(TextView)convertView.findViewById(R.id.ColumnNameView);
			
		}
		else{
			holder = (ColumnListViewHolder)convertView.getTag(); 
		}
		
		holder.columnImg.setTag(LeftMenu_ColumnAdapter.this);

		
		// The icon is hidden when SPicUrl is null or empty and shown otherwise, so a recycled cell
		// does not keep a previous column's visibility.
		if(columnInfo.SPicUrl!=null&&columnInfo.SPicUrl.length()!=0){
			holder.columnImg.setVisibility(View.VISIBLE);
		}
		else{
			holder.columnImg.setVisibility(View.GONE);
		}
		finalBitmap.display(holder.columnImg,columnInfo.SPicUrl);
		
		
		holder.columnName.setText(columnInfo.Cname);
		

		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ChildCount is a string: null or "0" counts as a leaf and opens ResListActivity,
				// while a value such as "3" opens ColumnListActivity.
				if(columnInfo.ChildCount!=null&&!columnInfo.ChildCount.equals("0")){
					ColumnListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
				}
				else{
					ResListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
				}
			}
		});
		return convertView;
	}

}
