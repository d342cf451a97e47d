// Replacement for the publisher SDK's zip helper (the SDK can't be had here): really unzips, with java.util.zip.
package cc.dkmproxy.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {
	public static void unzip(String zipPath, File targetFolder) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(targetFolder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					zip.transferTo(out);
				}
			}
		}
	}
}
