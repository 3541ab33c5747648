/*
 * Returns the image save folder under CommonUtil's root path and creates it if it is missing. The
 * path is returned whether or not the folder was created, because makeRootDirectory ignores
 * failures.
 */
package com.valrerex.Utility;

import java.io.File;

public class FileManager {
	/**
	* 默认的生成的目录地址
	*/
	public static String getSaveFilePath() {
		String filepath="";
		if (CommonUtil.hasSDCard()){
			YLog.i("getSaveFilePath","hasSDCard");
			filepath = CommonUtil.getRootFilePath()+"jylocation/imgfiles/";
		}else{
			filepath = CommonUtil.getRootFilePath()+"jylocation/imgfiles/";
		}
		makeRootDirectory(filepath);
		YLog.i("FileManager.getSaveFilePath", "filepath is:" + filepath);
		return filepath;
	}
	/**
	 * 创建文件夹
	 *
	 * @param filePath
	 */
	public static void makeRootDirectory(String filePath) {
	
		try {
			File file = null;
			file = new File(filePath);
			if (!file.exists()) {		
				// mkdirs also creates missing parent folders. Its result and any exception are
				// ignored.
				file.mkdirs();
			}
		} catch (Exception e) {
			
		}
	}	
	
}
