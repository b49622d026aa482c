/*
 * Builds one pager page per column in a home-page index response. Each column's type string, and
 * whether it has child columns, picks the fragment class, and its arguments go in a Bundle. The
 * constructor and setFragments both run every column through addFragmentByType, which dispatches
 * to one builder per type; a column of unknown type yields null and is skipped, so page positions
 * can differ from column indexes. Only column index 0 receives the ad list, and for a Normal leaf
 * the first-page resource list, both taken from the constructor's response. getCount and getItem
 * serve the built list, and setFragments replaces it after removing the old fragments from the
 * manager.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;

import com.nortedor.app110.response.model.Response_Index;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.view.ColumnBaiJiaView;
import com.nortedor.app110.view.ColumnDefaultView;
import com.nortedor.app110.view.ColumnEduView;
import com.nortedor.app110.view.ColumnTopicView;
import com.nortedor.app110.view.ResDefaultView;
import com.nortedor.app110.view.ResNewsView;
import com.nortedor.app110.view.ResOpinionView;
import com.nortedor.app110.system.BundleFlag;

import java.util.ArrayList;

public class ViewPagerListAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private Activity activity;

	/**
	 * Set only when the constructor gets a non-empty column list, otherwise left null;
	 * setFragments never updates it, so a column 0 built later still receives the constructor's
	 * ads.
	 */
	private ArrayList<_AD> switchADList;
	private ArrayList<_Res> firstPageResList;
	/**
	 * Pages in display order; a position here is not a column index once unknown-type columns have
	 * been dropped.
	 */
	private ArrayList<Fragment> mFragments;

	/**
	 * 根据首页推荐结果输出所有包含的FlagType的内容
	 * 
	 * 
	 * @param activity
	 * @param fm
	 * @param indexData
	 */
	public ViewPagerListAdapter(Activity activity, FragmentManager fm,
			Response_Index indexData) {
		super(fm);
		this.activity = activity;
		this.fm = fm;
		this.mFragments = new ArrayList<Fragment>();

		// A null response, or a null or empty column list, gives an adapter with zero pages, and
		// the ads and resources are not kept.
		if (indexData != null && indexData.CList != null && indexData.CList.size() != 0) {
			this.switchADList = indexData.ADList;
			this.firstPageResList = indexData.ResList;

			for (int i = 0; i < indexData.CList.size(); i++) {
				_ColumnInfo tempColumn = indexData.CList.get(i);
				// The column index i, not the page count, is passed on, so the index-0 extras go
				// to column 0; if that column's type is unknown, no page gets them.
				Fragment fragment = addFragmentByType(tempColumn, i);

				if (fragment != null)
					mFragments.add(fragment);
			}
		}
	}

	/**
	 * 根据Flag Type创建不同类别的内容
	 * 
	 * @param column
	 * @param clistIndex
	 */
	private Fragment addFragmentByType( _ColumnInfo column, int clistIndex) {
		// Tp is compared with equals on the column's value, so a null Tp throws here; the first
		// matching constant wins and no match returns null.
		String columnTp = column.Tp;
		
		return columnTp.equals(Enums.ColumnType_Normal) ? Normal(column, clistIndex) // 普通资讯
			: columnTp.equals(Enums.ColumnType_News) ? News(column, clistIndex) // 视频资讯
			: columnTp.equals(Enums.ColumnType_Topic) ? Topic(column, clistIndex) // 专题Topic
			: columnTp.equals(Enums.ColumnType_BaiJia) ? BaiJia(column, clistIndex) // 百家记者
			: columnTp.equals(Enums.ColumnType_Edu) ? Edu(column, clistIndex) // 严以修身
			: columnTp.equals(Enums.ColumnType_Opinion) ? Opinion(column, clistIndex) : null; // 公安论坛
	}
	
	/**
	 * Integer.parseInt throws for null, blank or non-numeric text such as "abc"; the trace is
	 * printed and 0 is returned, so such a column is built as a leaf.
	 */
	private int getColumnCount(String ChildCount) {
		int count = 0;
		try {
			count = Integer.parseInt(ChildCount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}
	
	/**
	 * 普通资讯
	 * 
	 * @param column
	 * @return
	 */
	private Fragment Normal(_ColumnInfo column, int clistIndex) {
		Fragment fragment = null;
		int count = getColumnCount(column.ChildCount);
		
		// Only exactly 0 picks the resource view; any other parsed value, even "-1", picks the
		// column view.
		if (count == 0) {
			ResDefaultView vAgent = new ResDefaultView();
			fragment = vAgent;
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			// The leaf view gets the name under cName, while the column branch below uses
			// Parent_CName.
			bundle.putString(BundleFlag.cName, column.Cname);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			// Only this builder's leaf view also receives the first-page resource list.
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
				bundle.putSerializable(BundleFlag.Res_List, firstPageResList);
			}
			vAgent.setArguments(bundle);
		} else {
			ColumnDefaultView vAgent = new ColumnDefaultView();
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.Parent_CName, column.Cname);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
			fragment = vAgent;
		}
		
		return fragment;
	}

	/**
	 * 视频资讯
	 * 
	 * @param column
	 * @return
	 */
	private Fragment News(_ColumnInfo column, int clistIndex) {
		Fragment fragment = null;
		int count = getColumnCount(column.ChildCount);

		// The leaf uses ResNewsView; the branch with children uses ColumnDefaultView and passes no
		// column name at all.
		if (count == 0) {
			ResNewsView vAgent = new ResNewsView();
			fragment = vAgent;			
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.cName, column.Cname);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
		} else {
			ColumnDefaultView vAgent = new ColumnDefaultView();
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
			fragment = vAgent;
		}
		
		return fragment;
	}

	/**
	 * 专题Topic
	 * 
	 * @param column
	 * @return
	 */
	private Fragment Topic(_ColumnInfo column, int clistIndex) {
		Fragment fragment = null;
		int count = getColumnCount(column.ChildCount);

		// The leaf matches Normal's but gets no resource list; columns with children use
		// ColumnTopicView, without a name.
		if (count == 0) {
			ResDefaultView vAgent = new ResDefaultView();
			fragment = vAgent;	
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.cName, column.Cname);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
		} else {
			ColumnTopicView vAgent = new ColumnTopicView();
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
			fragment = vAgent;
		}
		
		return fragment;
	}

	/**
	 * 百家记者
	 * 
	 * @param column
	 * @return
	 */
	private Fragment BaiJia(_ColumnInfo column, int clistIndex) {
		Fragment fragment = null;
		int count = getColumnCount(column.ChildCount);
		
		// The leaf uses ResDefaultView without a resource list; columns with children use
		// ColumnBaiJiaView, without a name.
		if (count == 0) {
			ResDefaultView vAgent = new ResDefaultView();
			fragment = vAgent;	
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.cName, column.Cname);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
		} else {
			ColumnBaiJiaView vAgent = new ColumnBaiJiaView();
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0)
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			vAgent.setArguments(bundle);
			fragment = vAgent;
		}
		
		return fragment;
	}

	/**
	 * 严以修身
	 * 
	 * @param column
	 * @return
	 */
	private Fragment Edu(_ColumnInfo column, int clistIndex) {
		Fragment fragment = null;
		int count = getColumnCount(column.ChildCount);

		// The leaf uses ResDefaultView without a resource list; columns with children use
		// ColumnEduView, without a name.
		if (count == 0) {
			ResDefaultView vAgent = new ResDefaultView();
			fragment = vAgent;	
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.cName, column.Cname);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
		} else {
			ColumnEduView vAgent = new ColumnEduView();
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
			fragment = vAgent;
		}
		
		return fragment;
	}

	/**
	 * 公安论坛
	 * 
	 * @param column
	 * @return
	 */
	private Fragment Opinion(_ColumnInfo column, int clistIndex) {
		Fragment fragment = null;
		int count = getColumnCount(column.ChildCount);

		// The leaf uses ResOpinionView; columns with children use ColumnDefaultView, without a
		// name.
		if (count == 0) {
			ResOpinionView vAgent = new ResOpinionView();
			fragment = vAgent;	
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.cName, column.Cname);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
		} else {
			ColumnDefaultView vAgent = new ColumnDefaultView();
			Bundle bundle = new Bundle();
			bundle.putString(BundleFlag.cid, column.Cid);
			bundle.putString(BundleFlag.PositionTypes, Enums.PositionTypes_IndexTopByCid);
			if (clistIndex == 0) {
				bundle.putSerializable(BundleFlag.Switch_AD_List, switchADList);
			}
			vAgent.setArguments(bundle);
			fragment = vAgent;
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the prebuilt instance; FragmentPagerAdapter calls this only when no fragment
		// tagged for that position is already in the manager.
		return mFragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager treat every current page as gone on
		// notifyDataSetChanged, so all pages are rebuilt after setFragments.
		return PagerAdapter.POSITION_NONE;
	}

	public void setFragments(ArrayList<_ColumnInfo> cList) {
		if (this.mFragments != null) {
			// FragmentPagerAdapter looks fragments up by a position-based tag, so old ones left in
			// the manager would be reused instead of the new list; executePendingTransactions
			// finishes the removal before notifyDataSetChanged runs.
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.mFragments) {
				ft.remove(f);
			}
			// Allows the commit even after state was saved, instead of throwing, but the removal
			// is then not part of the saved state.
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}

		this.mFragments = new ArrayList<Fragment>();
		// cList must not be null; an empty list leaves zero pages.
		for (int i = 0; i < cList.size(); i++) {
			_ColumnInfo tempColumn = cList.get(i);
			Fragment fragment = addFragmentByType(tempColumn, i);

			if (fragment != null)
				this.mFragments.add(fragment);
		}

		this.notifyDataSetChanged();
	}
}
