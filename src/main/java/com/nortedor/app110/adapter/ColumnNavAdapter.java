/*
 * Backs a list of columns in which each row shows the column's thumbnail, its name and a subscribe
 * toggle. getView binds each _ColumnInfo to a recycled row. Tapping the name opens either a child
 * column list or a resource list. Tapping the toggle flips the item's IsSubscribe flag and posts
 * the change through UpdateSubscribe. The adapter's items are shared state: the click handler and
 * the failure callback both write IsSubscribe on them, then call notifyDataSetChanged so the icons
 * are redrawn. The column whose Cid equals fixCid is never toggled, and tapping its toggle only
 * shows a toast.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.MainActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_UpdateSubscribe;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.system.SysConstant;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ColumnNavAdapter extends ArrayAdapter<_ColumnInfo> {
	private Activity activity;

	private onColumnListChanged onChangedListener;
	private Drawable isSelecteDrawable;
	private Drawable notSelecteDrawable;

	private FinalBitmap finalBitmap;
	private ArrayList<_AD> adList;

	/**
	 * Cid of the column that is subscribed by default. getView compares each item's Cid to it to
	 * decide whether the toggle may change anything.
	 */
	private String fixCid;

	public ColumnNavAdapter(Activity activity, ArrayList<_ColumnInfo> objects,
			ArrayList<_AD> adList, String fixCid) {
		super(activity, R.layout.child_column_nav_item, objects);
		this.activity = activity;
		this.adList = adList;
		this.fixCid = fixCid;

		// Both toggle drawables are loaded once here and shared by every row, and getView picks
		// one per row from IsSubscribe.
		isSelecteDrawable = activity.getResources().getDrawable(
				R.drawable.xuanze);
		notSelecteDrawable = activity.getResources()
				.getDrawable(R.drawable.jiaru);

		// Gives the calling thread a Looper, if it has none, before FinalBitmap is created. On the
		// main thread, which already has one, this does nothing.
		if (Looper.myLooper() == null)
			Looper.prepare();
		finalBitmap = FinalBitmap.create(activity);
		// Images are cached on disk under the app's private files directory. If resolving its
		// canonical path fails, the stack trace is printed and FinalBitmap keeps its default cache
		// settings.
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public class ColumnViewHolder {
		public ImageView ivImg;
		public TextView tvTitle;
		public ImageView isSelectImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final _ColumnInfo columnInfo = getItem(position);

		ColumnViewHolder holder;
		// convertView is a row this adapter inflated earlier, so it can be cast and its tag read
		// back as the holder. Null means a new row must be inflated.
		RelativeLayout zlView = (RelativeLayout) convertView;
		if (zlView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(
					R.layout.child_column_nav_item, parent, false);

			holder = new ColumnViewHolder();
			zlView.setTag(holder);

			holder.ivImg = (ImageView) zlView.findViewById(R.id.ColumnThumbView);
			holder.tvTitle = (TextView) zlView
					.findViewById(R.id.ColumnNameView);
			holder.isSelectImg = (ImageView) zlView
					.findViewById(R.id.IsSelectedView);

		} else {
			holder = (ColumnViewHolder) zlView.getTag();
		}

		holder.ivImg.setTag(this);
		finalBitmap.display(holder.ivImg, columnInfo.SPicUrl);

		// Only the exact value "1" counts as subscribed, and any other value shows the unselected
		// drawable.
		if (columnInfo.IsSubscribe.equals("1")) {
			holder.isSelectImg.setBackgroundDrawable(isSelecteDrawable);
		} else {
			holder.isSelectImg.setBackgroundDrawable(notSelecteDrawable);
		}

		// A new listener is attached on each bind, so a recycled row always acts on its current
		// item. For example, ChildCount "3" opens ColumnListActivity with the ad list, while "0"
		// or null opens ResListActivity with no ads.
		holder.tvTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (columnInfo.ChildCount != null
						&& !columnInfo.ChildCount.equals("0")) {
					ColumnListActivity.invoke(activity, adList, columnInfo,
							columnInfo.PCname);
				} else {
					ResListActivity.invoke(activity, null, columnInfo,
							columnInfo.PCname);
				}
			}
		});

		// The fixed (default) column cannot be unsubscribed
		if (columnInfo.Cid.equals(fixCid)) {
			holder.isSelectImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new ToastUtils(activity).show(columnInfo.Cname
							+ "为默认订阅栏目，不能取消", Toast.LENGTH_SHORT);
				}
			});
		} else {
			holder.isSelectImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The local flag is flipped before the request is sent; a failed request flips
					// it back (see UpdateSubscribe), so the icon agrees with the server.
					if (columnInfo.IsSubscribe.equals("1")) {
						columnInfo.IsSubscribe = "0";
						UpdateSubscribe(columnInfo.Cid, "0");
					} else {
						columnInfo.IsSubscribe = "1";
						UpdateSubscribe(columnInfo.Cid, "1");
					}
					// Tells MainActivity that the user's subscriptions changed. It is set before
					// the server answers, so it stays set even if the request later fails and is
					// rolled back.
					MainActivity.userSubscribeColumnChanged = true;
					notifyDataSetChanged();

					// The listener is optional, and it is called after the local flag flips rather
					// than after the server answers.
					if (onChangedListener != null) {
						onChangedListener.onChanged();
					}
				}
			});
		}

		holder.tvTitle.setText(columnInfo.Cname);

		return zlView;
	}

	/**
	 * Posts the subscription change as JSON in the "req" form field; isAdd is "1" to subscribe and
	 * "0" to unsubscribe. A success response is ignored; a failure puts the column's flag back.
	 */
	private void UpdateSubscribe(final String id, final String isAdd) {
		Request_UpdateSubscribe request = new Request_UpdateSubscribe(activity);
		request.Cid = id;
		request.Tp = isAdd;
		Gson gson = new Gson();
		String requestStr = gson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		// The post is asynchronous, so this method returns before the server answers and the
		// callbacks run later.
		fh.post(SysConstant.Url_UpdateSubscribe, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Looks the column up by Cid among the current items. Each match gets the
						// opposite of isAdd, so for example isAdd "1" puts IsSubscribe back to
						// "0".
						for (int i = 0; i < getCount(); i++) {
							if (getItem(i).Cid.equals(id))
								getItem(i).IsSubscribe = isAdd.equals("1") ? "0" : "1";
						}
						notifyDataSetChanged();
						new ToastUtils(activity).show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String t) {
					}
				});
	}

	/**
	 * Replaces any earlier listener, and passing null turns the notification off.
	 */
	public void setOnColumnListChanged(onColumnListChanged onChenged) {
		onChangedListener = onChenged;
	}

	/**
	 * Callback fired each time a row's subscription toggle changes the local flag.
	 */
	public interface onColumnListChanged {
		void onChanged();
	}

}
