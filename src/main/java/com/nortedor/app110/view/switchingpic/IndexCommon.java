/*
 * Builds the ad carousel for a screen and routes taps on ads to the matching screens. The
 * constructor keeps the Activity used for every later navigation and toast. It also sets up one
 * FinalBitmap loader that caches to the app's files directory. showSwitchingPics inflates the
 * carousel, sizes it from screen width and aspect ratio, wires a ViewFlow to a SwitchingPicAdapter
 * and CircleFlowIndicator, and starts auto-scrolling; it may also cap the shared loader's bitmap
 * size, which then applies to CreatZhuanTiImgBtn too. SwitchingTypeClick picks a target by the
 * ad's type string, and column types first fetch column info over HTTP.
 */
package com.nortedor.app110.view.switchingpic;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.eltato.liveplayer.LivePlayActivity;
import com.eltato.liveplayer.PlayerPortraitActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.HotReplyActivity;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.activity.LiuLiangOrderActivity;
import com.nortedor.app110.activity.MicroObseractionWapActivity;
import com.nortedor.app110.activity.MicroObservationActivity;
import com.nortedor.app110.activity.OpinionWapActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.adapter.SwitchingPicAdapter;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.dbHelper.DBAdapter;
import com.nortedor.app110.request.model.Request_GetColumnList;
import com.nortedor.app110.response.model.Response_ColumnInfo;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.response.model._MicroObservationRes;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.SysConstant;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class IndexCommon {
	
	private Activity activity;
	private DisplayMetrics metrics = new DisplayMetrics();
	private FinalBitmap finalBitmap;
	
	/**
	 * Needs a live Activity, since it reads the default display metrics and creates the image
	 * loader from it.
	 */
	public IndexCommon(Activity activity){
		this.activity=activity;
		activity.getWindowManager()
		.getDefaultDisplay().getMetrics(metrics);
		finalBitmap = FinalBitmap.create(activity);
		// The cache path is computed before either setting is applied, so if the canonical path
		// lookup throws, neither the disk cache path nor the recycle flag is configured and the
		// error is only printed.
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false); 
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * 显示轮播图片
	 * @param activity
	 * @param ADList
	 * @return
	 */
	public FrameLayout showSwitchingPics(Activity activity,ArrayList<_AD> ADList,float aspectRatio){
		// Stays null when the list is null or empty, so the caller gets null and no carousel,
		// adapter, indicator or timer is created.
		FrameLayout mframeLayout = null;
		if(ADList != null && ADList.size()>0){
		LayoutInflater mInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(  
				Context.LAYOUT_INFLATER_SERVICE); 
		mframeLayout = (FrameLayout)mInflater.inflate(
				R.layout.index_switchingpic, null).findViewById(R.id.framelayout);			
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
		
		//轮播图片显示的宽高初始化
		double screenWidth = metrics.widthPixels;
		double ratio = aspectRatio;
		// Height is width divided by the ratio: a 1080-pixel-wide screen with ratio 2.0 gives a
		// 540-pixel-high frame.
		double picHeight =screenWidth/ratio;
		// Only for widths strictly between 400 and 500 are bitmaps capped at 400 wide and
		// 400/ratio high; a 480-pixel screen with ratio 2.0 caps them at 400 by 200. The cap stays
		// on the shared loader for every later load.
		if(screenWidth>400&&screenWidth<500){
			int bitmapHeight = (int)(400/ratio);
			int bitmapWith= 400;
			finalBitmap.configBitmapMaxHeight(bitmapHeight);
			finalBitmap.configBitmapMaxWidth(bitmapWith);			
		}
		mframeLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)picHeight));//设置大小
		mframeLayout.setVisibility(View.VISIBLE);		
		//专题轮播图显示
		ViewFlow viewFlow =(ViewFlow)   
				mframeLayout.findViewById(R.id.viewflow);		
		final SwitchingPicAdapter adapter = new SwitchingPicAdapter(activity,
				ADList,metrics,null);
		adapter.notifyDataSetChanged();
		
		// The ViewFlow gets the passed activity through its public field before the adapter is
		// attached.
		viewFlow.activity=activity;
		viewFlow.setAdapter(adapter);
		viewFlow.setmSideBuffer(ADList.size());	//设置循环播放		
		CircleFlowIndicator indic = (CircleFlowIndicator) mframeLayout.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);

		// Auto-advance interval is 4000 ms; the timer starts only after the adapter, indicator and
		// start position are set.
		viewFlow.setTimeSpan(4000);
		// With 5 ads the start position is 5000, far from both ends, so the user can swipe either
		// way for a long time.
		viewFlow.setSelection(ADList.size() * 1000); // 设置 middle position to enable infinite scrolling
		viewFlow.startAutoFlowTimer(); 		
		}
		return mframeLayout;
	}
	
	/**
	 * 根据类型进行跳转
	 * @param modelInfo
	 */
	public void SwitchingTypeClick(_AD modelInfo) {
		// Tp is compared with equals against each type in turn; a type matching none of the
		// branches does nothing.
		String modelType = modelInfo.Tp;		
		// The five column types go through a network lookup, because the list screens opened are
		// given the fetched column object rather than the ad itself.
		if(modelType.equals(Enums.ModelType_ColumnBaiJia)||
				modelType.equals(Enums.ModelType_ColumnEdu)||
				modelType.equals(Enums.ModelType_ColumnNews)||
				modelType.equals(Enums.ModelType_ColumnNormal)||
				modelType.equals(Enums.ModelType_ColumnTopic)){
			this.getColumnInfoThenOpen(modelInfo);					
			
		}else if (modelType.equals(Enums.ModelType_Video)) {
			// A video ad becomes a video resource whose stream address is the ad Url and whose
			// channel name is PCname.
			_Res resInfo = new _Res();
			resInfo.Guid = modelInfo.Guid;
			resInfo.Cid = modelInfo.Cid;
			resInfo.Cname=modelInfo.PCname;
			resInfo.M3U8 = modelInfo.Url;
			resInfo.Title = modelInfo.Title;
			resInfo.Tp = Enums.ResType_Video;
			PlayerPortraitActivity.invoke(activity, resInfo);
		} else if (modelType.equals(Enums.ModelType_ImageText)) {
			_Res res = new _Res();			
			res.Cid = modelInfo.Cid;
			res.Guid=modelInfo.Guid;
			res.Title=modelInfo.Title;
			res.M3U8 = modelInfo.Url;
			res.Tp = Enums.ResType_ImageText;
			JumpToWapActivity.invoke(activity, modelInfo.Url,
					modelInfo.PCname,res,modelInfo.Cid);			
		} else if (modelType.equals(Enums.ModelType_OnLive)
				|| modelType.equals(Enums.ModelType_LuKuang)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// StartTime and EndTime must match the "yyyy-MM-dd HH:mm:ss" pattern; a null or
				// unparsable value lands in the catch below and shows the network error toast
				// instead.
				Date startdate = sdf.parse(modelInfo.StartTime);
				Date enddate = sdf.parse(modelInfo.EndTime);

				long nowTime = System.currentTimeMillis();
				Date date = new Date(nowTime);
				// Playback opens only while now is strictly after the start and before the end; at
				// any other time the user gets a toast announcing the start time.
				if (date.after(startdate) && date.before(enddate)) {
					LivePlayActivity.invoke(activity, modelInfo.Url, "", "",
							modelInfo.Title, false, "");
				} else {
					new ToastUtils(activity).show(modelInfo.Title + "将于"
							+ modelInfo.StartTime + "开始直播，敬请关注！",
							Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				new ToastUtils(activity).show(
						activity.getResources().getString(
								R.string.net_error),
						Toast.LENGTH_LONG);
				e.printStackTrace();
			}
		} else if (modelType.equals(Enums.ModelType_OpenWebView)) {			
			// The opened link gets the stored user phone number, the phone IMSI and fixed app and
			// os values appended as query parameters.
			DBAdapter adapter = DBAdapter.getInstance(activity);
			String tel = adapter.getUserTel();
			String	imsi = CommonUtils.getPhoneIMSI(activity);	
			String app = "Nortedor";
			String os = "Android";
			String Url ="";
			// A URL with no "?" gets "?1=1" so that the "&tel=..." pairs that follow still form a
			// valid query; a URL that already has "?" is used as is.
			if (modelInfo.Url.indexOf("?") == -1)//如果没有拼接过参数就继续拼接 ?1=1&a=b 形式
			{
				Url = modelInfo.Url +"?1=1"; 
			}
			else
			{
				Url = modelInfo.Url;
			}
			String openUrl=Url+ "&tel=" + tel + "&imsi=" + imsi + "&app=" + app
					+ "&os=" + os;
			JumpToWapActivity.invoke(activity, openUrl,
					modelInfo.Title,null,modelInfo.Cid);			
			
		} else if(modelType.equals(Enums.ModelType_FlowOrder)) {
			LiuLiangOrderActivity.invoke(activity);
		}else if(modelType.equals(Enums.ModelType_HotReplyList)) {
			HotReplyActivity.invoke(activity);
		}else if (modelType.equals(Enums.ModelType_OpinionImageText)) {
			_Res resInfo = new _Res();
			resInfo.Guid = modelInfo.Guid;
			resInfo.Cid = modelInfo.Cid;
			resInfo.Cname=modelInfo.PCname;
			resInfo.M3U8 = modelInfo.Url;
			resInfo.Title = modelInfo.Title;
			OpinionWapActivity.invoke(activity, modelInfo.Url,
					modelInfo.Title,resInfo,modelInfo.Cid);

		}else if(modelType.equals(Enums.ModelType_MicroObserationHome)){
			MicroObservationActivity.invoke(activity);//进入微观察首页
			
		}else if(modelType.equals(Enums.ModelType_MicroObserationWap)){
			_MicroObservationRes res = new _MicroObservationRes();
			res.Title = modelInfo.Title;
			res.Url = modelInfo.Url;
			String channelString = "";
			// The channel label falls back to the ad title when PCname is null or empty.
			if(modelInfo.PCname!=null && modelInfo.PCname.length()>0){
				channelString = modelInfo.PCname;
			}else{
				channelString = modelInfo.Title;
			}
			MicroObseractionWapActivity.invoke(activity,channelString,res);
		}	
	}
	/**
	 * 查询Cid对应的CInfo
	 */
	private void getColumnInfoThenOpen(final _AD modelInfo) {

		// The request carries the ad's Cid and is sent as JSON in the "req" form field by POST to
		// the column endpoint.
		Request_GetColumnList request = new Request_GetColumnList(activity);
		request.Cid = modelInfo.Cid;
		Gson toJson = new Gson();	
		String requestStr = toJson.toJson(request);
		
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_Column, params,
				new AjaxCallBack<String>() {

					// Any network failure ends with a toast; no screen is opened.
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						new ToastUtils(activity).show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String t) {
						Gson gson = new Gson();
						Response_ColumnInfo response = null;
						// A body that is not valid JSON leaves response null, which falls through
						// to the same error toast as a missing or empty Cid.
						try {
							response = gson.fromJson(t, Response_ColumnInfo.class);
						} catch (JsonSyntaxException e) {
						}
						_ColumnInfo column = response == null ? null : response.CInfo;
						if (column != null
								&& column.Cid != null
								&& column.Cid.length() != 0) {
							// A ChildCount of null or "0" opens the resource list directly; any
							// other value opens the column list.
							if(column.ChildCount==null||column.ChildCount.equals("0")){									
								ResListActivity.invoke(activity, null, column,
										modelInfo.PCname);								
							}else{
								//column.ChildCount形式为"2",有子栏目必须进入ColumnListActivity界面
								ColumnListActivity.invoke(activity, null, column,
										modelInfo.PCname);								
							}
						} else {
							ToastUtils toastUtils = new ToastUtils(
									activity);
							toastUtils
									.show(activity
											.getString(R.string.net_error),
											Toast.LENGTH_LONG);
						}
					}
				});
	}
	/**
	 * 创建活动专题图标
	 * @param btnInfo
	 * @param radio
	 * @param position
	 */
	public void CreatZhuanTiImgBtn(_AD btnInfo, Button radio, String position) {
		// Loads PicUrl into the button through the shared loader, so any size cap set by
		// showSwitchingPics applies here as well.
		finalBitmap.display(radio,
				btnInfo.PicUrl);		
		// The tag keeps the position string so it can be read back from the view; the text is
		// cleared so only the loaded image shows.
		radio.setTag(position);
		radio.setText(null);		
	}	
	
}
