package com.fenvatia.imdemo.util.baidu;

/**
 * 两个GPS之间的距离
 *
 */
public class DistanceUtils {

	private static final double EARTH_RADIUS = 6378137.0;       

    public static void main(String[] args) {  
    	double lo1=108.9000;
    	double la1=34.1000;
    	double lo2=115.4648060;
		double la2=38.8738910;
        System.out.println("经纬度结果:"+getDistance(lo1,la1,lo2,la2)); 
        System.out.println("经纬度结果:"+getDistance(0,0,0,0));   
    }  
      
    /** 
     * 计算两个GPS之间的距离
     * @param longitude1 X轴
     * @param latitude1  Y轴
     * @param longitude2  X轴
     * @param latitude2  Y轴
     * @return 单位 米/M
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2){  
        // Haversine distance on a sphere of EARTH_RADIUS meters. Inputs are degrees, longitude
        // first.
        double Lat1 = rad(latitude1); // 纬度  
        double Lat2 = rad(latitude2);  
        double a = Lat1 - Lat2;//两点纬度之差  
        double b = rad(longitude1) - rad(longitude2); //经度之差  
        double s = 2*Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2)+Math.cos(Lat1)*Math.cos(Lat2)*Math.pow(Math.sin(b/2),2)));//计算两点距离的公式  
        s =s*EARTH_RADIUS; //弧长乘地球半径（半径为米）   
		// Keeps four decimals, e.g. 1234.56789 m becomes 1234.5679.
		s = Math.round(s * 10000) / 10000.0; //精确距离的数值     
        return  s;     
    }  
      
     //角度换算弧度 	  
     private static double rad(double d) {    
         return d * Math.PI / 180.0;     
     } 	  
}
