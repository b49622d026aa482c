/*
 * Builds the left sliding menu from the Response_Login passed in the fragment arguments. It adds
 * collapsible grid sections to LeftMenuLayout in this order: one per top-level column, then TV
 * live, then road live. It ends with one bottom advertisement image. The view is inflated in
 * onCreateView and filled in onActivityCreated, once the activity is available for adapters and
 * the image loader.
 */
package com.nortedor.app110.view.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.adapter.LeftMenu_ColumnAdapter;
import com.nortedor.app110.adapter.LukuangAdapter;
import com.nortedor.app110.response.model.Response_Login;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.view.MyGridView;
import com.nortedor.app110.view.switchingpic.IndexCommon;
import com.nortedor.app110.system.BundleFlag;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class LeftMenuView extends Fragment {

	private Activity activity;
	private Response_Login response_Login;
	/**
	 * Root view from left_menu_list, which holds LeftMenuLayout and BottomADView.
	 */
	private View ViewBox;
	private FinalBitmap finalBitmap;

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater infl, ViewGroup container,
			Bundle savedInstanceState) {
		ViewBox = infl.inflate(R.layout.left_menu_list, null);
		this.inflater = infl;
		// response_Login stays null when there are no arguments or no login entry.
		if (getArguments() != null) {
			Serializable loginSerializable = getArguments().getSerializable(
					BundleFlag.Login_Info);
			if (loginSerializable != null) {
				response_Login = (Response_Login) loginSerializable;
			}
		}
		return ViewBox;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = getActivity();

		// Images are cached on disk under the app's files directory. If resolving that path
		// throws, the error is logged and the caches are left unconfigured, but the menu is still
		// built.
		finalBitmap = FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {

			e.printStackTrace();
		}
		// The call order here sets the order of sections in LeftMenuLayout.
		insertColumnBlock();
		insertTVPlayerList();
		insertRoadPlayerList();

		insertBottomAD();

	}

	/* 插入栏目列表块*/
	private void insertColumnBlock() {

		// Requires response_Login and its CList to be non-null. Each top-level column yields one
		// section, whose grid lists that column's child CList.
		for (int i = 0; i < response_Login.CList.size(); i++) {

			ArrayList<_ColumnInfo> CList = response_Login.CList.get(i).CList;

			// Each child records its parent's Cname in PCname, so a child item carries its
			// parent's name to the grid adapter.
			for (int childIndex = 0; childIndex < CList.size(); childIndex++) {
				CList.get(childIndex).PCname = response_Login.CList.get(i).Cname;
			}

			final RelativeLayout sectionLayout = (RelativeLayout) this.inflater
					.inflate(R.layout.leftmenulist_grid_section, null);

			final TextView columnParentView = (TextView) sectionLayout
					.findViewById(R.id.ColumnTitleView);
			columnParentView.setText(response_Login.CList.get(i).Cname);

			final MyGridView columnGridView = (MyGridView) sectionLayout
					.findViewById(R.id.LeftMenuGridView);
			LeftMenu_ColumnAdapter listAdapter = new LeftMenu_ColumnAdapter(
					activity, CList);
			columnGridView.setAdapter(listAdapter);

			// Each header tap toggles its grid between GONE and VISIBLE and swaps the JianTou
			// arrow drawable to match.
			columnParentView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (columnGridView.getVisibility() == View.GONE) {

						columnGridView.setVisibility(View.VISIBLE);
						((ImageView) sectionLayout
								.findViewById(R.id.JianTou))
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.leftmenu_section_open));

					} else {
						columnGridView.setVisibility(View.GONE);
						((ImageView) sectionLayout
								.findViewById(R.id.JianTou))
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.leftmenu_section_close));
					}
				}
			});

			// The section is appended, so sections appear in the order of response_Login.CList.
			LinearLayout parentLayout = (LinearLayout) ViewBox
					.findViewById(R.id.LeftMenuLayout);
			parentLayout.addView(sectionLayout);
		}

	}

	/* 插入路况直播列表块 */
	private void insertRoadPlayerList() {
		// An absent or empty road live list adds no section. Unlike insertBottomAD, it does not
		// check response_Login itself for null.
		if (response_Login.RoadLiveList == null
				|| response_Login.RoadLiveList.LiveList == null
				|| response_Login.RoadLiveList.LiveList.size() == 0)
			return;

		final RelativeLayout sectionLayout = (RelativeLayout) this.inflater
				.inflate(R.layout.leftmenulist_grid_section, null);

		final TextView columnParentView = (TextView) sectionLayout
				.findViewById(R.id.ColumnTitleView);
		columnParentView.setText(response_Login.RoadLiveList.LiveName);

		final MyGridView columnGridView = (MyGridView) sectionLayout
				.findViewById(R.id.LeftMenuGridView);
		// LukuangAdapter also serves the TV list below, so both live sections share one row type.
		LukuangAdapter listAdapter = new LukuangAdapter(activity,
				response_Login.RoadLiveList.LiveList);
		columnGridView.setAdapter(listAdapter);

		columnParentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (columnGridView.getVisibility() == View.GONE) {

					columnGridView.setVisibility(View.VISIBLE);
					((ImageView) sectionLayout.findViewById(R.id.JianTou))
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.leftmenu_section_open));
				} else {
					columnGridView.setVisibility(View.GONE);
					((ImageView) sectionLayout.findViewById(R.id.JianTou))
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.leftmenu_section_close));
				}
			}
		});

		LinearLayout parentLayout = (LinearLayout) ViewBox
				.findViewById(R.id.LeftMenuLayout);
		parentLayout.addView(sectionLayout);

	}

	/* 插入电视直播列表块 */
	private void insertTVPlayerList() {
		// An absent or empty TV live list adds no section.
		if (response_Login.TVLiveList == null
				|| response_Login.TVLiveList.LiveList == null
				|| response_Login.TVLiveList.LiveList.size() == 0)
			return;

		final RelativeLayout sectionLayout = (RelativeLayout) this.inflater
				.inflate(R.layout.leftmenulist_grid_section, null);

		final TextView columnParentView = (TextView) sectionLayout
				.findViewById(R.id.ColumnTitleView);
		columnParentView.setText(response_Login.TVLiveList.LiveName);

		final MyGridView columnGridView = (MyGridView) sectionLayout
				.findViewById(R.id.LeftMenuGridView);
		LukuangAdapter listAdapter = new LukuangAdapter(activity,
				response_Login.TVLiveList.LiveList);
		columnGridView.setAdapter(listAdapter);

		columnParentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (columnGridView.getVisibility() == View.GONE) {

					columnGridView.setVisibility(View.VISIBLE);
					((ImageView) sectionLayout.findViewById(R.id.JianTou))
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.leftmenu_section_open));
				} else {
					columnGridView.setVisibility(View.GONE);
					((ImageView) sectionLayout.findViewById(R.id.JianTou))
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.leftmenu_section_close));
				}
			}
		});

		LinearLayout parentLayout = (LinearLayout) ViewBox
				.findViewById(R.id.LeftMenuLayout);
		parentLayout.addView(sectionLayout);

	}

	/*插入底部广告*/
	private void insertBottomAD() {
		ImageView adImg = (ImageView) ViewBox.findViewById(R.id.BottomADView);

		// Without ads the image is hidden. Otherwise only the first ad in ADList is shown.
		if (response_Login == null || response_Login.ADList == null
				|| response_Login.ADList.size() == 0) {
			adImg.setVisibility(View.GONE);
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Example: a width of 1080 px gives 1080 × 0.65 = 702 px, and 702 / 4.95 ≈ 141.8, which is
		// cut to 141 px high by the int casts.
		double screenWidth = dm.widthPixels;
		double aspectRatio = 4.95;
		double adWidth = screenWidth * 0.65;
		double adHeight = adWidth / aspectRatio;

		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) adWidth, (int) adHeight);
		final _AD curAd = response_Login.ADList.get(0);
		finalBitmap.display(adImg, curAd.PicUrl);
		// Margins are raw pixels, not density-scaled.
		lp.setMargins(5, 5, 10, 5);
		adImg.setLayoutParams(lp);

		// A tap hands the shown ad to IndexCommon.SwitchingTypeClick.
		adImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IndexCommon indexCommon = new IndexCommon(activity);
				indexCommon.SwitchingTypeClick(curAd);
			}
		});
	}

}
