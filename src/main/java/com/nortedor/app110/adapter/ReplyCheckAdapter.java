/*
 * Binds hot-reply entries, each a reply plus the resource it belongs to, to list rows, and
 * attaches touch handling to each row. Tapping a row's resource area opens a web page for
 * image-text resources or a player for video resources. A short tap on a row floats a quick-action
 * bar over ParentLayout near the touch point, with upvote, reply, share, copy and delete actions.
 * A tap on any row while a bar is shown removes that bar instead. The touch-down point, the single
 * bar view and the set of upvoted message IDs live on the adapter, so every row's listener shares
 * them.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.ReplyCheckActivity;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_UpdateReplyState;
import com.nortedor.app110.response.model.Response_UpdateReplyState;
import com.nortedor.app110.response.model._HotReplyInfo;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.view.InputReplyView;
import com.nortedor.app110.view.InputReplyView.SendSucessedListener;
import com.nortedor.app110.wxapi.OneKeyShareCallbackListener;
import com.nortedor.app110.system.SysConstant;
import com.brinetec.lib.ShareView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * hotReplyList is the list handed to super, so removing an entry from it in deleteCell changes
 * what the adapter shows once notifyDataSetChanged runs.
 */
public class ReplyCheckAdapter extends ArrayAdapter<_HotReplyInfo>
{
	private Activity activity;
	private ArrayList<_HotReplyInfo> hotReplyList;
	/**
	 * Hosts the floating quick-action bar and the "+1" text. initQuickActionBar replaces its click
	 * listener each time a bar is built.
	 */
	private RelativeLayout ParentLayout;

	public ReplyCheckAdapter(Activity activity,	ArrayList<_HotReplyInfo> objects, RelativeLayout ParentLayout)
	{
		super(activity, R.layout.reply_check_item, objects);

		this.activity = activity;
		this.hotReplyList = objects;
		this.ParentLayout=ParentLayout;
		
		// Looper.prepare throws if the thread already has a Looper, so it runs only when the
		// calling thread has none.
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		_HotReplyInfo replyInfo = hotReplyList.get(position);

		RelativeLayout zlView = null;
		ReplyListViewHolder holder = null;
		// A recycled view is reused unless it is a LinearLayout. A new row caches its child views
		// in a holder stored as its tag, so later binds read them from the tag instead of calling
		// findViewById again.
		if (convertView == null || convertView.getClass().equals(LinearLayout.class))
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(R.layout.reply_check_item, parent, false);
			holder = new ReplyListViewHolder();
			zlView.setTag(holder);

			holder.iconImg = (ImageView) zlView.findViewById(R.id.IconView);
			holder.ipView = (TextView) zlView.findViewById(R.id.IpTextView);
			holder.upTimeView = (TextView) zlView.findViewById(R.id.UpTimesView);
			holder.replyQuoteLayout = (RelativeLayout) zlView.findViewById(R.id.ReplyQuoteLayout);
			holder.contentView = (TextView) zlView.findViewById(R.id.ReplyContentView);
			holder.resTitleView = (TextView) zlView.findViewById(R.id.ResTitleView);
			holder.resCNameView = (TextView) zlView.findViewById(R.id.ReplyCNameView);
			holder.resReplyNumView = (TextView) zlView.findViewById(R.id.ReplyNumView);
			holder.resLayout = (RelativeLayout) zlView.findViewById(R.id.ResLayout);
		}
		else
		{
			zlView = (RelativeLayout) convertView;
			holder = (ReplyListViewHolder) zlView.getTag();
		}

		holder.iconImg.setTag(this);
		// Records which reply the row shows now. deleteCell compares this with the reply being
		// deleted to decide whether to animate this row.
		holder.replyInfo = replyInfo;
		holder.ipView.setText(replyInfo.ReplyInfo.IP);
		holder.upTimeView.setText(replyInfo.ReplyInfo.AgreeTimes);
		holder.contentView.setText(replyInfo.ReplyInfo.Content);
		holder.resTitleView.setText(replyInfo.ResInfo.Title);
		// ReplyTimes is a string, so the count text is the raw value with a suffix appended.
		holder.resReplyNumView.setText(replyInfo.ResInfo.ReplyTimes + "跟帖");
		holder.resCNameView.setText(replyInfo.ResInfo.Cname);
		
