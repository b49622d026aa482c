/*
 * Loads the app's JSON settings with Gson from a file named LocalConfig beside the files
 * directory, and falls back to a default Config when the file is missing, empty or parses to null.
 * save() turns the whole Config back into JSON and replaces the file, so callers edit fields on
 * config and then call save().
 */
package com.nortedor.app110.system;

import android.content.Context;

import com.google.gson.Gson;
import com.nortedor.app110.common.CommonUtils;

public class LocalConfigFile {

	public Config config;
	private Context context;
	private final String localFileName = "LocalConfig";

	public LocalConfigFile(Context context) {
		this.context = context;
		String filePath = context.getFilesDir().getParentFile().getPath() + "/"
				+ localFileName;
		String fileJsonStr = CommonUtils.ReadFileByFullPathName(filePath);
		if (fileJsonStr != null && fileJsonStr.length() > 0) {
			Gson gson = new Gson();
			config = gson.fromJson(fileJsonStr, Config.class);
			
			// 记录就用户名设置页与本地配置文件中，有历史兼容性，将历史设置当做不用重新设置处理
			if(config!=null && config.UserNickname!=null && config.UserNickname.length()>0){
				// Once a nickname is stored, the nickname page is marked as already visited and
				// written back at once, so the file keeps that flag from then on.
				config.HasComeIn_UserNicknameActivity = true;
				save();
			}
		}
		if (config == null) {
			config = new Config();
		}
	}

	public void save() {
		Gson toJson = new Gson();
		String filePath = context.getFilesDir().getParentFile().getPath() + "/"
				+ localFileName;
		String fileJsonStr = toJson.toJson(config);
		CommonUtils.deleteFile(filePath);
		CommonUtils.saveFileInFullPath(filePath, fileJsonStr);
	}

	public class Config {

		/**
		 * 是否进入左侧滑动菜单页
		 */
		public boolean HasComeIn_LeftMenu = false;

		/**
		 * 是否进入右侧滑动菜单页
		 */
		public boolean HasComeIn_RightMenu = false;

		/**
		 * 是否进入热点反馈界面
		 */
		public boolean HasComeIn_HotReplyListActivity = false;
		
		/**
		 * 是否进入设置昵称界面
		 */
		public boolean HasComeIn_UserNicknameActivity = false;

		public String microblogUrl;// 发布微博时默认的地址

		public String shareWords;// 分享语

		public String appDescription;// app描述

		public String appLogoUrlString;// app图标

		public String UserNickname;//用户昵称
	}

}
