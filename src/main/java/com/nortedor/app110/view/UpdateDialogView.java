/*
 * Shows an update prompt and, on confirmation, downloads the new package to external storage and
 * hands it to the system installer. showView builds a dialog that cannot be closed by touching
 * outside it or with the back or search keys. The confirm button starts downloadNewVersion, whose
 * callbacks drive the progress bar, restore the button on failure, or dismiss and install on
 * success. The HttpHandler kept from the download lets SetOnQuit cancel it. For a mandatory update
 * the quit button is hidden, so the dialog stays until the download finishes.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.app110.R;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.response.model._UpdateInfo;
import com.nortedor.app110.system.ProductConfiguration;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class UpdateDialogView {

	private _UpdateInfo updateInfo;
	private Dialog updateDialog;
	private Activity activity;
	private boolean isMustUpdate;
	/**
	 * isMustUpdate only controls whether the quit button is shown.
	 */
	public UpdateDialogView(Activity activity, _UpdateInfo updateInfo, boolean isMustUpdate) {
		this.activity = activity;
		this.updateInfo = updateInfo;
		this.isMustUpdate = isMustUpdate;
	}

	public void showView() {
		LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.update_msg_view, null);

		if (activity == null || activity.isFinishing()) {
			return;
		}
		updateDialog = new Dialog(activity, R.style.dialog);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
		updateDialog.setContentView(dialogView);
		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Returning true consumes back and search key-down events, so neither key can
				// close the dialog.
				return ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) && event
						.getAction() == KeyEvent.ACTION_DOWN);
			}
		});

		TextView updateInfoView = (TextView) dialogView.findViewById(R.id.UpdateContentView);
		updateInfoView.setText(updateInfo.Description);
		
		final ProgressBar downloadProgress = (ProgressBar) dialogView.findViewById(R.id.DownloadProgress);
		
 		Button okBtn = ((Button) dialogView.findViewById(R.id.SubmitBtn));
		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The button is disabled while downloading so a second tap cannot start a parallel
				// download to the same file.
				Button curBtn = (Button) v;
				curBtn.setText("正在下载");
				curBtn.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.green_btn));
				curBtn.setClickable(false);
				
				downloadNewVersion(downloadProgress, updateInfo.Url);
				downloadProgress.setVisibility(View.VISIBLE);
			}
		});
		
		Button quitBtn = ((Button) dialogView.findViewById(R.id.QuitBtn));
		if(isMustUpdate)
			quitBtn.setVisibility(View.GONE);
		quitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetOnQuit();
			}
		});

		showNetworkFileSize(dialogView);
	}

	private void showNetworkFileSize(View parentView) {
		TextView fileSizeView = (TextView) parentView.findViewById(R.id.FileSizeView);
		if (fileSizeView != null)
			CommonUtils.showNetworkFileSize(updateInfo.Url, fileSizeView);
	}

	/**
	 * Empty hook, called after install has been started; subclasses may override it.
	 */
	protected void SetOnDownloadFinished() {
	}
	
	/**
	 * Dismisses the dialog and cancels any running download. The handler is null if no download
	 * was started, and exceptions from cancel are only printed.
	 */
	protected void SetOnQuit(){
		updateDialog.dismiss();
		try {
			if(downloadHttpHandler != null && !downloadHttpHandler.isCancelled())
				downloadHttpHandler.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String downloadFileName = "Nortedor.apk";
	private HttpHandler<File> downloadHttpHandler;
	
	/**
	 * Needs mounted external storage. Without it, a toast is shown and the dialog closes without
	 * downloading.
	 */
	private void downloadNewVersion(final ProgressBar progressBar,
			final String downloadUrl) {
		String savepath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savepath = Environment.getExternalStorageDirectory() + "/";
		} else {
			new ToastUtils(activity).show("升级失败，无法读取SD卡,请插入SD卡后再试！", Toast.LENGTH_LONG);
			updateDialog.dismiss();
			return;
		}
		
		final String finalSavePath = savepath;
		File sameNameFile = new File(savepath + downloadFileName);
		// An existing file with the same name is deleted first, so the download writes a fresh
		// file.
		if(sameNameFile != null && sameNameFile.exists()){
			Log.w("AppList_Adapter", "下载开始前删除同名文件");
			CommonUtils.deleteFile(savepath + downloadFileName);
		}
		
		FinalHttp fh = new FinalHttp();
		AjaxCallBack<File> ajaxCallBack = new AjaxCallBack<File>() {
			public void onLoading(long count, long current) {
				// Skips the first and the last callback. Otherwise progress is current/count as a
				// percent, e.g. 512 of 2048 bytes gives 0.25 and sets 25.
				if (current == 0 || current == count)
					return;
				float curPersent = (float)current/count;
				progressBar.setProgress((int) (curPersent * 100));
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				new ToastUtils(activity).show(activity.getResources().getString(R.string.net_error), Toast.LENGTH_LONG);
				// the button offers the download again
				Button okBtn = (Button) updateDialog.findViewById(R.id.SubmitBtn);
				okBtn.setText("立即更新");
				okBtn.setClickable(true);
			}

			public void onSuccess(File t) {
				
				// 安装包下载完后删除UP标示文件
				if(CommonUtils.checkFileExist("UPFlag") == 1)
					CommonUtils.deleteFile(ProductConfiguration
							.getRootPath() + "UPFlag");
				
				// The flag file check uses a bare name while the delete uses the root path plus
				// that name.
				updateDialog.dismiss();
				install(finalSavePath,downloadFileName);
				SetOnDownloadFinished();
			}
		};
		// The handler is kept so SetOnQuit can cancel this transfer.
		downloadHttpHandler = fh.download(downloadUrl,savepath + downloadFileName, false, ajaxCallBack);
	}
	
	private void install(String savepath,String appName) {
		File file = new File(savepath + appName);
		Intent intent = new Intent();
		// NEW_TASK allows the start from a non-activity context. The package-archive MIME type
		// routes the file to the system installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
