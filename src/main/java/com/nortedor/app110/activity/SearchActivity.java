/*
 * Runs the search entry screen. Each onResume fetches hot words and the user's search history from
 * the server and rewires the search button and input box. The first hot word becomes the input
 * hint and the rest fill one grid, while the history fills a second grid that can be cleared. A
 * tap on search opens SearchResult with the typed text, or with the hint's word when nothing is
 * typed. The two list fields are filled only by the hot-word callback.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.HotWordGridAdapter;
import com.nortedor.app110.adapter.SearchKeyWordGridAdapter;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_HotWord;
import com.nortedor.app110.request.model.Request_SearchWord;
import com.nortedor.app110.response.model.Response_HotWord;
import com.nortedor.app110.response.model._HotWord;
import com.nortedor.app110.response.model._KeyWord;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchActivity extends Activity {
	private Activity activity;
	/**
	 * Holds the server's hot words minus the first one, which is moved into the input hint.
	 */
	private ArrayList<_HotWord> hotWordList;
	private ArrayList<_KeyWord> searchKeyWordList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		activity = this;
		setBackBtn();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		// Runs on every resume, so coming back from a result page refetches both lists and
		// replaces the listeners set the time before.
		getHotWordAndSearchRecord();
		searchBtnClicker();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		super.onResume();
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

	private void searchBtnClicker() {
		// 搜索响应事件
		ImageView searchBtn = (ImageView) activity.findViewById(R.id.imageSearch);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView userInputView = (TextView) activity.findViewById(R.id.searchInfo);
				// Every space is removed, so the single space written on focus never reaches a
				// search; for example " a b " becomes "ab".
				String userInputStr = userInputView.getText().toString().replace(" ", "");
				if (userInputStr != null && userInputStr.length() > 0) {
					SearchResult.invoke(activity, userInputStr);
				} else {
					// With empty input, the word after the prefix that the hot-word callback puts
					// into the hint is searched instead; if stripping the prefix leaves nothing,
					// no search starts.
					String defaultKeyword = userInputView.getHint().toString().replace("大家正在搜：", "");
					if (defaultKeyword != null && defaultKeyword.length() > 0)
						SearchResult.invoke(activity, defaultKeyword);
				}
			}
		});
		// 搜索框
		EditText editText = (EditText) activity.findViewById(R.id.searchInfo);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus with no real text, one space is written so the hint disappears while
				// typing; on losing focus, text made only of spaces is cleared so the hint shows
				// again.
				if (hasFocus) {
					TextView userInputView = (TextView) activity.findViewById(R.id.searchInfo);
					String userInputStr = userInputView.getText().toString().replace(" ", "");
					if (userInputStr == null || userInputStr.length() == 0) {
						userInputView.setText(" "); 
					}
				} else {
					TextView userInputView = (TextView) activity.findViewById(R.id.searchInfo);
					String userInputStr = userInputView.getText().toString().replace(" ", "");
					if (userInputStr == null || userInputStr.length() == 0) {
						userInputView.setText("");
					}
				}

			}
		});
	}

	private void getHotWordAndSearchRecord() {
		// Posts the serialized request as the "req" form field. A failed call and a reply with no
		// hot words both show the network error toast and leave the grids as they were.
		Request_HotWord request = new Request_HotWord(activity);

		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_HotWorid, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						new ToastUtils(activity).show(getString(
								R.string.net_error), Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String t) {
						Gson gson = new Gson();
						Response_HotWord ResponseInfo = gson.fromJson(t,
								Response_HotWord.class);
						if (ResponseInfo != null
								&& ResponseInfo.HotWordList != null
								&& ResponseInfo.HotWordList.size() != 0) {
							hotWordList = ResponseInfo.HotWordList;
							// 搜索框提示词
							EditText editText = (EditText) activity.findViewById(R.id.searchInfo);
							// Example: hot words [a, b, c] give a hint ending in a, and the grid
							// then shows b and c.
							editText.setHint("大家正在搜："+hotWordList.get(0).HotWord);
							hotWordList.remove(0);
							// 搜索历史
							searchKeyWordList = ResponseInfo.SearchList;
							HotWordGridAdapter hotwordAdapter = new HotWordGridAdapter(
									activity, hotWordList);
							GridView hotWordGridView = (GridView) activity
									.findViewById(R.id.gridViewObj);
							hotWordGridView.setAdapter(hotwordAdapter);

							SearchKeyWordGridAdapter searchKeyAdapter = new SearchKeyWordGridAdapter(
									activity, searchKeyWordList);
							GridView searchKeyGridView = (GridView) activity
									.findViewById(R.id.gridViewown);
							searchKeyGridView.setAdapter(searchKeyAdapter);
							// 设置清空搜索记录的方法
							View clearAllRecordView = activity.findViewById(R.id.DeleteAllRecordLayout);
							// The clear handler is attached only after a successful load.
							clearAllRecordView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The history grid is emptied at once, without waiting for the
									// server's reply, which is ignored.
									deleteSearchRecord();
									SearchKeyWordGridAdapter searchKeyAdapter = new SearchKeyWordGridAdapter(
										activity, new ArrayList<_KeyWord>());
									GridView searchKeyGridView = (GridView) activity
											.findViewById(R.id.gridViewown);
									searchKeyGridView.setAdapter(searchKeyAdapter);
								}
							});
						} else {
							new ToastUtils(activity).show(getString(
									R.string.net_error), Toast.LENGTH_LONG);
						}
					}

				});
	}
	
	/**
	 * 删除用户历史搜索记录
	 */
	private void deleteSearchRecord(){
		// Tp "3" with an empty keyword is sent to the search-word endpoint to clear the history;
		// the empty callback discards any response or error.
		Request_SearchWord request = new Request_SearchWord(activity);
		request.KeyWord = "";
		request.Tp = "3";

		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_SearchWord, params,new AjaxCallBack<String>() {});
	}

	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, SearchActivity.class);
		activity.startActivity(intent);
	}
}
