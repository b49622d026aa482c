/*
 * Builds a dropdown of micro-observation search types and reports the tapped one to a registered
 * listener. show stores the host layout and inflates the dropdown layout. It fills a ListView with
 * a fixed list of eight entries, each pairing a display label with an Enums search-type constant.
 * It then adds the dropdown to the host and makes the host visible. A tap on a row passes that
 * row's entry to the listener set through setSelectMicObserationTypeListener, and with no listener
 * set a tap does nothing.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.response.model._MicObserationTypeInfo;
import com.nortedor.app110.system.Enums;

import java.util.ArrayList;

public class MicObserationTypeListView {

    private Activity activity;
    /**
     * Read when a row is tapped, not when rows are built, so the listener may be set or replaced
     * before or after show.
     */
    private SelectMicObserationType seleMicObserationType;
    private RelativeLayout parentLayout;
    private View clickedView;

    public MicObserationTypeListView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call inflates and adds another dropdown to parentLayout; nothing here removes an
     * earlier one, so clearing or hiding the host is up to the caller.
     */
    public void show(RelativeLayout parentLayout, View clickBtnView) {
        this.parentLayout = parentLayout;
        this.clickedView = clickBtnView;
        showSelectList();
    }

    private void showSelectList() {
        RelativeLayout dropdownView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.province_dropdown, null);
        ListView listView = (ListView) dropdownView.findViewById(R.id.ProvinceListView);

        // The order of the adds is the order of the rows, so the all-types entry is always the
        // first row.
        ArrayList<_MicObserationTypeInfo> typesList = new ArrayList<>();
        _MicObserationTypeInfo tempInfo = new _MicObserationTypeInfo();
        tempInfo.type = "全部";
        tempInfo.enumsNum = Enums.MicroObservationSearchType_All;
        typesList.add(tempInfo);

        tempInfo = new _MicObserationTypeInfo();
        tempInfo.type = "新闻";
        tempInfo.enumsNum = Enums.MicroObservationSearchType_News;
        typesList.add(tempInfo);

        tempInfo = new _MicObserationTypeInfo();
        tempInfo.type = "论坛";
        tempInfo.enumsNum = Enums.MicroObservationSearchType_BBS;
        typesList.add(tempInfo);

        tempInfo = new _MicObserationTypeInfo();
        tempInfo.type = "博客";
        tempInfo.enumsNum = Enums.MicroObservationSearchType_Blog;
        typesList.add(tempInfo);

        tempInfo = new _MicObserationTypeInfo();
        tempInfo.type = "微博";
        tempInfo.enumsNum = Enums.MicroObservationSearchType_MicBlog;
        typesList.add(tempInfo);

        tempInfo = new _MicObserationTypeInfo();
        tempInfo.type = "贴吧";
        tempInfo.enumsNum = Enums.MicroObservationSearchType_TieBa;
        typesList.add(tempInfo);

        tempInfo = new _MicObserationTypeInfo();
        tempInfo.type = "搜索引擎";
        tempInfo.enumsNum = Enums.MicroObservationSearchType_SouSuoYinQing;
        typesList.add(tempInfo);

        tempInfo = new _MicObserationTypeInfo();
        tempInfo.type = "贴吧+论坛";
        tempInfo.enumsNum = Enums.MicroObservationSearchType_TieBa_BBS;
        typesList.add(tempInfo);

        TypeListAdapter adapter = new TypeListAdapter(
                typesList);
        listView.setAdapter(adapter);
        CommonUtils.setListViewHeightThenReturn(listView);
        // parentLayout is the one stored by show, which must be called with a non-null layout
        // before this runs.
        parentLayout.addView(dropdownView);
        parentLayout.setVisibility(View.VISIBLE);
    }

    class TypeListAdapter extends ArrayAdapter<_MicObserationTypeInfo> {

        public TypeListAdapter(ArrayList<_MicObserationTypeInfo> objects) {
            super(MicObserationTypeListView.this.activity,
                    R.layout.province_child_view, objects);
            // Prepares a Looper only when the constructing thread has none; on a thread that
            // already has one this does nothing.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Captured as final by the click listener below; a new listener is attached on every
            // call, including for recycled rows, so a tap always reports the entry now bound to
            // that row.
            final _MicObserationTypeInfo info = getItem(position);

            RelativeLayout rowView = (RelativeLayout) convertView;
            ColumnListViewHolder holder = null;
            // A null convertView means a fresh row: it is inflated and given a holder caching its
            // title view; a recycled row reuses the holder from its tag.
            if (rowView == null) {
                rowView = new RelativeLayout(activity);
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = (RelativeLayout) vi.inflate(
                        R.layout.province_child_view, parent, false);

                holder = new ColumnListViewHolder();
                rowView.setTag(holder);
                holder.titleView = ((TextView) rowView.findViewById(R.id.TitleView));
            } else {
                holder = (ColumnListViewHolder) rowView.getTag();
            }
            holder.titleView.setTag(this);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seleMicObserationType != null) {
                        seleMicObserationType.selected(info);
                    }
                }
            });

            holder.titleView.setText(info.type);
            return rowView;
        }
    }

    public class ColumnListViewHolder {

        public TextView titleView;
    }

    public void setSelectMicObserationTypeListener(SelectMicObserationType selecter) {
        this.seleMicObserationType = selecter;
    }

    /**
     * Receives the same instance built in showSelectList, so enumsNum is always one of the eight
     * Enums constants listed there.
     */
    public interface SelectMicObserationType {

        public void selected(_MicObserationTypeInfo info);
    }

}
