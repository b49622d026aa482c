/*
 * A slide-out menu fragment that shows the logged-in user's function blocks, the app version with
 * an update check, and login, logout, nickname and avatar controls. onCreateView takes the login
 * response from the fragment arguments and picks the avatar file name. onActivityCreated stores
 * the activity and helpers. onResume then rebuilds every view binding and network check, so those
 * helpers must exist before it runs. Changing the avatar runs as a chain of activity results: the
 * gallery (request 1) or the camera (request 2) feeds the crop screen (request 3), whose 100x100
 * bitmap is saved to external storage and uploaded.
 */
package com.nortedor.app110.view.slidingmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.UserLoginActivity;
import com.nortedor.app110.adapter.RightMenu_LogosAdapter;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.dbHelper.DBAdapter;
import com.nortedor.app110.request.model.Request_CheckUpdate;
import com.nortedor.app110.request.model.Request_MembersNickName;
import com.nortedor.app110.request.model.Request_UpLoadFile;
import com.nortedor.app110.response.model.Response_CheckUpdate;
import com.nortedor.app110.response.model.Response_Login;
import com.nortedor.app110.response.model.Response_MembersNickName;
import com.nortedor.app110.response.model._UpdateInfo;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.view.UpdateDialogView;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.SysConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RightMenuView extends Fragment {
	/**
	 * Root of the inflated menu layout; every view lookup and listener in this class goes through
	 * it.
	 */
	private View ViewBox;
	private Activity activity;
	/**
	 * Login result passed in the arguments; the grid, nickname and avatar code read it, and the
	 * nickname and upload callbacks write back to its LoginInfo.
	 */
	private Response_Login response_Login;
	private LocalConfigFile configFile;
	/**
	 * Filled by the update check callback and read later by updateNow and showUpdateInfo, so those
	 * run only after a newer version was reported.
	 */
	private _UpdateInfo updateInfo;
	private FinalBitmap finalBitmap;
	private RightMenu_LogosAdapter adapter;
	private String userTel;
	/**
	 * One file name in the external storage root, shared by camera output, rotation, crop save and
	 * upload, so each step overwrites the previous one's file.
	 */
	private String userLogoFileName;
	private ToastUtils toastUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not applied from the
		// container.
		ViewBox = inflater.inflate(R.layout.right_menu_list, null);

		// 先取出手机的IMSI码，用来做用户Logo的文件名
		String imsi = CommonUtils.getPhoneIMSI(getActivity());
		// A null or empty identifier falls back to a fixed name, so all such devices share one
		// avatar file.
		if (imsi != null && imsi.length() != 0)
			userLogoFileName = imsi + ".png";
		else
			userLogoFileName = "imsi.png";

		// Removes any avatar file left from an earlier session, so the existence check in the
		// camera result only passes for a photo taken after this point.
		CommonUtils.deleteFile(Environment.getExternalStorageDirectory() + "/"
				+ userLogoFileName);

		// 用来获取登录的用户信息。
		if (getArguments() != null) {
			// Stays null when the argument is missing; insertColumnBlock and initSetNickName then
			// dereference it, so callers must supply Login_Info.
			Serializable loginSerializable = getArguments().getSerializable(
					BundleFlag.Login_Info);
			if (loginSerializable != null) {
				response_Login = (Response_Login) loginSerializable;
			}
		}
		return ViewBox;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity and the helpers built from it are set here, not in onCreateView; onResume
		// and every click handler depend on them.
		activity = getActivity();
		toastUtils = new ToastUtils(activity);
		configFile = new LocalConfigFile(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the grid adapter, the bitmap loader, the listeners and the
		// version request are all created again each time the fragment comes back.
		initAllViews();
	}

	private void initAllViews() {
		finalBitmap = FinalBitmap.create(activity);// 初始化FinalBitmap模块
		try {
			// Images downloaded for the avatar are cached in the app's private files directory; if
			// the canonical path fails, the loader keeps its default cache.
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		insertColumnBlock();
		getNewestAppVersion();
		setUserLogoClick();

		TextView curAppVersionTextView = (TextView) ViewBox
				.findViewById(R.id.CurAppVersionView);
		curAppVersionTextView.setText(CommonUtils.getVersion(activity));
		TextView aboutView = (TextView) ViewBox.findViewById(R.id.AppInfoView);
		aboutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAppInfo();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request codes match the ones passed to startActivityForResult: 1 for the gallery
		// pick, 2 for the camera, 3 for the crop screen.
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			// The gallery result is only checked for returned data, not for resultCode; a
			// cancelled pick normally returns no data and stops here.
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		// 如果是调用相机拍照时
		case 2:
			// The camera returns no data Intent when EXTRA_OUTPUT is set, so success is judged by
			// resultCode and by the photo file existing.
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + userLogoFileName);
				if (temp == null || !temp.exists()) {
					return;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Asks the decoder for roughly a tenth of the size in each dimension, so a
				// 3000x2000 photo decodes to about 300x200 before rotation and cropping.
				opts.inSampleSize = 10;
				Bitmap imageBitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory().getPath()
						+ "/"
						+ userLogoFileName, opts);
				// Only landscape images are turned and written back over the same file; portrait
				// images go to the crop screen unchanged.
				if (imageBitmap.getWidth() > imageBitmap.getHeight()) {
					imageBitmap = convert(imageBitmap);
					try {
						CommonUtils.saveMyBitmap(Environment.getExternalStorageDirectory()
								.getPath(), userLogoFileName, imageBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The crop screen reads the file on disk, not the decoded bitmap, so the save
				// above must finish first.
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		// Crop result: the cropped bitmap travels in the Intent extras because startPhotoZoom asks
		// for return-data.
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 对图片进行矩阵转换成正方向
	 */
	private Bitmap convert(Bitmap source) {
		// The two mirror scales together equal a 180-degree turn, and the -90 rotation after them
		// leaves a net 90-degree turn, so a 300x200 bitmap comes out 200x300.
		Matrix m = new Matrix();
		m.postScale(1, -1); // 镜像垂直翻转
		m.postScale(-1, 1); // 镜像水平翻转
		m.postRotate(-90); // 旋转-90度
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),// 创建新的bitmap，这里采用bilinear算法进行插值
				source.getHeight(), m, true);
	}

	/**
	 * 将桌面的Block方块插入到SlidingMenu中。
	 * */
	private void insertColumnBlock() {
		GridView logosGridView = (GridView) ViewBox
				.findViewById(R.id.RightMenuGridView);
		// Builds the block grid from the FunctionList of the login response, so it needs the
		// Login_Info argument to be present.
		adapter = new RightMenu_LogosAdapter(activity,
				response_Login.FunctionList);
		logosGridView.setAdapter(adapter);

	}

	private void setUserLogoClick() {
		// 从本地数据库中读取是否已经有登录信息
		DBAdapter dbAdapter = DBAdapter.getInstance(activity);
		// An empty or missing stored phone number counts as logged out; that choice decides which
		// set of listeners the avatar gets.
		userTel = dbAdapter.getUserTel();
		if (userTel == null || userTel.length() == 0) { // 未登录，点击后启动登录界面
			blindLoginAction();
		} else { // 已经登录，直接显示内容，并设计相关联动界面
			blindUserLogo();
		}

	}

	private void blindLoginAction() {
		ImageView logoView = (ImageView) ViewBox
				.findViewById(R.id.UserLogoImgView);
		logoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserLoginActivity.invoke(activity);
			}
		});
		ViewBox.findViewById(R.id.LoginNowView).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						UserLoginActivity.invoke(activity);
					}
				});
	}

	private void blindUserLogo() {
		// Hides the "login now" prompt. With no HeadPortrait URL the image view keeps the default
		// drawable from the layout.
		ViewBox.findViewById(R.id.LoginNowView).setVisibility(View.GONE);
		ImageView logoView = (ImageView) ViewBox
				.findViewById(R.id.UserLogoImgView);
		if ((response_Login != null && response_Login.LoginInfo != null)
				&& (response_Login.LoginInfo.HeadPortrait != null && response_Login.LoginInfo.HeadPortrait
						.length() > 0))// 如果木有logo，就用缺省图片。
			finalBitmap.display(logoView,
					response_Login.LoginInfo.HeadPortrait);

		logoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the logged-in state a tap on the avatar starts the gallery or camera choice
				// instead of opening the login screen.
				ShowPickDialog();
			}
		});
		initSetNickName();
		initLogOff();
	}

	/**
	 * The logout text and the logout icon share one handler, and initSetNickName hides both of
	 * them while the nickname field has focus.
	 */
	private void initLogOff() {
		ViewBox.findViewById(R.id.LoginOutTextView).setVisibility(
				View.VISIBLE);
		ViewBox.findViewById(R.id.LoginOutTextView)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Cancelapp();
					}
				});
		ViewBox.findViewById(R.id.LoginOutIconView).setVisibility(
				View.VISIBLE);
		ViewBox.findViewById(R.id.LoginOutIconView)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Cancelapp();
					}
				});
	}

	private void Cancelapp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("您确定要注销吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Confirming clears the stored user info and the saved nickname, opens the login
				// screen and finishes the host activity, so the menu does not remain behind the
				// login screen.
				DBAdapter adapter = DBAdapter.getInstance(activity);
				adapter.deleteUserInfo();
				configFile.config.UserNickname = null;
				configFile.save();
				arg0.dismiss();
				UserLoginActivity.invoke(activity);
				try {
					activity.finish();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();

					}
				});
		AlertDialog LogOff = builder.create();
		LogOff.show();
	}

	/**
	 * The field uses the literal text "设置昵称" as a placeholder: focus gain clears it, and focus
	 * loss restores it when the field is empty.
	 */
	private void initSetNickName() {
		final EditText inputNicknameView = (EditText) ViewBox
				.findViewById(R.id.SetNickNameEditView);
		inputNicknameView.setVisibility(View.VISIBLE);
		// 如果已经从服务器上获得昵称，就显示该昵称。
		if ((response_Login.LoginInfo.Nickname != null && response_Login.LoginInfo.Nickname
				.length() > 0))
			inputNicknameView.setText(response_Login.LoginInfo.Nickname);
		
		inputNicknameView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the save and cancel buttons replace the logout controls; when focus
				// moves away the buttons are hidden and the logout controls are shown again.
				if (hasFocus) {
					ViewBox.findViewById(R.id.LoginOutTextView).setVisibility(
							View.INVISIBLE);
					ViewBox.findViewById(R.id.LoginOutIconView).setVisibility(
							View.INVISIBLE);
					if (inputNicknameView.getText() != null
							&& inputNicknameView.getText().toString()
									.equals("设置昵称"))
						inputNicknameView.setText("");
					// The keyboard call toggles, so this opening must be paired with the toggle in
					// save or cancel, or the keyboard ends up in the wrong state.
					showOrHiddenInputKeybarod();
					TextView saveBtn = (TextView) ViewBox
							.findViewById(R.id.SaveNickNameBtn);
					saveBtn.setVisibility(View.VISIBLE);
					saveBtn.setOnClickListener(saveNickNameBtnClick);

					TextView cancleBtn = (TextView) ViewBox
							.findViewById(R.id.CancleSetNickNameBtn);
					cancleBtn.setVisibility(View.VISIBLE);
					cancleBtn.setOnClickListener(cancleSetNickNameBtnClick);
				} else {
					ViewBox.findViewById(R.id.SaveNickNameBtn).setVisibility(
							View.INVISIBLE);
					ViewBox.findViewById(R.id.CancleSetNickNameBtn)
							.setVisibility(View.INVISIBLE);
					ViewBox.findViewById(R.id.LoginOutTextView)
							.setVisibility(View.VISIBLE);
					ViewBox.findViewById(R.id.LoginOutIconView)
							.setVisibility(View.VISIBLE);
					if (inputNicknameView.getText() == null
							|| inputNicknameView.getText().toString().equals(""))
						inputNicknameView.setText("设置昵称");
				}
			}
		});
	}

	/**
	 * An empty field only shows a toast. A name equal to the saved config nickname skips the
	 * server call, and any other name is posted.
	 */
	OnClickListener saveNickNameBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final EditText inputNicknameView = (EditText) ViewBox
					.findViewById(R.id.SetNickNameEditView);
			if (inputNicknameView.getText() == null
					|| inputNicknameView.getText().length() == 0) {
				toastUtils.show("请输入昵称", Toast.LENGTH_SHORT);
			} else {
				// 如果相同则不用提交服务器，否则提交服务器保存后再修改本地记录。
				if (inputNicknameView.getText().toString()
						.equals(configFile.config.UserNickname)) {
					new ToastUtils(activity).show("设置成功", Toast.LENGTH_SHORT);
					response_Login.LoginInfo.Nickname = ((EditText) ViewBox
							.findViewById(R.id.SetNickNameEditView)).getText()
							.toString();
					// Moving focus to the hidden FocusEditText makes the nickname field lose
					// focus, which runs its focus-loss branch and restores the logout controls.
					ViewBox.findViewById(R.id.FocusEditText).requestFocus();
					showOrHiddenInputKeybarod();
				} else {
					showOrHiddenInputKeybarod();
					postNicknameToServer(inputNicknameView.getText().toString());

				}

			}
		}
	};

	OnClickListener cancleSetNickNameBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel reverts the field to the last nickname accepted, or to the placeholder when
			// there is none, then drops focus and toggles the keyboard closed.
			if (response_Login.LoginInfo.Nickname != null
					&& response_Login.LoginInfo.Nickname.length() > 0)
				((EditText) ViewBox.findViewById(R.id.SetNickNameEditView))
						.setText(response_Login.LoginInfo.Nickname);
			else
				((EditText) ViewBox.findViewById(R.id.SetNickNameEditView))
						.setText("设置昵称");
			ViewBox.findViewById(R.id.FocusEditText).requestFocus();
			showOrHiddenInputKeybarod();
		}
	};

	/**
	 * 将本地设置的昵称提交到服务器，同步后如果成功了，再修改本地记录。
	 * 
	 * @param nickname 新昵称
	 */
	private void postNicknameToServer(final String nickname) {
		// The request object is sent as JSON in a single "req" form field, the same shape used by
		// the upload and update requests below.
		Request_MembersNickName request = new Request_MembersNickName(activity);
		request.Nickname = nickname;
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_MembersNickName,
				params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						new ToastUtils(activity).show(
								getString(R.string.net_error),
								Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String t) {
						Gson gson = new Gson();

						Response_MembersNickName Response_Info = gson.fromJson(
								t, Response_MembersNickName.class);
						if (Response_Info == null)
							new ToastUtils(activity).show(
									getString(R.string.net_error),
									Toast.LENGTH_LONG);
						else {
							// Only a Result of "1" saves the nickname to the config and to the
							// login response; any other value is shown as a duplicate nickname and
							// the field keeps focus.
							if (Response_Info.Result.equals("1")) {
								configFile.config.UserNickname = nickname;
								configFile.save();
								new ToastUtils(activity).show("设置成功",
										Toast.LENGTH_SHORT);
								response_Login.LoginInfo.Nickname = ((EditText) ViewBox
										.findViewById(R.id.SetNickNameEditView))
										.getText().toString();
								ViewBox.findViewById(R.id.FocusEditText)
										.requestFocus();
							} else {
								new ToastUtils(activity).show("昵称重复",
										Toast.LENGTH_SHORT);
							}

							// The progress bar is hidden only after a response has been parsed; a
							// network failure or an unparsable body leaves it as it is.
							activity.findViewById(R.id.progress_bar).setVisibility(
									View.GONE);
						}
					}
				});

	}

	/**
	 * 切换软键盘的显示状态
	 */
	private void showOrHiddenInputKeybarod() {
		InputMethodManager imm = (InputMethodManager) (activity
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// toggleSoftInput flips the current keyboard state rather than setting it, so each caller
		// relies on knowing whether the keyboard is open.
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 选择从相册或者拍照设置头像
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(activity)
				.setTitle("设置头像...")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// Request code 1 returns the chosen image Uri, which
								// onActivityResult passes to the crop screen.
								startActivityForResult(intent, 1);
							}
						})
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						// 下面这句指定调用相机拍照后的照片存储的路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										userLogoFileName)));
						startActivityForResult(intent, 2);
					}
				}).show();
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a 1:1 area scaled to 100x100 and returned inline as a
		// bitmap, which setPicToView reads from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		// return-data=true时通过Intent返回裁剪后的缩略图
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				try {
					// The cropped bitmap overwrites the same avatar file and that file is then
					// uploaded; if the save throws, the upload is skipped.
					CommonUtils.saveMyBitmap(Environment.getExternalStorageDirectory()
							.getPath(), userLogoFileName, photo);
					uploadUserLogo(Environment.getExternalStorageDirectory()
							.getPath(), userLogoFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void uploadUserLogo(String path, String fileName) {
		Request_UpLoadFile request = new Request_UpLoadFile(activity);
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();

		try {
			// The image goes as a multipart file part named "UserIcon" next to the JSON "req"
			// field; if the file is missing, neither field is added and the post still goes out.
			params.put("UserIcon", new File(path + "/" + fileName));
			params.put("req", requestStr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_UpLoadFile, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.w("RightMenuView   uploadUserLogo   : error",
								strMsg);
					}

					@Override
					public void onSuccess(String t) {
						// Any non-empty response body is taken as the new avatar URL: it is shown
						// at once and stored into HeadPortrait for the next rebuild.
						if (t != null && t.length() > 0) {
							Log.w("RightMenuView   uploadUserLogo", "sucess");
							ImageView logoView = (ImageView) ViewBox
									.findViewById(R.id.UserLogoImgView);
							finalBitmap.display(logoView, t);
							response_Login.LoginInfo.HeadPortrait = t;
						}
					}
				});
	}

	private void showAppInfo() {
		View layoutView = LayoutInflater.from(activity).inflate(
				R.layout.alert_dialog_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layoutView);
		((TextView) layoutView.findViewById(R.id.TextView1)).setText("　　"
				+ configFile.config.appDescription);
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		builder.setNeutralButton("联系客服",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The call button does nothing unless the login response carries a
						// non-empty ServiceTel.
						if (response_Login != null
								&& response_Login.AppInfo != null
								&& response_Login.AppInfo.ServiceTel != null
								&& response_Login.AppInfo.ServiceTel.length() > 0) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:"
											+ response_Login.AppInfo.ServiceTel));
							startActivity(intent);
						}
					}
				});
		builder.create().show();
	}

	private void getNewestAppVersion() {
		Request_CheckUpdate request = new Request_CheckUpdate(activity);
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		// The version check is posted on every resume; a failure has no handler, so the current
		// version text stays.
		fh.post(SysConstant.Url_CheckUpdate, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						Gson gson = new Gson();
						Response_CheckUpdate Response_Info = gson.fromJson(t,
								Response_CheckUpdate.class);
						if (Response_Info != null) {
							updateInfo = Response_Info.UpdateInfo;
							// Only a non-empty version that CheckHasNewVersion reports as newer
							// replaces the version label, makes it clickable and shows the
							// new-version badge.
							if (updateInfo != null
									&& updateInfo.SoftVersion != null
									&& updateInfo.SoftVersion.length() > 0
									&& CommonUtils.CheckHasNewVersion(activity,
											updateInfo.SoftVersion)) {
								TextView newestVersionView = (TextView) ViewBox
										.findViewById(R.id.CurAppVersionView);
								newestVersionView
										.setText(updateInfo.SoftVersion);
								newestVersionView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												updateNow();
											}
										});

								ViewBox.findViewById(R.id.NewVersionLogo)
										.setVisibility(View.VISIBLE);
							}

						}
					}

				});
	}

	private void updateNow() {
		// Whether the update is mandatory is worked out before the storage check, but when the
		// card is not mounted either case only shows the same toast and nothing is downloaded.
		boolean isMustUpdate = CommonUtils.CheckMustUpdate(activity,
				updateInfo.SoftVersion);
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (isMustUpdate)
				new ToastUtils(activity).show("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。",
						Toast.LENGTH_LONG);
			else
				new ToastUtils(activity).show("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。",
						Toast.LENGTH_LONG);
		} else {
			showUpdateInfo(isMustUpdate);
		}
	}

	private void showUpdateInfo(boolean isMustUpdate) {
		// The dialog is subclassed so that a finished download also closes the host activity;
		// quitting just defers to the base behaviour.
		UpdateDialogView updateDialogView = new UpdateDialogView(activity,
				updateInfo, isMustUpdate) {
			@Override
			protected void SetOnDownloadFinished() {
				super.SetOnDownloadFinished();
				activity.finish();
			}

			@Override
			protected void SetOnQuit() {
				super.SetOnQuit();
			}
		};
		updateDialogView.showView();

	}

}
