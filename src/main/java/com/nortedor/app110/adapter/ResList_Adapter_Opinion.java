/*
 * Binds opinion _Res items to res_default_view rows and loads thumbnails through a FinalBitmap
 * that caches to disk in the app's files directory and uses a shared placeholder. getView inflates
 * a new row on every call and ignores convertView, so each row starts from the layout's defaults
 * and no holder is kept as a tag. A tap opens the opinion web screen for opinion image-text items,
 * passing the adapter's PCname and cid, or the portrait player for opinion video items. Items of
 * any other type do nothing on tap. Image-text items of both the plain and the opinion kind hide
 * the duration block.
 */
package com.nortedor.app110.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.OpinionWapActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.Enums;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/************
 * 舆情列表适配
 ***********/
public class ResList_Adapter_Opinion extends ArrayAdapter<_Res> {
    public static final String LOG_TAG = ResList_Adapter_Opinion.class
            .getSimpleName();
    private Activity activity;
    FinalBitmap finalBitmap;
    private Bitmap loadingBitmap;
    private String PCname;
    private String cid;

    /**
     * loadingBitmap is assigned inside the try block, after the cache path is configured, so an
     * IOException from getCanonicalPath leaves it null. If the calling thread has no Looper, one
     * is prepared first.
     */
    public ResList_Adapter_Opinion(Activity activity, ArrayList<_Res> objects, String PCname, String cid) {
        super(activity, R.layout.res_default_view, objects);

        this.activity = activity;
        this.PCname = PCname;
        this.cid = cid;

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        finalBitmap = FinalBitmap.create(activity);//this context是activity
        try {
            finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
            finalBitmap.configRecycleImmediately(false);
            loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(
                    R.drawable.img_default)).getBitmap();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final _Res resInfo = this.getItem(position);
        RelativeLayout zlView = (RelativeLayout) convertView;

        // Because the row is always newly inflated, this holder only saves repeated lookups within
        // this one call.
        ResListViewHolder viewHolder = new ResListViewHolder();
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            zlView = (RelativeLayout) vi.inflate(R.layout.res_default_view, parent, false);

            viewHolder.ivImg = (ImageView) zlView.findViewById(R.id.ResThumbView);
            viewHolder.tvTitle = (TextView) zlView.findViewById(R.id.TitleView);
            viewHolder.timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
            viewHolder.tvPtime = (TextView) zlView.findViewById(R.id.PlayTimeView);
            viewHolder.tvDuration = (TextView) zlView.findViewById(R.id.DurationView);
            viewHolder.agreeView = (TextView) zlView.findViewById(R.id.AgreeTimesView);

        viewHolder.ivImg.setTag(ResList_Adapter_Opinion.this);
        // Without a thumbnail, the image and time block are hidden and the title is aligned to the
        // parent's left edge. The rule lands on a freshly inflated layout each time, so it cannot
        // carry over to a row that has a thumbnail.
        if (resInfo.Thumb == null || resInfo.Thumb.length() == 0) {
            viewHolder.ivImg.setVisibility(View.GONE);
            viewHolder.timeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvTitle.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            viewHolder.tvTitle.setLayoutParams(lp);
        } else {
            viewHolder.ivImg.setVisibility(View.VISIBLE);
            viewHolder.timeLayout.setVisibility(View.VISIBLE);
        }



        finalBitmap.display(viewHolder.ivImg, resInfo.Thumb, loadingBitmap);

        //点击视图，打开资源展示界面
        zlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only items whose Tp equals ResType_ImageTextOpinion or ResType_VideoOpinion
                // react to a tap.
                if (resInfo.Tp.equals(Enums.ResType_ImageTextOpinion)) {
                    //跳转到舆情Wap资源展示界面
                    OpinionWapActivity.invoke(activity, resInfo.M3U8, PCname, resInfo, cid);
                } else if (resInfo.Tp.equals(Enums.ResType_VideoOpinion)) {
                    //跳转到视频展示界面
                    PlayerPortraitActivity.invoke(activity, resInfo);
                }
            }
        });

        //标题
        viewHolder.tvTitle.setText(resInfo.Title);

        // This overrides the visibility that the thumbnail check set for the time block.
        // Image-text items hide it, and other types show it with the converted duration, or with
        // empty text when Duration is null.
        if (resInfo.Tp.equals(Enums.ResType_ImageText) || resInfo.Tp.equals(Enums.ResType_ImageTextOpinion)) {//图文展示
            RelativeLayout timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
            timeLayout.setVisibility(View.GONE);
        } else {
            String duration = resInfo.Duration == null ? "" : CommonUtils.SecondConvertToHMS(resInfo.Duration);
            viewHolder.tvDuration.setText(duration);
            RelativeLayout timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
            timeLayout.setVisibility(View.VISIBLE);//显示时长

        }

        //播放时间
        viewHolder.tvPtime.setText(resInfo.PlayTime);


        // With no reply count, the view keeps whatever the newly inflated layout holds, since the
        // row is never a recycled one.
        if(resInfo.ReplyTimes != null){
            viewHolder.agreeView.setText(resInfo.ReplyTimes + "跟帖");
        }
        return zlView;
    }

    /**
     * Plain holder for one row's views; it is not attached as a tag because rows are not reused.
     */
    public class ResListViewHolder {
        public ImageView ivImg;
        public TextView tvTitle;
        public TextView tvPtime;
        public TextView tvDuration;
        public TextView agreeView;
        public RelativeLayout timeLayout;
    }

}
