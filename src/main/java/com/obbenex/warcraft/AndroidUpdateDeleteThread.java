package com.obbenex.warcraft;

import java.io.File;

// Removes the cached files of an old version (localversion included) from the save path
public class AndroidUpdateDeleteThread extends Thread {
	String m_strSavePath;
	public volatile boolean m_bComplete = false;
	
	public AndroidUpdateDeleteThread(String strSavePath){
		m_strSavePath = strSavePath;
	}
	
	@Override
	public void run(){
		File[] files = new File(m_strSavePath).listFiles();
		if (files != null){
			for (File file : files)
				Delete(file);
		}
		m_bComplete = true;
	}
	
	void Delete(File file){
		File[] children = file.listFiles();
		if (children != null){
			for (File child : children)
				Delete(child);
		}
		file.delete();
	}
}
