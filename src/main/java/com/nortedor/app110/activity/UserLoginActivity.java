/*
 * Runs a phone-number login screen that can also require an SMS code. At creation, CheckIsGansu
 * sets isGansu from a constant; when it is false, the code button and code field are hidden and
 * any 11-character number logs in. When verification is on, Get Code checks the number length and
 * starts a 60-second countdown that locks the button. It then generates a random code in
 * systemCode and posts it with the number to SysConstant.Url_GetRandCode, and Login compares the
 * typed code against systemCode. A successful login stores the number through DBAdapter and calls
 * finish, which this class overrides to always open SplashActivity.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.dbHelper.DBAdapter;
import com.nortedor.app110.request.model.Request_GetRandCode;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.security.SecureRandom;

public class UserLoginActivity extends Activity 
{
	private Activity activity;
	private ToastUtils toastUtils;
	private TextView userTelView;
	/**
	 * Latest code made by StartGetCode, null until Get Code is pressed; each press replaces it, so
	 * only the newest code can match.
	 */
	private String systemCode;
	/**
	 * Set once in onCreate by CheckIsGansu; decides both whether the code UI is shown and whether
	 * login checks a code.
	 */
	private boolean isGansu;
	private String userTel;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		activity = this;
		// Runs after setContentView because it looks up the code views in order to hide them.
		checkShowSMSCode();
		
		DBAdapter adapter=DBAdapter.getInstance(activity);
		this.userTel=adapter.getUserTel();
		// Each DBAdapter use here gets the instance and closes it right away; this read happens
		// once, only to prefill the field.
		adapter.close();
		
		this.userTelView=(TextView)this.findViewById(R.id.UserTelView);
		if(userTel!=null&&userTel.length()>0){
			userTelView.setText(userTel);
		}
		// Created before the listeners are bound, since the click handlers and finish() all call
		// it.
		this.toastUtils = new ToastUtils(this);
		blindGetCodeBtn();
		ClickLoginBtn();
		setBackBtn();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void finish() {
		// Pending toasts stop, then SplashActivity starts before this activity closes, so
		// back-button exits and successful logins both land on the splash screen.
		toastUtils.stop();
		Intent intent=new Intent(activity,SplashActivity.class);
		activity.startActivity(intent);
		super.finish();
	}

	private void checkShowSMSCode() 
	{
		CheckIsGansu();
		if(!isGansu)
		{
			// GONE removes the views from the layout entirely, not just from sight.
			activity.findViewById(R.id.GetCodeBtn).setVisibility(View.GONE);
			activity.findViewById(R.id.CodeView).setVisibility(View.GONE);
		}
	}

	private void CheckIsGansu() 
	{
		// The result depends only on the constant Enums.CLIENT_FLAG_GanSu compared with "110", so
		// it is the same on every run of a build.
		if ("110".equals(Enums.CLIENT_FLAG_GanSu)) {
			isGansu = true;
		} else {
			isGansu = false;
		}
	}
	
	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void blindGetCodeBtn() 
	{
		Button getCodeBtn=(Button)activity.findViewById(R.id.GetCodeBtn);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btn=(Button)v;
				// Only the length is checked: exactly 11 characters passes, with no check that
				// they are digits; a 10-character entry shows the toast instead.
				if (userTelView.getText()!=null&&userTelView.getText().length()==11) {
					btn.setText("已发送验证码");
					btn.setClickable(false);
					// 1000*60 = 60000 ms in total with one tick per 1000 ms; the button stays
					// unclickable until onFinish.
					MyCount timeCount=new MyCount(1000*60, 1000, btn);
					timeCount.start();
					// The timer starts before the request, so the button stays locked even if the
					// request fails.
					StartGetCode();
				} else {
					toastUtils.show("请输入正确的手机号码", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * Shows the seconds left on the SMS button and makes it clickable again once the countdown
	 * ends.
	 */
	class MyCount extends CountDownTimer
	{
		private Button sendSMSBtn;

		public MyCount(long millisInFuture, long countDownInterval,
				Button sendSMSBtn) {
			super(millisInFuture, countDownInterval);
			this.sendSMSBtn=sendSMSBtn;
			sendSMSBtn.setClickable(false);
		}
		@Override
		public void onFinish() {
			sendSMSBtn.setText("重新发送验证码");
			sendSMSBtn.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, e.g. 59999 ms left shows 59.
			sendSMSBtn.setText((millisUntilFinished / 1000) + "秒重新发送");
		}
	}

	private void StartGetCode() 
	{
		// nextInt(999) yields 0..998, so the code falls in 1000..1998 and always has four digits.
		int randomNub = new SecureRandom().nextInt(999) + 1000;
		systemCode = randomNub + "";
		Request_GetRandCode request=new Request_GetRandCode(activity);
		request.RandCode=systemCode;
		// The number is read at request time; login later re-reads the field and does not check it
		// against this one.
		request.customUserTel(this.userTelView.getText().toString());
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		// The callback is empty, so the response and any failure are ignored; systemCode is
		// already set either way.
		fh.post(SysConstant.Url_GetRandCode, params, new AjaxCallBack<String>() {});
	}

	private void ClickLoginBtn() 
	{
		Button loginBtn=(Button)activity.findViewById(R.id.StartLoginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputTelStr=userTelView.getText().toString();
				// Length is checked again because the field may have been edited after the code
				// was sent.
				if (inputTelStr.length()!=11)
				{
					toastUtils.show("手机号码错误", Toast.LENGTH_SHORT);
				}
				else 
				{
					if(!isGansu){
						toastUtils.show("登录成功", Toast.LENGTH_SHORT);
						DBAdapter adapter=DBAdapter.getInstance(activity);
						adapter.insertUserInfo(inputTelStr);
						adapter.close();
						finish();
					}
					else{
						EditText codeView = (EditText) activity.findViewById(R.id.CodeView);
						if (codeView.getText() == null || codeView.getText().length() == 0) {
							toastUtils.show("验证码错误", Toast.LENGTH_SHORT);
						} else {
							String inputCodeStr = codeView.getText().toString();
							// Exact string match; if no code was ever requested, systemCode is
							// null and equals returns false, so login fails.
							if (inputCodeStr.equals(systemCode)) 
							{
								toastUtils.show("登录成功", Toast.LENGTH_SHORT);
								DBAdapter adapter=DBAdapter.getInstance(activity);
								adapter.insertUserInfo(inputTelStr);
								adapter.close();
								finish();
							} else {
								toastUtils.show("验证码错误", Toast.LENGTH_SHORT);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Launches this screen from another activity with no extras.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		activity.startActivity(intent);
	}
}
