/*
 * Backs a ViewPager with one MicroObserationListView fragment per key, each given the key's name
 * and the current search type as arguments. setSearchType pushes a new type into the existing
 * fragments. setFragments tears down the current fragments in the FragmentManager and builds a
 * fresh set from a new key list.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.nortedor.app110.response.model._KeyName;
import com.nortedor.app110.view.MicroObserationListView;
import com.nortedor.app110.system.BundleFlag;

import java.util.ArrayList;

public class MicObserationVPListAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragments;
	private FragmentManager fm;
	private Activity activity;
	/**
	 * Search type placed in the arguments of every fragment built later; setSearchType keeps it
	 * current.
	 */
	private String micObserationTp;

	public MicObserationVPListAdapter(Activity activity,
			FragmentManager fm, ArrayList<_KeyName> keyList,String micObserationTp) {
		super(fm);
		this.activity = activity;
		this.fm = fm;
		this.micObserationTp = micObserationTp;
		mFragments = new ArrayList<Fragment>();
		if (keyList != null && keyList.size() != 0) {
			for (int i = 0; i < keyList.size(); i++) {
				_KeyName key = keyList.get(i);
				Fragment fragment = addFragmentByType(key.KeyName, i);
				if (fragment != null) {
					mFragments.add(fragment);
				}
			}
		}
	}
	
	public void setSearchType(String type){
		micObserationTp = type;
		if(mFragments != null && mFragments.size() != 0){
			for(int i = 0;i < mFragments.size();i ++){
				Fragment tempFragment = mFragments.get(i);
				if(tempFragment instanceof MicroObserationListView){
					((MicroObserationListView)tempFragment).changeSearchType(type);
				}
			}
		}
	}

	private Fragment addFragmentByType(String key, int keyIndex) {
		MicroObserationListView listView = new MicroObserationListView();
		Bundle bundle = new Bundle();
		bundle.putString(BundleFlag.MicroObservation_KeyWord, key);
		bundle.putString(BundleFlag.MicroObservation_Tp, micObserationTp);
		listView.setArguments(bundle);
		return listView;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	/**
	 * POSITION_NONE makes the pager treat every item as gone on notifyDataSetChanged, so after
	 * setFragments it asks getItem for the new fragments.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void setFragments(ArrayList<_KeyName> keyList) {
		if (mFragments != null) {
			// FragmentPagerAdapter reuses a fragment the manager already holds under the same
			// position tag, so the old ones are removed first; executePendingTransactions applies
			// the removal before the pager rebuilds.
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : mFragments) {
				ft.remove(f);
			}
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		mFragments = new ArrayList<Fragment>();
		// Unlike the constructor, this loop does not check keyList, so it must not be null here.
		for (int i = 0; i < keyList.size(); i++) {
			_KeyName key = keyList.get(i);
			Fragment fragment = addFragmentByType(key.KeyName, i);
			if (fragment != null) {
				mFragments.add(fragment);
			}
		}
		notifyDataSetChanged();
	}
}
