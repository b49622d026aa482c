/*
 * Shows a slide-in panel where the user manages keyword subscriptions: one list holds subscribed
 * keywords and the other holds recommended ones. A keyword can be moved either way between them.
 * The key-list response must arrive in the fragment arguments. onCreateView reads it and starts
 * the slide-down animation, then onActivityCreated builds both lists. Every click updates the
 * shared observeKeyList lists and the matching row views together and sets userKeyListChanged.
 * When the host calls hideCurFragmentView, any change is posted to the server as one comma-joined
 * keyword string.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.MicroObserationListActivity;
import com.nortedor.app110.activity.MicroObservationActivity;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_UpdateObservationKeyWord;
import com.nortedor.app110.response.model.Response_GetObserveKeyList;
import com.nortedor.app110.response.model._KeyName;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.SysConstant;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ObservationKeyListView extends Fragment {
	private Activity activity;
	private LinearLayout viewBoxLayout;
	private MyLinearLayout userKeyListLayout;
	private MyLinearLayout hotKeyListLayout;
	/**
	 * Shared model: KeyList holds subscribed keywords and HotKeyList holds recommended ones, and
	 * the click handlers change both lists in place alongside the row views.
	 */
	private Response_GetObserveKeyList observeKeyList;
	/**
	 * 标识：用户的栏目选择是否发生过改变
	 */
	private boolean userKeyListChanged;
	/**
	 * Set in initData and reused by the row click handlers, which inflate new rows long after
	 * initData returns.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewBoxLayout = (LinearLayout) inflater.inflate(R.layout.observation_key_list_fragment, container,
				false);

		userKeyListLayout = (MyLinearLayout) viewBoxLayout
				.findViewById(R.id.UserKeyListLayout);
		hotKeyListLayout = (MyLinearLayout) viewBoxLayout
				.findViewById(R.id.HotKeyListGridView);

		// observeKeyList is only assigned here, and initData later reads it without a null check,
		// so the arguments must carry the key list.
		if (getArguments() != null) {
			Serializable keyListSerializable = getArguments().getSerializable(
					BundleFlag.MicroObservation_KeyList);
			if (keyListSerializable != null) {
				observeKeyList = (Response_GetObserveKeyList) keyListSerializable;

				// 获取关键字数据后显示该视图
				showCurFragmentView();
			}
		}

		// The empty listener makes the panel clickable, so taps on its background are consumed
		// instead of falling through to the views behind it.
		viewBoxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return viewBoxLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		TextView closeBtn = (TextView) viewBoxLayout
				.findViewById(R.id.CloseCurFragmentBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HideCurFragmentBtn();
			}
		});

		initData();
	}

	private void initData() {

		// Each list is filled in its stored order, and a null list is replaced with an empty one
		// so the later add and remove calls in click handlers have a list to work on.
		inflater = activity.getLayoutInflater();
		// 在订阅栏目列表中添加用户订阅的栏目
		if (observeKeyList.KeyList != null) {
			for (int i = 0; i < observeKeyList.KeyList.size(); i++) {
				insertIntoSubList(inflater, observeKeyList.KeyList.get(i),
						false);
			}
		} else {
			observeKeyList.KeyList = new ArrayList<_KeyName>();
		}

		// 在推荐栏目列表中添加推荐栏目
		if (observeKeyList.HotKeyList != null) {
			for (int i = 0; i < observeKeyList.HotKeyList.size(); i++) {
				insertIntoHotKeyList(inflater, observeKeyList.HotKeyList.get(i));
			}
		} else {
			observeKeyList.HotKeyList = new ArrayList<_KeyName>();
		}

		// Runs after both lists are filled so the hint reflects the final subscribed count,
		// including when KeyList was null.
		checkToShowNoKeywordMsg();
	}

	/**
	 * 添加到用户的订阅栏目列表中
	 * 
	 * @param info
	 * @param addToFirst
	 *            是否要添加到已订阅的栏目列表顶部
	 */
	private void insertIntoSubList(LayoutInflater inflater, final _KeyName info,
			boolean addToFirst) {
		final LinearLayout columnView = (LinearLayout) inflater.inflate(
				R.layout.observation_key_itemview, null);
		TextView columnNameView = (TextView) columnView
				.findViewById(R.id.ColumnNameView);
		columnNameView.setText(info.KeyName);
		columnNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MicroObserationListActivity.invoke(activity,
						info.KeyName);
			}
		});
		// addToFirst is true when subscribing from the recommended list, which keeps the view
		// order matching KeyList.add(0, info) in that handler.
		if (addToFirst) {
			userKeyListLayout.addView(columnView, 0);// 添加到栏目列表前面
		} else {
			userKeyListLayout.addView(columnView);

		}
		final ImageView deleteBtn = (ImageView) columnView
				.findViewById(R.id.DeleteBtn);
		deleteBtn.setVisibility(View.VISIBLE);
		// Unsubscribing moves the keyword to the end of the recommended list, in data and view
		// alike, and may bring back the "no keyword" hint.
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				observeKeyList.KeyList.remove(info);
				userKeyListLayout.removeView(columnView);
				observeKeyList.HotKeyList.add(info);
				insertIntoHotKeyList(inflater, info);
				userKeyListChanged = true;
				checkToShowNoKeywordMsg();
			}
		});

		// A row was just added, so the "no keyword" hint is hidden here without recounting.
		viewBoxLayout.findViewById(R.id.TellUserToOrderKeyWord)
				.setVisibility(View.INVISIBLE);
	}

	/**
	 * 推荐栏目列表中添加推荐栏目
	 * 
	 * @param info
	 */
	private void insertIntoHotKeyList(LayoutInflater inflater, final _KeyName info) {
		final LinearLayout columnView = (LinearLayout) inflater.inflate(
				R.layout.observation_key_itemview, null);
		TextView columnNameView = (TextView) columnView
				.findViewById(R.id.ColumnNameView);
		columnNameView.setText(info.KeyName);
		hotKeyListLayout.addView(columnView);
		columnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If MaxNum is missing or not an integer, maxNum stays 0 and every subscribe
				// attempt shows the limit toast; with MaxNum "5", a fifth keyword is accepted at
				// size 4 and refused at size 5.
				int maxNum = 0;
				try {
					maxNum = Integer.parseInt(observeKeyList.MaxNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (maxNum > observeKeyList.KeyList.size()) {
					userKeyListChanged = true;
					observeKeyList.KeyList.add(0, info);
					observeKeyList.HotKeyList.remove(info);
					insertIntoSubList(inflater, info, true);
					// arg0 is this row's columnView, because the listener is attached to the row
					// itself.
					hotKeyListLayout.removeView(arg0);
				} else {
					new ToastUtils(activity).show("您最多可以设置"
							+ observeKeyList.MaxNum + "个关键字，请删除不需要的关键字后再订阅", Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * 检查是否需要显示未设置关键字的提示信息
	 */
	private void checkToShowNoKeywordMsg() {

		TextView msgView = (TextView) activity
				.findViewById(R.id.TellUserToOrderKeyWord);
		// A null or empty KeyList shows the hint; otherwise the hint is removed from layout with
		// GONE.
		if (observeKeyList.KeyList == null
				|| observeKeyList.KeyList.size() == 0) {
			msgView.setVisibility(View.VISIBLE);
		} else {
			msgView.setVisibility(View.GONE);
		}
	}

	/**
	 * 修改用户订阅栏目
	 */
	private void updateAllSubscribe() {
		// Nothing is sent unless a row was moved, and one request replaces the whole subscription
		// set with the current KeyList order.
		if (userKeyListChanged) {
			// 拼接已订阅的关键字，以逗号分隔
			String subKeyStr = "";
			// Example: keywords a, b and c join to "a,b,c", and an empty KeyList sends an empty
			// string.
			for (int i = 0; i < observeKeyList.KeyList.size(); i++) {
				subKeyStr += observeKeyList.KeyList.get(i).KeyName;
				if (i + 1 < observeKeyList.KeyList.size()) {
					subKeyStr += ",";
				}
			}
			Request_UpdateObservationKeyWord request = new Request_UpdateObservationKeyWord(
					activity);
			request.KeyWords = subKeyStr;
			Gson toJson = new Gson();
			String requestStr = toJson.toJson(request);
			AjaxParams params = new AjaxParams();
			params.put("req", requestStr);
			FinalHttp fh = new FinalHttp();
			// Only the failure callback is overridden, which shows the network error toast; a
			// successful reply is not read here.
			fh.post(SysConstant.Url_UpdateObservationKeyWord, params,
					new AjaxCallBack<String>() {

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							new ToastUtils(activity).show(
									getString(R.string.net_error), Toast.LENGTH_LONG);
						}
					});
		}
	}

	public void showCurFragmentView() {
		// measure(0, 0) passes unspecified specs, so the panel reports its natural height even
		// before it has been laid out.
		viewBoxLayout.measure(0, 0);
		int fragmentTop = viewBoxLayout.getTop();
		int fragmentHeight = viewBoxLayout.getMeasuredHeight();
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				viewBoxLayout.clearAnimation();
				viewBoxLayout.setVisibility(View.VISIBLE);
			}
		};
		// The panel slides down from one full height above, over 250 ms, and is set VISIBLE when
		// the slide ends.
		viewBoxLayout.startAnimation(ActionBarAnimationSet(0, 0, -fragmentHeight,
				fragmentTop, listener));
	}

	public void hideCurFragmentView(final MicroObservationActivity activity) {
		// 在这里做用户栏目变更
		if (userSubscribeColumnChanged()) {
			// The update request starts before the slide-out and is not awaited.
			updateAllSubscribe();
		}
		int fragmentHeight = viewBoxLayout.getHeight();
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				viewBoxLayout.clearAnimation();
				viewBoxLayout.setVisibility(View.GONE);
				// Calling the host's onResume after the panel is gone lets the host react to the
				// new subscriptions; this happens only when something changed.
				if (userSubscribeColumnChanged()) {
					activity.onResume();
				}
			}
		};
		viewBoxLayout.startAnimation(ActionBarAnimationSet(0, 0, 0,
				-(fragmentHeight), listener));
	}

	public boolean userSubscribeColumnChanged() {
		return userKeyListChanged;
	}
	
	/**
	 * Returns the live list, not a copy, so callers see later edits.
	 */
	public ArrayList<_KeyName> getUserOrderedKeywordList(){
		return observeKeyList.KeyList;
	}

	private Animation ActionBarAnimationSet(float startX, float endX,
			float startY, float endY, Animation.AnimationListener listener) {
		// setFillAfter(false) returns the view to its layout position when the animation ends, so
		// the listeners set the final visibility.
		AnimationSet set = new AnimationSet(false);

		Animation translateAnimation = new TranslateAnimation(startX, endX, startY,
				endY);
		translateAnimation.setDuration(250);
		translateAnimation.setFillAfter(false);

		set.addAnimation(translateAnimation);

		translateAnimation.setAnimationListener(listener);

		return set;
	}

	private void HideCurFragmentBtn() {
		// Closing is delegated to the host's back-key handling, with a null KeyEvent.
		if (activity instanceof MicroObservationActivity) {
			((MicroObservationActivity) activity).onKeyDown(
					KeyEvent.KEYCODE_BACK, null);
		}
	}
}
