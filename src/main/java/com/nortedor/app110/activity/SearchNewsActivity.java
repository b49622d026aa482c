/*
 * Shows searched news for one column and day. invoke packs the column id, column name and search
 * day into the intent. onCreate reads them, puts the column name in the title bar, hides the
 * column name bar and adds a SearchNewsView fragment that carries the same three values. The back
 * button and finish override return to SplashActivity when the intent asks for it.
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
import com.nortedor.app110.view.SearchNewsView;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

public class SearchNewsActivity extends FragmentActivity {
	private Activity activity;

	private String cid;
	private String cName;
	private String searchDay;

	private FragmentTransaction fragmentTransaction;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_activity);
		
		activity = this;
		setBackBtn();
		
		// A missing extra stays null and is passed on as null to the fragment; a null name leaves
		// the title empty.
		if (getIntent() != null) {
			cid = getIntent().getStringExtra(BundleFlag.cid);
			cName = getIntent().getStringExtra(BundleFlag.cName);
			searchDay = getIntent().getStringExtra(BundleFlag.Search_Day);
		}
		
		TextView titleView = (TextView)findViewById(R.id.tvTitle);
		titleView.setText(cName);
		TextView columnNameView = (TextView) findViewById(R.id.ColumnNameView);
		// The column name bar is blanked and hidden because the title bar already shows the column
		// name.
		columnNameView.setText("");
		RelativeLayout columnNameLayout = (RelativeLayout) findViewById(R.id.ColumnNameLayout);
		columnNameLayout.setVisibility(View.GONE);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The transaction is committed exactly once, by checkToShowFragment.
		fragmentTransaction = fragmentManager.beginTransaction();
		// show the search news fragment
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
		// The back button also calls this override; a true Back_To_HomePage extra starts
		// SplashActivity before the screen closes.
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
	 * show the search news fragment for the given column and day
	 */
	private void checkToShowFragment() {
		SearchNewsView resView = new SearchNewsView();
		Bundle bundle = new Bundle();
		bundle.putString(BundleFlag.cid, cid);
		bundle.putString(BundleFlag.cName, cName);
		bundle.putString(BundleFlag.Search_Day, searchDay);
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
	
	
	public static void invoke(Activity activity, String cid, String cname,String searchDay) {
		Intent intent = new Intent(activity, SearchNewsActivity.class);
		Bundle mBundle = new Bundle();
		// The values are stored with putSerializable, yet getStringExtra in onCreate still reads
		// them because each stored object is a String.
		mBundle.putSerializable(BundleFlag.cid, cid);
		mBundle.putSerializable(BundleFlag.cName, cname);
		mBundle.putSerializable(BundleFlag.Search_Day, searchDay);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}
}
