/*
 * Shows favourite resources in a list where each row has a thumbnail, title, publish time,
 * duration and reply count, and lets the user delete a row. In one mode every row shows its delete
 * button. In the other, a touch listener on each row reveals the button on a horizontal swipe and
 * opens the content on a tap. Pressing delete removes the item from the adapter at once and then
 * posts a deletion request to the server in the background. The touch coordinates and the revealed
 * button are adapter fields shared by every row's listener.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_FavRes;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.SysConstant;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResList_Adapter_SwipeDelete extends ArrayAdapter<_Res>
{
	public static final String LOG_TAG = ResList_Adapter_SwipeDelete.class.getSimpleName();
	private  ArrayList<_Res> resList;
	private Activity activity;
	FinalBitmap finalBitmap;
	/**
	 * Coordinates of the last ACTION_DOWN, written by whichever row's listener saw it and read
	 * back on the matching ACTION_UP to measure the gesture.
	 */
	private float x = 0f;
	private float y = 0f;
	/**
	 * Coordinates of the last ACTION_UP, compared with x and y to tell a swipe from a tap.
	 */
	private float ux = 0f;
	private float uy = 0f;
	/**
	 * The last delete button this adapter revealed; at most one is shown at a time.
	 */
	private Button curDel_btn = null;
	

	/**
	 * Placeholder shown while a thumbnail loads. It stays null if resolving the cache path throws,
	 * because it is assigned later inside the same try block.
	 */
	private Bitmap loadingBitmap;
	
	/**
	 * Fixed for the adapter's lifetime: true shows every delete button and installs no swipe
	 * listener on any row.
	 */
	private boolean showDeleteBtn = false;
	
    /**
     * Views looked up once per inflated row and kept in the row's tag, so recycled rows skip
     * findViewById.
     */
    public class ResListViewHolder {
        public ImageView ivImg;							//内容图片
        public TextView tvTitle;						//标题
        public TextView tvDuration;						//视频时长
        public TextView tvPtime;						//发布时间
        public Button deleteBtn;						//删除按钮
        public RelativeLayout timeLayout;				//时间布局
        public TextView agreeView;						//点赞
    }

	public ResList_Adapter_SwipeDelete(Activity activity, ArrayList<_Res> resList,boolean showDeleteBtn)
	{
		super(activity,R.layout.res_swipedelete_view, resList);
		
		this.activity=activity;
		this.resList=resList;
		this.showDeleteBtn=showDeleteBtn;
		
        // 当前线程没有Looper时先准备一个
        if (Looper.myLooper() == null) {
                // Prepared before FinalBitmap is created, so the calling thread has a Looper even
                // when it is not the main thread.
                Looper.prepare();
        }
        
		finalBitmap = FinalBitmap.create(activity);
		try {
			// The disk cache lives under the app's private files directory. getCanonicalPath is
			// the call that can throw the IOException caught below.
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();  // 加载中显示的默认图片
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final _Res resInfo = getItem(position);
		ResListViewHolder viewHolder;
        RelativeLayout zlView = (RelativeLayout) convertView;
        
		// A null convertView means a fresh row, so it is inflated and given a new holder.
		// Otherwise the holder stored in its tag is reused.
		if (zlView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) inflater.inflate(R.layout.res_swipedelete_view, parent, false);
			viewHolder = new ResListViewHolder();
			//赋值
			zlView.setTag(viewHolder);
			//资源缩略图
			viewHolder.ivImg = (ImageView) zlView.findViewById(R.id.ResThumbView);
			//标题
			viewHolder.tvTitle = (TextView) zlView.findViewById(R.id.TitleView);
			//时间布局
			viewHolder.timeLayout=(RelativeLayout)zlView.findViewById(R.id.TimeLayout);
			//发布时间
			viewHolder.tvPtime = (TextView) zlView.findViewById(R.id.PlayTimeView);
			//节目时长
			viewHolder.tvDuration = (TextView) zlView.findViewById(R.id.DurationView);
			//删除按钮
			viewHolder.deleteBtn = (Button) zlView.findViewById(R.id.DeleteBtn);
			//点赞
			viewHolder.agreeView=(TextView) zlView.findViewById(R.id.AgreeTimesView);
		} else {
			viewHolder = (ResListViewHolder) zlView.getTag();
		}
		viewHolder.ivImg.setTag(this);

		//有缩略图设置为可见，并显示时间布局
		if(resInfo.Thumb!=null&&resInfo.Thumb.length()!=0){
			viewHolder.ivImg.setVisibility(View.VISIBLE);
			viewHolder.timeLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivImg.setVisibility(View.GONE);
			viewHolder.timeLayout.setVisibility(View.GONE);
		}
		
		// The placeholder shows until the thumbnail URL loads. display is called even when Thumb
		// is empty and the image view is hidden.
		finalBitmap.display(viewHolder.ivImg, resInfo.Thumb,loadingBitmap);
		
		//如果是显示删除按钮的模式
		if(showDeleteBtn)
		{
			//显示删除按钮
			viewHolder.deleteBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			// A recycled row does not keep the button an earlier item revealed.
			viewHolder.deleteBtn.setVisibility(View.GONE);
			//监听整行的滑动删除
			zlView.setOnTouchListener(new deleteTouchListener(resInfo));
		}
		//设置时间
		viewHolder.tvPtime.setText(resInfo.PlayTime);
		//设置标题
		viewHolder.tvTitle.setText(resInfo.Title);
		//设置跟帖数
		if(resInfo.ReplyTimes!=null)
			viewHolder.agreeView.setText(resInfo.ReplyTimes+"跟帖");		
		else
			viewHolder.agreeView.setText("0跟帖");
			
		
	    //图文，隐藏时长
        if (resInfo.Tp.equals(Enums.ResType_ImageText)) {
            ((RelativeLayout)zlView.findViewById(R.id.TimeLayout)).setVisibility(View.GONE);
        } else {
            // For types other than image-text, TimeLayout is made visible again, overriding the
            // GONE chosen above when Thumb was empty. A null Duration shows as empty text.
            viewHolder.tvDuration.setText(resInfo.Duration == null ? "" : CommonUtils.SecondConvertToHMS(resInfo.Duration));
            ((RelativeLayout)zlView.findViewById(R.id.TimeLayout)).setVisibility(View.VISIBLE);
        }
		
		//设置删除按钮的行为
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Hides the revealed button first. curDel_btn can be another row's button, and it
				// stays assigned after the hide.
				if (curDel_btn != null) {
					curDel_btn.setVisibility(View.GONE); //隐藏当前对象
				}
				
				//从列表移除，再从服务器删除(异步)
				ResList_Adapter_SwipeDelete.this.remove(resInfo);
				notifyDataSetChanged();
				
				deleteFavRes(resInfo);
			}
		});
		return zlView;
	}
	
    /**********************************************************************
     * 
     * @Title: deleteFavRes
     * @Description: 删除收藏节目
     * @param resInfo
     *******************************************************************************/
    private void deleteFavRes(_Res resInfo) {
    	//删除收藏(异步)
		String urlstr=SysConstant.Url_FavRes;
		// Builds the request from the item's Guid and Cid with Tp fixed to "2", serialises it to
		// JSON with Gson, and posts it as the single form field req.
		Request_FavRes request=new Request_FavRes(activity);
		request.Guid=resInfo.Guid;
		request.Cid=resInfo.Cid;
		request.Tp="2";
		
		Gson toJson=new Gson();
		String requestStr=toJson.toJson(request);
		
        AjaxParams params = new AjaxParams();
        //提交服务器
        params.put("req", requestStr);
        FinalHttp fh = new FinalHttp();
        // A failure is reported with the network-error toast; success needs no report.
        fh.post(urlstr, params, new AjaxCallBack<String>() {
        	@Override
        	public void onFailure(Throwable t, int errorNo, String strMsg) {
        		new ToastUtils(activity).show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);
        	}
        });
    }
	
	/************************************************
	 * 
	 * @ClassName: deleteTouchListener
	 * @Description: 整行触摸监听（滑动显示删除按钮，点击打开内容）
	 *
	 ************************************************/
	private class deleteTouchListener implements View.OnTouchListener 
	{
		/**
		 * Item captured when the listener was attached; a tap opens this item.
		 */
		private _Res resInfo;
		 
		public deleteTouchListener(_Res resInfo) {
			this.resInfo = resInfo;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{	
			// The holder comes from the row's tag, which getView set when the row was inflated.
			ResListViewHolder viewHolder =(ResListViewHolder) v.getTag();
			// 按下时（MotionEvent.ACTION_DOWN）记录触摸坐标
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = event.getX(); // 获取触摸点的坐标
				y = event.getY();
			}
			// 抬起时（MotionEvent.ACTION_UP）记录坐标并判断是滑动还是点击
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				ux = event.getX();
				uy = event.getY();
				// On release the gesture is classified by distance. Horizontal travel above 20 px
				// reveals this row's button. Under 10 px on both axes is a tap. Anything else does
				// nothing. Example: down at x=100 and up at x=130 gives 30 > 20, a swipe. Up at
				// x=105 with y moved 4 gives a tap.
				if (viewHolder.deleteBtn != null) {
					// On the first release, this row's button becomes curDel_btn so the visibility
					// checks below have a button to read.
					if (curDel_btn == null) {
						curDel_btn = viewHolder.deleteBtn;
					}
					// A swipe reveals a button only while curDel_btn is hidden, so while any row
					// shows its button, further swipes are ignored until a tap hides it.
					if (Math.abs(x - ux) > 20 && curDel_btn != null
							&& curDel_btn.getVisibility() == View.GONE) {
						viewHolder.deleteBtn.setVisibility(View.VISIBLE);
						curDel_btn = viewHolder.deleteBtn;
					} else if (	Math.abs(x - ux) < 10
									&& Math.abs(y - uy) < 10&& curDel_btn.getVisibility() == View.GONE) {
						// 如果是图文
                        if (resInfo.Tp.equals(Enums.ResType_ImageText)) {
                            // Image-text items open in the web activity with their M3U8 field and
                            // column name, video items open the player, and other types do
                            // nothing.
                            JumpToWapActivity.invoke(activity, resInfo.M3U8,resInfo.Cname,resInfo,resInfo.Cid);
                        } else if (resInfo.Tp.equals(Enums.ResType_Video)) {
                            PlayerPortraitActivity.invoke(activity,resInfo);
                        }
					} else if (	  Math.abs(x - ux) < 10
								&& Math.abs(y - uy) < 10
								&& curDel_btn.getVisibility() == View.VISIBLE) {
						curDel_btn.setVisibility(View.GONE);
					}
				}
			}
			// Returning true consumes every event, so the row's own click handling never runs and
			// taps are handled only here.
			return true;
		}

	}
}
