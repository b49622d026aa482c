/*
 * Wraps one Toast shown at screen centre: show builds a new one on each call and replaces the
 * reference, and stop cancels the last one shown.
 */
package com.nortedor.app110.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	private Context context;
	private Toast toast;// 提示内容
	
	public ToastUtils(Context context) {
		if(context !=null)
		this.context = context;
	}

	// 调用该方法停止提示
	@SuppressWarnings("unused")
	public void stop() {
		try {
			// Before any show the field is null; the resulting exception is swallowed.
			toast.cancel();
		}catch (Exception e) {
		}
	}

	// 调用该方法开始提示
	@SuppressWarnings("static-access")
	public void show(String str,int duration) {
		if (context!=null){
			// makeText is static, so calling it through a null field does not throw.
			this.toast=this.toast.makeText(context, str, duration);
			this.toast.setGravity(Gravity.CENTER, 0, 0);
			this.toast.show();
		}
	}
}
