/*
 * Shows a list of downloadable apps. Each row has a thumbnail, a name, a description, a
 * download/cancel button and a share button. Download state for each app is kept in two structures
 * indexed by list position: downHandlerList holds the running handler and progressList holds the
 * last percentage. getView rebuilds every recycled row from them. Tapping download calls
 * downloadNewVersion, whose callbacks write progress back into that state and, on success, post a
 * download record and open the package installer. stopAllDownloadHandler cancels whatever is still
 * running, and downloadingCount tracks active downloads so a warning appears when more than one
 * runs.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_AddAppDownloads;
import com.nortedor.app110.response.model._GetApps;
import com.nortedor.app110.wxapi.OneKeyShareCallbackListener;
import com.nortedor.app110.system.SysConstant;
import com.brinetec.lib.ShareView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class AppList_Adapter extends ArrayAdapter<_GetApps> {

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ResListViewHolder {
		public ImageView softImg;
		public TextView softName;
		public TextView softMark;
		public ProgressBar downloadProgress;
		public ImageView downloadBtn;
		public ImageView shareBtn;
	}

	private Activity activity;
	/**
	 * Holds one slot per item, null until that item's download starts. The size is fixed once from
	 * the constructor list, so positions must stay below that initial count; progressList has the
	 * same limit.
	 */
	private ArrayList<HttpHandler<File>> downHandlerList;
	/**
	 * Holds the last reported download percentage for each position, 0 to 100. It is restored onto
	 * whichever row view currently shows that position.
	 */
	private int[] progressList;
	/**
	 * Goes up when a download starts and down when one fails, succeeds or is cancelled. It is read
	 * only to decide whether to show the concurrency warning.
	 */
	private int downloadingCount = 0;

	public AppList_Adapter(Activity activity, ArrayList<_GetApps> objects) {
		super(activity, R.layout.appsharelist, objects);
		this.activity = activity;
		this.downHandlerList = new ArrayList<HttpHandler<File>>();
		for (int i = 0; i < objects.size(); i++)
			this.downHandlerList.add(null);
		this.progressList = new int[objects.size()];

		// Looper.prepare throws if the thread already has a looper, so it is called only when none
		// exists.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		finalBitmap = FinalBitmap.create(activity);
		try {
			// Images are cached in the app's private files directory. If getCanonicalPath throws,
			// both this path and the recycle setting are skipped and FinalBitmap keeps its
			// defaults.
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			// 设置是否立即回收
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private FinalBitmap finalBitmap;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final _GetApps info = this.getItem(position);
		RelativeLayout zlView = (RelativeLayout) convertView;
		final ResListViewHolder holder;
		if (zlView == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(R.layout.appsharelist, parent,
					false);
			holder = new ResListViewHolder();
			zlView.setTag(holder);

			holder.softImg = (ImageView) zlView.findViewById(R.id.childImage);
			holder.softName = (TextView) zlView.findViewById(R.id.softName);
			holder.downloadProgress = (ProgressBar) zlView
					.findViewById(R.id.progressBar2);
			holder.softMark = (TextView) zlView.findViewById(R.id.softremark);
			holder.downloadBtn = (ImageView) zlView
					.findViewById(R.id.downloadBtn);
			holder.shareBtn = (ImageView) zlView.findViewById(R.id.sharebtn);
		} else {
			holder = (ResListViewHolder) zlView.getTag();
		}

		holder.softImg.setTag(AppList_Adapter.this);
		finalBitmap.display(holder.softImg, info.Thumb);
		holder.softName.setText(info.AppName);
		holder.softMark.setText(info.Description);

		// A recycled row shows the download state and progress of the app it now holds; the
		// progress bar's tag names that app's position for the download callbacks.
		HttpHandler<File> handler = downHandlerList.get(position);
		// A row counts as downloading while its handler exists and is neither cancelled nor
		// stopped. A null slot or a cancelled handler binds the row as idle.
		boolean downloading = handler != null && !handler.isCancelled() && !handler.isStop();
		// The tag holds the button's state for the click handler: "0" means idle and "1" means
		// downloading.
		holder.downloadBtn.setTag(downloading ? "1" : "0");
		holder.downloadBtn.setBackgroundDrawable(activity.getResources().getDrawable(
				downloading ? R.drawable.cancel : R.drawable.download));
		holder.softMark.setVisibility(downloading ? View.INVISIBLE : View.VISIBLE);
		holder.downloadProgress.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
		holder.downloadProgress.setProgress(progressList[position]);
		// The position is stored boxed as an Integer. The callbacks compare it with
		// equals(position), which boxes again, so the check matches only while this view still
		// shows the same position.
		holder.downloadProgress.setTag(position);

        final ProgressBar progressBar = holder.downloadProgress;
		final TextView markView = holder.softMark;

		holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView btnView = (ImageView) v;
				HttpHandler<File> curHandler = downHandlerList.get(position);
				// This is the start path. For example, with one download already running, the
				// count becomes 2 and the warning toast appears.
				if (btnView.getTag().equals("0")) {
					btnView.setTag("1");
					btnView.setBackgroundDrawable(AppList_Adapter.this.activity
							.getResources().getDrawable(R.drawable.cancel));
					downloadingCount++;
					if (downloadingCount > 1) {
						new ToastUtils(AppList_Adapter.this.activity)
								.show("您同时下载了多个文件，这将导致下载速度缓慢",
										Toast.LENGTH_SHORT);
					}

					markView.setVisibility(View.INVISIBLE);
					progressBar.setProgress(0);
					progressBar.setVisibility(View.VISIBLE);
					// The saved file is named from the app ID, so AppID "42" is saved as "42.apk".
					downloadNewVersion(position,progressBar, info.Url, info.AppID
							+ ".apk", info.AppID, markView);
				} else if (btnView.getTag().equals("1")) {
					btnView.setTag("0");
					btnView.setBackgroundDrawable(AppList_Adapter.this.activity
							.getResources().getDrawable(R.drawable.download));

					// The count drops only for a handler that is still running, so cancelling a
					// row whose download already failed or was cancelled does not subtract it
					// twice.
					boolean needCancel = (curHandler != null);
					if (needCancel && !curHandler.isCancelled()
							&& !curHandler.isStop()) {
						downloadingCount--;
						curHandler.cancel(true);
						curHandler.stop();
					}

					markView.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
					progressBar.setVisibility(View.INVISIBLE);
				}
			}

		});

		holder.shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens ShareView with a recommendation built from the app's name and description,
				// its thumbnail and its download URL; the listener receives the app ID and package
				// name.
				OneKeyShareCallbackListener callbackListener = new OneKeyShareCallbackListener(
						AppList_Adapter.this.activity, "-2", info.AppID,
						info.PackageName);
				ShareView shareView = new ShareView(
						AppList_Adapter.this.activity);
				shareView.show("白银手机台", "推荐你试试" + info.AppName + "，"
						+ info.Description, info.Thumb,
						info.Url, callbackListener, "", "");
			}
		});

		return zlView;
	}

	/**
	 * 下载应用，下载成功后进行安装
	 */
	private void downloadNewVersion(final int position ,
                                    final ProgressBar progressBar, String versionURL,
                                    String saveName, final String appID,
                                    final TextView onErrorView) {
		// Files are saved only when external storage is mounted, at its root directory. Otherwise
		// the start is undone below without creating a handler.
		String savepath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savepath = Environment.getExternalStorageDirectory() + "/";
		} else {
			new ToastUtils(this.activity).show("无法下载应用，请先插入SD！", Toast.LENGTH_LONG);
			// Nothing is downloaded: the tapped row goes back to its download button.
			downloadingCount--;
			notifyDataSetChanged();
			return;
		}
		final String finalSavePath = savepath;

		// Any leftover file with the same name is removed first, so the download writes a fresh
		// file at the same path.
		File sameNameFile = new File(finalSavePath + saveName);
		if (sameNameFile != null && sameNameFile.exists()) {
			Log.w("AppList_Adapter", "下载开始前删除同名文件");
			CommonUtils.deleteFile(finalSavePath + saveName);
		}

		FinalHttp fh = new FinalHttp();
		AjaxCallBack<File> ajaxCallBack = new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				// Skips the first and last progress callbacks. For example, count 2,000,000 and
				// current 500,000 give 0.25, which is stored as 25; the bar is therefore never set
				// to 100 here.
				if (current == 0 || current == count) {
					return;
				}
				float curPersent = (float) current / (float) count;
				progressList[position] = (int) (100 * curPersent);
				// A row recycled for another app is left alone; the list shows this one anew.
				if (progressBar.getTag().equals(position))
					progressBar.setProgress(progressList[position]);
				else
					notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				new ToastUtils(AppList_Adapter.this.activity).show("下载失败，请稍候重试！",
						Toast.LENGTH_SHORT);

				// Clearing the slot makes getView bind this position as idle again.
				downHandlerList.set(position, null);
				progressList[position] = 0;
				if (progressBar.getTag().equals(position)) {
					progressBar.setProgress(0);
					progressBar.setVisibility(View.INVISIBLE);
					onErrorView.setVisibility(View.VISIBLE);
				} else {
					notifyDataSetChanged();
				}
				downloadingCount--;
			}

			@Override
			public void onSuccess(File t) {
				// The download is recorded on the server before the installer opens on the saved
				// file.
				downloadingCount--;
				AppList_Adapter.this.downloadAppRecord(appID);
				install(finalSavePath, saveName);
			}
		};

		HttpHandler<File> downloadHandler = fh.download(versionURL, finalSavePath
				+ saveName, true, ajaxCallBack);
		// The handler is stored only after download returns. getView, the click handler and
		// stopAllDownloadHandler look it up here by position.
		this.downHandlerList.set(position, downloadHandler);
	}

	/**
	 * 安装应用，参数为保存目录和文件名
	 */
	private void install(String savepath, String namoToInstall) {
		File file = new File(savepath + namoToInstall);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * 停止所有下载线程
	 */
	public void stopAllDownloadHandler() {
		// Only handlers that are still running are cancelled and counted down. The slots keep
		// their cancelled handlers, which getView binds as idle.
		for (int i = 0; i < downHandlerList.size(); i++) {
			boolean needCancel = (downHandlerList.get(i) != null);
			if (needCancel && !downHandlerList.get(i).isCancelled()
					&& !downHandlerList.get(i).isStop()) {
				downloadingCount--;
				downHandlerList.get(i).cancel(true);
				downHandlerList.get(i).stop();
				Log.w("AppList_Adapter", "停止" + i);
			}
		}
	}

	private void downloadAppRecord(String appID) {
		// 记录应用下载
		Request_AddAppDownloads request = new Request_AddAppDownloads(
				this.activity);
		request.AppID = appID;
		// The request is serialized to JSON and sent as the form field "req" to
		// SysConstant.Url_AddAppDownloads. The empty callback ignores the reply and any failure.
		Gson json = new Gson();
		String requestStr = json.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_AddAppDownloads, params,
				new AjaxCallBack<String>() {
				});
	}
}
