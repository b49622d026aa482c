/*
 * Shows the user's subscribed columns in a draggable grid and the unsubscribed ones in a plain
 * grid below it, so the user can move columns between the two and reorder the subscribed set. The
 * data comes from a serialized Response_GetSubscribeList in the fragment arguments. Its CList
 * holds subscribed columns and its UnCList holds unsubscribed ones, and both grids and all click
 * handlers change these two lists. Edits raise the drag grid's userSubscribeColumnChanged flag.
 * When the fragment is hidden with that flag set, the grid's child order is read back, matched to
 * columns by name, and posted to the server as a comma-separated id list.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.MainActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_UpdateAllSubscribe;
import com.nortedor.app110.response.model.Response_GetSubscribeList;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.view.dragview.DraggableGridView;
import com.nortedor.app110.view.dragview.TotalColumnAdapter;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.SysConstant;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ColumnSubscribeView extends Fragment {

	private LinearLayout viewBoxLayout;
	private Activity activity;

	/**
	 * Subscribed (CList) and unsubscribed (UnCList) columns shared by both grids. It stays null
	 * when the arguments carry no list, and initData reports that case as a network error.
	 */
	private Response_GetSubscribeList columnList;

	private DraggableGridView dragGrid;
	private GridView gridView;
	/**
	 * Adapter over UnCList. It must be notified after each change to that list, because it reads
	 * the list directly.
	 */
	private TotalColumnAdapter UnSubAdapter;
	private ColumnSubscribeView curFragment;
	/**
	 * Set in initData and later used by itemClickListener, so it is null until onActivityCreated
	 * has run.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is inflated before the arguments are read, because showCurFragmentView measures
		// and animates it during this same call.
		viewBoxLayout = (LinearLayout) inflater.inflate(R.layout.column_sub_fragment, container, false);
		dragGrid = (DraggableGridView) viewBoxLayout.findViewById(R.id.column_edit_grid_gv);
		gridView = (GridView) viewBoxLayout.findViewById(R.id.column_edit_gv_gvcolumn);
		curFragment = this;

		if (getArguments() != null) {
			Serializable columnSerializable = getArguments().getSerializable(
					BundleFlag.Column_Info);
			if (columnSerializable != null) {
				columnList = (Response_GetSubscribeList) columnSerializable;
				//去掉不可见栏目
				for (int i = 0; i < columnList.CList.size(); i++) {
					// Drops columns whose CanShow is "0". The i-- makes the loop recheck the slot
					// an element just shifted into: for [A(0), B(0), C], A is removed at i=0, i
					// returns to 0, B is removed there, and C is kept.
					if(columnList.CList.get(i).CanShow.equals("0"))
					{
						columnList.CList.remove(i);
						i--;
					}
				}

				showCurFragmentView();
			}
		}

		// The empty listener makes the root clickable, so taps on its blank area are consumed here
		// instead of reaching views beneath it.
		viewBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				;
			}
		});

		return viewBoxLayout;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is only taken here, so initData, which needs it for the adapter, the
		// inflater and toasts, runs from this callback and not from onCreateView.
		activity = getActivity();

		TextView closeBtn = (TextView) viewBoxLayout.findViewById(R.id.CloseCurFragmentBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button goes through the same back-key path as a hardware back press.
				HideCurFragmentBtn();
			}
		});
		initData();
	}

	private void initData() {
		if (columnList == null) {
			ToastUtils toastUtils = new ToastUtils(activity);
			toastUtils.show(getString(R.string.net_error), Toast.LENGTH_LONG);
		} else {
			// The unsubscribed grid is backed directly by UnCList, so a grid position is also an
			// index into that list.
			UnSubAdapter = new TotalColumnAdapter(activity, columnList.UnCList);
			gridView.setAdapter(UnSubAdapter);
			gridView.setOnItemClickListener(itemClickListener);
			inflater = activity.getLayoutInflater();
			for (int i = 0; i < columnList.CList.size(); i++) {
				_ColumnInfo info = columnList.CList.get(i);
				// Each subscribed column gets a named child view in CList order, which sets the
				// starting order of the drag grid.
				insertIntoSubList(inflater, info);
			}
			// The grid receives this fragment through setParentFragment.
			dragGrid.setParentFragment(curFragment);
			dragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					// In edit mode taps are ignored here and the drag grid handles them. Otherwise
					// the tapped column is found by its displayed name.
					if (!dragGrid.isEditMode()) {
						TextView columnName = (TextView) arg1.findViewById(R.id.ColumnNameView);
						String ClickedName = columnName.getText().toString();

						// Searches subscribed columns first and then unsubscribed ones. The first
						// name match wins, so a shared name resolves to the subscribed column.
						ArrayList<_ColumnInfo> totalList = new ArrayList<_ColumnInfo>();
						totalList.addAll(columnList.CList);
						totalList.addAll(columnList.UnCList);

						for (int i = 0; i < totalList.size(); i++) {
							_ColumnInfo tempInfo = totalList.get(i);
							if (ClickedName.equals(tempInfo.Cname)) {
								// A column with a null or "0" ChildCount opens ResListActivity.
								// Any other count opens ColumnListActivity. The parent name is
								// passed on in both cases.
								if (tempInfo.ChildCount == null|| tempInfo.ChildCount.equals("0")) {
									ResListActivity.invoke(activity, null,
											tempInfo, tempInfo.PCname);
									return;
								} else {
									ColumnListActivity.invoke(activity, null,
											tempInfo, tempInfo.PCname);
									return;
								}
							}
						}
					}
				}
			});
			dragGrid.setVisibility(View.VISIBLE);
			// Refreshes the child views after all subscribed columns have been added.
			dragGrid.updateItemViewList();
		}
	}

	/**
	 * Moves the tapped unsubscribed column to the end of CList and of the drag grid. The column is
	 * read before the remove so the index still points at it.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			_ColumnInfo info = columnList.UnCList.get(position);
			columnList.CList.add(info);
			insertIntoSubList(inflater, info);
			columnList.UnCList.remove(position);
			UnSubAdapter.notifyDataSetChanged();
			// Raising the flag makes hideCurFragmentView post the new list to the server.
			dragGrid.userSubscribeColumnChanged = true;
		}
	};

	/**
	 * The name text is the only link between a grid child and its column. updateUserSubColumnList
	 * and the grid click handler match by that text later.
	 */
	private void insertIntoSubList(LayoutInflater inflater, _ColumnInfo info) {
		LinearLayout columnView = (LinearLayout) inflater.inflate(R.layout.column_drag_itemview, null);
		TextView columnNameView = (TextView) columnView.findViewById(R.id.ColumnNameView);
		columnNameView.setText(info.Cname);
		dragGrid.addView(columnView);
	}

	/**
	 * Moves every CList column named ColumnName to UnCList, using i-- to recheck the shifted slot.
	 * It does not remove any view from the drag grid.
	 */
	public void deleteColumnFromSubList(String ColumnName) {
		for (int i = 0; i < columnList.CList.size(); i++) {
			_ColumnInfo info = columnList.CList.get(i);
			if (info.Cname.equals(ColumnName)) {
				columnList.UnCList.add(info);
				columnList.CList.remove(i);
				i--;
				UnSubAdapter.notifyDataSetChanged();
				dragGrid.userSubscribeColumnChanged = true;
			}
		}
	}

	/**
	 * Hides the unsubscribed grid and lets the drag grid fill its parent.
	 */
	public void hideUnSubColumnGridView() {
		RelativeLayout layout = (RelativeLayout) viewBoxLayout
				.findViewById(R.id.UnSubColumnListLayout);
		layout.setVisibility(View.GONE);
		View dragingView = viewBoxLayout
				.findViewById(R.id.column_edit_grid_gv);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragingView
				.getLayoutParams();
		lp.height = RelativeLayout.LayoutParams.FILL_PARENT;
		dragingView.setLayoutParams(lp);
	}

	/**
	 * Leaves edit mode, shows the unsubscribed grid again, and sets the drag grid back to a fixed
	 * height of 160 dp.
	 */
	public void hideItemViewDeleteBtn() {
		dragGrid.setEditMode(false);
		dragGrid.updateItemViewList();

		RelativeLayout layout = (RelativeLayout) viewBoxLayout.findViewById(R.id.UnSubColumnListLayout);
		layout.setVisibility(View.VISIBLE);
		int heightDip = 160;
		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding: at density 1.5 this gives 160*1.5+0.5 = 240.5, which
		// becomes 240 px, and at density 2.0 it becomes 320 px.
		int finalHeightDip = (int) (heightDip * scale + 0.5f);
		View dragingView = viewBoxLayout.findViewById(R.id.column_edit_grid_gv);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragingView.getLayoutParams();
		lp.height = finalHeightDip;
		dragingView.setLayoutParams(lp);
	}

	/**
	 * Rebuilds CList in the drag grid's current visual order and posts it to the server. Names are
	 * looked up in both lists, because a dragged column may have been added from UnCList.
	 */
	public void updateUserSubColumnList() {
		// 获取总的订阅栏目
		ArrayList<_ColumnInfo> allColumnList = new ArrayList<_ColumnInfo>();
		allColumnList.addAll(columnList.CList);
		allColumnList.addAll(columnList.UnCList);

		ArrayList<_ColumnInfo> nowUserSubColumnList = new ArrayList<_ColumnInfo>();
		// 获得现在拖动后的订阅列表
		for (int i = 0; i < dragGrid.getChildCount(); i++) {
			View layout = dragGrid.getChildAt(i);
			TextView nameView = (TextView) layout
					.findViewById(R.id.ColumnNameView);
			String columnName = nameView.getText().toString();

			for (int totalIndex = 0; totalIndex < allColumnList.size(); totalIndex++) {
				if (columnName.equals(allColumnList.get(totalIndex).Cname)) {
					nowUserSubColumnList.add(allColumnList.get(totalIndex));
				}
			}
		}
		// 删除同一个栏目多次出现在队列中的栏目
		for (int i = 0; i < nowUserSubColumnList.size() - 1; i++) {
			// Keeps the first occurrence of each Cid. The inner loop runs backwards so a removal
			// never shifts an index it has yet to visit: ids [5,7,5,9] lose index 2 when i=0 and
			// become [5,7,9].
			for (int j = nowUserSubColumnList.size() - 1; j > i; j--) {
				if (nowUserSubColumnList.get(j).Cid
						.equals(nowUserSubColumnList.get(i).Cid)) {
					nowUserSubColumnList.remove(j);
				}
			}
		}
		// An empty result leaves both the local CList and the server unchanged. Otherwise CList is
		// replaced with the new order and then posted.
		if (nowUserSubColumnList.size() == 0) {
			// 如果没有获得栏目信息，则不更新该服务器上的数据
		} else {
			// 将最新的数据重新拷贝到本地缓存
			columnList.CList = nowUserSubColumnList;

			// 更新服务器上的订阅栏目信息
			updateAllSubscribe(nowUserSubColumnList);
		}
	}

	private void updateAllSubscribe(ArrayList<_ColumnInfo> clist) {
		if (clist != null) {

			// Joins the Cids with commas and no trailing comma, so Cids 3 and 8 give "3,8".
			String SubIDStr = "";
			for (int i = 0; i < clist.size(); i++) {
				SubIDStr += clist.get(i).Cid;
				if ((i + 1) < clist.size()) {
					SubIDStr += ",";
				}
			}
			Log.w("ColumnSubscribeView", "订阅栏目：" + SubIDStr);

			// The request is serialized to JSON and sent as the "req" form field. Only failure is
			// handled, with a toast, and the server's reply on success is not read.
			Request_UpdateAllSubscribe request = new Request_UpdateAllSubscribe(
					activity);
			request.CidArray = SubIDStr;
			Gson toJson = new Gson();
			String requestStr = toJson.toJson(request);
			AjaxParams params = new AjaxParams();
			params.put("req", requestStr);
			FinalHttp fh = new FinalHttp();
			fh.post(SysConstant.Url_UpdateAllSubscribe, params,
					new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtils toastUtils = new ToastUtils(activity);
							toastUtils.show(
									getString(R.string.net_error),
									Toast.LENGTH_LONG);
						}
					});
		}
	}

	/**
	 * Returns true when the unsubscribed grid is hidden.
	 */
	public boolean needToShowUnSubColumnGridView() {
		RelativeLayout layout = (RelativeLayout) viewBoxLayout
				.findViewById(R.id.UnSubColumnListLayout);
		if (layout.getVisibility() == View.VISIBLE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 以从上方滑入的动画显示当前的Fragment
	 */
	public void showCurFragmentView() 
	{
		//测量View的高度  
		viewBoxLayout.measure(0, 0);
		//测量View的top  
		int fragmentTop = viewBoxLayout.getTop();
		// measure(0,0) passes an UNSPECIFIED spec on both axes, so the height is the content's
		// natural height. The view can be measured here before layout.
		int fragmentHeight = viewBoxLayout.getMeasuredHeight();
		
		Animation.AnimationListener listener = new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation and then setting VISIBLE leaves the view in its laid-out
				// place once the slide ends.
				viewBoxLayout.clearAnimation();
				viewBoxLayout.setVisibility(View.VISIBLE);
			}};
			
		// X does not move. Y goes from one full height above to fragmentTop: with a height of 600
		// and top 0, the view slides down from 600 px above into place.
		viewBoxLayout.startAnimation(ActionBarAnimationSet(0,0,-fragmentHeight,fragmentTop,listener));
	}
	
	/**
	 * Posts the new subscription list first if it changed. It then slides the view up by its own
	 * height, hides it, and if the flag is still set calls the activity's onResume to refresh it.
	 */
	public void hideCurFragmentView(final MainActivity activity) 
	{
		//如果修改过订阅栏目，则更新一下服务器端保存的栏目
		if (userSubscribeColumnChanged()) {
			updateUserSubColumnList();
		}
		
		// Uses the laid-out height here, because by now the view has been through layout.
		int fragmentHeight = viewBoxLayout.getHeight();
		
		Animation.AnimationListener listener = new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				viewBoxLayout.clearAnimation();
				viewBoxLayout.setVisibility(View.GONE);
				//如果修改过订阅栏目，则刷新当前界面
				if (userSubscribeColumnChanged()) {
					// The flag is read again when the animation ends, so the refresh follows the
					// same edit state as the upload above.
					activity.onResume();
				}
			}};
		
		viewBoxLayout.startAnimation(ActionBarAnimationSet(0,0,0,-fragmentHeight,listener));
	}

	/**
	 * 是否修改过订阅栏目
	 * @return 如果修改，则为True
	 */
	public boolean userSubscribeColumnChanged() {
		return dragGrid.userSubscribeColumnChanged;
	}

	/**
	 * 设置平移动画效果
	 * @param fromXDelta
	 * @param toXDelta
	 * @param fromYDelta
	 * @param toYDelta
	 * @param listener
	 */
	private Animation ActionBarAnimationSet(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,Animation.AnimationListener listener)
	{
		// The set holds a single translate. The listener is attached to that translate rather than
		// to the set, and fillAfter is false, so the view drops back to its layout position when
		// the 250 ms run ends.
		final AnimationSet set = new AnimationSet(false);
		Animation translateAnimation = null;
		
		translateAnimation = new TranslateAnimation(fromXDelta,toXDelta,fromYDelta,toYDelta);
		translateAnimation.setDuration(250);
		translateAnimation.setFillAfter(false);
		set.addAnimation(translateAnimation);
		
		translateAnimation.setAnimationListener(listener);
		return set;
	}
	
	private void HideCurFragmentBtn() {
		// The host activity must be a MainActivity, or this cast throws. A null KeyEvent is passed
		// with the back key code.
		MainActivity mainActivity = (MainActivity) activity;
		mainActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
