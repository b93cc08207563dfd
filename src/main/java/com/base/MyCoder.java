/*
 * Creates and checks locally generated keys kept in shared preferences through utility. There are
 * three keys: a time-limited key (keyvalue), a control key (conkeyvalue) and a city key
 * (citykeyvalue); the file also keeps the list of loaded cities. The writers save a device ID from
 * getDeviceID, the current Unix time in seconds and a count, then store the MD5 of "wxcskey"
 * followed by those three values. The readers rebuild that hash from the stored parts and compare.
 * The city limit chains getFreeCitys to CanControl and getFreeControl.
 */
package com.base;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cellcom.MD5;
import com.wxcs.utility;

import java.security.NoSuchAlgorithmException;

public class MyCoder {
	static boolean bIsLoadlibError = false;
	
	static String mStrimei = "";
	/**
	 * Returns the SIM serial number when it has at least 10 characters, caching it in mStrimei,
	 * and otherwise a fixed 16-digit string; a null context gives the empty string.
	 */
	public static String getDeviceID(Context context){
		String ret;
		if (context==null) {
			ret = "";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tel = null;
			if (telephonyManager!=null) {
				tel = telephonyManager.getSubscriberId();//sim 
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();  
			String simSerialNumber = tm.getSimSerialNumber();	
			String imsi = tm.getSubscriberId();
			
			if (simSerialNumber!=null && simSerialNumber.length() >= 10) {
				mStrimei = simSerialNumber ;
				ret = simSerialNumber;
			}else{
				ret = "1234567890123456";
			}
		}
		return ret;
    }
	
	/**
	 * Lazily created shared instance, so bIsinit is tracked once across the readers.
	 */
	static MyCoder _instance = null;
	static public MyCoder instance(){
		if (_instance==null) {
			_instance = new MyCoder();
		}
		return _instance;
	}
	
	/**
	 * Reads the loadcitys list only when the city allowance is 5 or fewer; more than 5
	 * comma-separated entries then refuses, and every other case, including a null context,
	 * allows.
	 */
	public boolean CanLoadCity(Context ctx){
		if (ctx!=null) {
			if (instance().getFreeCitys(ctx)<=5) {//每个key可以激活5个城市
				//如果大于5个记为无效
				String strloadcitys = utility.Instance().getPreferencesValue(ctx,"loadcitys","");
				String[] ss = strloadcitys.split(",");
				if (ss!=null && ss.length > 5) {//总共5次城市激活判断
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * With no control key stored, getFreeControl returns 5, so this is true and getFreeCitys then
	 * reports 100.
	 */
	public boolean CanControl(Context ctx){
		if (getFreeControl(ctx)>0) {
			return true;
		}
		return false;
	}
	

	public boolean isWapsValid(){
		
		return false;
	}
	/**
	 * Digest comes from MD5.MD5Encode; if the algorithm is unavailable the literal initial value
	 * is returned instead.
	 */
	String Encode2(String strsourcex){
		String strd = "dsadjkjdsaiuudsada";
		try {
			strd = MD5.MD5Encode(strsourcex);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return strd;
	}
	
	/**
	 * The readers always go through here, while the writers choose Encode or Encode2 by
	 * bIsLoadlibError; both give the same result.
	 */
	String Encode(String strsourcex){
		return Encode2(strsourcex);
	}
	
	boolean bIsinit = false;
	
	/**
	 * Runs once per instance. It stores coderv 20 only when all three key strings are empty, and
	 * that value turns on the device-ID check in isKeyValid and getFreeControl.
	 */
	void init(Context ctx){
		if (bIsinit==false) {
			bIsinit = true;
			//如果都为空，也激活了（覆盖安装）
			String keyvalue = utility.Instance().getPreferencesValue(ctx,"keyvalue","");
			String citykeyvalue = utility.Instance().getPreferencesValue(ctx,"citykeyvalue","");
			String conkeyvalue = utility.Instance().getPreferencesValue(ctx,"conkeyvalue","");
			if (keyvalue!=null && keyvalue.length() <= 0 && citykeyvalue!=null && citykeyvalue.length() <= 0 && conkeyvalue!=null && conkeyvalue.length() <= 0) {
				utility.Instance().SaveIntPreference(ctx,"coderv", 20);
			}
		}
	}
	
	/**
	 * Fails on a null context, an empty keyvalue or keymonths of 0 or less. When coderv exceeds
	 * 10, keyimei must equal the current device ID and keytime must be non-zero. If keyimei is
	 * set, the MD5 of wxcskey+keyimei+keytime+keymonths must equal keyvalue.
	 */
	public boolean isKeyValid(Context ctx){
		if (ctx==null) {
			return false;
		}
		init(ctx);
		String imei = getDeviceID(ctx);
		int tt = (int)(System.currentTimeMillis()/1000);
		int coderv = utility.Instance().getIntPreferencesValue(ctx,"coderv",0);
		
		String keyimei = utility.Instance().getPreferencesValue(ctx,"keyimei","");
		int keytime = utility.Instance().getIntPreferencesValue(ctx,"keytime",0);
		int keymonths = utility.Instance().getIntPreferencesValue(ctx,"keymonths",0);
		String keyvalue = utility.Instance().getPreferencesValue(ctx,"keyvalue","");
		
		if ((keyvalue==null||keyvalue.length()<1) || keymonths<=0) {
			return false;
		}
		
		utility.Log("", "isKeyValid "+ keyimei + " "+imei+" "+keyvalue);
		
		if (coderv>10) {
			if (keyimei.equals(imei) && keytime!=0 && keymonths!=0) {
			}
			else {
				utility.Log("", "isKeyValid "+ keyimei + " "+imei);
				return false;
			}
		}
		
		if (keyimei!=null && keyimei.length()>0) {
			String strkey = Encode("wxcskey"+keyimei+keytime+keymonths);
			if (!strkey.equals(keyvalue)) {
				if (utility.DEBUG_MODE < 2) {
					Toast.makeText(ctx,"isKeyValid2 "+keyvalue, Toast.LENGTH_LONG).show();
				}
				utility.Log("", "isKeyValid "+keyvalue);
				return false;
			}
		}
		
		tt = (int)(System.currentTimeMillis()/1000);
		// Keys under 24 months expire after 30-day months counted in seconds. For example,
		// keymonths 3 gives 7,776,000, so a key saved at 1,000,000 is valid while the absolute
		// difference from now stays below that; a clock set backwards therefore also moves toward
		// expiry.
		if (keymonths<24) {
			//判断过期
			if (Math.abs(tt - keytime) < 60*60*24*30*keymonths) {
				utility.Log("", "isKeyValid ok");
				return true;
			}else {
				utility.Log("", "isKeyValid "+Math.abs(tt - keytime));
			}
		}else {
			//激活key 不需要检查是否过期
			utility.Log("", "isKeyValid ok");
			return true;
		}
		return false;
	}

	/**
	 * Stamps a fresh key for this device by saving the device ID, current seconds and months, then
	 * the hash that isKeyValid will recompute from them; it always returns 0.
	 */
	public int getKey(Activity act, int months){
		String imei = getDeviceID(act);
		int tt = (int)(System.currentTimeMillis()/1000);
		utility.Instance().SaveStringPreference(act,"keyimei",imei);
		utility.Instance().SaveIntPreference(act,"keytime", tt);
		utility.Instance().SaveIntPreference(act,"keymonths", months);
		
		String strkey;
		if (bIsLoadlibError) {
			strkey = Encode2("wxcskey"+imei+tt+months);
		} else {
			strkey = Encode("wxcskey"+imei+tt+months);
		}
		utility.Instance().SaveStringPreference(act,"keyvalue",strkey);
		return 0;
	}
 
	/**
	 * Seconds left on the time key, negative once it has run out: a one-month key saved a day ago
	 * gives 2,592,000 - 86,400 = 2,505,600. With nothing stored, both values are 0, so the result
	 * is minus the current time.
	 */
	public int getFreeTime(Activity act){
		int keytime = utility.Instance().getIntPreferencesValue(act,"keytime",0);
		int keymonths = utility.Instance().getIntPreferencesValue(act,"keymonths",0);
		int tt = (int)(System.currentTimeMillis()/1000);
		int td = tt - keytime;
		int freetime = keymonths*30*24*3600 - td;
		return freetime;
	}
	
	/**
	 * Same scheme as getKey, but the count goes to conkeycitys and the hash to conkeyvalue, which
	 * getFreeControl reads back.
	 */
	public int gotControl(Activity ctx, int months){
		String imei = getDeviceID(ctx);
		int tt = (int)(System.currentTimeMillis()/1000);
		utility.Instance().SaveStringPreference(ctx,"conkeyimei",imei);
		utility.Instance().SaveIntPreference(ctx,"conkeytime", tt);
		utility.Instance().SaveIntPreference(ctx,"conkeycitys", months);
		
		String strkey;
		if (bIsLoadlibError) {
			strkey = Encode2("wxcskey"+imei+tt+months);
		} else {
			strkey = Encode("wxcskey"+imei+tt+months);
		}
		utility.Instance().SaveStringPreference(ctx,"conkeyvalue",strkey);
		return 0;
	}
	
	public int getFreeControl(Context ctx){
		if (ctx==null) {
			return 0;
		}
		init(ctx);

		String imei = getDeviceID(ctx);
		int tt = (int)(System.currentTimeMillis()/1000);
		int coderv = utility.Instance().getIntPreferencesValue(ctx,"coderv",0);
		
		//激活多少个城市
		String conkeyimei = utility.Instance().getPreferencesValue(ctx,"conkeyimei","");
		int conkeytime = utility.Instance().getIntPreferencesValue(ctx,"conkeytime",0);
		int conkeycitys = utility.Instance().getIntPreferencesValue(ctx,"conkeycitys",0);
		String conkeyvalue = utility.Instance().getPreferencesValue(ctx,"conkeyvalue","");
		
		// A control value shorter than 10 characters counts as absent and grants the default of 5.
		if (conkeyvalue==null || conkeyvalue.length() < 10) {//激活只有5个城市
			return 5;
		}
		
		// This check applies only after init has marked a fresh install; a mismatched device ID,
		// or a zero time or count, yields 0.
		if (coderv>10) {
			utility.Log("", "isKeyValid "+ conkeyimei + " "+imei+" "+conkeyvalue);
			if (conkeyimei.equals(imei) && conkeytime!=0 && conkeycitys!=0) {
			}
			else {
				utility.Log("", "isKeyValid "+ conkeyimei + " "+imei);
				return 0;
			}
		}
		
		if (conkeyimei!=null && conkeyimei.length()>1) {
			String strkey = Encode("wxcskey"+conkeyimei+conkeytime+conkeycitys);
			if (!strkey.equals(conkeyvalue)) {
				utility.Log("", "isKeyValid "+conkeyvalue);
				return 0;
			}
		}
		utility.Log("", "isKeyValid "+conkeycitys);
		// Negative stored counts are clamped to 0.
		return Math.max(0, conkeycitys);
	}
	
	/**
	 * Writes the city key the same way, storing the requested count in citykeycitys.
	 */
	public int getFreeCity(Activity ctx, int citys){
		String imei = getDeviceID(ctx);
		int tt = (int)(System.currentTimeMillis()/1000);
		utility.Instance().SaveStringPreference(ctx,"citykeyimei",imei);
		utility.Instance().SaveIntPreference(ctx,"citykeytime", tt);
		utility.Instance().SaveIntPreference(ctx,"citykeycitys", citys);
		
		String strkey;
		if (bIsLoadlibError) {
			strkey = Encode2("wxcskey"+imei+tt+citys);
		} else {
			strkey = Encode("wxcskey"+imei+tt+citys);
		}
		utility.Instance().SaveStringPreference(ctx,"citykeyvalue",strkey);
		return 0;
	}
	
	public int getFreeCitys(Context ctx){
		if (ctx==null) {
			return 5;
		}
		init(ctx);
		// Any positive control count overrides the city key and returns 100.
		if (CanControl(ctx)) {
			return 100;
		}
		
		String imei = getDeviceID(ctx);
		int tt = (int)(System.currentTimeMillis()/1000);
		int coderv = utility.Instance().getIntPreferencesValue(ctx,"coderv",0);
		
		//激活多少个城市
		String citykeyimei = utility.Instance().getPreferencesValue(ctx,"citykeyimei","");
		int citykeytime = utility.Instance().getIntPreferencesValue(ctx,"citykeytime",0);
		int citykeycitys = utility.Instance().getIntPreferencesValue(ctx,"citykeycitys",0);
		String citykeyvalue = utility.Instance().getPreferencesValue(ctx,"citykeyvalue","");
		
		// No city key means the default allowance of 5.
		if (citykeyvalue==null || citykeyvalue.length() <= 0) {//激活只有5个城市
			return 5;//默认五个城市
		}
		
		if (citykeyimei!=null && citykeyimei.length()>0) {
			String strkey = Encode("wxcskey"+citykeyimei+citykeytime+citykeycitys);
			if (!strkey.equals(citykeyvalue)) {
				utility.Log("", "isKeyValid "+citykeyvalue);
				return 5;
			}
		}
		utility.Log("", "isKeyValid "+citykeycitys);
		// A matching city key grants at least 6: a stored count of 3 returns 6, and 40 returns 40.
		return Math.max(6, citykeycitys);
	}

	/**
	 * Appends city-area to the comma-separated loadcitys preference unless the split already
	 * yields 20 entries or the text is already present. The presence test is a substring match, so
	 * a pair contained inside a longer entry also counts as present.
	 */
	public void loadCityOk(Context ctx, String city, String area){
		if (ctx!=null) {
			String strloadcitys = utility.Instance().getPreferencesValue(ctx,"loadcitys","");
			String[] ss = strloadcitys.split(",");
			if (ss!=null && ss.length >= 20) {//只允许加载20个城市,经过检测
				return;
			}
			
			boolean bIsCitysValid = false;
			if (strloadcitys!=null && strloadcitys.contains(city+"-"+area)) {
				bIsCitysValid = true;
			}
			
			if (!bIsCitysValid) {
				if (ss!=null && ss.length > 0) {
					strloadcitys += ",";
				}
				strloadcitys += city+"-"+area;
				utility.Instance().SaveStringPreference(ctx,"loadcitys",strloadcitys);
				utility.Log("", "loadCityOk "+ strloadcitys);
			}
		}
	}

}
