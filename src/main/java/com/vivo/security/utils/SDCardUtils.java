package com.vivo.security.utils;

import android.os.Environment;

import com.vivo.security.MobileAgentManager;
import com.vivo.security.ic.VLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files under the root of external storage.
 */
public class SDCardUtils {
	/**
	 * Writes data to dirName/fileName, replacing what was there; false when it can't be written.
	 */
	public static boolean saveFileIntoSDCard(byte[] data, String dirName, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		// The result of mkdirs is ignored: when the directory can't be made, opening the file
		// throws FileNotFoundException and false is returned.
		dir.mkdirs();
		// FileOutputStream truncates an existing file, so nothing of the old content survives.
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			out.write(data);
			return true;
		} catch (IOException e) {
			VLog.e(MobileAgentManager.TAG, "saveFileIntoSDCard", e);
			return false;
		}
	}

	/**
	 * The bytes of the file at the relative path, or null when there is no such file.
	 */
	public static byte[] getFileFromSDCard(String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.isFile()) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// The length is taken before the read; if the file shrinks in between, readFully
			// throws EOFException and null is returned.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return data;
		} catch (IOException e) {
			VLog.e(MobileAgentManager.TAG, "getFileFromSDCard", e);
			return null;
		}
	}
}
