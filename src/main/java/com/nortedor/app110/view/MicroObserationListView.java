/*
 * Fragment showing a paged, pull-to-refresh list of micro-observation results for a keyword and
 * search type, optionally headed by a banner of switching ad pictures. onCreateView reads keyword,
 * type and ads from the arguments. When no ads were passed it fetches them first, and it starts
 * the first load after the fetch succeeds or fails. loadData posts a JSON request built from
 * pageIndex, pageSize, keyword and type, and its callback appends rows to resList, moves pageIndex
 * on and messages mUIHandler. The message code then decides whether to build the adapter, end a
 * refresh or end a load-more. A pull-to-refresh or changeSearchType resets paging and reloads from
 * page zero.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.MicroObservationActivity;
import com.nortedor.app110.adapter.MicroObserationListAdapter;
import com.nortedor.app110.common.GetADListShow;
import com.nortedor.app110.request.model.Request_GetMicroObservationList;
import com.nortedor.app110.response.model.Response_GetMicroObservationList;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._MicroObservationRes;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.view.listview.PullAndLoadListView;
import com.nortedor.app110.view.switchingpic.IndexCommon;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MicroObserationListView extends Fragment {

    private RelativeLayout viewBoxLayout;
    private Activity activity;
    /**
     * Zero-based page sent as PIndex; it advances only when a response holds a full page, so after
     * a short page the next load-more asks for the same page again.
     */
    private int pageIndex;
    private int pageSize = SysConstant.PAGE_SIZE;
    private PullAndLoadListView mListView;
    private MicroObserationListAdapter mAdapter;
    private String obserationKey;
    private String obserationTp;
    private ArrayList<_MicroObservationRes> resList;
    /**
     * Sids of the previous response, used to drop rows of the next response that repeat them.
     */
    private ArrayList<String> lastTenResList;
    private IndexCommon indexCommon;
    private ArrayList<_AD> adList;
    /**
     * The three message codes; each loadData call carries one so its callback ends the matching UI
     * action.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    /**
     * Limits the retry on Result "0" to one per refresh or load-more; each of those resets it.
     */
    private boolean tryedMoreThanOnce = false;
    /**
     * Bound to the Looper of the thread that constructs the fragment; the HTTP callbacks update
     * the list through its messages.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                    // A first load always builds a new adapter over resList; the list replaces the
                    // loading layout only when the adapter has rows, so if every row was dropped
                    // as a duplicate the loading layout stays.
                    mAdapter = new MicroObserationListAdapter(activity, resList, obserationKey);

                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                    }

                    mListView.setAdapter(mAdapter);
                    break;

                case WHAT_DID_REFRESH:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Called even when no adapter exists yet, so the pull indicator always
                    // finishes.
                    mListView.completeRefreshing();
                    break;

                case WHAT_DID_MORE:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mListView.onLoadMoreComplete();
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        // Paging state and both lists start fresh each time the view is created.
        pageIndex = 0;
        viewBoxLayout = (RelativeLayout) inflater.inflate(R.layout.micro_obseration_listview_fragment, container,
                false);
        indexCommon = new IndexCommon(activity);
        resList = new ArrayList<>();
        lastTenResList = new ArrayList<>();

        if (getArguments() != null) {
            obserationKey = getArguments().getString(BundleFlag.MicroObservation_KeyWord);
            obserationTp = getArguments().getString(BundleFlag.MicroObservation_Tp);
            // An absent or empty type falls back to the all-types search.
            obserationTp = (obserationTp == null || obserationTp.length() == 0) ? Enums.MicroObservationSearchType_All : obserationTp;
            Serializable adlistSerializable = getArguments().getSerializable(BundleFlag.Switch_AD_List);
            if (adlistSerializable != null) {
                adList = (ArrayList<_AD>) adlistSerializable;
            }
        }
        mListView = (PullAndLoadListView) viewBoxLayout.findViewById(R.id.ResListView);

        mListView.setOnRefreshListener(new PullAndLoadListView.OnRefreshListener() {
            @Override
            public void onRefresh(PullAndLoadListView listView) {
                pageIndex = 0;
                tryedMoreThanOnce = false;
                lastTenResList = new ArrayList<>();
                resList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                viewBoxLayout.findViewById(R.id.NoResMsgView).setVisibility(View.INVISIBLE);
                loadData(WHAT_DID_REFRESH);
                // Reinstalls the working load-more listener, because a final short page with
                // Result "1" replaces it with one that does nothing; a refresh turns paging back
                // on.
                mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        tryedMoreThanOnce = false;
                        loadData(WHAT_DID_MORE);
                    }
                });
            }
        });
        mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                tryedMoreThanOnce = false;
                loadData(WHAT_DID_MORE);
            }
        });
        // Defaults apply to a results list; inside MicroObservationActivity the banner uses 1.78
        // and the home position type instead.
        float aspectRatio = 3.74f;
        String positionTypes = Enums.PositionTypes_MicroObserationResList;
        if (activity instanceof MicroObservationActivity) {
            aspectRatio = 1.78f;
            positionTypes = Enums.PositionTypes_MicroObserationHome;
        }
        final float finalAspectRatio = aspectRatio;

        // Passed-in ads are shown without a network call. Otherwise the first load waits for the
        // ad fetch, and in both cases the header view is added before loadData sets the adapter.
        if (adList != null && adList.size() > 0) {
            FrameLayout adListLayout = indexCommon
                    .showSwitchingPics(activity, adList, finalAspectRatio);
            mListView.addHeaderView(adListLayout);
            initListData();
        } else {
            GetADListShow getADListShow = new GetADListShow(activity, "0", positionTypes, new GetADListShow.SetOnSuccessListener() {
                @Override
                public void onSuccess(ArrayList<_AD> adList) {
                    FrameLayout adListLayout = indexCommon
                            .showSwitchingPics(activity, adList, finalAspectRatio);
                    mListView.addHeaderView(adListLayout);
                    initListData();
                }
            }, new GetADListShow.SetOnFailureListener() {
                @Override
                public void onFailure() {
                    initListData();
                }
            });
            getADListShow.show();
        }
        return viewBoxLayout;
    }

    private void initListData() {
        loadData(WHAT_DID_LOAD_DATA);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    public void changeSearchType(String typeEnum) {
        this.obserationTp = typeEnum;
        getArguments().putString(BundleFlag.MicroObservation_Tp, typeEnum); // a page not yet shown loads with it
        // Before onCreateView there is no list; the stored type and argument are used by the later
        // first load.
        if (mListView == null) return;
        pageIndex = 0;
        // Moves to the top before clearing so the reloaded first page is shown from its start.
        mListView.requestFocusFromTouch();
        mListView.setSelection(0);
        tryedMoreThanOnce = false;
        lastTenResList = new ArrayList<>();
        resList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        viewBoxLayout.findViewById(R.id.NoResMsgView).setVisibility(View.INVISIBLE);
        // Uses the refresh code so the handler notifies the existing adapter; when there is none
        // yet, the success path switches to the first-load code.
        loadData(WHAT_DID_REFRESH);
        mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                tryedMoreThanOnce = false;
                loadData(WHAT_DID_MORE);
            }
        });
    }

    /**
     * Sends one form field, req, holding the request as JSON with page numbers as strings; for
     * example, with pageIndex 2 PIndex is "2".
     */
    private void loadData(final int actionType) {
        Request_GetMicroObservationList request = new Request_GetMicroObservationList(activity);
        request.PIndex = "" + pageIndex;
        request.PSize = "" + pageSize;
        request.KeyWord = obserationKey;
        request.Tp = obserationTp;
        Gson toJson = new Gson();
        String requestStr = toJson.toJson(request);
        AjaxParams params = new AjaxParams();
        params.put("req", requestStr);
        FinalHttp fh = new FinalHttp();

        fh.post(SysConstant.Url_GetMicroObservationList, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed first load changes nothing, so the loading layout stays up. A failed
                // refresh or load-more ends its indicator and shows the no-results message.
                if (actionType != WHAT_DID_LOAD_DATA) {//非首次加载数据
                    Message msg = mUIHandler.obtainMessage(actionType);
                    msg.sendToTarget();
                    viewBoxLayout.findViewById(R.id.NoResMsgView).setVisibility(View.VISIBLE);
                    viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String t) {
                Gson gson = new Gson();

                Response_GetMicroObservationList Response_Info = gson.fromJson(t,
                        Response_GetMicroObservationList.class);
                // Result "0" triggers one retry of the same action.
                if (Response_Info != null && Response_Info.Result != null && Response_Info.Result.equals("0")
                        && !tryedMoreThanOnce) {//失败后再多请求一次
                    loadData(actionType);
                    Log.w(ResNewsView.class.toString(), "接口数据错误，再试一次");
                    tryedMoreThanOnce = true;
                } else if (Response_Info == null || Response_Info.ResList == null || Response_Info.ResList
                        .size() == 0
                        && (resList == null || resList.size() == 0)) {

                    // An answer without a list lands here too; refresh and load-more end as on failure.
                    if (actionType != WHAT_DID_LOAD_DATA) {
                        Message msg = mUIHandler.obtainMessage(actionType);
                        msg.sendToTarget();
                    }
                    viewBoxLayout.findViewById(R.id.NoResMsgView).setVisibility(View.VISIBLE);
                    viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);

                } else {
                    // Also reached by an empty page when rows already exist, since && binds
                    // tighter than ||; nothing is added then, but Result "1" still ends paging.
                    if (actionType == WHAT_DID_REFRESH) {
                        // Clears again because a refresh answer replaces any rows that arrived
                        // after the reset.
                        resList.clear();
                    }
                    // Example with pageSize 20: a 20-row page moves pageIndex from 0 to 1, while a
                    // 7-row page with Result "1" is taken as the last, removing the load-more view
                    // and disabling further load-more.
                    if (Response_Info.ResList.size() == pageSize) {
                        pageIndex++;
                    } else if (Response_Info.Result != null && Response_Info.Result.equals("1")) {
                        mListView.removeLoadMoreView();
                        mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {

                            }
                        });
                    }
                    // Each incoming row whose Sid appeared in the previous response is skipped;
                    // the check looks back only one response.
                    if (lastTenResList != null && lastTenResList.size() > 0) {//去掉页面重复数据
                        for (int k = 0; k < Response_Info.ResList.size(); k++) {
                            if (lastTenResList.contains(Response_Info.ResList.get(k).Sid)) {
                                Log.w("数据重复", "" + k);
                            } else {
                                resList.add(Response_Info.ResList.get(k));
                            }
                        }
                    } else {
                        resList.addAll(Response_Info.ResList);
                    }
                    // Records Sids of every row received, skipped duplicates included, for the
                    // next page's check.
                    lastTenResList = new ArrayList<>();
                    for (int i = 0; i < Response_Info.ResList.size(); i++) {
                        lastTenResList.add(Response_Info.ResList.get(i).Sid);
                    }
                    // The handler uses only what; obj is attached but not read. A page that has no
                    // adapter yet (its first load found nothing) builds it now, as a first load does.
                    Message msg = mUIHandler.obtainMessage(mAdapter == null ? WHAT_DID_LOAD_DATA : actionType);
                    msg.obj = Response_Info.ResList;
                    msg.sendToTarget();
                }
            }
        });
    }
}
