/*
 * Streams the body at m_strURL into m_strFilePath in chunks of at most 8192 bytes, publishing the
 * expected size and a running byte count through volatile fields that another thread can poll.
 * m_eDownloadResult stays Downloading until run() ends, then holds Complete or the kind of
 * exception caught, with that exception's text in m_strErrorString.
 */
package com.obbenex.warcraft;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads one file over HTTP; AndroidUpdateManager reads its progress and result
public class AndroidUpdateDownloadThread extends Thread {
	public enum EDownloadResult{
		Downloading,
		Complete,
		MalformedURLException,
		IOException,
	};
	
	String m_strURL;
	String m_strFilePath;
	/**
	 * Stays 0 until the headers arrive; getContentLength gives -1 when the server sends no length.
	 */
	public volatile int m_nLength = 0;
	public volatile int m_nDownloaded = 0;
	public volatile String m_strErrorString = null;
	public volatile EDownloadResult m_eDownloadResult = EDownloadResult.Downloading;
	
	public AndroidUpdateDownloadThread(String strURL, String strFilePath){
		m_strURL = strURL;
		m_strFilePath = strFilePath;
	}
	
	@Override
	public void run(){
		try {
			HttpURLConnection conn = (HttpURLConnection)new URL(m_strURL).openConnection();
			// An HTTP error status makes getInputStream throw an IOException, so it ends in the
			// IOException result.
			InputStream in = conn.getInputStream();
			m_nLength = conn.getContentLength();
			FileOutputStream output = new FileOutputStream(m_strFilePath);
			byte[] buffer = new byte[8192];
			int nRead;
			while ((nRead = in.read(buffer)) > 0){
				output.write(buffer, 0, nRead);
				m_nDownloaded += nRead;
			}
			output.close();
			in.close();
			conn.disconnect();
			// Set only after both streams are closed, so a poller that sees Complete finds the
			// whole file written.
			m_eDownloadResult = EDownloadResult.Complete;
		} catch (java.net.MalformedURLException e) {
			// MalformedURLException extends IOException, so this catch must come first to be
			// reported apart.
			m_strErrorString = e.toString();
			m_eDownloadResult = EDownloadResult.MalformedURLException;
		} catch (java.io.IOException e) {
			m_strErrorString = e.toString();
			m_eDownloadResult = EDownloadResult.IOException;
		}
	}
}
