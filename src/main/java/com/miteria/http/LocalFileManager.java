/*
 * Stores and reads text for each URL as a file in an "urlcache" folder under the app's cache
 * directory. Each file is named by the hex MD5 of the URL's UTF-8 bytes. One lazily created
 * instance is shared by all callers. Saving creates the folder, while reading and deleting only
 * look for an existing file. Read and write failures are logged and swallowed, and a failed read
 * gives "".
 */
package com.miteria.http;

import android.content.Context;

import com.bralevel.custom.AppDebugLog;

import de.melvafen.Asthmahelfer.AsthmaPlus;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps one file per URL in the app's cache folder, named by the MD5 hash of the URL.
 */
public class LocalFileManager {

	/**
	 * The context passed on the first call fixes the cache folder; contexts given on later calls
	 * are ignored.
	 */
	private static LocalFileManager sharedInstance;

	private File cacheDir;

	private LocalFileManager(Context context) {
		cacheDir = new File(context.getCacheDir(), "urlcache");
	}

	/**
	 * A null context takes the application context.
	 */
	public static synchronized LocalFileManager sharedFileManager(Context context) {
		if (sharedInstance == null) {
			if (context == null) {
				context = AsthmaPlus.getAppContext();
			}
			sharedInstance = new LocalFileManager(context);
		}
		return sharedInstance;
	}

	public String getAbsolutePathForURL(String url, boolean createDirs) {
		// Only saving passes true. Reading and deleting work without the folder, because a missing
		// file gives "" or nothing to delete.
		if (createDirs && !cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new File(cacheDir, fileNameForURL(url)).getAbsolutePath();
	}

	public void saveContentForURL(String url, String content) {
		OutputStream output = null;
		try {
			// FileOutputStream truncates an existing file, so each save replaces the earlier
			// content for that URL.
			output = new FileOutputStream(getAbsolutePathForURL(url, true));
			output.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			AppDebugLog.println("saveContentForURL failed : " + e.toString());
		} finally {
			close(output);
		}
	}

	/**
	 * Returns "" when nothing is stored for the URL.
	 */
	public String getContentForURL(String url) {
		File file = new File(getAbsolutePathForURL(url, false));
		if (!file.exists()) {
			return "";
		}
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// All chunks are collected before decoding, so a UTF-8 character split across two
			// 4096-byte reads still decodes whole.
			while ((count = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			AppDebugLog.println("getContentForURL failed : " + e.toString());
			return "";
		} finally {
			close(input);
		}
	}

	public void deleteFileForURL(String url) {
		File file = new File(getAbsolutePathForURL(url, false));
		if (file.exists()) {
			file.delete();
		}
	}

	private static String fileNameForURL(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xff turns the signed byte into 0 to 255, so each byte gives
				// exactly two hex digits. For example, byte -1 becomes 255 and then "ff". The
				// 16-byte digest gives a 32-character name.
				name.append(String.format("%02x", b & 0xff));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are wrapped as unchecked ones, so callers of the name helper
			// need not handle them.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void close(Closeable stream) {
		// The stream is null when opening failed, and an error while closing is ignored.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
