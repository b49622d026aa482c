/* Stand-in for ShareSDK's Yixin YixinHandlerActivity (not rebuilt): the activity the Yixin app
 * calls back; no Yixin app exists here, so it finishes at once and onReceiveMessageFromYX is
 * only there for subclasses (YXEntryActivity) to override. */
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	public void onReceiveMessageFromYX(YXMessage msg) {
	}
}
