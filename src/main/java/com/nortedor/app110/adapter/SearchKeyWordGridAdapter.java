/*
 * Shows search hot words as a grid of text cells. A tap on a cell opens the search result screen
 * for that word.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.activity.SearchResult;
import com.nortedor.app110.response.model._KeyWord;

import java.util.ArrayList;

/*******************************************************************************
 * <p>文件名称：SearchKeyWordGridAdapter.java</p>
 * <p>摘 要：关键字搜索的adapter</p>
 * <p>主要用途：在 关键字搜索界面 用来显示 关键字搜索的adapter</p>
 *******************************************************************************/
public class SearchKeyWordGridAdapter extends ArrayAdapter<_KeyWord>
{	
	private Activity activity;
	private ArrayList<_KeyWord> wordList;

	public SearchKeyWordGridAdapter(Activity ctx, ArrayList<_KeyWord> adapterList) 
	{
		super(ctx, R.layout.hotword_item, adapterList);
		activity = ctx;
		wordList = adapterList;
	}

	public View getView(final int position, View view, ViewGroup parent) 
	{
		// A new TextView is inflated on every call, with no parent and without reusing the passed
		// view, so each bind creates a fresh cell.
		TextView tab = (TextView) activity.getLayoutInflater().inflate(R.layout.hotword_item, null);
		
		//设置搜索热词
		tab.setText(wordList.get(position).KeyWord);
		//监听点击事件
		tab.setOnClickListener(new View.OnClickListener()
		{
			// The keyword is read from wordList at click time, using the position captured when
			// the cell was bound.
			public void onClick(View v)
			{
				//搜索该词条
				SearchResult.invoke(activity, wordList.get(position).KeyWord);
			}
		});
		//返回
		return tab;
	}
}
