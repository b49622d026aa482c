/*
 * Serves as the base for every request model by gathering the device and user details each request
 * carries. A subclass calls init from its constructor. init fills the protected fields from the
 * telephony service, the number stored through DBAdapter, build values, fixed SysConstant values
 * and a province code file. Subclasses then add their own public fields for the caller to set.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.dbHelper.DBAdapter;
import com.nortedor.app110.system.SysConstant;

public class  RequestHeadInfo {
	// 终端识别码
	protected String IMSI;

	// 客户端号码
	protected String Tel;

	// 客户端ID
	protected String ClientID;

	// 操作系统类型
	protected String OSType;

	// 操作系统版本号
	protected String OSVersion;

	// 终端设备imei
	protected String IMEI;

	// 终端设备型号
	protected String PhoneModel;

	// 行政区划代码
	protected String ProvinceCode;
	
	/**
	 * Each setter fills one field on its own, and this must run before any field is read.
	 */
	protected void init(Activity activity){
		setIMSI(activity);
		setTel(activity);
		setClientID();
		setOSType();
		setOSVersion();
		setIMEI(activity);
		setPhoneModel();
		setProvinceCode(activity);
	}
	
	private void setIMSI(Activity activity){
		this.IMSI = CommonUtils.getPhoneIMSI(activity);
	}
	
	private void setTel(Activity activity){
		DBAdapter adapter = DBAdapter.getInstance(activity);
		// Gives an empty string when no number has been stored.
		this.Tel = adapter.getUserTel();
	}
	
	private void setClientID(){
		this.ClientID = SysConstant.CLIENT_FLAG;
	}
	
	private void setOSType(){
		this.OSType = SysConstant.OSType;
	}
	
	private void setOSVersion(){
		this.OSVersion = Build.VERSION.RELEASE;
	}
	
	private void setIMEI(Activity activity){
		TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		this.IMEI = telephonyManager.getDeviceId();  
	}
	
	private void setPhoneModel(){
		this.PhoneModel = Build.MODEL;
	}
	
	private void setProvinceCode(Activity activity){
		
		
		// The file lies in the parent of the files directory, which is the app's data root.
		String provinceCodeFile = activity.getFilesDir().getParentFile().getPath()+"/"+SysConstant.ProvinceCodeFileName;
		
		String provinceCodeContent = CommonUtils.ReadFileByFullPathName(provinceCodeFile);
		
		// Newlines are removed before splitting, and only text with exactly one colon sets
		// ProvinceCode: "a:12" stores 12, while "a:1:2" leaves the field unset.
		provinceCodeContent=provinceCodeContent.replaceAll("\n", "");
		String[] provinceCodeParts = provinceCodeContent.split(":");
		
		if(provinceCodeParts != null && provinceCodeParts.length == 2){
			
			this.ProvinceCode = provinceCodeParts[1];
		}
		
		
		
	}
}
