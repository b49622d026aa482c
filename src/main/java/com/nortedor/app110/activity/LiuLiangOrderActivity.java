/*
 * Shows the user's current mobile data information and offers three fixed data packages that are
 * ordered by text message. onCreate binds the three package images and the back button once, while
 * onResume runs every time the page comes to the front: with no stored phone number it turns the
 * status text into a link to the login page, otherwise it posts a JSON query and writes the
 * server's answer into that same text view. Each package image passes its price, size label and
 * message body to ShowMakeSureDialog, which sends the message only when the user confirms. Umeng
 * page timing is started in onResume and ended in onPause.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.dbHelper.DBAdapter;
import com.nortedor.app110.request.model.Request_GetFlow;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 流量订购页面
 *
 */
public class LiuLiangOrderActivity extends Activity {
	
	/**
	 * Holds this activity; the click listeners and HTTP callbacks use it as their context and to
	 * look up views.
	 */
	private Activity activity;
	
	/**
	 * The no-title request comes before setContentView because a window feature has to be
	 * requested before any content is added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.liuliang_order);
		// Assigned before the button binders run, because each of them looks up its view through
		// this field.
		activity = this;
	
		//20流量订购按钮事件
		BlindBtnClickOrder_20();
		
		//50流量订购按钮事件
		BlindBtnClickOrder_50();
		
		//100流量订购按钮事件
		BlindBtnClickOrder_100();
				
		//标题栏返回按钮事件
		setBackBtn();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Because this check runs on every resume, coming back from the login page triggers the
		// query without reopening this page.
		DBAdapter dbAdapter = DBAdapter.getInstance(activity);
		String curUserTel = dbAdapter.getUserTel();
		// A null or empty stored number counts as not logged in: the spinner is hidden and tapping
		// the status text opens the login page.
		if (curUserTel == null || curUserTel.length() <= 0) {
			((ProgressBar)activity.findViewById(R.id.progress_bar)).setVisibility(View.GONE);
			final TextView userTelView = (TextView)activity.findViewById(R.id.CurLiuLiangInfo);
			userTelView.setText("请先登录");
			
			userTelView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					UserLoginActivity.invoke(activity);
				}
				
			});
		} else {
			//根据手机号查询流量
			getFlowInfo();
		}
		
		// Paired with the onPageEnd call in onPause so Umeng can time the page.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	/* -------------------------------------------------------标题栏相关------------------------------------------------------------------ */
	/**
	 * 标题栏返回按钮
	 * @return void
	 */
	private void setBackBtn()
	{
		ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * 查询用户流量信息
	 */
	private void getFlowInfo() {
		// The request object is serialised to JSON with Gson and sent as the single form field
		// "req" in a POST.
		Request_GetFlow request = new Request_GetFlow(activity);
		Gson gson = new Gson();
		String requestStr = gson.toJson(request);
		
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetFlow, params, new AjaxCallBack<String>(){
			@Override
			public void onLoading(long count, long current) {
				((ProgressBar)activity.findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
				((TextView)activity.findViewById(R.id.CurLiuLiangInfo)).setText("正在查询您当前的流量");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure a long toast is shown, the same network error text replaces the
				// status line, and the spinner is hidden.
				new ToastUtils(activity).show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);
				((ProgressBar)activity.findViewById(R.id.progress_bar)).setVisibility(View.GONE);
				((TextView)activity.findViewById(R.id.CurLiuLiangInfo)).setText(activity.getString(R.string.net_error));
			}

			@Override
			public void onSuccess(String t) {
				Gson gson = new Gson();
				// Gson fills Response_GetFlow by field name, so the JSON key must be exactly
				// "FolwInfo"; only a non-empty value hides the spinner and replaces the text,
				// otherwise the view keeps its loading state.
				Response_GetFlow response_FlowInfo = gson.fromJson(t, Response_GetFlow.class);
				if (response_FlowInfo != null && response_FlowInfo.FolwInfo != null && response_FlowInfo.FolwInfo.length() > 0) {
					((ProgressBar)activity.findViewById(R.id.progress_bar)).setVisibility(View.GONE);
					((TextView)activity.findViewById(R.id.CurLiuLiangInfo)).setText(response_FlowInfo.FolwInfo);
				}
			}
		});
	}
	
	/**
	 * Holds the single value read from the flow query response.
	 */
	private class Response_GetFlow {
		public String FolwInfo;
	}
	
	/**
	 * Binds the first package image; the three binders differ only in the view id and the price,
	 * size label and message body they pass on.
	 */
	private void BlindBtnClickOrder_20() {
		ImageView order_20_view = (ImageView)activity.findViewById(R.id.imageView1);
		order_20_view.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ShowMakeSureDialog("20", "150M", "dsjt1");
			}
			
		});
	}
	
	private void BlindBtnClickOrder_50() {
		ImageView order_50_view = (ImageView)activity.findViewById(R.id.imageView2);
		order_50_view.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ShowMakeSureDialog("50", "800M", "dsjt2");
			}
			
		});
	}
	
	private void BlindBtnClickOrder_100() {
		ImageView order_100_view = (ImageView)activity.findViewById(R.id.imageView3);
		order_100_view.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ShowMakeSureDialog("100", "2G", "dsjt3");
			}
			
		});
	}
	
	/**
	 * money and flowNum only build the confirmation message; smsContent is final because the
	 * positive-button listener captures it and sends it as the body.
	 */
	private void ShowMakeSureDialog(String money, String flowNum, final String smsContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(null);
		builder.setMessage("您确定要订购 " + money + " 元包 " + flowNum + " 流量吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				SmsManager smsManager = SmsManager.getDefault();
				// Both PendingIntent arguments are null, so no sent or delivery result comes back
				// and the toast follows straight after the hand-off to SmsManager.
				smsManager.sendTextMessage("10001", null, smsContent, null, null);
				new ToastUtils(activity).show("订购短信发送成功！", Toast.LENGTH_LONG);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Cancel only dismisses the dialog; no message is sent.
				arg0.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Opens this page from the given activity with no extras.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, LiuLiangOrderActivity.class);
		activity.startActivity(intent);
	}
}
