/*
 * Supplies tab views for a scrolling tab strip, inflating a fresh Button for each position and
 * labelling it with that key's KeyName.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.nortedor.app110.R;
import com.nortedor.app110.response.model._KeyName;

import java.util.ArrayList;

public class ObserationKeyTabsAdapter implements TabsAdapter {
	private Activity mContext;
	private ArrayList<_KeyName> keyList;

	public ObserationKeyTabsAdapter(Activity ctx,
			ArrayList<_KeyName> keyList) {
		mContext = ctx;
		this.keyList = keyList;
	}

	@Override
	public View getView(int position) {
		Button tab = (Button) mContext.getLayoutInflater().inflate(
				R.layout.tab_scrolling, null);
		// A position past the end of the key list gets an unlabelled button instead of an
		// exception.
		if(position < keyList.size()){
			tab.setText(keyList.get(position).KeyName);
		}
		return tab;
	}
}
