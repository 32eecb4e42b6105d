/*
 * Shows one monitored user's location trail for a single day on a Baidu map and fills in street
 * addresses for its points. loadData reads the user from the launching intent. Background threads
 * then fetch the day's records and the month's day string. The UI thread draws the trail.
 * Meanwhile a lookup loop on the loader thread sends reverse-geocode requests one after another,
 * waiting on isReverseGeoCodeRunnig, which onGetReverseGeoCodeResult clears. mLoadGeneration lets
 * a newer load or onDestroy stop an older loop. The title text holds the shown date, and the date
 * and address popups reload the trail or move the map to a chosen record.
 */
package com.fenvatia.imdemo.ui.attendance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.BaseActivity;
import com.fenvatia.imdemo.controller.location_monitor.LocationMonitorController;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorRecord;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorUser;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;
import com.fenvatia.imdemo.util.baidu.DistanceUtils;
import com.fenvatia.imdemo.view.popupwindow.TrailMonitorAddressPopupWindow;
import com.fenvatia.imdemo.view.popupwindow.TrailMonitorDatePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 轨迹回放地图
 */
public class TrailMonitorMapActivity extends BaseActivity implements
        BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener, View.OnClickListener,OnGetGeoCoderResultListener {


    /**
     * Map view and its map; both are set in initMap, and every method that draws assumes that has
     * run.
     */
    private MapView mMapView = null;
    private BaiduMap mBaidumap = null;
    /**
     * Reverse geocoder whose answers arrive in onGetReverseGeoCodeResult; the lookup loop waits
     * for each answer before sending the next request.
     */
    private GeoCoder mGeoSearch = null;

    /**
     * Route planner registered in initMap and released in onDestroy.
     */
    private RoutePlanSearch mSearch = null;
    /**
     * Read from the intent extra "data"; it stays null when that extra is absent and is passed on
     * to the controller as is.
     */
    private MonitorUser mUser = null;
    /**
     * Records of the shown day: replaced by each loader thread, read by the UI thread when
     * drawing, and updated in place by the geocode callback, which writes addresses into whatever
     * list this field holds at that moment.
     */
    private List<MonitorRecord> mRecordList = null;
    /**
     * Its text doubles as the shown date (yyyy-MM-dd at start) and is handed to the date popup as
     * the current selection.
     */
    private TextView tvTitle;
    /**
     * Written by the loadDaysInMonth thread and handed to the date popup; null until that thread
     * finishes or when the controller returns null.
     */
    private String hasDataDaysInMonth;//该用户有数据的天数
    /**
     * Marker icon that locateTo places on a selected record.
     */
    private BitmapDescriptor bdMaker = BitmapDescriptorFactory.fromResource(R.drawable.maker_2);
    /**是否有正在进行的地址转换*/
    public volatile boolean isReverseGeoCodeRunnig = false;
    /**每次加载轨迹或销毁页面时递增，旧的解析循环据此退出*/
    private volatile int mLoadGeneration = 0;
    @Override
    protected void onPause() {
        // Forwards pause and resume to the MapView, which needs its host's lifecycle calls.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Bumping the generation first makes any running lookup loop stop at its next check
        // instead of sending more requests to the geocoder destroyed below.
        mLoadGeneration++;
        mSearch.destroy();
        mBaidumap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mGeoSearch.destroy();
        super.onDestroy();

    }

    @Override
    protected void initVariables() {


    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trail_monitor_map);

        findViewById(R.id.btn_show_addr).setOnClickListener(this);
        tvTitle = ((TextView) findViewById(R.id.user));
        findViewById(R.id.chatting_back_btn).setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        // Today's date in yyyy-MM-dd becomes the title; loadData builds the same string on its own
        // to load the records.
        long nowTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date(nowTime);
        String t1 = format.format(d1);

        tvTitle.setText(t1);

        initMap();


    }

    /**
     * 将地图移动到指定记录的位置，needShowMaker为true时重绘轨迹并标出该位置
     */
    private void locateTo(MonitorRecord record, boolean needShowMaker) {
        // Coordinates are stored as strings and parsed through Float, so they keep only float
        // precision (about seven significant digits) before widening to double in LatLng.
        LatLng ll = new LatLng(Float.valueOf(record.getLatitude()), Float.valueOf(record.getLongitude())); // 初始化目标位置

        // 添加目标图标
        if (needShowMaker) {
            // addMakers clears the map first, so the marker from an earlier selection disappears
            // and only this record's marker sits on the redrawn trail.
            addMakers(mRecordList);
            OverlayOptions ooA = new MarkerOptions().position(ll)
                    .icon(bdMaker).zIndex(9).draggable(true);
            mBaidumap.addOverlay(ooA);
        }

        // 动画方式显示地图
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        // The map is centred on the record in both cases; with needShowMaker false only the camera
        // moves.
        mBaidumap.animateMapStatus(u);
    }



    private void addMakers(List<MonitorRecord> recordList) {
        // clear removes every overlay, including any marker, so the trail is rebuilt from scratch
        // each time.
        mBaidumap.clear();
        List<LatLng> points = new ArrayList<LatLng>();
        for (MonitorRecord record : recordList) {
            // Null records add no point.
            if (record != null) {
                LatLng ll = new LatLng(Float.valueOf(record.getLatitude()), Float.valueOf(record.getLongitude())); // 初始化目标位置
                points.add(ll);
            }
        }
        // A line needs two points; with zero or one point the map stays empty after the clear
        // above.
        if (points.size() > 1) {
            // Grey line, 5 wide, with alpha 0xAA in the ARGB colour, so it is partly transparent.
            OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAA919196).points(points);
            mBaidumap.addOverlay(ooPolyline);
            // Each point also gets a blue dot of radius 12, so single fixes stand out on the line.
            for (LatLng ll : points) {

                OverlayOptions ooDot = new DotOptions().center(ll)
                        .radius(12).color(Color.BLUE);
                mBaidumap.addOverlay(ooDot);
            }
        }
    }

    @Override
    protected void loadData() {
        // Reads the user before either loader thread starts, since both pass mUser to the
        // controller.
        loadIntentData();
        long nowTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = new Date(nowTime);
        String t1 = format.format(d1);
        loadMonitorRecord(t1);
        // The month key is the date up to its last dash, so a yyyy-MM-dd string becomes yyyy-MM.
        loadDaysInMonth(t1.substring(0, t1.lastIndexOf("-")));
    }

    /**
     * 获取未解析地址的位置
     */
    public int getUnReverseRecord(List<MonitorRecord> list, int from) {
        // Scans onward from from, so the lookup loop can pass the index after its last request and
        // skip earlier records; a null address and an empty one both count as unresolved.
        for (int i = from; i < list.size(); i++) {
            MonitorRecord record = list.get(i);
            if ((record.getAddr() == null) || (record.getAddr().equals(""))) {
                return i;
            }
        }
        // -1 when every record from there on already has an address.
        return -1;
    }

    /**
     * 获取该月中有轨迹数据的日期
     */
    private void loadDaysInMonth(final String time) {
        // The controller call runs off the UI thread; its result only lands in the field and
        // updates no view.
        new Thread(new Runnable() {

            @Override
            public void run() {
                hasDataDaysInMonth = LocationMonitorController.getInstance().getMonitorRecordDaysInMonth(mUser, time);
                if (hasDataDaysInMonth != null) {
                    // Drops the first 6 and the last 7 characters: a 20-character result keeps the
                    // 7 characters at positions 6 to 12. The two cuts need a string of at least 13
                    // characters.
                    hasDataDaysInMonth = hasDataDaysInMonth.subSequence(6, hasDataDaysInMonth.length()).toString();
                    hasDataDaysInMonth = hasDataDaysInMonth.subSequence(0, hasDataDaysInMonth.length() - 7).toString();
                    FenvatiaLog.e("hasDataDaysInMonth--> " + " " + hasDataDaysInMonth);
                }
            }
        }).start();
    }

    /**
     * 按日期获取轨迹回放数据，并逐条解析地址
     */
    private void loadMonitorRecord(final String time) {
        // Taking the new generation here, on the calling thread, makes any older lookup loop exit
        // once it sees the number change.
        final int generation = ++mLoadGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {

                /*当地址解析还未结束的时候*/
                if (isReverseGeoCodeRunnig) {
                    // A finished loop leaves the flag set, because it sets the flag and then
                    // breaks, and a pending request also holds it; resetting it lets this load's
                    // loop start.
                    isReverseGeoCodeRunnig = false;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Blocking fetch on this worker thread; it replaces the shared field that the UI
                // thread and the geocode callback read.
                mRecordList = LocationMonitorController.getInstance().getMonitorRecordList(mUser, time);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // A null or empty result clears the map so the previous trail does not
                        // stay on screen. Otherwise the trail is drawn and the map centred on the
                        // first record with no marker, and a null first record leaves the map
                        // untouched.
                        if (mRecordList != null) {
                            if (mRecordList.size() > 0) {
                                MonitorRecord record = mRecordList.get(0);
                                if (record != null) {
                                    addMakers(mRecordList);
                                    locateTo(record, false);
                                }
                            } else {
                                mBaidumap.clear();
                            }
                        } else {
                            mBaidumap.clear();
                        }
                    }
                });

                // The loop keeps its own reference, so a later load replacing mRecordList does not
                // change which list this thread walks.
                final List<MonitorRecord> list = mRecordList;
                if (list != null) {
                    int next = 0;
                    // 等待上一次解析回调结束后再解析下一条
                    while (true) {
                        // A newer load or onDestroy changed the generation.
                        if (generation != mLoadGeneration) {
                            break;
                        }
                        // Busy-waits: while a request is pending the loop spins and rechecks,
                        // until the geocode callback clears the flag.
                        if (!isReverseGeoCodeRunnig) {
                            isReverseGeoCodeRunnig = true;

                            int index = getUnReverseRecord(list, next);
                            MonitorRecord record = index < 0 ? null : list.get(index);
                            // Example: requesting index 3 sets next to 4; if that answer also
                            // filled indices 4 and 5, the following scan returns 6.
                            next = index + 1;

                            // A failed lookup leaves the address empty; each record is requested
                            // at most once per load.
                            if (record != null) {
                                // The request is asynchronous; the flag stays set until
                                // onGetReverseGeoCodeResult runs.
                                mGeoSearch
                                        .reverseGeoCode(new ReverseGeoCodeOption()
                                                .location(new LatLng(Float
                                                        .valueOf(record
                                                                .getLatitude()), Float
                                                        .valueOf(record
                                                                .getLongitude()))));
                            } else {
                                // The loop ends when every unresolved record has been requested.
                                break;
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 加载页面传递过来的数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUser = (MonitorUser) intent.getSerializableExtra("data");
        }
    }


    /**
     * 初始化地图
     */
    private void initMap() {
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        // This activity receives the map's clicks and the route and geocode results.
        mBaidumap = mMapView.getMap();
        mBaidumap.setOnMapClickListener(this);
        mBaidumap.setMyLocationEnabled(true);

        //初始化路径规划
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        //初始化位置编码
        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(this);

        //放大地图
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
        // Zooms to level 16, then centres on the last known device location when the location
        // controller has one; otherwise the map keeps its default centre.
        mBaidumap.animateMapStatus(u);

        BaiduLocationController.MyLocation geopoint = BaiduLocationController.getinstance().getLocation();
        if (geopoint != null) {
            MapStatusUpdate locat = MapStatusUpdateFactory
                    .newLatLng(new LatLng(geopoint.latitude, geopoint.longittude));
            mBaidumap.animateMapStatus(locat);
        }
    }

    @Override
    public void onMapClick(LatLng arg0) {


    }



    @Override
    public boolean onMapPoiClick(MapPoi arg0) {

        return false;
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
    }


    @Override
    public void onGetTransitRouteResult(TransitRouteResult arg0) {
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {



    }

    /**
     * @Title: TrailMonitorMapActivity.java
     * @Description: 弹出选择日期的对话框
     */
    private void showDatePopupWindow() {
        // Passes the title as the selected date, plus the day string, which is still null if
        // loadDaysInMonth has not finished.
        TrailMonitorDatePopupWindow popWin = new TrailMonitorDatePopupWindow(tvTitle.getText().toString(), mUser, hasDataDaysInMonth, this,
                new TrailMonitorDatePopupWindow.OnTrailMonitorDatePopupWindowListener() {
                    @Override
                    public void OnItemClick(String month) {
                        // Both callbacks set the title and reload, so the title and the shown
                        // trail stay on the same date.
                        tvTitle.setText(month);
                        loadMonitorRecord(month);
                    }

                    @Override
                    public void onViewPagerChanged(String dayText) {
                        tvTitle.setText(dayText);
                        loadMonitorRecord(dayText);
                    }
                });

        popWin.showAsDropDown(findViewById(R.id.rl_action_bar));
    }

    /**
     * 列出地址
     * @Title: TrailMonitorMapActivity.java
     * @Description: 列出地址
     */
    private void showAddrPopupWindow() {
        // Does nothing until a load has set a list; an empty list still opens the popup.
        if (mRecordList != null) {
            TrailMonitorAddressPopupWindow popWin = new TrailMonitorAddressPopupWindow(mRecordList, this, new TrailMonitorAddressPopupWindow.OnTrailMonitorAddressItmClick() {
                @Override
                public void onClick(MonitorRecord record) {
                    // Choosing an address redraws the trail and marks that record.
                    locateTo(record, true);
                }
            });
            popWin.showAtLocation((View) findViewById(R.id.fl_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatting_back_btn:
                finish();
                break;
            case R.id.user:
                showDatePopupWindow();
                break;
            case R.id.btn_show_addr:
                showAddrPopupWindow();
                break;
            default:
                break;
        }
    }


    //逆地址解析回调
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure the flag is still cleared, so the lookup loop can move on instead of stalling.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            FenvatiaLog.e("抱歉，未能找到结果");
            isReverseGeoCodeRunnig = false;
            return;
        } else {
            // The centre for the distance test is the answer's own location, not a record's
            // coordinates.
            LatLng ll = result.getLocation();
            if (mRecordList != null) {
                //循环遍历，将距离当前记录位置<100的记录都解析为本地址
                for (MonitorRecord record : mRecordList) {
                    // getDistance takes longitude before latitude for each point; every record
                    // closer than 100 by its measure gets this address, overwriting any earlier
                    // one.
                    if (DistanceUtils.getDistance(Double.valueOf(ll.longitude),
                            Double.valueOf(ll.latitude),
                            Double.valueOf(record.getLongitude()),
                            Double.valueOf(record.getLatitude())) < 100) {
                        // Giving every record within 100 of this point the same address fills
                        // clustered records with one lookup, so the lookup loop skips them.
                        record.setAddr(result.getAddress());
                    }
                }
            }
            FenvatiaLog.e("逆向解析->经度：" + ll.longitude + ";纬度：" + ll.latitude + ";地址：" + result.getAddress());
            // Clearing the flag only after the writes means the loop's next scan already sees
            // these addresses.
            isReverseGeoCodeRunnig = false;
        }
    }

}
