/*
 * Fills a list of hot replies, each row showing a reply (avatar, IP, agree count, content) and the
 * resource it belongs to, and opens that resource when its block is tapped. A short tap on a row
 * adds a floating action bar to ParentLayout just above the touch point. The next tap on any row,
 * or a click on ParentLayout, removes the bar again. The bar offers like, reply, share and copy.
 * The bar view, the touch coordinates and the list of liked MsgIDs are adapter fields shared by
 * every row's listener, so at most one bar is shown at a time. Like and successful reply change
 * the counts in the model objects in place and call notifyDataSetChanged so the rows redraw with
 * the new numbers.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.HotReplyActivity;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.response.model._HotReplyInfo;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.view.InputReplyView;
import com.nortedor.app110.wxapi.OneKeyShareCallbackListener;
import com.brinetec.lib.ShareView;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class HotReplyListAdapter extends ArrayAdapter<_HotReplyInfo>{

	/**
	 * Loads avatar URLs into row images, with its disk cache under the app's files directory.
	 */
	private FinalBitmap finalBitmap;
	/**
	 * MsgIDs already liked through this adapter, so each reply can be liked once per adapter;
	 * created by the first ReplyTouchListener constructor, which always runs before any like
	 * handler can exist.
	 */
	private ArrayList<String> hasClickedUpReplyList;
	
	/**
	 * Caches a row's child views and is stored as the row's tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	public class ReplyListViewHolder { 
		public ImageView iconImg;
		public TextView ipView;
		public TextView upTimeView;
		
		public RelativeLayout replyQuoteLayout;
		
		public TextView contentView;
		
		public TextView resTitleView;
		public TextView resCNameView;
		public TextView resReplyNumView;
		
		public RelativeLayout resLayout;
	 }
	
	private Activity activity;
	private RelativeLayout ParentLayout;
	/**
	 * The action bar currently shown, or null when none is; the open/close toggle in onTouch
	 * depends on it being cleared on removal.
	 */
	private View quickActionBarView;
	 
	public HotReplyListAdapter(Activity activity,ArrayList<_HotReplyInfo> objects,RelativeLayout ParentLayout) {
		super(activity, R.layout.hot_reply_item, objects);
		
		
		this.activity=activity;
		this.ParentLayout=ParentLayout;
		
        // Ensures the calling thread has a Looper before FinalBitmap is created; on the main
        // thread one already exists and this is skipped.
        if (Looper.myLooper() == null)
            Looper.prepare();
		
		finalBitmap=FinalBitmap.create(activity);
		try {
			// If getCanonicalPath throws, both this cache path and the recycle setting below are
			// skipped and FinalBitmap keeps its defaults.
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final _HotReplyInfo replyInfo = getItem(position);
		ReplyListViewHolder holder; 
		

		// A LinearLayout convertView does not carry a ReplyListViewHolder tag, so it is not reused
		// and a fresh row is inflated instead.
		if (convertView==null||convertView.getClass().equals(LinearLayout.class)) {
			holder = new ReplyListViewHolder(); 
			
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (RelativeLayout)inflater.inflate(R.layout.hot_reply_item, parent, false);
			
			convertView.setTag(holder);
			
			holder.iconImg=(ImageView)convertView.findViewById(R.id.IconView);
			holder.ipView=(TextView)convertView.findViewById(R.id.IpTextView);
			holder.upTimeView=(TextView)convertView.findViewById(R.id.UpTimesView);
		
			holder.replyQuoteLayout=(RelativeLayout)convertView.findViewById(R.id.ReplyQuoteLayout);
			
			holder.contentView=(TextView)convertView.findViewById(R.id.ReplyContentView);
			
			holder.resTitleView=(TextView)convertView.findViewById(R.id.ResTitleView);
			holder.resCNameView=(TextView)convertView.findViewById(R.id.ReplyCNameView);
			holder.resReplyNumView=(TextView)convertView.findViewById(R.id.ReplyNumView);
			
			holder.resLayout=(RelativeLayout)convertView.findViewById(R.id.ResLayout);			
		}
		else{
			holder = (ReplyListViewHolder)convertView.getTag(); 
		}
		
		holder.iconImg.setTag(HotReplyListAdapter.this);

		
		// If there is no avatar URL, the fixed background is drawn instead. Each branch clears what
		// the other sets, so a recycled row shows neither an earlier avatar nor a stale background.
		if(replyInfo.ReplyInfo.HeadPortrait!=null&&replyInfo.ReplyInfo.HeadPortrait.length()!=0){
			holder.iconImg.setBackgroundDrawable(null);
			finalBitmap.display(holder.iconImg, replyInfo.ReplyInfo.HeadPortrait);
		}
		else{
			holder.iconImg.setImageDrawable(null);
			holder.iconImg.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.hot_reply_item_tops));
		}
		
		
		holder.ipView.setText(replyInfo.ReplyInfo.IP);
		holder.upTimeView.setText(replyInfo.ReplyInfo.AgreeTimes);
		
		holder.contentView.setText(replyInfo.ReplyInfo.Content);
		
		holder.resTitleView.setText(replyInfo.ResInfo.Title);
		// Shows the reply count followed by a fixed suffix, so ReplyTimes "7" shows as 7 plus that
		// suffix.
		holder.resReplyNumView.setText(replyInfo.ResInfo.ReplyTimes+"跟帖");
		holder.resCNameView.setText(replyInfo.ResInfo.Cname);
		
		holder.resLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tp picks the target: image-text resources open the M3U8 field as a web page,
				// video resources open the player, and any other type does nothing. Tp must not be
				// null here, or equals throws.
				if(replyInfo.ResInfo.Tp.equals(Enums.ResType_ImageText)){
					Log.w("fsdafasfasd",replyInfo.ResInfo.M3U8);
					JumpToWapActivity.invoke(activity, replyInfo.ResInfo.M3U8,replyInfo.ResInfo.Cname,replyInfo.ResInfo,replyInfo.ResInfo.Cid);
				}
				else if(replyInfo.ResInfo.Tp.equals(Enums.ResType_Video)){
					PlayerPortraitActivity.invoke(activity, replyInfo.ResInfo); 
				}
			}
		});
		
		 // A new listener is set on every bind so that it captures this position's replyInfo; a
		 // recycled row drops the listener from its previous item.
		 convertView.setOnTouchListener(new ReplyTouchListener(replyInfo));
		return convertView;
	}

	/**
	 * Down and up coordinates, shared by all rows' listeners: ACTION_DOWN writes x and y, and
	 * ACTION_UP compares them with ux and uy.
	 */
	private float x,y,ux,uy;
	private class ReplyTouchListener implements OnTouchListener{

		private _HotReplyInfo hotReplyInfo;
		
		public ReplyTouchListener(_HotReplyInfo hotReplyInfo) {
			super();
			this.hotReplyInfo=hotReplyInfo;
			
			if(hasClickedUpReplyList==null){
				hasClickedUpReplyList=new ArrayList<String>();
			}
		}

		/**
		 * Builds a 150 ms fade, 0 to 1 when showing and 1 to 0 when hiding, wrapped in an
		 * AnimationSet that does not share its interpolator.
		 */
		private Animation ActionBarAnimationSet(Boolean isShow){
			AnimationSet animationSet = new AnimationSet(false);  
			
			Animation alphaAnimation = null;
			if(isShow){
				alphaAnimation= new AlphaAnimation(0f, 1f);  
			}
			else{
				alphaAnimation= new AlphaAnimation(1f, 0f);  
			}
			alphaAnimation.setDuration(150);  
			animationSet.addAnimation(alphaAnimation);  
			
			return animationSet;
		}
		
		/**
		 * Inflates the bar into quickActionBarView and wires its four actions to this row's
		 * hotReplyInfo; onTouch measures and places it only after this returns.
		 */
		private void initQuickActionBar(){
			LayoutInflater inflater = LayoutInflater.from(activity);
			quickActionBarView = inflater.inflate(R.layout.reply_list_action_bar, null);
			quickActionBarView.setAnimation(ActionBarAnimationSet(true));
			
			
			((TextView)quickActionBarView.findViewById(R.id.UpTextView)).setText(hotReplyInfo.ReplyInfo.AgreeTimes+"赞");
			((RelativeLayout)quickActionBarView.findViewById(R.id.UpLayout)).setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// The handler fires on the first touch event that reaches it. Later events for
					// an already liked MsgID do nothing but are still consumed by returning true.
					if(!hasClickedUpReplyList.contains(hotReplyInfo.ReplyInfo.MsgID)){
						hasClickedUpReplyList.add(hotReplyInfo.ReplyInfo.MsgID);

						TextView tv=new TextView(activity);
						tv.setText("+1");
						tv.setTextColor(activity.getResources().getColor(R.color.red));
						ParentLayout.addView(tv);
						// A floating red "+1" label is added to ParentLayout and animated from the
						// raw screen point of the touch.
						tv.startAnimation(CommonUtils.ActionBarAnimationSet(tv,event.getRawX(),event.getRawY()));
						

						try{
							// AgreeTimes "12" becomes "13". A non-numeric value throws, leaving
							// the count unchanged, but the bar label is still reset and AddReply
							// still runs.
							int old=Integer.parseInt(hotReplyInfo.ReplyInfo.AgreeTimes);
							old++;
							hotReplyInfo.ReplyInfo.AgreeTimes=old+"";
							
							notifyDataSetChanged();
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
						
						((TextView)quickActionBarView.findViewById(R.id.UpTextView)).setText(hotReplyInfo.ReplyInfo.AgreeTimes+"赞");
						
						CommonUtils.AddReply(activity, "2", hotReplyInfo.ResInfo.Guid,hotReplyInfo.ReplyInfo.MsgID, hotReplyInfo.ResInfo.Title);
					}
					return true;
				}
			});
			
			((RelativeLayout)quickActionBarView.findViewById(R.id.ReplyLayout)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The input view is shown inside the activity's RelativeLayout01, targeting
					// this reply's MsgID.
					RelativeLayout commentLayout=(RelativeLayout)activity.findViewById(R.id.RelativeLayout01);
					final InputReplyView inputReplyView=new InputReplyView(activity);
					inputReplyView.show(commentLayout,hotReplyInfo.ResInfo.Guid,hotReplyInfo.ResInfo.Title,hotReplyInfo.ReplyInfo.MsgID);
					
					InputReplyView.SendSucessedListener sendSucessedListener =new InputReplyView.SendSucessedListener() {
						@Override
						public void onSucess() {
							try{
	
								// Runs only after a reply is sent; ReplyTimes "4" becomes "5", and
								// a non-numeric value is left as it was.
								int old=Integer.parseInt(hotReplyInfo.ResInfo.ReplyTimes);
								old++;
								hotReplyInfo.ResInfo.ReplyTimes=old+"";
								
								notifyDataSetChanged();
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
						}
					};
					inputReplyView.setOnSendSucessedListener(sendSucessedListener);
					// Only an activity whose class is exactly HotReplyActivity gets a reference to
					// the input view; subclasses do not.
					if(activity.getClass().equals(HotReplyActivity.class)){
						((HotReplyActivity)activity).inputReplyView=inputReplyView;
					}
					
					removeQuickActionBar();
				}
			});
			
			((RelativeLayout)quickActionBarView.findViewById(R.id.ShareLayout)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//**********************第三方分享************************
					OneKeyShareCallbackListener callbackListener=new OneKeyShareCallbackListener(activity, hotReplyInfo.ResInfo.Cid, hotReplyInfo.ResInfo.Guid, "");
					ShareView shareView=new ShareView(activity);
					LocalConfigFile localConfigFile =new LocalConfigFile(activity);
					// Image-text resources share an article page, and every other type shares a
					// video page; both pages are keyed by the resource Guid.
					if(hotReplyInfo.ResInfo.Tp.equals(Enums.ResType_ImageText)){
						shareView.show("白银手机台",hotReplyInfo.ResInfo.Title,localConfigFile.config.appLogoUrlString, "http://share.example/ShareHtml.aspx?guid="+hotReplyInfo.ResInfo.Guid, callbackListener,"","");
					}
					else {
						shareView.show("白银手机台",hotReplyInfo.ResInfo.Title,localConfigFile.config.appLogoUrlString, "http://share.example/ShareVideo.aspx?guid="+hotReplyInfo.ResInfo.Guid, callbackListener,"","");
					}
					removeQuickActionBar();
				}
			});
			
			
			((RelativeLayout)quickActionBarView.findViewById(R.id.CopyLayout)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// Uses the text-only android.text.ClipboardManager. Any failure is caught,
						// and the bar is still removed and the toast still shown.
						ClipboardManager clip = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE); 
					    clip.setText(hotReplyInfo.ReplyInfo.Content); 
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					
					removeQuickActionBar();
					
					ToastUtils toast=new ToastUtils(activity);
					toast.show("已复制到剪贴板", Toast.LENGTH_SHORT);
				}
			});
			
			
			// Replaced each time a bar opens, so a click on ParentLayout outside the list closes
			// whichever bar is current.
			ParentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeQuickActionBar();
				}
			});

		}
		
		/**
		 * The null check makes repeated calls harmless. Clearing the field after removal lets the
		 * next short tap open a new bar.
		 */
		private void removeQuickActionBar(){
			if(quickActionBarView!=null){
				quickActionBarView.setAnimation(ActionBarAnimationSet(false));
				
				quickActionBarView.setVisibility(View.GONE);
				
				try{
					ParentLayout.removeView(quickActionBarView);
					quickActionBarView=null;
				}
				catch(Exception ex){ex.printStackTrace();}
			}
		}
		
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				x=event.getX();
				y=event.getY();
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				ux=event.getX();
				uy=event.getY();

				// While a bar is shown, any ACTION_UP only closes it, however far the finger
				// moved.
				if(quickActionBarView!=null){
					removeQuickActionBar();
				}
				else{
					// Counts as a tap only if the finger moved under 10 px on each axis: down at
					// (100,200) and up at (105,208) opens the bar, while up at (100,215) does not.
					if(Math.abs(x-ux)<10&&Math.abs(y-uy)<10){
						
						initQuickActionBar();
						
						// Measuring with unspecified specs gives getMeasuredHeight a value before
						// layout, which the top margin below needs.
						quickActionBarView.measure(0,0);
										
						LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						
						
						// Puts the bar's top edge 50 px above the bar's height above the touch
						// point, taking the raw screen Y into ParentLayout. For example, touching at
						// Y=600 with a bar 80 px tall and ParentLayout at the screen's top gives a
						// top margin of 470.
						int[] parentOnScreen=new int[2];
						ParentLayout.getLocationOnScreen(parentOnScreen);
						layoutParams.topMargin=(int) (event.getRawY()-parentOnScreen[1]-quickActionBarView.getMeasuredHeight()-50);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, ParentLayout.getId());
						ParentLayout.addView(quickActionBarView,layoutParams);
					}
				}
			}
			// Consumes every event, so the row's own click and long-click handling never receives
			// these touches.
			return true;
		}
		
	}
}
