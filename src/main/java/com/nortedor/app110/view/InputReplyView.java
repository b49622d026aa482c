/*
 * A reply box laid over the bottom of a caller-supplied RelativeLayout. show stores the target
 * guid, title and quote id, inflates a fresh panel, pins it to the bottom, toggles the soft
 * keyboard and wires the buttons. Submitting non-empty text posts it and removes the panel at once
 * without waiting for the reply. On success the optional listener is called. On failure show is
 * called again with the stored values and the typed text is put back. isShowing tracks whether a
 * panel is attached.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_AddReplyRecord;
import com.nortedor.app110.system.SysConstant;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class InputReplyView
{
	private Activity activity;
	private RelativeLayout curInputReplyView;
	private RelativeLayout parentLayout;
	/**
	 * True from show until removeInputLayout.
	 */
	private boolean isShowing;
	private String guid;
	private String title;
	private String quoteID;
	private InputReplyView.SendSucessedListener sucessedListener;

	public InputReplyView(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Each call inflates a new panel and stores its arguments so the failure path can reopen the
	 * panel with them. It returns the panel so callers can reach its fields.
	 */
	public RelativeLayout show(RelativeLayout parentLayout,String guid,String title,String quoteID) {
		this.parentLayout = parentLayout;
		this.guid = guid;
		this.title= title;
		this.quoteID = quoteID;
		curInputReplyView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.input_reply_view, null);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		curInputReplyView.setLayoutParams(lp);
		parentLayout.addView(curInputReplyView);
		
		// The keyboard call flips the current state. show and each close path call it once, so
		// they open and close the keyboard as a pair.
		showOrHiddenInputKeybarod();
		setOnClicker();
		isShowing = true;
		return curInputReplyView;
	}

	private void setOnClicker() {
		RelativeLayout bgLayout = (RelativeLayout)curInputReplyView.findViewById(R.id.InputReplyBgLayout);
		//拦截背景层的触摸事件
		bgLayout.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes every touch on the background layer, so touches never
				// reach views behind the panel.
				return true;
			}
			
		});
		//点击关闭按钮
		ImageView closeBtn = (ImageView)curInputReplyView.findViewById(R.id.CloseBtn);
		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				removeInputLayout();
				showOrHiddenInputKeybarod();
			}
		});
		//点击确定
		Button submitBtn = (Button)curInputReplyView.findViewById(R.id.FinishWriteReplyBtn);
		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				EditText userInputView = (EditText) curInputReplyView.findViewById(R.id.editText1);
				// Empty input only shows a toast and leaves the panel and keyboard as they are.
				if(userInputView.getText()==null||userInputView.getText().toString().length()==0)
				{
					new ToastUtils(activity).show("内容不能为空",Toast.LENGTH_SHORT);
				}else{
					// The post runs asynchronously, so the panel is removed before the server
					// answers. The result is reported by toast.
					addReplyRecord(activity, guid,userInputView.getText().toString(),quoteID,title);
					removeInputLayout();
					showOrHiddenInputKeybarod();
				}
			}
		});
	}
	
	/**
	 * 发表评论
	 * @param activity 
	 * @param guid
	 * @param content
	 * @param quoteID
	 * @param title
	 */
	private void addReplyRecord(final Activity activity, String guid, String content,String quoteID,String title) {
		// The request carries the target guid, the reply text, the quoted id and the title, and is
		// sent as JSON in the "req" form field.
		Request_AddReplyRecord request = new Request_AddReplyRecord(activity);
		request.Guid = guid;
		request.Content = content;
		request.QuoteID = quoteID;
		request.Title = title;
		
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_AddReplyRecord, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// The listener is optional and runs before the success toast.
						if(sucessedListener !=null)
						{
							sucessedListener.onSucess();
						}
						new ToastUtils(activity).show("发布成功！",Toast.LENGTH_LONG);
					};

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// The box is open again with the reply typed, so nothing is lost.
						new ToastUtils(activity).show(activity.getString(R.string.net_error),Toast.LENGTH_LONG);
						// Reopening uses the stored parentLayout, guid, title and quoteID and
						// toggles the keyboard again. The text comes from the content captured by
						// this callback.
						EditText userInputView = (EditText) show(parentLayout, guid, title, quoteID).findViewById(R.id.editText1);
						userInputView.setText(content);
					}
				});
	}
	

	public void setOnSendSucessedListener(InputReplyView.SendSucessedListener listener) 
	{
		this.sucessedListener = listener;
	}
	
	public static interface SendSucessedListener
	{
		abstract void onSucess();
	}
	
	public void removeInputLayout() 
	{
		// Any exception from removeView is swallowed, including when show was never called and
		// parentLayout is null, so this is safe to call repeatedly.
		isShowing = false;
		try{
			parentLayout.removeView(curInputReplyView);
		}catch(Exception e){}
		
		// Cleared so the next show builds a new panel.
		curInputReplyView = null;
	}
	
	public boolean viewIsShowing()
	{
		return isShowing;
	}
	
	private void showOrHiddenInputKeybarod()
	{
		// The keyboard is reached through the application context. toggleSoftInput reverses its
		// current state, and with HIDE_NOT_ALWAYS it does not hide a keyboard that was shown with
		// SHOW_FORCED.
		InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
