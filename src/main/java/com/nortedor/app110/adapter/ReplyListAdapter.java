/*
 * Shows the replies to one resource as list rows, each with an avatar, IP text, like count,
 * content and nested quoted replies, plus two section tag rows marked by special MsgID values.
 * getView picks the tag row builder or showReplyView, then calls the optional OnGetViewLisener.
 * Touching a reply or a quote attaches a ReplyTouchListener. A tap adds one shared quick action
 * bar to ParentLayout, with like, reply, share and copy actions, and any later touch-up or action
 * removes it. The adapter-wide fields x, y, ux, uy, quickActionBarView and hasClickedUpReplyList
 * are shared by every row's listener.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.app110.R;
import com.nortedor.app110.activity.ReplyListActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.response.model._ReplyInfo;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.view.InputReplyView;
import com.nortedor.app110.wxapi.OneKeyShareCallbackListener;
import com.brinetec.lib.ShareView;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ReplyListAdapter extends ArrayAdapter<_ReplyInfo> {

	private Activity activity;
	private View quickActionBarView;
	private RelativeLayout ParentLayout;
	private float x , y , ux , uy;
	private OnGetViewLisener onGetViewLisener;
	private CallRefreshListListener refreshList;
	private ArrayList<String> hasClickedUpReplyList;
	private _Res resInfo;
	private View hotReplyTagView;
	private View newestReplyTagView;
	private FinalBitmap finalBitmap;
	
	public ReplyListAdapter(Activity activity,   
			ArrayList<_ReplyInfo> objects , RelativeLayout ParentLayout , _Res resInfo) {
		
		super(activity, R.layout.reply_item , objects);		
		this.activity = activity;
		this.ParentLayout = ParentLayout;		
		this.resInfo = resInfo;
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}
		
		finalBitmap = FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		_ReplyInfo replyInfo =  this.getItem( position );
		View returnView;
		
		// MsgID "-1" and "-2" mark the hot and newest section tag rows
		if( replyInfo.MsgID.equals( "-1" ) )
		{
			returnView = insertHotReplyTagView();
		}
		else if( replyInfo.MsgID.equals( "-2" ) )
		{
			returnView = insertNewestReplyTagView();
		}
		else
		{
			returnView = showReplyView( position, convertView, parent );
		}
		
		// The callback runs once per row built, tag rows included.
		if( onGetViewLisener != null )
		{
			onGetViewLisener.onGetView();
		}
		
		return returnView;
	}
	
	public void setOnGetViewLisener( OnGetViewLisener lisener )
	{
		onGetViewLisener = lisener;
	}
	
	public interface OnGetViewLisener
	{
		void onGetView();
	}
	
	private View showReplyView( int position, View convertView, ViewGroup parent )
	{	
		_ReplyInfo replyInfo =  this.getItem( position );
				
		RelativeLayout zlView;
		ReplyListViewHolder holder;
		 
		// Tag rows are LinearLayouts and reply rows are RelativeLayouts, so a recycled tag row is
		// not reused here and a fresh reply_item row is inflated instead.
		if ((convertView != null) && (!convertView.getClass().equals(LinearLayout.class)))
		{
			zlView = (RelativeLayout) convertView;
			holder = (ReplyListViewHolder) zlView.getTag();
		}
		else
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(R.layout.reply_item, parent, false);
			
			holder = new ReplyListViewHolder();
			zlView.setTag(holder);
			holder.iconImg = (ImageView) zlView.findViewById(R.id.IconView);
			holder.ipView = (TextView) zlView.findViewById(R.id.IpTextView);
			holder.upTimeView = (TextView) zlView.findViewById(R.id.UpTimesView);
			holder.replyQuoteLayout = (RelativeLayout) zlView.findViewById(R.id.ReplyQuoteLayout);		
			holder.contentView = (TextView) zlView.findViewById(R.id.ReplyContentView);
	
		}
				
		holder.iconImg.setTag(this);
		
		// Each branch clears what the other sets, so a recycled row shows neither an earlier avatar
		// nor the placeholder behind a new one.
		if( (replyInfo.HeadPortrait == null) || (replyInfo.HeadPortrait.length() == 0) )
		{  
			holder.iconImg.setImageDrawable( null );
			holder.iconImg.setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.icon_people) );
		}
		else {
			holder.iconImg.setBackgroundDrawable( null );
			finalBitmap.display(holder.iconImg, replyInfo.HeadPortrait);
		}
		
		holder.ipView.setText( replyInfo.IP );		
		
		holder.upTimeView.setText( replyInfo.AgreeTimes + "赞" );
		holder.contentView.setText( replyInfo.Content );
		
		// Quotes are removed in both branches, because a recycled row still holds the quote views
		// of the reply it showed before.
		if( (replyInfo.ReplyList == null) || (replyInfo.ReplyList.size() == 0) )
		{
			holder.replyQuoteLayout.removeAllViews();
			holder.replyQuoteLayout.setVisibility(View.GONE);
		}
		else 
		{
			holder.replyQuoteLayout.removeAllViews();
			insertChildReplyLayout( replyInfo, holder.replyQuoteLayout );
			holder.replyQuoteLayout.setVisibility(View.VISIBLE);
		}
		
		zlView.setOnTouchListener( new ReplyTouchListener( replyInfo ) );
		
		return zlView;
	}

	
	/**
	 * Builds an empty row 75 pixels high and keeps it in hotReplyTagView. Only the most recently
	 * built instance is kept, and getHotTagView returns null until this row has been rendered.
	 */
	private View insertHotReplyTagView( )
	{
		LinearLayout replyView = new LinearLayout( activity );
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams( LayoutParams.MATCH_PARENT , 75 );
		replyView.setLayoutParams(lp);
		hotReplyTagView = replyView;
		return replyView;
	}
	
	public View getHotTagView(  )
	{
		return hotReplyTagView;
	}
	
	/**
	 * Builds a new tag row on every call, titled by the fixed string, and keeps the latest one for
	 * getNewestTagView.
	 */
	private View insertNewestReplyTagView( )
	{
		  
		LinearLayout replyView = (LinearLayout) LayoutInflater.from( activity ).inflate( R.layout.reply_type_tagview, null );
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams( LayoutParams.MATCH_PARENT , 75 );
		replyView.setLayoutParams(lp);
		Button title = (Button) replyView.findViewById( R.id.ReplyTypeTitleView );
		title.setText("最新跟帖");
		newestReplyTagView = replyView;
		replyView.setVisibility( View.VISIBLE );
		return replyView;
	}
	
	public View getNewestTagView(  )
	{
		return newestReplyTagView;
	}
	
	/**
	 * Builds one reply_quote_view per entry in ReplyList. Every quote is a MATCH_PARENT sibling in
	 * replyContentLayout, and each gets its own touch listener so it can open the action bar for
	 * that quoted reply.
	 */
	private void insertChildReplyLayout( _ReplyInfo replyInfo, RelativeLayout replyContentLayout )
	{
		RelativeLayout.LayoutParams lp;
		ArrayList<View> replyViewList = new ArrayList<View>();
		
		int i = 0;
		for( ; i < replyInfo.ReplyList.size(); i++ )
		{
			RelativeLayout replyView = (RelativeLayout) LayoutInflater.from( activity ).inflate( R.layout.reply_quote_view, null );
			// IDs start at 10, so the three quotes get IDs 10, 11 and 12.
			replyView.setId( (i+10) );
			((TextView) replyView.findViewById( R.id.IpTextView )).setText( replyInfo.ReplyList.get( i ).IP );
			((TextView) replyView.findViewById( R.id.ReplyContentView )).setText( replyInfo.ReplyList.get( i ).Content );
			
			lp = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
			
			// push this quote's content below the previously nested quote
			if( replyViewList.size() != 0 )
			{
				View topView = replyViewList.get( i - 1 );
				
				if( topView != null )
				{
					// A measure spec of 0 is UNSPECIFIED, so the measured height is the quote's
					// natural height. Using it as the next quote's IP top margin places the next
					// quote's text just below the area the earlier, inner quote covers.
					topView.measure(0, 0);
					View ipView = replyView.findViewById( R.id.IpTextView );
					if( ipView != null ) 
					{
						RelativeLayout.LayoutParams ipParams = ( RelativeLayout.LayoutParams )ipView.getLayoutParams();						
						ipParams.topMargin = topView.getMeasuredHeight( );
						ipView.setLayoutParams( ipParams );
					}
				}
			}
			 			 	
			// Earlier quotes sit inside the later ones and get larger margins. With 3 quotes, the
			// margins are 6, 4 and 2 pixels for i = 0, 1, 2.
			int viewMargins = (replyInfo.ReplyList.size() - i)*2;
			lp.setMargins( viewMargins, viewMargins, viewMargins, 0);
			replyView.setLayoutParams(lp);
			
			replyView.setOnTouchListener( new ReplyTouchListener( replyInfo.ReplyList.get( i ) ) );
													
			replyViewList.add( replyView );								
		}

		// Views are added from last to first, and RelativeLayout draws children in the order they
		// are added. The outermost quote, which has the smallest margin, is therefore drawn first,
		// and the inner quotes are drawn over it.
		for ( i = replyViewList.size() - 1; i >= 0; i-- )
	    {
			replyContentLayout.addView( replyViewList.get(i) );
	    }
	}
	
	/**
	 * Returns a 150 ms fade, from 0 to 1 when visible is true and from 1 to 0 when it is false.
	 */
	private Animation ActionBarAnimationSet( boolean visible )
	{
		AnimationSet actionBarAnimationSet = new AnimationSet(false);
		Animation aa;			
		
		if( visible )
		{
			aa = new AlphaAnimation( 0, 1 );				
		}
		else
		{
			aa = new AlphaAnimation( 1, 0 );				
		}
		
		aa.setDuration(150);
		actionBarAnimationSet.addAnimation(aa);
	
		return actionBarAnimationSet;
	}
	
	private class ReplyTouchListener implements View.OnTouchListener
	{		
		private _ReplyInfo replyInfo = null;
		
		/**
		 * hasClickedUpReplyList is created by the first listener and then shared, so liked IDs are
		 * remembered across all rows for the life of this adapter.
		 */
		public ReplyTouchListener( _ReplyInfo replyInfo ) {
			this.replyInfo = replyInfo;
			if( hasClickedUpReplyList == null )
			{
				hasClickedUpReplyList = new ArrayList<String>();
			}
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
						
			// The down position is stored in adapter fields, so it pairs with whichever listener
			// gets the next up event.
			if ( event.getAction() == MotionEvent.ACTION_DOWN)
			{
				x = event.getX();
				y = event.getY();
			}
			else if ( event.getAction() == MotionEvent.ACTION_UP) 
			{				
				ux = event.getX();
				uy = event.getY();
				
				// When a bar is already open, a touch-up anywhere on a reply only closes it and
				// does not open a new one.
				if( quickActionBarView != null )
				{
					removeQuickActionBar();
				}
				else
				{
					// treat as a tap only if the finger barely moved
					if( ( Math.abs( x - ux ) < 10 ) && ( Math.abs( y - uy ) < 10 ) )
					{
						initQuickActionBar( replyInfo );
						quickActionBarView.measure(0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
						// Places the bar above the touch point. The raw screen Y is taken into
						// ParentLayout by subtracting that layout's own screen Y.
						int[] parentOnScreen = new int[2];
						ParentLayout.getLocationOnScreen( parentOnScreen );
						// For example, a raw Y of 800, a parent top of 100 and a bar height of 120
						// give a top margin of 800 - 100 - 120 - 50 = 530.
						lp.topMargin = (int)( event.getRawY() - parentOnScreen[1] - quickActionBarView.getMeasuredHeight( ) - 50 );
					    lp.addRule( RelativeLayout.CENTER_HORIZONTAL , ParentLayout.getId( ) );						
						ParentLayout.addView( quickActionBarView, lp );						
					}
				}
			}
			
			// Returning true consumes every event, so the row's own click and long-click handling
			// never runs.
			return true;
		}
		
		/**
		 * Inflates a new bar into the shared quickActionBarView, shows the reply's current like
		 * count and wires the four actions. It also sets ParentLayout's click listener so that a
		 * click on the background closes the bar.
		 */
		private void initQuickActionBar( final _ReplyInfo replyInfo )
		{			
			LayoutInflater inf = LayoutInflater.from( activity );
			quickActionBarView = inf.inflate( R.layout.reply_list_action_bar , null);
			quickActionBarView.setAnimation( ActionBarAnimationSet( true ) );
			
			((TextView)quickActionBarView.findViewById( R.id.UpTextView )).setText( replyInfo.AgreeTimes + "赞" );
			
			((RelativeLayout)quickActionBarView.findViewById( R.id.UpLayout )).setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
														
							// Each MsgID can be liked only once per adapter. The ID is recorded
							// before parsing, so a reply whose AgreeTimes is not numeric still
							// counts as liked and is still sent, but its count stays unchanged.
							if( !hasClickedUpReplyList.contains( replyInfo.MsgID ) )
							{
								hasClickedUpReplyList.add( replyInfo.MsgID );
								
								TextView lightTextView = new TextView( activity );
								lightTextView.setText( "+1" );
								lightTextView.setTextColor( activity.getResources().getColor(R.color.red) );
								ParentLayout.addView( lightTextView );
								
								Animation animation = CommonUtils.ActionBarAnimationSet(lightTextView, event.getRawX(), event.getRawY());
								lightTextView.startAnimation( animation );
								
								try {
									int upTimes = Integer.parseInt( replyInfo.AgreeTimes );
									upTimes += 1;
									replyInfo.AgreeTimes = "" + upTimes;
									
									// Redraws the list so that the row shows the new count that
									// was written back into replyInfo.
									ReplyListAdapter.this.notifyDataSetChanged();	
								} catch (Exception e) {
									e.printStackTrace();
								}
								((TextView)quickActionBarView.findViewById( R.id.UpTextView )).setText( replyInfo.AgreeTimes + "赞" );
								
								// The like is sent through CommonUtils.AddReply with type "2", the
								// resource's Guid and Title, and the reply's MsgID.
								CommonUtils.AddReply(activity, "2", resInfo.Guid, replyInfo.MsgID , resInfo.Title);								
							}
							
							return true;
						}
						
					}
			);
			
			((RelativeLayout)quickActionBarView.findViewById( R.id.ReplyLayout )).setOnClickListener(						
					new View.OnClickListener() {
						public void onClick(View v) {
							// This local variable hides the ParentLayout field, so the input view
							// opens in the activity's RelativeLayout01.
							RelativeLayout ParentLayout =
									(RelativeLayout)activity.findViewById( R.id.RelativeLayout01 ); 
							InputReplyView inputReplyView =  new InputReplyView( activity );							
							inputReplyView.show( ParentLayout , resInfo.Guid, resInfo.Title, replyInfo.MsgID );
							InputReplyView.SendSucessedListener sendSucessedListener = new InputReplyView.SendSucessedListener() {								
									@Override
									public void onSucess() {
										// A successful send asks the listener set through
										// setCallRefreshListListener to reload the list.
										refreshList.refreshList();
									}
								};
							inputReplyView.setOnSendSucessedListener( sendSucessedListener );
							// The exact-class check leaves subclasses of ReplyListActivity without
							// the reference.
							if( activity.getClass().equals(ReplyListActivity.class) )
							{
								((ReplyListActivity) activity).inputReplyView = inputReplyView;
							}
							
							removeQuickActionBar();
						}
					}
			);
			
			((RelativeLayout)quickActionBarView.findViewById( R.id.ShareLayout )).setOnClickListener(						
					new View.OnClickListener() {
						public void onClick(View v) {
							 OneKeyShareCallbackListener callbackListener = new OneKeyShareCallbackListener( activity , resInfo.Cid, resInfo.Guid , "" );
							 ShareView shareView = new ShareView( activity );
							 LocalConfigFile configFile = new LocalConfigFile( activity );
							 // The image-text type shares the image-text page, and every other
							 // type shares the video page. Both use the resource's Guid.
							 if( resInfo.Tp.equals( Enums.ResType_ImageText ) )
							 {
								 shareView.show( "白银手机台" ,resInfo.Title, configFile.config.appLogoUrlString, 
								"http://share.example/ShareHtml.aspx?guid=" + resInfo.Guid ,
								callbackListener, "", "" );
							 }
							 else
							 {
								 shareView.show( "白银手机台" ,resInfo.Title, configFile.config.appLogoUrlString, 
											"http://share.example/ShareVideo.aspx?guid=" + resInfo.Guid ,
											callbackListener, "", "" );								 
							 }
							 
							 removeQuickActionBar();
						}
					}
			);
			
			((RelativeLayout)quickActionBarView.findViewById( R.id.CopyLayout )).setOnClickListener(						
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								// Uses the legacy text ClipboardManager. The toast below is shown
								// even if copying threw.
								ClipboardManager clip =	(ClipboardManager) activity.getSystemService( Context.CLIPBOARD_SERVICE );
								clip.setText( replyInfo.Content );	
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							 removeQuickActionBar();
							 ToastUtils toast = new ToastUtils( activity );
							 toast.show( "已复制到剪贴板" , Toast.LENGTH_SHORT );
						}
					}
			);
			
			ParentLayout.setOnClickListener(						
					new View.OnClickListener() {
						public void onClick(View v) {
							removeQuickActionBar();
						}
					}
			);
		}
		
		/**
		 * Clearing quickActionBarView after removing it lets the next tap open a new bar.
		 */
		private void removeQuickActionBar( )
		{
			if( quickActionBarView != null )
			{
				quickActionBarView.setAnimation( ActionBarAnimationSet( false ) );	
				quickActionBarView.setVisibility( View.GONE ); 
				try {
					ParentLayout.removeView( quickActionBarView );
					quickActionBarView = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
		
	public class ReplyListViewHolder
	{
		public ImageView iconImg;
		public TextView ipView;
		public TextView upTimeView;
		public RelativeLayout replyQuoteLayout;
		public TextView contentView;
	}	
	
	/**
	 * Implemented by the screen so that it reloads the replies after a reply is sent from the
	 * action bar.
	 */
	public interface CallRefreshListListener
	{
	      void refreshList( );
	}
	
	public void setCallRefreshListListener( CallRefreshListListener refreshList )
	{
		this.refreshList = refreshList;
	}
}
