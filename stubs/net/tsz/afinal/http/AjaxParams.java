/* Replacement for afinal's AjaxParams, written from this app's calls: the form fields of a
 * FinalHttp.post. put(String,String) adds a text field; put(String,File) adds a file, which makes
 * FinalHttp send multipart/form-data (RightMenuView's avatar upload). */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public AjaxParams() {
	}

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile())
			throw new FileNotFoundException(String.valueOf(file));
		fileParams.put(key, file);
	}

	/** The text fields, in the order they were put. */
	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	/** The file fields, in the order they were put (empty for a plain form). */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
