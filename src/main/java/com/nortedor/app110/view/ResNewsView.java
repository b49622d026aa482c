/*
 * Shows a paged news list for one category, with a rotating picture header and a calendar dialog
 * that opens a search for one day's news. onCreateView reads the category and any preset pictures
 * from the arguments. It adds the header either at once or after GetADListShow answers, and only
 * then asks loadData for the first page. loadData posts the request, retries once on a "0" result,
 * grows resList and pageIndex, and passes the action code to mUIHandler. The handler builds the
 * adapter on the first load; otherwise it refreshes the adapter and stops the refresh or load-more
 * spinner. pageIndex, resList and tryedMoreThanOnce are shared by every request that is running.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.MainActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.SearchNewsActivity;
import com.nortedor.app110.adapter.ResList_Adapter_News;
import com.nortedor.app110.common.GetADListShow;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetResList;
import com.nortedor.app110.response.model.Response_ResList;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.view.calendar.CalendarDialogView;
import com.nortedor.app110.view.listview.PullAndLoadListView;
import com.nortedor.app110.view.switchingpic.IndexCommon;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Extends CalendarDialogView, which supplies initCalendarView, showDialog, hideDialog and the
 * selectedDayListener field used in the handler below.
 */
public class ResNewsView extends CalendarDialogView {

    /**
     * Each request carries one action code from loadData to the handler, which picks the list
     * update by it; a failed WHAT_DID_LOAD_DATA request sends no message at all.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;

    private Activity activity;
    private PullAndLoadListView mListView;
    private ResList_Adapter_News mAdapter;

    private RelativeLayout viewBoxLayout;
    private IndexCommon indexCommon;

    /**
     * Created only in initListData, so it stays null until the header step has finished; the
     * handler gives this list object to the adapter, and later pages are appended to it.
     */
    private ArrayList<_Res> resList;
    private ArrayList<_AD> adList;

    //请求参数
    private String positionTypes;

    /**
     * Sent as PSize; an answer of exactly this many items moves pageIndex on, and a shorter one is
     * taken as the last page.
     */
    private int pageSize = 5;
    /**
     * Zero-based page number sent as PIndex; every pull-to-refresh resets it to 0.
     */
    private int pageIndex;
    /**
     * Set once a "0" result has been retried, so the next such result is handled as data; cleared
     * before each refresh or load-more.
     */
    private boolean tryedMoreThanOnce = false;
    private View pageMonthView;

    //接收参数
    private String cid = "";
    /**
     * cid is sent as Cid and passed to GetADListShow and to the search screen; cName goes to the
     * adapter and to the search screen.
     */
    private String cName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        pageIndex = 0;

        viewBoxLayout = (RelativeLayout) inflater.inflate(R.layout.refresh_loadmore_listview, container, false);
        pageMonthView = viewBoxLayout.findViewById(R.id.TotalViewBoxLayout);
        indexCommon = new IndexCommon(activity);

        // Without arguments, cid and cName stay empty strings and no pictures are preset, so
        // GetADListShow fetches the header.
        if (getArguments() != null) {
            cid = getArguments().getString(BundleFlag.cid);
            cName = getArguments().getString(BundleFlag.cName);
            positionTypes = getArguments().getString(BundleFlag.PositionTypes);
            Serializable adlistSerializable = getArguments().getSerializable(BundleFlag.Switch_AD_List);
            if (adlistSerializable != null) {
                adList = (ArrayList<_AD>) adlistSerializable;
            }
        }

        mListView = (PullAndLoadListView) viewBoxLayout.findViewById(R.id.ResListView);
        mListView.setDividerHeight(0);

