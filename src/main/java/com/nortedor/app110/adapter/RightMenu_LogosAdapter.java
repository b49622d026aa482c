/*
 * Fills the right-hand menu grid with function entries, each showing an icon, a name and a badge
 * for functions the user has not opened yet. A click on a cell is dispatched on the entry's Tp to
 * open the matching screen, clear the image cache, or show the share dialog. Whether the hot-reply
 * list has been opened is read from and written to LocalConfigFile, so its badge survives
 * restarts. The favourites badge is cleared only on the in-memory item. Badge changes take effect
 * through notifyDataSetChanged, which rebinds the cells.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.app110.R;
import com.nortedor.app110.activity.AppShareActivity;
import com.nortedor.app110.activity.FavResListActivity;
import com.nortedor.app110.activity.HotReplyActivity;
import com.nortedor.app110.activity.MicroObservationActivity;
import com.nortedor.app110.activity.OpinionListActivity;
import com.nortedor.app110.activity.ReplyCheckActivity;
import com.nortedor.app110.activity.SearchActivity;
import com.nortedor.app110.activity.UserAdvice;
import com.nortedor.app110.activity.WapAppActivity;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.response.model.FunctionInfo;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.wxapi.OneKeyShareCallbackListener;
import com.nortedor.app110.system.BundleFlag;
import com.brinetec.lib.ShareView;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class RightMenu_LogosAdapter extends ArrayAdapter<FunctionInfo>
{
	private Activity activity;
	private FinalBitmap finalBitmap;
	/**
	 * Local settings. They supply the hot-reply flag, share text, logo URL and microblog URL, and
	 * are saved after the hot-reply flag changes.
	 */
	private LocalConfigFile configFile;
	

	
    /**
     * Cell views found once per inflated cell and reused through the view's tag.
     */
    public class ColumnListViewHolder {
        public ImageView columnImg;							//栏目缩略图
        public TextView columnName;							//栏目名称
        public ImageView newFunctionLogo;					//新功能标志
    }

	public RightMenu_LogosAdapter(Activity activity, ArrayList<FunctionInfo> columnList)
	{
		super(activity,R.layout.rightmenulist_gridview_item, columnList);
		this.activity=activity;
        configFile=new LocalConfigFile(this.activity);
		
        // 当前线程没有Looper时先准备一个
        if (Looper.myLooper() == null) {
                // A Looper is prepared for the calling thread when it has none, before FinalBitmap
                // is created.
                Looper.prepare();
        }
        
		finalBitmap = FinalBitmap.create(this.activity);
		try {
			// If resolving the path throws, neither cache setting is applied and the error is only
			// printed.
			finalBitmap.configDiskCachePath(this.activity.getFilesDir().getCanonicalPath()+"/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final FunctionInfo functionInfo = getItem(position);
		ColumnListViewHolder viewHolder;
        RelativeLayout zlView = (RelativeLayout) convertView;
        
		if (zlView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) inflater.inflate(R.layout.rightmenulist_gridview_item, parent, false);
			viewHolder = new ColumnListViewHolder();
			//赋值
			zlView.setTag(viewHolder);
			//栏目缩略图
			viewHolder.columnImg = (ImageView) zlView.findViewById(R.id.ColumnImgView);
			//栏目名称
			viewHolder.columnName = (TextView) zlView.findViewById(R.id.ColumnNameView);
			//新功能标志
			viewHolder.newFunctionLogo=(ImageView)zlView.findViewById(R.id.NewFunctionView);				
		} else {
			viewHolder = (ColumnListViewHolder) zlView.getTag();
		}
		viewHolder.columnImg.setTag(this);

		//有缩略图设置为可见
		if(functionInfo.Thumb!=null&&functionInfo.Thumb.length()!=0){
			viewHolder.columnImg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.columnImg.setVisibility(View.GONE);
		}
		
		//图片显示
		finalBitmap.display(viewHolder.columnImg,functionInfo.Thumb);
		
		//判断是否启动过相关功能（没有启动过显示新功能标志）
		if(functionInfo.Tp.equals(Enums.FunctionType_HotReplyList))//热议榜
		{
			// The persisted flag overrides the item. If the hot-reply list was never entered, the
			// badge shows even when the item says it was entered. This check only ever sets the
			// item flag to false.
			if(!configFile.config.HasComeIn_HotReplyListActivity)
				functionInfo.HasEnteredCurFunction=false;
		}
		
		//判断是否启动过相关功能（没有启动过显示新功能标志）
		if(!functionInfo.HasEnteredCurFunction)
		{
			viewHolder.newFunctionLogo.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.newFunctionLogo.setVisibility(View.GONE);
		}
		
		//设置标题
		viewHolder.columnName.setText(functionInfo.Name);
		
		// Every bind attaches a new listener capturing this position's item, so a recycled cell
		// acts on the item it now shows. Tp must not be null, since equals is called on it. An
		// unmatched Tp makes the click do nothing.
		zlView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				//清理缓存
				if(functionInfo.Tp.equals(Enums.FunctionType_Clear))
				{
					Enter_ClearCache(functionInfo);
				}
				//收藏
				else if(functionInfo.Tp.equals(Enums.FunctionType_Fav))
				{
					//启动过收藏功能（不显示标志图标）
					functionInfo.HasEnteredCurFunction=true;
					// Favourites clears its badge only in memory, unlike hot reply, which also
					// saves the flag.
					RightMenu_LogosAdapter.this.notifyDataSetChanged();
					FavResListActivity.invoke(activity);
				}
				//热议榜
				else if(functionInfo.Tp.equals(Enums.FunctionType_HotReplyList))
				{
					Enter_HotReplyActivity(functionInfo);
				}
				//建议
				else if(functionInfo.Tp.equals(Enums.FunctionType_JianYi))
				{
					Enter_UserAdvice(functionInfo);
				}
				//跟帖查看
				else if(functionInfo.Tp.equals(Enums.FunctionType_ReplyCheck))
				{
					ReplyCheckActivity.invoke(activity);
				}
				//搜索
				else if(functionInfo.Tp.equals(Enums.FunctionType_Search))
				{
					SearchActivity.invoke(activity);
				}
				//分享
				else if(functionInfo.Tp.equals(Enums.FunctionType_Share))
				{
					Enter_Share(functionInfo);
				}
				//精品应用
				else if(functionInfo.Tp.equals(Enums.FunctionType_JingPingAPP))
				{
					AppShareActivity.invoke(activity);
				}
				//微博
				else if(functionInfo.Tp.equals(Enums.FunctionType_WeiBo))
				{
					Enter_WeiboActivity(functionInfo);
				}
				//舆情
				else if(functionInfo.Tp.equals(Enums.FunctionType_YuQing))
				{
					Enter_YuQing(functionInfo);
				}
				//微观察
				else if(functionInfo.Tp.equals(Enums.FunctionType_MicroObseration))
				{
					MicroObservationActivity.invoke(activity);
				}
				//WAP跳转
				else if(functionInfo.Tp.equals(Enums.FunctionType_WapApp))
				{
					WapAppActivity.invoke(activity,functionInfo.Name,functionInfo.Url);
				}
			}
		});
		return zlView;
	}
	
	/**********************************************************************
	 * 
	 * @Title: Enter_ClearCache
	 * @Description: 响应清理缓存
	 * @param functionInfo
	 *******************************************************************************/
	private void Enter_ClearCache(FunctionInfo functionInfo)
	{
		// Clears the bitmap disk cache and registers a listener that shows a toast when
		// FinalBitmap reports the deletion complete.
		finalBitmap.clearDiskCache();
		finalBitmap.setOnCompleteDeleteCacheListener(new FinalBitmap.onCompleteDeleteCacheListener() {
			@Override
			public void onCompleteListener() {
				new ToastUtils(activity).show("清理缓存完成", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**********************************************************************
	 * 
	 * @Title: Enter_HotReplyActivity
	 * @Description: 热议榜
	 * @param functionInfo
	 *******************************************************************************/
	private void Enter_HotReplyActivity(FunctionInfo functionInfo)
	{
		// Opens the hot-reply screen, then clears its badge and rebinds the grid.
		HotReplyActivity.invoke(activity);
		//启动过热议榜（不显示标志图标）
		functionInfo.HasEnteredCurFunction=true;
		this.notifyDataSetChanged();
		
		// Without this save, the check in getView would reset HasEnteredCurFunction to false on a
		// later launch and show the badge again.
		configFile.config.HasComeIn_HotReplyListActivity=true;
		configFile.save();
	}
	
	/**********************************************************************
	 * 
	 * @Title: Enter_UserAdvice
	 * @Description: 进入意见建议页面
	 * @param functionInfo
	 *******************************************************************************/
	private void Enter_UserAdvice(FunctionInfo functionInfo)
	{
		 // Opens the advice screen with an explicit intent; the item argument is not used.
		 Intent intent = new Intent();
         intent.setClass(activity, UserAdvice.class);
         activity.startActivity(intent);
	}
	
	/**********************************************************************
	 * 
	 * @Title: Enter_Share
	 * @Description: 进入分享
	 * @param functionInfo
	 *******************************************************************************/
	private void Enter_Share(FunctionInfo functionInfo)
	{
        // The callback listener handles share results. The dialog's text and logo URL come from
        // the local config.
        OneKeyShareCallbackListener callbackListener=new OneKeyShareCallbackListener(activity,"-1","0","com.nortedor.app110");
        ShareView shareView = new ShareView(activity);
        shareView.show("白银手机台",configFile.config.shareWords,configFile.config.appLogoUrlString,"http://share.example/",callbackListener,"","");
	}
	
	/**********************************************************************
	 * 
	 * @Title: Enter_WeiboActivity
	 * @Description: 进入微博界面
	 * @param functionInfo
	 *******************************************************************************/
	private void Enter_WeiboActivity(FunctionInfo functionInfo)
	{
		// Opens the microblog page in WapAppActivity with the item's name as the page title. When
		// no URL is configured, the click does nothing.
		if(configFile.config.microblogUrl!=null&&configFile.config.microblogUrl.length()>0)
		{
			Intent intent = new Intent();
			intent.setClass(activity, WapAppActivity.class);
			intent.putExtra(BundleFlag.Jump_Wap_Url, configFile.config.microblogUrl);
			intent.putExtra(BundleFlag.Page_Title, functionInfo.Name);
			activity.startActivity(intent);
		}

	}
	
	/**********************************************************************
	 * 
	 * @Title: Enter_YuQing
	 * @Description: 进入輿情
	 * @param functionInfo
	 *******************************************************************************/
	private void Enter_YuQing(FunctionInfo functionInfo)
	{
		// Opens the opinion list, passing null as its second argument.
		OpinionListActivity.invoke(activity,null);
	}
}
