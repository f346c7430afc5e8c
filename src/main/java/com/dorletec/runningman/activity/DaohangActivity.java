/*
 * Runs turn-by-turn riding navigation in an AMap navigation view between a start point and an end
 * point passed in through intent extras. onCreate reads the coordinates and sets up the title bar,
 * the navigation view and the custom overview and traffic buttons. After that, the work moves to
 * callbacks from the inherited navigation object. Once it has initialised, a riding route is
 * calculated if both points exist; otherwise the screen closes. Once the route succeeds,
 * navigation starts, and each progress update becomes road-name, distance and remaining-time text.
 */
package com.dorletec.runningman.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.OverviewButtonView;
import com.amap.api.navi.view.TrafficButtonView;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.utils.LogUtils;

public class DaohangActivity extends DaohangBaseActivity implements View.OnClickListener {
    private TextView text_surplus_dis, text_nextroute_name, text_total_dis, text_surplus_time;
    /**
     * lat1/lon1 only decide whether a start point is made; lat2/lon2 become the end point.
     */
    private double lat1, lon1, lat2, lon2;
    private String addressStr;
    private NaviLatLng startPoint, endPoint;

    private Bundle bundle;

    private AMapNaviViewOptions options;

    private OverviewButtonView myOverviewButtonView;
    private TrafficButtonView myTrafficButtonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daohang);

        addressStr = "";
        // Defaults to the app's last known position, used only when no extras arrive.
        lat1 = RunApp.latitude;
        lon1 = RunApp.longitude;

        lat2 = 0;
        lon2 = 0;

        bundle = getIntent().getExtras();

        if (bundle != null) {
            // A missing key reads as 0.0, which the checks below treat as no coordinate.
            lat1 = bundle.getDouble("lat1");
            lon1 = bundle.getDouble("lon1");

            lat2 = bundle.getDouble("lat2");
            lon2 = bundle.getDouble("lon2");
        }

        // A coordinate of exactly 0 counts as unset. The start point itself always uses RunApp's
        // current latitude and longitude, not the lat1/lon1 values read above.
        if (lat1 != 0 && lon1 != 0) {
            startPoint = new NaviLatLng(RunApp.latitude, RunApp.longitude);
        }
        if (lat2 != 0 && lon2 != 0) {
            endPoint = new NaviLatLng(lat2, lon2);
        }

        ImageView img = (ImageView) findViewById(R.id.back_btn);
        img.setOnClickListener(this);
        img.setVisibility(View.VISIBLE);

        TextView title = (TextView) findViewById(R.id.title_txt);
        title.setText("导航");
        title.setVisibility(View.VISIBLE);

        View view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);

        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        // This activity is passed as the view listener, so it must implement that listener
        // interface through its parent class.
        mAMapNaviView.setAMapNaviViewListener(this);

        options = new AMapNaviViewOptions();
        mAMapNaviView.setViewOptions(options);

        //导航中的文字
        text_surplus_dis = (TextView) findViewById(R.id.text_surplus_dis);
        text_nextroute_name = (TextView) findViewById(R.id.text_nextroute_name);
        text_total_dis = (TextView) findViewById(R.id.text_total_dis);
        text_surplus_time = (TextView) findViewById(R.id.text_surplus_time);


        //导航中的自定义按钮
        myOverviewButtonView = (OverviewButtonView) findViewById(R.id.myOverviewButtonView);
        myTrafficButtonView = (TrafficButtonView) findViewById(R.id.myTrafficButtonView);

        //添加到导航的view
        mAMapNaviView.setLazyOverviewButtonView(myOverviewButtonView);
        mAMapNaviView.setLazyTrafficButtonView(myTrafficButtonView);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }


//  初始化成功啦

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // Route calculation needs both points. If either pair was zero or missing, the user is
        // told to try another navigation app and the screen closes.
        if (startPoint != null && endPoint != null) {
            mAMapNavi.calculateRideRoute(startPoint, endPoint);
        } else {
            Toast.makeText(this, "初始化路线失败，请尝试第三方导航", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onCalculateRouteSuccess() {
        super.onCalculateRouteSuccess();
        // Navigation starts only here, after a route exists to follow.
        mAMapNavi.startNavi(1);
    }

    //导航实时更新提醒
    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        String nextRoadName = naviinfo.getNextRoadName();
        // Distances are in metres and time in seconds, which is what the helpers below expect.
        int pathRetainDistance = naviinfo.getPathRetainDistance();
        int curStepRetainDistance = naviinfo.getCurStepRetainDistance();
        int pathRetainTime = naviinfo.getPathRetainTime();
        LogUtils.e("导航=====" + naviinfo.toString());

        text_nextroute_name.setText(nextRoadName);   //下一个路径上的路名称
        text_surplus_dis.setText(curStepRetainDistance + "");  //本段距下挂路口距离，单位：米
        text_total_dis.setText(mtokm(pathRetainDistance));    //总的剩余距离
        text_surplus_time.setText(miltosend(pathRetainTime));    //总的剩余时间
    }

    //转化成公里显示的
    private String mtokm(int dis) {
        String disStr = "";
        // Integer division drops anything under 100 m, then one decimal of kilometres is shown.
        // For example, 2350 m gives bm 23 and "2.3公里", while 99 m gives bm 0 and "0.0" with no
        // unit.
        int bm = dis / 100;
        if (bm != 0) {
            disStr = (double) bm / 10 + "公里";
        } else {
            disStr = "0.0";
        }
        return disStr;
    }

    //秒值转化显示
    private String miltosend(int time) {
        String timeStr = "0";
        String s;
        // Whole minutes, rounded down. For example, 150 s gives "2分钟", 59 s gives "0分钟", and zero
        // or a negative value also gives "0分钟".
        if (time > 0) {
            int minutes = time / 60;
            timeStr = minutes + "";
            s = timeStr + "分钟";

        } else {
            s = timeStr + "分钟";
        }
        return s;

    }


}
