/*
 * Groups a download's file name, its open output stream and a status code in package-visible
 * fields.
 */
package com.PelneRix.service;

import java.io.FileOutputStream;

public class DownloadFileInfomation {
	
	//Download File.
	String mFileName;
	FileOutputStream mStream;
	int mStatus;
	
	public DownloadFileInfomation(String fileName, FileOutputStream stream,int status) {
		mFileName = fileName;
		mStream = stream;
		mStatus = status;
	}
	
}
