/*
 * Supplies advertisement images to a carousel that loops. The count is reported as
 * Integer.MAX_VALUE, and each position is mapped onto the ad list with a modulo, so scrolling
 * keeps cycling through the same ads. IndexCommon draws each ad onto the item's button and handles
 * its click.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.nortedor.app110.R;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.view.switchingpic.IndexCommon;

import java.util.ArrayList;

/**************************************************
 * 
 * @ClassName: SwitchingPicAdapter
 * @Description: 轮播图适配器（循环显示广告图片）
 **************************************************/
public class SwitchingPicAdapter extends BaseAdapter 
{
	private Context mContext = null;
	private LayoutInflater mInflater=null;
	private ArrayList<_AD> modelList;
	private DisplayMetrics curMetrics;
	private IndexCommon indexCommon;
	private String []userInfoArray;

	public SwitchingPicAdapter(Context context,ArrayList<_AD> ModelInfoList,DisplayMetrics curMetrics,String []userInfoStrArray) 
	{
		this.mContext = context;
		this.modelList=ModelInfoList;
		
		this.mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.curMetrics=curMetrics;
		this.userInfoArray=userInfoStrArray;
		// The context is cast to Activity here, so the adapter must be built with an Activity.
		indexCommon=new IndexCommon((Activity)this.mContext);
	}

	@Override
	public int getCount()
	{
		// An effectively unbounded count; getView maps each position back onto modelList.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not an ad.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		
		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.index_switchingpic_item, null);
		}
		
		// With a null or empty list, the inflated item is returned unbound.
		if(modelList!=null&&modelList.size()!=0)
		{
			// Example: with 3 ads, position 7 gives 7 % 3 = 1, the second ad.
			final _AD model=modelList.get(position % modelList.size()) ;	
			
			
			Button curBtn=((Button) convertView.findViewById(R.id.imgView));
			
			indexCommon.CreatZhuanTiImgBtn(model, curBtn,"zhuanti");
			// The ad is stored as the button's tag and is also captured by the click listener
			// below.
			curBtn.setTag(model);
			
			//进入新闻列表（布局中的图片可点）
			((Button) convertView.findViewById(R.id.imgView)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					indexCommon.SwitchingTypeClick(model);
				}
			});
		}
		
		return convertView;
		
	}


	

}
