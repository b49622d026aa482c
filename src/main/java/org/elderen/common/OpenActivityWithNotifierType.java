/*
 * Turns a JSON push message into a system notification whose tap opens the screen matching the
 * message type. The constructor parses the JSON into a NotifierInfo. Start then filters by client
 * flag and province code, picks a target Activity from Tp, fills the shared intent field and calls
 * addValueToIntent_and_openIt, which wraps the intent in a PendingIntent and posts the
 * notification. Column messages take a detour: getColumnInfoThenOpen posts a request_getColumnList
 * to the server and builds the intent only in the asynchronous success callback. Each branch must
 * assign intent before calling the notifier.
 */
package org.elderen.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.eltato.liveplayer.LivePlayActivity;
import com.eltato.liveplayer.PlayerPortraitActivity;
import com.google.gson.Gson;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.activity.LiuLiangOrderActivity;
import com.nortedor.app110.activity.MicroObseractionWapActivity;
import com.nortedor.app110.activity.MicroObservationActivity;
import com.nortedor.app110.activity.OpinionWapActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.dbHelper.DBAdapter;
import com.nortedor.app110.response.model.NotifierInfo;
import com.nortedor.app110.response.model.Response_ColumnInfo;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.response.model._MicroObservationRes;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.SysConstant;

