/*
 * Binds news _Res items to res_news_view rows, where each parent item can carry its own list of
 * child items drawn inside the row. getView fills in the parent's thumbnail, date button, title,
 * play time and duration. It then clears the child area and rebuilds it through insertChildRes,
 * with one inflated view per child. Tapping the row or a child opens a web screen for image-text
 * items, passing the adapter's PCname and cid, or the portrait player for video items. The date
 * button only forwards the tap to the optional SearchButtonClick callback, and all thumbnails go
 * through one disk-cached FinalBitmap with a shared placeholder.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.Enums;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/************
 * 资源列表适配器
 ***********/
public class ResList_Adapter_News extends ArrayAdapter<_Res> {
    public static final String LOG_TAG = ResList_Adapter_News.class
            .getSimpleName();
    private Activity activity;
    private Bitmap loadingBitmap;
    private FinalBitmap finalBitmap;
    private SearchButtonClick searchButtonClick;
    private String PCname;
    private String cid;

    /**
     * PCname and cid are passed to the web screen for parent and child items;
     * searchButtonClick may be null.
     */
    public ResList_Adapter_News(Activity activity, SearchButtonClick searchButtonClick, ArrayList<_Res> objects, String PCname, String cid) {
        // The placeholder is read before the try block, so an IOException while resolving the
        // cache path leaves it set. If the calling thread has no Looper, one is prepared before
        // FinalBitmap.create runs.
        super(activity, R.layout.res_news_view, objects);

        this.activity = activity;
        this.PCname = PCname;
        this.cid = cid;
        this.searchButtonClick = searchButtonClick;

        loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(
                R.drawable.img_default)).getBitmap();


        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        finalBitmap = FinalBitmap.create(activity);//this context是activity
        try {
            finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
            finalBitmap.configRecycleImmediately(false);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reuses the recycled row's holder when one exists; otherwise it inflates the row and caches
     * its views. The thumbnail is always made visible and handed to FinalBitmap, even when Thumb
     * is null or empty.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ResListViewHolder viewHolder = null;
        final _Res resInfo = this.getItem(position);
        RelativeLayout zlView = (RelativeLayout) convertView;
        if (zlView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            zlView = (RelativeLayout) vi.inflate(R.layout.res_news_view, parent, false);

            viewHolder = new ResListViewHolder();
            zlView.setTag(viewHolder);

            //父资源
            viewHolder.parentResDateBtn = (Button) zlView.findViewById(R.id.ParentResDate);
            viewHolder.ivImg = (ImageView) zlView.findViewById(R.id.ResThumbView);
            viewHolder.tvTitle = (TextView) zlView.findViewById(R.id.TitleView);
            viewHolder.tvPtime = (TextView) zlView.findViewById(R.id.PlayTimeView);
            viewHolder.tvDuration = (TextView) zlView.findViewById(R.id.DurationView);
            //子资源
            viewHolder.childsLayout = (LinearLayout) zlView.findViewById(R.id.ChildResListLayout);

            viewHolder.agreeView = (TextView) zlView.findViewById(R.id.AgreeTimesView);

        }else{
            viewHolder = (ResListViewHolder) zlView.getTag();
        }


        viewHolder.ivImg.setTag(ResList_Adapter_News.this);


        viewHolder.ivImg.setVisibility(View.VISIBLE);
        finalBitmap.display(viewHolder.ivImg, resInfo.Thumb, loadingBitmap);

        //点击视图，打开资源展示界面
        zlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resInfo.Tp.equals(Enums.ResType_ImageText)) {
                    //跳转到Wap资源展示界面
                    JumpToWapActivity.invoke(activity, resInfo.M3U8,PCname,resInfo,cid);
                } else if (resInfo.Tp.equals(Enums.ResType_Video)) {
                    //跳转到视频展示界面
                    PlayerPortraitActivity.invoke(activity, resInfo);
                }
            }
        });
        //播放日期
        if(resInfo.PlayTime.length() > 10){
            // The date button shows the first ten characters of PlayTime with each "-0" replaced
            // by "-", so a month of 07 and a day of 05 become 7 and 5. Because the test is
            // strictly greater than 10, a PlayTime of ten characters or fewer leaves the button
            // blank.
            viewHolder.parentResDateBtn.setText(resInfo.PlayTime.substring(0,10).replaceAll("-0","-"));
        }else{
            viewHolder.parentResDateBtn.setText("");
        }
        //标题
        viewHolder.tvTitle.setText(resInfo.Title);
        viewHolder.tvPtime.setText(resInfo.PlayTime);

        String duration = resInfo.Duration == null ? "" : CommonUtils.SecondConvertToHMS(resInfo.Duration);
            viewHolder.tvDuration.setText(duration);



        // The reply count text is set when present, but the view is hidden on the next line for
        // every item, so the count never shows in this layout.
        if(resInfo.ReplyTimes != null){
            viewHolder.agreeView.setText(resInfo.ReplyTimes + "跟帖");
        }
        viewHolder.agreeView.setVisibility(View.GONE);



        // A recycled row still holds the previous item's children, so clearing first keeps them
        // from piling up. newsSeq starts at 0 so insertChildRes can tell which child comes first.
        viewHolder.childsLayout.removeAllViews();//移除以往所有的
        if(resInfo.ResList !=null && resInfo.ResList.size() > 0){//获取子资源
            viewHolder.childsLayout.setVisibility(View.VISIBLE);

            int newsSeq = 0 ;
            for (_Res childRes : resInfo.ResList) {
                insertChildRes(viewHolder.childsLayout, childRes,newsSeq);
                newsSeq++;
            }

        }else{//不存在子资源
            viewHolder.childsLayout.setVisibility(View.GONE);
        }


        //查询当前父资源数据按钮(按日期)
        viewHolder.parentResDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback takes no arguments, so the receiver learns only that a date button
                // was tapped, not which item's. With no callback, the tap does nothing.
                if(searchButtonClick != null){
                    searchButtonClick.click();
                }
            }
        });

        return zlView;
    }


    /**
     * Appends one child entry to layout, preceded by a section header view when newsSeq is 0 and
     * by a divider image otherwise. For three children the layout holds header, child 0, divider,
     * child 1, divider, child 2. The divider is created on every call but is added only when
     * newsSeq is not 0.
     */
    private void insertChildRes(LinearLayout layout, final _Res childRes,final int newsSeq) {
            //分割线
            ImageView imgDivide = new ImageView(activity);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.fengjiexian);
            imgDivide.setBackgroundDrawable(drawable);


        // Each child view is inflated fresh with no parent, so nothing from an earlier item is
        // reused inside it.
        LayoutInflater vi = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childView = vi.inflate(R.layout.res_news_child_view, null);

        TextView titleView = (TextView) childView.findViewById(R.id.TitleView);
        titleView.setText(childRes.Title);

        // The child thumbnail is loaded only when Thumb is non-empty; otherwise the image view
        // keeps whatever the child layout defines.
        if (childRes.Thumb != null && childRes.Thumb.length() > 0) {
            //ImgView
            ImageView thumbImgView = (ImageView) childView.findViewById(R.id.ResThumbView);
            finalBitmap.display(thumbImgView, childRes.Thumb, loadingBitmap);
        }

        //点击视图，打开资源展示界面
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the parent row, the web screen receives the adapter-wide PCname and cid
                // instead of any values from the child.
                if (childRes.Tp.equals(Enums.ResType_ImageText)) {
                    //跳转到Wap资源展示界面
                    JumpToWapActivity.invoke(activity, childRes.M3U8, PCname, childRes, cid);
                } else if (childRes.Tp.equals(Enums.ResType_Video)) {
                    //跳转到视频展示界面
                    PlayerPortraitActivity.invoke(activity, childRes);
                }
            }
        });

        TextView durationView = (TextView) childView.findViewById(R.id.DurationView);
        String duration = childRes.Duration == null ? "" : CommonUtils.SecondConvertToHMS(childRes.Duration);
        durationView.setText(duration);

        if (newsSeq != 0) {
            layout.addView(imgDivide);
        }else{
            View sectionInfoView = vi.inflate(R.layout.news_section_info_view, null);
            layout.addView(sectionInfoView);
        }
        layout.addView(childView);

    }

    /**
     * Caches one row's parent views and its child container; it is stored as the row's tag and
     * fetched again when the row is recycled.
     */
    public class ResListViewHolder {
        //父资源
        public Button parentResDateBtn;
        public ImageView ivImg;
        public TextView tvTitle;
        public TextView tvPtime;
        public TextView tvDuration;
        //子资源
        public LinearLayout childsLayout;
        public TextView agreeView;
    }


    /**
     * Invoked from the date button's listener on each tap, with no data about the tapped item.
     */
    public interface SearchButtonClick {
        void click();
    }



}
