/*
 * Runs a feedback screen where the user types text and submits it to a server. The back image
 * simply finishes the activity. On submit, empty text gets a prompt dialog. Any other text is
 * wrapped in a Request_AddCustomerEngoy, turned into JSON with Gson, and posted by FinalHttp as
 * the single form field "req" to SysConstant.Url_AddCustomerEngoy. The async callback clears the
 * input and shows a thank-you dialog on success, or a network-error dialog on failure, while
 * onResume/onPause report page start and end to Umeng analytics.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.request.model.Request_AddCustomerEngoy;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserAdvice extends Activity {
	private Activity activity;
	private ImageView ivLeftImage;
	private TextView tvTitle;
	private EditText tvAdvice;
	private Button adviceCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useradvice);
		// Kept so the anonymous listeners and the inner btncommite class can use this Activity as
		// a Context.
		activity=this;
		this.tvTitle=(TextView)findViewById(R.id.tvTitle);
		this.tvTitle.setText("意见反馈");
		this.ivLeftImage=(ImageView)this.findViewById(R.id.ivLeftImage);
		this.ivLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		this.adviceCommit=(Button)this.findViewById(R.id.advicCommit);
		this.adviceCommit.setOnClickListener(new btncommite());
		EditText userInputEditText=(EditText)this.findViewById(R.id.tvAdvice);
		// Tapping the input removes its hint for good; nothing sets the hint back later.
		userInputEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText temEdit=(EditText)v;
				temEdit.setHint("");
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page end is reported before the session pause, the reverse of the start/resume order in
		// onResume, so each page-start has a matching page-end.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	/**
	 * Every message here (validation, success, failure) goes through this modal dialog, whose one
	 * button only dismisses it.
	 */
	private void popMsgBox(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton("确定",  new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		builder.show();
	}
	
	class btncommite implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// The view is looked up again on each click and stored in the field, so the later
			// success callback clears this same EditText.
			tvAdvice=(EditText)findViewById(R.id.tvAdvice);
			String adviceText=tvAdvice.getText().toString();
			// Only exactly empty text is rejected; whitespace such as "  " passes and is sent.
			if("".equals(adviceText))
			{
				String msg="请输入您的建议和意见";
				popMsgBox(msg);
			}
			else
			{
				Request_AddCustomerEngoy request=new Request_AddCustomerEngoy(activity);
				request.Content=adviceText;
				Gson toJson = new Gson();
				// The whole request object becomes one JSON string, which is sent as the value of
				// the single parameter "req".
				String requestStr = toJson.toJson(request);
				System.out.println(SysConstant.Url_AddCustomerEngoy+ "req=" + requestStr);
				AjaxParams params = new AjaxParams();
				params.put("req", requestStr);
				FinalHttp fh = new FinalHttp();
				fh.post(SysConstant.Url_AddCustomerEngoy, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// The response body t is ignored; any successful HTTP reply clears the
						// input and thanks the user.
						tvAdvice.setText("");
						String msg="意见反馈已提交至示例频道产品团队，感谢您的关注与支持！";
						popMsgBox(msg);
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// errorNo and strMsg are ignored, so every failure shows the same string
						// resource.
						popMsgBox(getString(R.string.net_error));
					}
				});
			}
		}
	}
}
