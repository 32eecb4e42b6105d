/*
 * Static string helpers for the chat model: character and number checks, a letter mapping, a
 * relative-time label with Chinese suffixes, semicolon widening and a mobile number check. Each
 * method stands alone and keeps no state.
 */
package com.fenvatia.im.model;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	/**
	 * Compares the default-charset byte count with the char count, so under a UTF-8 default any
	 * non-ASCII char gives true; null throws.
	 */
	public static boolean isChinese(String name){
		if(name.getBytes().length != name.length()){
			return true;
		}
		return false;
	}
	
	/**
	 * True only when Long.valueOf parses the whole text: "-5" gives true, while "", "1.5", null
	 * and values past the long range give false.
	 */
	public static boolean isDigit(String str){
		boolean bool = false;
		try{
			Long.valueOf(str);
			bool = true;
		} catch (Exception e) {
		}
		return bool;
	}
	
	/**
	 * 判断str是否为空
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str){
		if(str == null || "".equals(str)){
			return true;
		}
		return false;
	}

	/**
	 * Maps 1 to "A" (64 + 1 = 65 is 'A') through 26 to "Z", 27 to "#", and anything else to an
	 * empty string.
	 */
	public static String numToValue(int num){
		String tmp = "";
		if(num > 0 && num < 28){
			if(num == 27){
				tmp = "#";
			}else{
				tmp =  String.valueOf((char)(64 + num));
			}
		}
		return tmp;
	}
	
	/**
	 * Unlike isDigit, accepts no sign, and the empty string matches as zero digits; null throws.
	 */
	public static boolean isNumeric(String str){ 
        Pattern pattern = Pattern.compile("[0-9]*"); 
         Matcher isNum = pattern.matcher(str);
         return isNum.matches();
	}
	
	/**
	 * Treats time as elapsed seconds: shifting back eight hours and formatting in the default zone
	 * yields epoch-based fields only under a UTC+8 default. For 90 the fields read
	 * 1970-01-01-00-01-30, so min is 1 and the minutes label follows.
	 */
	public static String tranDate(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date d = new Date((time - (3600*8))*1000);
		String datestr = sdf.format(d);
		String[] temp = datestr.split("-");
		int year = Integer.parseInt(temp[0]);
		int month = Integer.parseInt(temp[1]);
		int day = Integer.parseInt(temp[2]);
		int hour = Integer.parseInt(temp[3]);
		int min = Integer.parseInt(temp[4]);
		int second = Integer.parseInt(temp[5]);
		
		String tran = "";
		
		if(year > 1970){
			tran = new StringBuilder(String.valueOf(year - 1970)).append("年前").toString();
		}else if(month > 1){
			tran = new StringBuilder(String.valueOf(month - 1)).append("个月前").toString();
		}else if(day > 6){
			tran = "一周前";
		}else if(day > 1 && day < 7){
			tran = new StringBuilder(String.valueOf(day - 1)).append("天前").toString();
		}else if(hour > 0){
			tran = new StringBuilder(String.valueOf(hour)).append("小时前").toString();
		}else if(min > 0){
			tran = new StringBuilder(String.valueOf(min)).append("分钟前").toString();
		}else{
			tran = new StringBuilder(String.valueOf(second)).append("秒前").toString();
		}
		
		return tran;
	}
	
	/**判断字符是a-z或者A-Z
	*@param c 待校验字符
	*@return 如果是a-z或者A-Z，返回true,否则返回false
	*/
	public static boolean checkLetter(char c){
		if((c>='a'&&c<='z') || (c>='A'&&c<='Z')){
			return true;
		}
		return false;
	}
	
   //半角分号转换为全角
	public static final String half2Fullchange(String QJstr){  
    StringBuffer outStrBuf = new StringBuffer("");  
    String Tstr = "";  
    byte[] b = null;  
    if(QJstr.contains(";")){
	    for (int i = 0; i < QJstr.length(); i++) {  
	        Tstr = QJstr.substring(i, i + 1);  
	        if(Tstr.equals(";")){
	        	 try {
	 				// Java's "unicode" charset writes a two-byte byte order mark first, so b[2]
	 				// and b[3] hold the semicolon's code unit.
	 				b = Tstr.getBytes("unicode");
	 				// The conversion happens when the encoder puts the high byte first, so
	 				// b[2] is 0. Then 0x3B - 0x20 = 0x1B with a high byte of 0xFF gives U+FF1B,
	 				// the full-width semicolon. Otherwise the character is kept as it is.
	 				if (b[2] == 0) {  
	 		            b[3] -= 32;  
	 		            b[2] = (byte) 255;  
	 		            outStrBuf.append(new String(b,"unicode"));  
	 		        } else  
	 		            outStrBuf.append(Tstr);  
	 			} catch (UnsupportedEncodingException e) {
	 				e.printStackTrace();
	 			}  
	 	       
	        }else
	        	outStrBuf.append(Tstr);
	    }  
	    return outStrBuf.toString();  
	   }else
		   return QJstr;
	}  
	
	/**
	 * Matches exactly 11 digits where the first is 1 and the second is 3, 4, 5, 7 or 8; null
	 * throws.
	 */
	public static boolean isMobile(String  str){
	   Pattern p = null;    
	   Matcher m = null;    
	   p = Pattern.compile("^[1][34587][0-9]{9}$"); // 验证手机号
	   m = p.matcher(str);    
	   return m.matches();      
	}    

	
}
