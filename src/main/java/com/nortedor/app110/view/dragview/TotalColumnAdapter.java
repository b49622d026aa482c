/*
 * Adapts a list of _ColumnInfo entries to rows inflated from column_drag_itemview, each showing
 * the entry's Cname. Rows are recycled through convertView, with a ColumnListViewHolder stored as
 * the row's tag. This way findViewById runs only when a row is first inflated.
 */
package com.nortedor.app110.view.dragview;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.response.model._ColumnInfo;

import java.util.ArrayList;

public class TotalColumnAdapter extends ArrayAdapter<_ColumnInfo> {

	private Activity activity;
	
	public TotalColumnAdapter(Activity act, ArrayList<_ColumnInfo> objects) {
		super(act, R.layout.column_drag_itemview, objects);
		activity = act;
		// Looper.prepare throws if the thread already has a looper, so it is called only on a
		// thread without one.
		if (Looper.myLooper() == null)
        {
          Looper.prepare();
        }
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		_ColumnInfo columnInfo = getItem(position);
		ColumnListViewHolder holder = null;
		LinearLayout rowView = (LinearLayout) convertView;
		if (rowView == null) {
			rowView = new LinearLayout(activity);
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// Inflated against parent for its layout params but not attached (false), since the
			// list attaches the returned row itself.
			rowView = (LinearLayout) vi.inflate(
					R.layout.column_drag_itemview, parent, false);
			holder = new ColumnListViewHolder();
			rowView.setTag(holder);
			holder.tvTitle = ((TextView) rowView.findViewById(R.id.ColumnNameView));

			
		} else {
			// A recycled row always carries the holder set when it was inflated.
			holder = (ColumnListViewHolder) rowView.getTag();
		}

		
		holder.tvTitle.setText(columnInfo.Cname);
		return rowView;
	}
	
	public class ColumnListViewHolder
	{
		public TextView tvTitle;
	}
}