        // A pull starts over from page 0 and puts back a working load-more listener, because
        // reaching the last page swaps in one that does nothing.
        mListView.setOnRefreshListener(new PullAndLoadListView.OnRefreshListener() {
            @Override
            public void onRefresh(PullAndLoadListView pullToRefreshListView) {
                pageIndex = 0;
                tryedMoreThanOnce = false;
                loadData(WHAT_DID_REFRESH);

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

        // The picture header uses a ratio of 1.78 when the host is MainActivity and 3.74 in any
        // other activity.
        final float aspectRatio;
        if (activity.getClass().equals(MainActivity.class)) {
            aspectRatio = 1.78f;
        } else {
            aspectRatio = 3.74f;
        }

        // The first page is requested only after the header step ends, whether on preset pictures,
        // a fetched list or a failed fetch, so the header view is added before the adapter is set.
        if (adList != null && adList.size() > 0) {
            FrameLayout adListLayout = indexCommon.showSwitchingPics(activity, adList, aspectRatio);
            mListView.addHeaderView(adListLayout);
            initListData();
        } else {
            GetADListShow getADListShow = new GetADListShow(activity, cid, positionTypes, new GetADListShow.SetOnSuccessListener() {
                @Override
                public void onSuccess(ArrayList<_AD> adList) {
                    FrameLayout adListLayout = indexCommon.showSwitchingPics(activity, adList, aspectRatio);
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

    /**
     * Each call starts a fresh empty list and then requests the current page as the first load.
     */
    private void initListData() {
        resList = new ArrayList<_Res>();
        //加载数据
        loadData(WHAT_DID_LOAD_DATA);
    }

    @Override
    public void onPause() {
        super.onPause(); // Call the Fragment onPause() method
        // Ends the Umeng page record under the class's simple name; onResume starts it under the
        // same name.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume(); // Call the Fragment onResume() method
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    /**
     * Builds a Request_GetResList for cid with HasChild "1" and the current page, sends it as JSON
     * in the "req" form field, and parses the reply into Response_ResList. Example: pageIndex 2
     * and pageSize 5 send PIndex "2" and PSize "5".
     */
    private void loadData(final int actionType) {
        Request_GetResList request = new Request_GetResList(activity);

        request.Cid = cid;
        request.HasChild = "1";
        request.PIndex = (pageIndex + "");
        request.PSize = (pageSize + "");
        request.MaxDate = "";
        Gson toJson = new Gson();
        String requestStr = toJson.toJson(request);

        AjaxParams params = new AjaxParams();
        params.put("req", requestStr);
        FinalHttp fh = new FinalHttp();
        fh.post(SysConstant.Url_GetResList, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Only refresh and load-more have a spinner to stop, so a failed first load posts
                // nothing.
                if (actionType != WHAT_DID_LOAD_DATA) {
                    Message msg = mUIHandler.obtainMessage(actionType);
                    msg.sendToTarget();
                }
            }

            @Override
            public void onSuccess(String t) {
                Gson gson = new Gson();
                Response_ResList Response_Info = gson.fromJson(t, Response_ResList.class);
                // A "0" result is retried once with the same action; the flag is set in this
                // callback, so a second "0" reply to the retry is handled below as ordinary data.
                if (Response_Info != null && Response_Info.Result != null && Response_Info.Result.equals("0")
                        && !tryedMoreThanOnce) {
                    loadData(actionType);
                    Log.w(ResNewsView.class.toString(), "接口数据错误，再试一次");
                    tryedMoreThanOnce = true;
                } else {
                    // Proceeds when the page has items or the list already holds some; an answer
                    // without a list only ends a refresh or load-more, as a failure does.
                    if (Response_Info != null && Response_Info.ResList != null
                            && (Response_Info.ResList.size() != 0
                            || resList != null && resList.size() != 0)) {
                        // A refresh empties the list only once new data has arrived, so the old
                        // items stay until the replacement comes in.
                        if (actionType == WHAT_DID_REFRESH) {
                            resList.clear();
                        }
                        // Example with pageSize 5: five items move pageIndex from 0 to 1 for the
                        // next load-more; three items leave it at 0 and, when Result is "1", end
                        // paging.
                        if (Response_Info.ResList.size() == pageSize) {
                            pageIndex++;
                        } else {
                            if (Response_Info.Result != null && Response_Info.Result.equals("1")) {
                                //没有数据则移除加载更多视图
                                mListView.removeLoadMoreView();

                                // A listener that does nothing stops further load-more gestures
                                // from sending requests until the next refresh installs a working
                                // one.
                                mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {

                                    }
                                });
                            }
                        }
                        // Appended after the clear above, so after a refresh the list holds just
                        // the new first page, and a load-more adds to the end.
                        resList.addAll(Response_Info.ResList);
                        Message msg = mUIHandler.obtainMessage(actionType);
                        msg.obj = Response_Info.ResList;
                        msg.sendToTarget();
                    } else if (actionType != WHAT_DID_LOAD_DATA) {
                        Message msg = mUIHandler.obtainMessage(actionType);
                        msg.sendToTarget();
                    }
                }
            }

        });
    }

    /**
     * Messages from the HTTP callbacks reach the views through this handler; msg.what is the
     * action code, and msg.obj is not read here.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The first load builds the calendar, the day listener and the adapter, and then
                // sets the adapter on the list.
                case WHAT_DID_LOAD_DATA:
                    initCalendarView(activity);

                    selectedDayListener = new SelectedDayListener() {
                        @Override
                        public void selected(String year_month_day) {
                            // Both dates go through the same yyyy-MM-dd format, so today's time of
                            // day is dropped and only later days are refused; today and earlier
                            // days open the search.
                            try {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String nowStr = dateFormat.format(Calendar.getInstance().getTime());
                                Date searchDate = dateFormat.parse(year_month_day);
                                Date nowDate = dateFormat.parse(nowStr);
                                if (searchDate.after(nowDate)) {
                                    new ToastUtils(activity).show("这一天还没有新闻哦", Toast.LENGTH_SHORT);
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            hideDialog();
                            SearchNewsActivity.invoke(activity, cid, cName, year_month_day);
                        }
                    };

                    // The adapter's search button opens the calendar dialog that was set up above.
                    mAdapter = new ResList_Adapter_News(activity, new ResList_Adapter_News.SearchButtonClick() {
                        @Override
                        public void click() {
                            showDialog();
                        }
                    }, resList, cName, cid);

                    // The loading layout is hidden only when the adapter has rows; with none it
                    // stays in place.
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                    }

                    mListView.setAdapter(mAdapter);
                    mListView.onLoadMoreComplete();
                    break;
                case WHAT_DID_REFRESH:
                    mAdapter.notifyDataSetChanged();
                    mListView.completeRefreshing();
                    break;
                case WHAT_DID_MORE:
                    mAdapter.notifyDataSetChanged();
                    mListView.onLoadMoreComplete();
                    break;
            }
        }
    };
}
