/*
 * Supplies the tab views for a scrolling tab strip. Each position gets a fresh Button inflated
 * from tab_scrolling and labelled with that column's Cname, and a position past the end of the
 * list gets an unlabelled button.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.nortedor.app110.R;
import com.nortedor.app110.response.model._ColumnInfo;

import java.util.ArrayList;

public class ColumnTabsAdapter implements TabsAdapter {
	private ArrayList<_ColumnInfo> columnList;
	private Activity mContext;

	public ColumnTabsAdapter(Activity ctx, ArrayList<_ColumnInfo> columnList) {
		mContext = ctx;
		this.columnList = columnList;
	}

	@Override
	public View getView(int position) {
		
		Button tab = (Button) mContext.getLayoutInflater().inflate(
				R.layout.tab_scrolling, null);
		if(position < columnList.size())
		tab.setText(columnList.get(position).Cname);
		return tab;
	}
}
