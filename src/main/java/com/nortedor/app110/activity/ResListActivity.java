/*
 * Opens a column's resource list. invoke packs the parent column name, the column info and an ad
 * list into an intent; onCreate reads them back, fills the title and column name bars, and adds
 * one fragment into R.id.FrameLayout. The column type picks either the news view or the default
 * view, and both get the same argument bundle. The fields set in onCreate are read later by News()
 * and Normal(), so those run only after the intent is parsed and the transaction is opened.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.view.ResDefaultView;
import com.nortedor.app110.view.ResNewsView;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

public class ResListActivity extends FragmentActivity {
	private Activity activity;

	private _ColumnInfo columnInfo;
	/**
	 * Null when the intent carries no ad list; the null is then stored under the same key in the
	 * fragment arguments.
	 */
	private ArrayList<_AD> adList;
	private FragmentTransaction fragmentTransaction;

	private String parentCName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_activity);
		
		activity = this;
		setBackBtn();

		if (getIntent() != null) {
			parentCName = getIntent().getStringExtra(BundleFlag.Parent_CName);
			Serializable adlistSerializable = getIntent().getSerializableExtra(
					BundleFlag.Switch_AD_List);
			if (adlistSerializable != null)
				adList = (ArrayList<_AD>) adlistSerializable;
			Serializable columnInfoSerializable = getIntent()
					.getSerializableExtra(BundleFlag.Column_Info);
			if (columnInfoSerializable != null)
				columnInfo = (_ColumnInfo) columnInfoSerializable;
		}
		// The title bar keeps its layout text unless a non-empty parent name was passed.
		if (parentCName != null && parentCName.length() > 0) {
			TextView titleView = (TextView) findViewById(R.id.tvTitle);
			titleView.setText(parentCName);
		}
		TextView columnNameView = (TextView) findViewById(R.id.ColumnNameView);
		// columnInfo must come from the intent, since it is dereferenced here without a check.
		columnNameView.setText(columnInfo.Cname);
		RelativeLayout columnNameLayout = (RelativeLayout) findViewById(R.id.ColumnNameLayout);
		columnNameLayout.setVisibility(View.VISIBLE);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// One transaction is opened here and committed once by News() or Normal(); a second commit
		// on it would throw. A restored activity keeps the fragment it had and commits none.
		fragmentTransaction = fragmentManager.beginTransaction();
		// show corresponding fragment based on column type
		if (savedInstanceState == null)
			checkToShowFragment();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void finish() {
		if (getIntent() != null) {
			boolean BackToHomePage = getIntent().getBooleanExtra(
					"Back_To_HomePage", false);
			if (BackToHomePage) {
				Intent intent = new Intent(activity, SplashActivity.class);
				activity.startActivity(intent);
			}
		}
		super.finish();
	}

	/**
	 * based on column type to show different fragment
	 */
	private void checkToShowFragment() {
		// A column whose Tp equals Enums.ColumnType_News gets the news fragment; any other value
		// falls back to the default fragment.
		if (columnInfo.Tp.equals(Enums.ColumnType_News))
			News();
		else
			Normal();
	}

	/**
	 * default fragment
	 */
	private void Normal() {
		// Builds the default view with the column id, name, ad list and the column-top position
		// type, then commits the shared transaction; News() differs only in the fragment class it
		// creates.
		ResDefaultView resView = new ResDefaultView();
		Bundle bundle = new Bundle();
		bundle.putString(BundleFlag.cid, columnInfo.Cid);
		bundle.putString(BundleFlag.cName, columnInfo.Cname);
		bundle.putSerializable(BundleFlag.Switch_AD_List, adList);
		bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_ColumnTopByCid);
		resView.setArguments(bundle);
		fragmentTransaction.add(R.id.FrameLayout, resView);
		fragmentTransaction.commit();
	}

	/**
	 *  news fragment
	 */
	private void News() {
		ResNewsView resView = new ResNewsView();
		Bundle bundle = new Bundle();
		bundle.putString(BundleFlag.cid, columnInfo.Cid);
		bundle.putString(BundleFlag.cName, columnInfo.Cname);
		bundle.putSerializable(BundleFlag.Switch_AD_List, adList);
		bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_ColumnTopByCid);
		resView.setArguments(bundle);
		fragmentTransaction.add(R.id.FrameLayout, resView);
		fragmentTransaction.commit();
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

	/**
	 * The column info and ad list travel as Serializable extras and the parent name as a string
	 * extra; onCreate reads them back under the same BundleFlag keys.
	 */
	public static void invoke(Activity activity,
			ArrayList<_AD> swtichPicList, _ColumnInfo columnInfo,
			String ParentCName) {
		Intent intent = new Intent(activity, ResListActivity.class);
		intent.putExtra(BundleFlag.Parent_CName, ParentCName);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(BundleFlag.Column_Info, columnInfo);
		mBundle.putSerializable(BundleFlag.Switch_AD_List, swtichPicList);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}
}
