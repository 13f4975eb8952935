/*
 * Wraps the Android TelephonyManager, fetched once in the constructor from the given Context, and
 * reads device and SIM details from it. These are the line number, the device id, a carrier name
 * chosen from the subscriber id prefix, and a multi-line dump of many manager values in toString.
 * Each call queries the manager live; only getProvidersName keeps a result, storing the subscriber
 * id in the IMSI field.
 */
package com.obritor.bean;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {
	private TelephonyManager telephonemanager;
	private String IMSI;

	public PhoneInfo(Context context) {
		// The Context must supply TELEPHONY_SERVICE; the cast manager is reused by every later
		// call.
		telephonemanager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

	}
/**
 * 获取手机号码
 * @return
 */
	public String getNativePhoneNumber() {
		return telephonemanager.getLine1Number();
	}
/**
 * 获取运营商
 * @return
 */
	public String getProvidersName() 
	{
    String ProvidersName = null;
    try 
    {
    	// The IMSI field is overwritten on every call.
    	IMSI = telephonemanager.getSubscriberId();
      System.out.print("IMSI是：" + IMSI);
     
      // A null subscriber id makes startsWith throw; the catch below handles it and the method
      // returns null. Two prefixes lead to the same name, so an id starting "46002" takes this
      // first branch.
      if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) 
      {
        ProvidersName = "中国移动";
      } 
      else if (IMSI.startsWith("46001")) 
      {
        ProvidersName = "中国联通";
      } 
      else if (IMSI.startsWith("46003")) 
      {
        ProvidersName = "中国电信";
      }
      
      
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    // null when no prefix matched or an exception was caught.
    return ProvidersName;
  }
  
  /**
   * 获取手机的IMEI
   * @return
   */
  public String getDeviceId() 
  {
  	return telephonemanager.getDeviceId();
  	
  }
	@Override
	public String toString() 
	{
		String str = "";
		// Each entry is a newline, then a label, then the value, so the result starts with "\n".
		str += "\nDeviceID(IMEI)" + telephonemanager.getDeviceId();
		str += "\nDeviceSoftwareVersion:"
				+ telephonemanager.getDeviceSoftwareVersion();
		str += "\ngetLine1Number:" + telephonemanager.getLine1Number();
		str += "\nNetworkCountryIso:" + telephonemanager.getNetworkCountryIso();
		str += "\nNetworkOperator:" + telephonemanager.getNetworkOperator();
		str += "\nNetworkOperatorName:"
				+ telephonemanager.getNetworkOperatorName();
		str += "\nNetworkType:" + telephonemanager.getNetworkType();
		str += "\nPhoneType:" + telephonemanager.getPhoneType();
		str += "\nSimCountryIso:" + telephonemanager.getSimCountryIso();
		str += "\nSimOperator:" + telephonemanager.getSimOperator();
		str += "\nSimOperatorName:" + telephonemanager.getSimOperatorName();
		str += "\nSimSerialNumber:" + telephonemanager.getSimSerialNumber();
		str += "\ngetSimState:" + telephonemanager.getSimState();
		str += "\nSubscriberId:" + telephonemanager.getSubscriberId();
		str += "\nVoiceMailNumber:" + telephonemanager.getVoiceMailNumber();
		return str;
	
	}
}