		holder.resLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ 
				// Only the two resource types from Enums open a screen. A tap on any other Tp does
				// nothing.
				if(replyInfo.ResInfo.Tp.equals(Enums.ResType_ImageText))
				{
					Log.w("fsdafasfasd", replyInfo.ResInfo.M3U8);
					JumpToWapActivity.invoke(activity, replyInfo.ResInfo.M3U8,  replyInfo.ResInfo.Cname, replyInfo.ResInfo,replyInfo.ResInfo.Cid);
				}
				else if(replyInfo.ResInfo.Tp.equals(Enums.ResType_Video))
				{
					PlayerPortraitActivity.invoke(activity, replyInfo.ResInfo);
				}
			}
		});

		// A new touch listener is set on every bind, so it always captures the current reply, not
		// the one from an earlier use of the recycled view.
		zlView.setOnTouchListener(new ReplyTouchListener(replyInfo, zlView));
		return zlView;
	}

	public class ReplyListViewHolder
	{
		public ImageView iconImg;
		public TextView ipView;
		public TextView upTimeView;
		public RelativeLayout replyQuoteLayout;
		public TextView contentView;
		public TextView resTitleView;
		public TextView resCNameView;
		public TextView resReplyNumView;
		public RelativeLayout resLayout;
		public _HotReplyInfo replyInfo;
	}

	/**
	 * Touch-down (x, y) and touch-up (ux, uy) positions in row coordinates. Every row's listener
	 * writes the same fields.
	 */
	private float x, y, ux, uy;
	/**
	 * Holds the bar currently attached to ParentLayout, or null when none is shown. onTouch uses
	 * this to choose between dismissing a bar and showing one.
	 */
	private View quickActionBarView;

	/**
	 * Message IDs upvoted through this adapter. The first listener creates it, and it lasts as
	 * long as the adapter, so each reply can be upvoted once per adapter.
	 */
	private ArrayList<String> hasClickedUpReplyList;

	/**
	 * One instance per bind, holding the reply and the row view it was bound with. The upvote,
	 * reply, share, copy and delete actions act on that reply.
	 */
	private class ReplyTouchListener implements OnTouchListener
	{
		private _HotReplyInfo hotReplyInfo;
		private View clickedView;

		public ReplyTouchListener(_HotReplyInfo hotReplyInfo, View clickedView)
		{
			this.hotReplyInfo = hotReplyInfo;
			this.clickedView = clickedView;

			if (hasClickedUpReplyList == null)
			{
				hasClickedUpReplyList = new ArrayList<String>();
			}
		}

		/**
		 * Returns a 150 ms fade, from 0 to 1 when showing and from 1 to 0 when hiding, wrapped in
		 * an AnimationSet.
		 */
		private Animation ActionBarAnimationSet(boolean isShowing)
		{
			AnimationSet set = new AnimationSet(false);
			Animation animation = null;
			if (isShowing)
			{
				animation = new AlphaAnimation(0, 1.0f);
			}
			else
			{
				animation = new AlphaAnimation(1.0f, 0);
			}
			animation.setDuration(150);
			set.addAnimation(animation);
			return set;
		}

		/**
		 * The list entry is removed only after the collapse animation ends, so the row shrinks
		 * visibly before the data set changes. The reply itself is removed, as other deletes may
		 * have moved it; a row that by now shows another reply is not collapsed.
		 */
		private void deleteCell(View v, final _HotReplyInfo item)
		{
			AnimationListener al = new AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation arg0)
				{
					hotReplyList.remove(item);
					notifyDataSetChanged();
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationStart(Animation animation)
				{

				}
			};

			if (((ReplyListViewHolder) v.getTag()).replyInfo == item)
			{
				collapse(v, al);
			}
			else
			{
				// The end callback is called directly, so the entry is removed at once without any
				// row animating.
				al.onAnimationEnd(null);
			}
		}

		/**
		 * Shrinks the row's layout height linearly to 0 over 300 ms. For example, initialHeight
		 * 200 at interpolatedTime 0.25 gives 200 - 50 = 150. willChangeBounds returning true tells
		 * the framework the view's bounds change while the animation runs.
		 */
		private void collapse(final View v, AnimationListener al)
		{
			final int initialHeight = v.getMeasuredHeight();

			Animation anim = new Animation()
			{
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t)
				{
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}

				@Override
				public boolean willChangeBounds()
				{
					return true;
				}
			};

			if (al != null)
			{
				anim.setAnimationListener(al);
			}
			anim.setDuration(300);
			v.startAnimation(anim);
		}

		/**
		 * Inflates the bar, gives it a fade-in and wires each action. It does not attach the bar;
		 * onTouch adds it to ParentLayout with a computed position.
		 */
		private void initQuickActionBar()
		{
			LayoutInflater inflater = LayoutInflater.from(activity);
			quickActionBarView = inflater.inflate(R.layout.reply_check_actionbar, null);
			quickActionBarView.setAnimation(ActionBarAnimationSet(true));

			TextView UpTextView = (TextView) quickActionBarView.findViewById(R.id.UpTextView);
			UpTextView.setText(hotReplyInfo.ReplyInfo.AgreeTimes + "赞");

			RelativeLayout upLayout = (RelativeLayout) quickActionBarView.findViewById(R.id.UpLayout);
			upLayout.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// onTouch receives every event of a gesture, so the first event records the ID
					// and later events skip this block. AgreeTimes "12" becomes "13". A
					// non-numeric value is left unchanged, but the ID is still recorded and
					// AddReply still runs.
					if (!hasClickedUpReplyList.contains(hotReplyInfo.ReplyInfo.MsgID))
					{
						// 只有未点赞的评论才能点赞
						hasClickedUpReplyList.add(hotReplyInfo.ReplyInfo.MsgID);

						TextView plusTextView = new TextView(activity);
						plusTextView.setText("+1");
						plusTextView.setTextColor(activity.getResources().getColor(R.color.red));
						ParentLayout.addView(plusTextView);
						// The "+1" text is animated from the touch's raw screen position by
						// CommonUtils.
						plusTextView.startAnimation(CommonUtils.ActionBarAnimationSet(plusTextView,
								event.getRawX(), event.getRawY()));

						int upTimes;
						try
						{
							upTimes = Integer.parseInt(hotReplyInfo.ReplyInfo.AgreeTimes);
							upTimes += 1;
							hotReplyInfo.ReplyInfo.AgreeTimes = upTimes + "";
							notifyDataSetChanged();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						TextView UpTextView = (TextView) quickActionBarView
								.findViewById(R.id.UpTextView);
						UpTextView.setText(hotReplyInfo.ReplyInfo.AgreeTimes + "赞");

						CommonUtils.AddReply(activity, "2", hotReplyInfo.ResInfo.Guid,
								hotReplyInfo.ReplyInfo.MsgID, hotReplyInfo.ResInfo.Title);
						
					}
					return true;
				}
			});

			RelativeLayout ReplyLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.ReplyLayout);
			// Opens an input view inside the activity's RelativeLayout01 as a reply to this
			// message. On a successful send, ResInfo.ReplyTimes goes up by one, for example "5" to
			// "6", and the list redraws. A non-numeric value stays unchanged.
			ReplyLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					RelativeLayout commentLayout = (RelativeLayout) activity
							.findViewById(R.id.RelativeLayout01);
					InputReplyView inputReplyView = new InputReplyView(activity);
					inputReplyView.show(commentLayout, hotReplyInfo.ResInfo.Guid,
							hotReplyInfo.ResInfo.Title, hotReplyInfo.ReplyInfo.MsgID);
					SendSucessedListener sendSucessedListener = new InputReplyView.SendSucessedListener()
					{
						@Override
						public void onSucess()
						{
							try
							{
								int replyTimes = Integer
										.parseInt(hotReplyInfo.ResInfo.ReplyTimes);
								replyTimes += 1;
								hotReplyInfo.ResInfo.ReplyTimes = replyTimes + "";
								notifyDataSetChanged();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					};
					inputReplyView.setOnSendSucessedListener(sendSucessedListener);
					// ReplyCheckActivity keeps a reference to the input view, so the back key can close it.
					if (activity.getClass().equals(ReplyCheckActivity.class))
					{
						((ReplyCheckActivity) activity).inputReplyView = inputReplyView;
					}

					// The bar is removed as soon as the input view is shown, before any send
					// happens.
					removeQuickActionBar();
				}
			});

			RelativeLayout ShareLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.ShareLayout);
			ShareLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					OneKeyShareCallbackListener callbackListener = new OneKeyShareCallbackListener(
							activity, hotReplyInfo.ResInfo.Cid, hotReplyInfo.ResInfo.Guid, "");
					
					ShareView shareView = new ShareView(activity);
					LocalConfigFile configFile = new LocalConfigFile(activity);
					
					// Image-text resources get the image-text share page. Every other type gets
					// the video share page. The resource Guid is appended to either page.
					if (hotReplyInfo.ResInfo.Tp.equals(Enums.ResType_ImageText))
					{
						shareView.show("Sample TV", hotReplyInfo.ResInfo.Title,
								configFile.config.appLogoUrlString,
								"http://share.example/ShareHtml.aspx?guid=" + hotReplyInfo.ResInfo.Guid,
								callbackListener, "", "");
					}
					else
					{
						shareView.show("Sample TV", hotReplyInfo.ResInfo.Title,
								configFile.config.appLogoUrlString,
								"http://share.example/ShareVideo.aspx?guid=" + hotReplyInfo.ResInfo.Guid,
								callbackListener, "", "");
					}
					removeQuickActionBar();
				}
			});

			RelativeLayout CopyLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.CopyLayout);
			// If setting the clipboard throws, the exception is printed, and the bar is still
			// removed and the toast still shown.
			CopyLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						ClipboardManager clip = (ClipboardManager) activity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(hotReplyInfo.ReplyInfo.Content);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					removeQuickActionBar();
					new ToastUtils(activity).show("已复制到剪贴板", Toast.LENGTH_SHORT);
				}
			});

			RelativeLayout DeleteLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.DeleteLayout);
			// Asks for confirmation first. Only the positive button calls deleteReply; the
			// negative one just dismisses the dialog.
			DeleteLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(null);
					builder.setMessage("确定删除这条评论？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									deleteReply(hotReplyInfo.ReplyInfo.MsgID);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
									arg0.dismiss();
								}
							});
					builder.create().show();
				}
			});

			// A tap on the parent area outside the rows dismisses the bar.
			ParentLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					removeQuickActionBar();
				}
			});
		}

		/**
		 * Serialises a Request_UpdateReplyState carrying the message ID with Gson, and posts it as
		 * the "req" form field to Url_UpdateReplyState. A transport failure shows a toast that
		 * includes the error message.
		 */
		private void deleteReply(String msgID)
		{
			Request_UpdateReplyState request = new Request_UpdateReplyState(activity);
			request.MsgID = msgID;
			Gson toJson = new Gson();

			String requestStr = toJson.toJson(request);
			AjaxParams params = new AjaxParams();
			params.put("req", requestStr);
			FinalHttp fh = new FinalHttp();
			fh.post(SysConstant.Url_UpdateReplyState, params,
					new AjaxCallBack<String>()
					{
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg)
						{
							new ToastUtils(activity).show("删除失败" + strMsg, Toast.LENGTH_LONG);
						}

						@Override
						public void onSuccess(String t)
						{
							Gson gson = new Gson();
							Response_UpdateReplyState responseInfo = null;
							try
							{
								// If parsing fails, responseInfo stays null, and the check below
								// treats that as a failed delete.
								responseInfo = gson.fromJson(t, Response_UpdateReplyState.class);
							}
							catch (JsonSyntaxException e)
							{
							}

							// Only Result equal to "1" counts as deleted; anything else, an empty
							// or unreadable answer included, shows a failure toast and leaves the row in place.
							if (responseInfo != null && "1".equals(responseInfo.Result))
							{
								removeQuickActionBar();

								// Uses the row view captured when this listener was created.
								// deleteCell checks whether that row still shows this reply.
								deleteCell(clickedView, hotReplyInfo);

								new ToastUtils(activity).show("删除成功", Toast.LENGTH_SHORT);
							}
							else
							{
								new ToastUtils(activity).show("删除失败", Toast.LENGTH_LONG);
							}
						}
					});
		}

		/**
		 * Hides the bar at once and detaches it from ParentLayout. Clearing the field lets the
		 * next short tap build a new bar. If removeView throws, the field keeps the old view.
		 */
		private void removeQuickActionBar()
		{
			if (quickActionBarView != null)
			{			
				quickActionBarView.setAnimation(ActionBarAnimationSet(false));
				quickActionBarView.setVisibility(View.GONE);
				
				try
				{
					ParentLayout.removeView(quickActionBarView);
					quickActionBarView = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * On ACTION_DOWN it stores the press point. On ACTION_UP it dismisses a shown bar, or
		 * opens one only when the finger moved less than 10 px on both axes. For example, down
		 * (100,40) and up (105,46) differ by 5 and 6, so a bar opens; up at (112,40) differs by
		 * 12, so nothing happens. Returning true consumes every event on the row.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				x = event.getX();
				y = event.getY();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				ux = event.getX();
				uy = event.getY();

				if (quickActionBarView != null)
				{
					removeQuickActionBar();
				}
				else
				{
					if (Math.abs(x - ux) < 10 && Math.abs(y - uy) < 10)
					{
						initQuickActionBar();

						// Measuring with 0 specs (unspecified size) makes getMeasuredHeight usable
						// before layout, and the margin below needs it.
						quickActionBarView.measure(0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Places the bar's bottom 50 px above the touch's screen Y. Raw Y is in
						// screen coordinates while topMargin is relative to ParentLayout, so
						// ParentLayout's own screen Y is subtracted; a touch near the top yields a
						// negative margin.
						int[] parentOnScreen = new int[2];
						// For example, raw Y 800, parent top at 200 and bar height 120 give a
						// topMargin of 800 - 200 - 120 - 50 = 430.
						ParentLayout.getLocationOnScreen(parentOnScreen);
						lp.topMargin = (int) (event.getRawY() - parentOnScreen[1]
								- quickActionBarView.getMeasuredHeight() - 50);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL, ParentLayout.getId());
						ParentLayout.addView(quickActionBarView, lp);
					}
				}
			}

			return true;
		}
	}

}
