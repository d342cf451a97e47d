/*
 * The constructor builds a URL-encoded form body from type, result and info, and AddString can
 * append further pairs before start(). run() reads the target address from
 * AndroidClass.m_strPostInfoURL at run time, not at construction.
 */
package com.obbenex.warcraft;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Posts one statistics report as a form to AndroidClass.m_strPostInfoURL; a failure is logged and dropped
public class AndroidUpdatePostThread extends Thread {
	StringBuilder m_Form = new StringBuilder();
	
	public AndroidUpdatePostThread(String strType, boolean bResult, String strInfo){
		AddString("type", strType);
		AddString("result", String.valueOf(bResult));
		AddString("info", strInfo);
	}
	
	public void AddString(String strKey, String strValue){
		if (m_Form.length() > 0)
			m_Form.append('&');
		// Uri.encode escapes '&' and '=', so a value cannot split the form; a null value is sent
		// as an empty one, e.g. "info=".
		m_Form.append(Uri.encode(strKey)).append('=').append(Uri.encode(strValue == null ? "" : strValue));
	}
	
	@Override
	public void run(){
		try {
			HttpURLConnection conn = (HttpURLConnection)new URL(AndroidClass.m_strPostInfoURL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(m_Form.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode makes the request go out and waits for the reply; the reply body is
			// not read.
			conn.getResponseCode();
			conn.disconnect();
		} catch (IOException e) {
			Log.e("AndroidUpdatePostThread", e.toString());
		}
	}
}
