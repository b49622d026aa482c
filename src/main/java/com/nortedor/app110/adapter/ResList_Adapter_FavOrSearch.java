/*
 * Binds a list of _Res items to rows built from res_default_view and loads each thumbnail through
 * a FinalBitmap instance that caches to disk in the app's files directory and uses a shared
 * placeholder bitmap. getView reuses a recycled row and its holder when one is passed in. It then
 * sets the thumbnail, title, play time, duration and reply count, and installs a click handler.
 * The handler opens a web screen for image-text items or the portrait player for video items, and
 * does nothing for any other type. The constructor sets up finalBitmap and the placeholder that
 * every getView call relies on.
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
public class ResList_Adapter_FavOrSearch extends ArrayAdapter<_Res> {
    public static final String LOG_TAG = ResList_Adapter_FavOrSearch.class
            .getSimpleName();
    private Activity activity;
    FinalBitmap finalBitmap;
    private Bitmap loadingBitmap;

    /**
     * Prepares a Looper on the calling thread, if it has none, before FinalBitmap.create runs.
     * loadingBitmap is assigned inside the same try block, after the cache path is configured, so
     * an IOException from getCanonicalPath leaves it null.
     */
    public ResList_Adapter_FavOrSearch(Activity activity, ArrayList<_Res> objects) {
        super(activity, R.layout.res_default_view, objects);

        this.activity = activity;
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

    /**
     * A recycled row carries its ResListViewHolder as its tag, so the lookups by id happen only
     * when a row is first inflated. Every field below is set again on each call because the row
     * may still show a previous item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ResListViewHolder viewHolder = null;

        final _Res resInfo = this.getItem(position);
        RelativeLayout zlView = (RelativeLayout) convertView;
        if (zlView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            zlView = (RelativeLayout) vi.inflate(R.layout.res_default_view, parent, false);
            viewHolder = new ResListViewHolder();
            zlView.setTag(viewHolder);
            viewHolder.ivImg = (ImageView) zlView.findViewById(R.id.ResThumbView);
            viewHolder.tvTitle = (TextView) zlView.findViewById(R.id.TitleView);
            viewHolder.timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
            viewHolder.tvPtime = (TextView) zlView.findViewById(R.id.PlayTimeView);
            viewHolder.tvDuration = (TextView) zlView.findViewById(R.id.DurationView);
            viewHolder.agreeView = (TextView) zlView.findViewById(R.id.AgreeTimesView);
        } else {
            viewHolder = (ResListViewHolder) zlView.getTag();
        }

        viewHolder.ivImg.setTag(ResList_Adapter_FavOrSearch.this);

        // A null or empty Thumb hides both the image and the time block, but the type check
        // further down sets the time block's visibility again. For example, a video item with no
        // thumbnail ends up with its time block visible.
        if (resInfo.Thumb == null || resInfo.Thumb.length() == 0) {
            viewHolder.ivImg.setVisibility(View.GONE);
            viewHolder.timeLayout.setVisibility(View.GONE);
        } else {
            viewHolder.ivImg.setVisibility(View.VISIBLE);
            viewHolder.timeLayout.setVisibility(View.VISIBLE);
        }
        finalBitmap.display(viewHolder.ivImg, resInfo.Thumb, loadingBitmap);

        //点击视图，打开资源展示界面
        zlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resInfo.Tp.equals(Enums.ResType_ImageText)) {
                    //跳转到Wap资源展示界面
                    JumpToWapActivity.invoke(activity, resInfo.M3U8, resInfo.Cname, resInfo, resInfo.Cid);
                } else if (resInfo.Tp.equals(Enums.ResType_Video)) {
                    //跳转到视频展示界面
                    PlayerPortraitActivity.invoke(activity, resInfo);
                }
            }
        });

        //播放时间
        viewHolder.tvPtime.setText(resInfo.PlayTime);

        //标题
        viewHolder.tvTitle.setText(resInfo.Title);
        // Image-text items never show the time block, whatever their thumbnail. For any other
        // type, a null Duration shows an empty string instead of being passed to the converter.
        if (resInfo.Tp.equals(Enums.ResType_ImageText)) {//图文展示
            RelativeLayout timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
            timeLayout.setVisibility(View.GONE);
        } else {
            String duration = resInfo.Duration == null ? "" : CommonUtils.SecondConvertToHMS(resInfo.Duration);
            viewHolder.tvDuration.setText(duration);
            RelativeLayout timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
            timeLayout.setVisibility(View.VISIBLE);//显示时长
        }

        // With no reply count the row shows "0跟帖", so a recycled row does not keep the previous
        // item's count.
        if (resInfo.ReplyTimes != null) {
            viewHolder.agreeView.setText(resInfo.ReplyTimes + "跟帖");
        } else {
            viewHolder.agreeView.setText("0跟帖");
        }
        return zlView;
    }

    /**
     * Holds the child views that are looked up once per inflated row; it is stored as that row's
     * tag so that later binds can skip findViewById.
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
