/*
 * run() reads the zip stream handed to the constructor entry by entry, creating directories and
 * writing each file entry under the save path, and counts every entry, directories included, in
 * m_nCurExtraced so that a poller can follow progress. m_bComplete turns true after success and
 * after an IOException alike, so a poller tells the two apart by m_strErrorString.
 */
package com.obbenex.warcraft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Unzips every entry of a patch under the save path; m_strErrorString stays null on success
public class AndroidUpdateExtractThread extends Thread {
	InputStream m_Stream;
	String m_strSavePath;
	public volatile int m_nCurExtraced = 0;
	public volatile boolean m_bComplete = false;
	public volatile String m_strErrorString = null;
	
	public AndroidUpdateExtractThread(InputStream in, String strSavePath){
		m_Stream = in;
		m_strSavePath = strSavePath;
	}
	
	@Override
	public void run(){
		try {
			ZipInputStream zipFile = new ZipInputStream(m_Stream);
			byte[] buffer = new byte[8192];
			for (ZipEntry ze = zipFile.getNextEntry(); ze != null; ze = zipFile.getNextEntry()){
				// Plain concatenation, so the save path must end with a separator: "/files/" plus
				// "data/a.txt" gives "/files/data/a.txt".
				File file = new File(m_strSavePath + ze.getName());
				if (ze.isDirectory()){
					file.mkdirs();
				}else{
					file.getParentFile().mkdirs();
					FileOutputStream output = new FileOutputStream(file);
					int nRead;
					// ZipInputStream.read returns -1 at the end of the current entry, so this
					// copies one entry only.
					while ((nRead = zipFile.read(buffer)) > 0)
						output.write(buffer, 0, nRead);
					output.close();
				}
				m_nCurExtraced++;
			}
			// a stream that is no zip gives no entry at all
			if (m_nCurExtraced == 0)
				m_strErrorString = "no zip entry";
		} catch (IOException e) {
			m_strErrorString = e.toString();
		}
		m_bComplete = true;
	}
}
