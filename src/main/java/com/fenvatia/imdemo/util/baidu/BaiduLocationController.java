/*
 * Keeps the device's latest Baidu location fix in one shared controller. startListener creates a
 * static LocationClient once, configures it for high accuracy with GPS, bd09ll coordinates, a
 * 60-second interval and addresses, and registers the inner listener. Each accepted callback
 * overwrites the single MyLocation object, which getLocation hands out by reference and which
 * reads as null until a non-zero latitude has arrived. stopListener stops the client and drops it,
 * so a later startListener builds a new one.
 */
package com.fenvatia.imdemo.util.baidu;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.FenvatiaLog;

public class BaiduLocationController
{    
    /**
     * Holder for the last fix; its fields are overwritten in place on every update, so a caller
     * that keeps the returned object sees later fixes too.
     */
    public class MyLocation {
        public double longittude; 
        public double latitude;
        public float radius;
        public String add;
        public String city;
    }
    
    static BaiduLocationController instance = null;
    /**
     * Static, so its null check is what makes startListener do nothing while a client runs and
     * stopListener do nothing when none does.
     */
    private static LocationClient mLocClient;
    private MyLocation locData = new MyLocation();
    private  MyLocationListenner myListener = new MyLocationListenner();
    private Boolean isSuccess = false;
    
    public static BaiduLocationController getinstance()
    {          
        if(instance == null)
        {
            instance = new BaiduLocationController();            
        }
        
        return instance;
    }
    
    public MyLocation getLocation()
    {
        // The fields start at 0, so a latitude of exactly 0 serves as the marker for "no fix yet";
        // a real fix on the equator would also give null.
        if(locData.latitude == 0)
        {
            return null;
        }
        else
        {
            return locData;
        }
    }
    /**
     * 启动百渡坐标监听
     */
    public void startListener() {
        FenvatiaLog.d("百度定位:启动!");
        if(mLocClient == null){
            FenvatiaLog.d("百度定位:启动111!");
            mLocClient = new LocationClient(IMApplication.context);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
            option.setOpenGps(true);
            option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
            option.setScanSpan(60000);//设置发起定位请求的间隔时间为60000ms
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            
            mLocClient.registerLocationListener(myListener); //注册监听函数
            mLocClient.setLocOption(option);
            mLocClient.start();     
        }
    }
    
    /**
     * 关闭百渡坐标监听
     */
    public void stopListener() {
        if(mLocClient != null){   
            FenvatiaLog.d("百度定位:关闭!");
            mLocClient.stop();
            mLocClient =null;
        }
    }
    
    /**
     * 监听函数，有更新位置的时候，保存坐标、城市和地址信息
     */
    private class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return ;
            } else {
                // A coordinate equal to Double.MIN_VALUE is treated as a failed fix and leaves the
                // previous fix untouched.
                if(location.getLatitude() ==  Double.MIN_VALUE || location.getLongitude() ==  Double.MIN_VALUE){
                    return;
                }
            }
            FenvatiaLog.d("百度定位:" + location.getLatitude() + "<>"
                    + location.getLongitude() + "<>"
                    + location.getAddrStr());
            isSuccess = true;
            locData.latitude = location.getLatitude();
            locData.longittude = location.getLongitude();          
            locData.city = location.getCity();            
            // With no address string, a localized error text is stored instead, so add is never
            // null after an accepted fix.
            if(location.getAddrStr() != null){
                //添加文字信息
                locData.add = new String(location.getAddrStr()); 
            }else{
                //请求出错
                locData.add = IMApplication.context.getString(R.string.reverse_location_error);
            }            
            locData.radius = location.getRadius();            
        }

    }
}
