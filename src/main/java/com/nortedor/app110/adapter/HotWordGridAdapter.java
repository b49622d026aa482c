/*
 * Shows each hot word as a text cell in a grid, and tapping a cell opens SearchResult with that
 * word.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.activity.SearchResult;
import com.nortedor.app110.response.model._HotWord;

import java.util.ArrayList;

public class HotWordGridAdapter extends ArrayAdapter<_HotWord>{
	private Activity activity;
	private ArrayList<_HotWord> wordList;
	
	public HotWordGridAdapter(Activity ctx,ArrayList<_HotWord> objects) {
		super(ctx, R.layout.hotword_item, objects);
		this.activity=ctx;
		this.wordList=objects;
	}

	/**
	 * Inflates a new TextView on every call and ignores convertView, so cells are never reused.
	 * The click handler reads wordList at the captured position when tapped.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tab = (TextView) activity.getLayoutInflater().inflate(R.layout.hotword_item, null);
		tab.setText(wordList.get(position).HotWord);
		tab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchResult.invoke(activity, wordList.get(position).HotWord); 
			}
		});
		
		return tab;
	}

}
