/*
 * Keeps the app's data root path in a static field that starts as a fixed sdcard path.
 * setStorageMedia rebuilds it under external storage or the internal data directory, and
 * initDirectoryPath creates that folder, so the storage choice must come before the folder is
 * created.
 */
package com.nortedor.app110.system;

import android.os.Environment;

import java.io.File;

/**
 * 配置文件
 * 
 */
public class ProductConfiguration {

	
	/**
	 * 定义数据主目录名称
	 */
    private static final String product_name = "GSTV_Phone_110";
    
    /**
     * 定义数据存储根目录
     */
	public static String CETV_ROOT_PATH  = "/sdcard/GSTV_Phone_110/";
	
	
	/**
	 * 设置数据存储路径 
	 * @param useSDCard true:SDCrad
	 * 					false:手机内部存储
	 */
	public static void setStorageMedia(boolean useSDCard) {
	
		StringBuilder rootPath = new StringBuilder();
   	 	if (useSDCard) {
	   	 	rootPath.append(Environment.getExternalStorageDirectory());
	   	 	rootPath.append("/").append(product_name).append("/");
   	 	} else {
	   	 	rootPath.append(Environment.getDataDirectory());
	   	 	rootPath.append("/data/com.nortedor.app110/");
           rootPath.append(product_name).append("/");
   	 	
   	 	}
	   	CETV_ROOT_PATH = rootPath.toString();
	}
	
	/**
	 * 获取数据存储根目录 
	 * @return
	 */
	public static String getRootPath() {
		
		return CETV_ROOT_PATH;
	}
	
	/**
	 * 创建数据存储根目录 
	 */
	public static void initDirectoryPath() {
		
		File appDataRoot = new File(CETV_ROOT_PATH);
		if (!appDataRoot.exists()) {
			// mkdir creates only the final path segment, so the parent folder must already exist.
			appDataRoot.mkdir();
		}
	}
}