import io.vov.vitamio.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class OpenActivityWithNotifierType {
	private Context context;
	private String resverMsg;
	/**
	 * Hand-off between the branch that builds the target and addValueToIntent_and_openIt; it is
	 * overwritten for every notification built.
	 */
	private Intent intent;
	private NotifierInfo notifierInfo;

	public OpenActivityWithNotifierType(Context context, String resverMsg) {
		this.context = context;
		this.resverMsg = resverMsg;
		Gson gson = new Gson();
		// Gson maps JSON keys onto NotifierInfo's public field names; for empty input fromJson
		// returns null, and the first check in Start then throws inside its try, so the message is
		// dropped.
		this.notifierInfo = gson.fromJson(resverMsg, NotifierInfo.class);
	}

	public void Start() {
		// Any failure in these checks, such as a null notifierInfo or an unreadable province file,
		// drops the message silently.
		try {
			// 判断ClientID
			if (!SysConstant.CLIENT_FLAG.equals(this.notifierInfo.ClientID)) {
				Log.w("OpenActivityWithNotifierType", "ClientID不匹配");
				return;
			}

			// The province file sits in the app's data directory, the parent of getFilesDir.
			String filePath = this.context.getFilesDir().getParentFile()
					.getPath()
					+ "/" + SysConstant.ProvinceCodeFileName;
			// Newlines are removed so that a trailing line break does not become part of the
			// compared code.
			String provinceCodeContent = CommonUtils.ReadFileByFullPathName(filePath)
					.replaceAll("\n", "");

			// Example: content "P:12" splits into ["P","12"], and the message passes only if
			// ProvinceCode is "12" or equals the literal tested below, which matches any province.
			String[] provinceCodeParts = provinceCodeContent.split(":");

			// Content without a colon, including an empty file, yields a single part and drops the
			// message.
			if (provinceCodeParts == null || provinceCodeParts.length == 1) {
				return;
			}

			// 判断省份代码,当存在时，判断是否匹配，或者判断是否为“00000000”
			if (!provinceCodeParts[1].equals(this.notifierInfo.ProvinceCode)
					&& !this.notifierInfo.ProvinceCode.equals("00000000")) {
				Log.w("OpenActivityWithNotifierType",
						"ProvinceCode不匹配，也不等于00000000");
				return;
			}

		} catch (Exception ex) {
			// Catching here ends Start before any notification is built.
			ex.printStackTrace();
			return;
		}

		// Tp is compared outside the try, so it must be non-null; a value matching no branch falls
		// through and nothing is shown.
		String modelType = this.notifierInfo.Tp;

		// 首页
		if (modelType.equals("0")) {
			// 将数据填充到Intent，并且跳转到Activity
			this.intent = new Intent(this.context, SplashActivity.class);
			this.addValueToIntent_and_openIt();

			// 栏目
		} else if (modelType.equals(Enums.ModelType_ColumnBaiJia)
				|| modelType.equals(Enums.ModelType_ColumnEdu)
				|| modelType.equals(Enums.ModelType_ColumnNews)
				|| modelType.equals(Enums.ModelType_ColumnNormal)
				|| modelType.equals(Enums.ModelType_ColumnTopic)) {
			// 重组，获取相应的栏目信息
			this.getColumnInfoThenOpen(this.notifierInfo);

			// 点播视频
		} else if (modelType.equals(Enums.ModelType_Video)) {
			// 构建资源
			_Res resInfo = new _Res();
			// The resource carries the stream URL in M3U8 and the parent column name PCname as
			// Cname.
			resInfo.Guid = this.notifierInfo.Guid;
			resInfo.Cid = this.notifierInfo.Cid;
			resInfo.Cname = this.notifierInfo.PCname;
			resInfo.M3U8 = this.notifierInfo.Url;
			resInfo.Title = this.notifierInfo.Title;
			resInfo.Tp = Enums.ResType_Video;

			this.intent = new Intent(this.context, PlayerPortraitActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(BundleFlag.Res_Info, resInfo);
			this.intent.putExtras(mBundle);
			// The URL and title also go as plain extras next to the serialized resource;
			// ShowSeekBar is true here and false in the live branch.
			this.intent.putExtra("LiveURL", resInfo.M3U8);
			this.intent.putExtra("VideoTitle", resInfo.Title);
			this.intent.putExtra("ShowSeekBar", true);
			this.addValueToIntent_and_openIt();

			// 图文
		} else if (modelType.equals(Enums.ModelType_ImageText)) {

			// 构建资源
			_Res res = new _Res();
			res.Guid = this.notifierInfo.Guid;
			res.Title = this.notifierInfo.Title;
			res.M3U8 = this.notifierInfo.Url;
			res.Tp = Enums.ResType_ImageText;

			// Image-text pages take PCname as the page title, while the OpenWebView branch uses
			// Title.
			this.intent = new Intent(this.context, JumpToWapActivity.class);
			this.intent.putExtra(BundleFlag.Jump_Wap_Url, this.notifierInfo.Url);
			this.intent.putExtra(BundleFlag.Page_Title, this.notifierInfo.PCname);
			this.intent.putExtra(BundleFlag.cid, this.notifierInfo.Cid);

			Bundle mBundle = new Bundle();
			mBundle.putSerializable(BundleFlag.Res_Info, res);
			this.intent.putExtras(mBundle);
			this.addValueToIntent_and_openIt();

			// 舆情
		} else if (modelType.equals(Enums.ModelType_OpinionImageText)) {
			// 构建资源
			_Res res = new _Res();
			res.Guid = this.notifierInfo.Guid;
			res.Title = this.notifierInfo.Title;
			res.M3U8 = this.notifierInfo.Url;

			// Same extras as the image-text branch, but the target is OpinionWapActivity.
			this.intent = new Intent(this.context, OpinionWapActivity.class);
			this.intent.putExtra(BundleFlag.Jump_Wap_Url, this.notifierInfo.Url);
			this.intent.putExtra(BundleFlag.Page_Title, this.notifierInfo.PCname);
			this.intent.putExtra(BundleFlag.cid, this.notifierInfo.Cid);

			Bundle mBundle = new Bundle();
			mBundle.putSerializable(BundleFlag.Res_Info, res);
			this.intent.putExtras(mBundle);
			this.addValueToIntent_and_openIt();

			// 视频直播--路况
		} else if (modelType.equals(Enums.ModelType_OnLive)
				|| modelType.equals(Enums.ModelType_LuKuang)) {

			try {
				// 判断是否在直播时段
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Both times must match the pattern; a ParseException or null time is caught
				// below, and then neither a notification nor a toast appears.
				Date startTime = df.parse(this.notifierInfo.StartTime);
				Date endTime = df.parse(this.notifierInfo.EndTime);
				Date curDate = new Date(System.currentTimeMillis());

				// Both bounds are strict: at exactly StartTime, after() is false, so the toast is
				// shown instead.
				if (curDate.after(startTime) && curDate.before(endTime)) {
					// 设置Intent
					this.intent = new Intent(this.context, LivePlayActivity.class);
					this.intent.putExtra("LiveURL", this.notifierInfo.Url);
					this.intent.putExtra("VideoTitle", this.notifierInfo.Title);
					this.intent.putExtra("ShowSeekBar", false);
					this.addValueToIntent_and_openIt();
				} else {
					// Outside the live window the user gets an immediate toast and no notification
					// is posted.
					new ToastUtils(context).show(this.notifierInfo.Title
							+ "将于" + this.notifierInfo.StartTime + "开始直播，敬请关注！", Toast.LENGTH_LONG);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// 打开webview
		} else if (modelType.equals(Enums.ModelType_OpenWebView)) {
			// 设置Intent
			this.intent = new Intent(this.context, JumpToWapActivity.class);
			this.intent.putExtra(BundleFlag.Jump_Wap_Url, this.notifierInfo.Url);
			this.intent.putExtra(BundleFlag.Page_Title, this.notifierInfo.Title);
			this.intent.putExtra(BundleFlag.cid, this.notifierInfo.Cid);

			Bundle mBundle = new Bundle();
			// Res_Info is stored as null, so the opened page gets no resource object.
			mBundle.putSerializable(BundleFlag.Res_Info, null);
			this.intent.putExtras(mBundle);
			this.addValueToIntent_and_openIt();

			// 流量中心
		} else if (modelType.equals(Enums.ModelType_FlowOrder)) {
			// 设置Intent
			this.intent = new Intent(this.context, LiuLiangOrderActivity.class);
			// No extras are added beyond those added by addValueToIntent_and_openIt.
			this.addValueToIntent_and_openIt();

			// 微观察，首页
		} else if (modelType.equals(Enums.ModelType_MicroObserationHome)) {
			// 设置Intent
			this.intent = new Intent(this.context, MicroObservationActivity.class);
			this.addValueToIntent_and_openIt();

			// 微观察，webview
		} else if (modelType.equals(Enums.ModelType_MicroObserationWap)) {
			// 构建资源
			_MicroObservationRes res = new _MicroObservationRes();
			// Only Title and Url are filled; the title is also passed as Page_Title.
			res.Title = this.notifierInfo.Title;
			res.Url = this.notifierInfo.Url;

			// 设置Intent
			this.intent = new Intent(this.context, MicroObseractionWapActivity.class);
			this.intent.putExtra(BundleFlag.Page_Title, this.notifierInfo.Title);

			Bundle mBundle = new Bundle();
			mBundle.putSerializable(BundleFlag.Res_Info, res);
			this.intent.putExtras(mBundle);
			this.addValueToIntent_and_openIt();
		}
	}

	/**
	 * 获取栏目的具体信息
	 * 
	 * @param notifierInfo
	 */
	private void getColumnInfoThenOpen(final NotifierInfo notifierInfo) {
		// The request is built on the calling thread, and the request_getColumnList field
		// initializers read the device identifiers and the stored phone number at that point.
		Gson toJson = new Gson();
		final request_getColumnList request = new request_getColumnList(
				notifierInfo.Cid);
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		// The whole request travels as JSON in a single "req" form field.
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		// The post is asynchronous, so Start returns before any intent exists; only onSuccess is
		// overridden here.
		fh.post(SysConstant.Url_Column, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// 利用Gson解析
				Gson gson = new Gson();
				Response_ColumnInfo response = gson.fromJson(
						t.toString(), Response_ColumnInfo.class);
				// 没有任何栏目数据
				if (response == null || response.CInfo == null || response.CInfo.Cid == null
						|| response.CInfo.Cid.length() == 0) {
					// A missing column or an empty Cid ends the callback without a notification.
					return;
				} else {
					// ChildCount is a string: "3" opens ColumnListActivity, while null or "0"
					// opens ResListActivity.
					_ColumnInfo columnInfo = response.CInfo;

					// 存在子栏目
					if (columnInfo.ChildCount != null
							&& !columnInfo.ChildCount.equals("0")) {
						// 设置Intent
						intent = new Intent(context, ColumnListActivity.class);
						intent.putExtra(BundleFlag.Parent_CName, notifierInfo.PCname);

						Bundle mBundle = new Bundle();
						mBundle.putSerializable(BundleFlag.Column_Info, columnInfo);
						// Switch_AD_List is stored as null in both targets.
						mBundle.putSerializable(BundleFlag.Switch_AD_List, null);
						intent.putExtras(mBundle);
						addValueToIntent_and_openIt();

						// 不存在子栏目
					} else {
						// 设置Intent
						intent = new Intent(context, ResListActivity.class);
						intent.putExtra(BundleFlag.Parent_CName, notifierInfo.PCname);

						Bundle mBundle = new Bundle();
						mBundle.putSerializable(BundleFlag.Column_Info, columnInfo);
						mBundle.putSerializable(BundleFlag.Switch_AD_List, null);
						intent.putExtras(mBundle);
						addValueToIntent_and_openIt();
					}
				}
			}
		});
	}

	// 添加数据并且通过通知栏转向Activity
	private void addValueToIntent_and_openIt() {
		// 设置参数，（是否按返回时，返回首页）
		this.intent.putExtra("Back_To_HomePage", true);

		// 建立notification和pendingIntent
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The icon and the ticker text Msg are shown in the status bar, stamped with the current
		// time.
		Notification notification = new Notification(R.drawable.logo,
				this.notifierInfo.Msg, System.currentTimeMillis());

		// The launcher category is added to the intent before it is wrapped.
		this.intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// setFlags replaces rather than adds, so any flag set earlier on the intent is dropped in
		// favour of NEW_TASK alone.
		this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 每次使用不同的Action，使各通知的PendingIntent互不覆盖
		this.intent.setAction(String.valueOf(System.currentTimeMillis()));
		// Seeded with the current time, this gives two draws: one is the PendingIntent request
		// code and the other the notification id. Together with the changing action, this usually
		// keeps earlier notifications on screen rather than replacing them.
		Random random = new Random(System.currentTimeMillis());
		// With FLAG_UPDATE_CURRENT, a matching existing PendingIntent gets this intent's extras
		// instead of keeping the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(this.context,
				random.nextInt(), this.intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this.context,
				this.notifierInfo.Title, this.notifierInfo.Msg,
				contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动消失

		notification.defaults |= Notification.DEFAULT_SOUND; // 声音提醒

		// This is a separate draw from the request code above, used as the notification id.
		notificationManager.notify(random.nextInt(), notification);
	}

	/**
	 * Inner class, so its field initializers can reach the outer context; they run at construction
	 * before the constructor body assigns Cid. Gson serializes the public field names as JSON
	 * keys.
	 */
	public class request_getColumnList {
		public request_getColumnList(String cID) {
			this.Cid = cID;
		}

		/**
		 * The telephony service is queried on each construction; with Gson's defaults a null
		 * identifier is left out of the JSON.
		 */
		public String IMSI = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		/**
		 * The phone number comes from the app database singleton bound to the same context.
		 */
		public String Tel = DBAdapter.getInstance(context).getUserTel();
		public String ClientID = SysConstant.CLIENT_FLAG;
		public String OSType = SysConstant.OSType;
		public String OSVersion = Build.VERSION.RELEASE;
		public String IMEI = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		public String Cid;
	}
}
