/*
 * Shows a list of resources, each with a thumbnail, title, play time, duration and reply count,
 * reusing recycled rows through a view holder. Tapping a row opens an image-text resource through
 * JumpToWapActivity with its M3U8 field, or a video in PlayerPortraitActivity. Other types do
 * nothing.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.Enums;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ResList_Adapter_Default extends ArrayAdapter<_Res>
{	
	private String PCname;
	private String cid;

	public static final String LOG_TAG = ResList_Adapter_Default.class
			.getSimpleName();
	private Activity activity;
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;

	public ResList_Adapter_Default(Activity activity, ArrayList<_Res> objects,
			String PCname, String cid)
	{

		super(activity, R.layout.res_default_view, objects);
		this.activity = activity;
		this.PCname = PCname;
		this.cid = cid;

		// Makes sure the thread has a Looper before FinalBitmap is created. loadingBitmap is set
		// inside the try, so it stays null if resolving the cache path throws.
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(activity);
		try
		{
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_default) ).getBitmap();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		final _Res resInfo = this.getItem(position);

		RelativeLayout zlView;
		ResListViewHolder holder;

		// Every row uses the same layout, so any recycled view can be cast and reused directly.
		if (convertView != null)
		{
			zlView = (RelativeLayout) convertView;
			holder = (ResListViewHolder) zlView.getTag();
		} else
		{
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(R.layout.res_default_view,
					parent, false);

			holder = new ResListViewHolder();
			zlView.setTag(holder);
			holder.ivImg = (ImageView) zlView.findViewById(R.id.ResThumbView);

			holder.tvTitle = (TextView) zlView.findViewById(R.id.TitleView);
			holder.timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
			
			holder.tvPtime = (TextView) zlView.findViewById(R.id.PlayTimeView);
			holder.tvDuration = (TextView) zlView
					.findViewById(R.id.DurationView);
			holder.agreeView = (TextView) zlView
					.findViewById(R.id.AgreeTimesView);

		}

		holder.ivImg.setTag(this);

		// This sets timeLayout's visibility only for now, because the type check below sets it
		// again. A video row without a thumbnail therefore still shows its time layout.
		if( (resInfo.Thumb == null) || (resInfo.Thumb.length() == 0) )
		{
			holder.ivImg.setVisibility(View.GONE);
			holder.timeLayout.setVisibility(View.GONE);
		}
		else 
		{
			holder.ivImg.setVisibility(View.VISIBLE);
			holder.timeLayout.setVisibility(View.VISIBLE);
		}
		
		// Called even when Thumb is empty, with loadingBitmap as the placeholder.
		finalBitmap.display(holder.ivImg, resInfo.Thumb , loadingBitmap );

		zlView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (resInfo.Tp.equals(Enums.ResType_ImageText))
				{
					JumpToWapActivity.invoke(activity, resInfo.M3U8, PCname,
							resInfo, cid);
				} else if (resInfo.Tp.equals(Enums.ResType_Video))
				{
					PlayerPortraitActivity.invoke(activity, resInfo);
				}
			}
		});
				
		holder.tvTitle.setText(resInfo.Title);
		
		if ( resInfo.Tp.equals(Enums.ResType_ImageText))
		{
			((RelativeLayout) zlView.findViewById(R.id.TimeLayout))
					.setVisibility(View.GONE);
		}
		else
		{
			// A null Duration shows an empty string. Any other value is converted by
			// CommonUtils.SecondConvertToHMS.
			holder.tvDuration.setText( resInfo.Duration == null ? "" : CommonUtils
					.SecondConvertToHMS( resInfo.Duration ));
			((RelativeLayout) zlView.findViewById(R.id.TimeLayout))
					.setVisibility(View.VISIBLE);			
		}
		
		holder.tvPtime.setText(resInfo.PlayTime);
		
		// A null ReplyTimes shows 0 followed by the same suffix.
		if (resInfo.ReplyTimes != null)
		{
			holder.agreeView.setText(resInfo.ReplyTimes + "跟帖");
		}
		else
		{
			holder.agreeView.setText("0跟帖");
		}

		return zlView;
	}

	public class ResListViewHolder
	{
		public ImageView ivImg;
		public TextView tvTitle;
		public RelativeLayout timeLayout;
		public TextView tvPtime;
		public TextView tvDuration;
		public TextView agreeView;
	}

}
