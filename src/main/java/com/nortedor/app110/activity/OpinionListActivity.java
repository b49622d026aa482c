/*
 * Hosts a single ResOpinionView fragment in the column layout under the title "我的舆情", with the
 * column name row cleared and hidden. The fragment gets a fixed column id and name as string
 * arguments. It is added only on a fresh start, because on recreation the FragmentManager restores
 * it. An ad list passed by invoke is read back from the extras. Closing may start SplashActivity
 * when Back_To_HomePage is set.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.view.ResOpinionView;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 显示我的舆情列表的单独页面
 * 
 */
public class OpinionListActivity extends FragmentActivity {

    private Activity activity;
    /**
     * Ad list read back from the launch extras; stays null when the extra is absent.
     */
    private ArrayList<_AD> adList;
    /**
     * Begun in onCreate and committed by checkToShowFragment, which only runs when there is no
     * saved state.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_activity);
        activity = this;
        setBackBtn();

        if (getIntent() != null) {
            Serializable adlistSerializable = getIntent().getSerializableExtra(BundleFlag.Switch_AD_List);
            if (adlistSerializable != null)
                adList = (ArrayList<_AD>) adlistSerializable;
        }

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的舆情");

        TextView ColumnNameView = (TextView) findViewById(R.id.ColumnNameView);
        ColumnNameView.setText("");

        RelativeLayout ColumnNameLayout = (RelativeLayout) findViewById(R.id.ColumnNameLayout);
        ColumnNameLayout.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // On recreation the FragmentManager restores the earlier fragment, so adding another here
        // would stack a second copy.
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
            // When launched with Back_To_HomePage set, SplashActivity is started before this page
            // closes.
            if (getIntent().getBooleanExtra("Back_To_HomePage", false)) {
                Intent intent = new Intent(activity, SplashActivity.class);
                activity.startActivity(intent);
            }
        }

        super.finish();
    }

    /**
     * Passes the column id "1080" and the name as string arguments, then adds the fragment to
     * R.id.FrameLayout and commits the transaction begun in onCreate.
     */
    private void checkToShowFragment() {

        ResOpinionView resView = new ResOpinionView();

        Bundle bundle = new Bundle();
        bundle.putString(BundleFlag.cid, "1080");
        bundle.putString(BundleFlag.cName, "我的舆情");
        
        resView.setArguments(bundle);

        fragmentTransaction.add(R.id.FrameLayout, resView);
        fragmentTransaction.commit();
    }
    
    /**
     * 设置返回图标点击事件
     */
    private void setBackBtn() {
        ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back icon calls finish directly, so the Back_To_HomePage check in finish
                // applies here too.
                finish();
            }
        });

    }

    /**
     * The list is stored as a Serializable extra under Switch_AD_List, the same key onCreate
     * reads; Back_To_HomePage is not set.
     */
    public static void invoke(Activity activity, ArrayList<_AD> swtichPicList) {
        Intent intent = new Intent(activity, OpinionListActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(BundleFlag.Switch_AD_List, swtichPicList);
        intent.putExtras(mBundle);
        activity.startActivity(intent);
    }
}
