package org.elderen.common;

/**
 * make Log information and easy to debug for every class
 */
public class LogUtil {
	
	
	/**
	 * Example: LogUtil.class gives the tag "Elderen_LogUtil".
	 */
	public static String makeLogTag(Class clazz){
		return "Elderen_"+clazz.getSimpleName();
	}
}
