/*
 * Unpacks a zip archive entry by entry into a folder, creating that folder and any parent folders
 * first. Each entry is resolved against the destination and checked by canonical path before
 * anything is written. Any error, including a rejected entry, is logged through ErrorLog and not
 * thrown, so the caller gets no exception, and entries written before the error stay on disk.
 */
package jp.pelmelia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.cynoro.editor.model.ErrorLog;

public class ZipUtil {

	/**
	 * zipファイルをフォルダへ解凍する（フォルダがなければ作る）
	 * @param zipFile zipファイルのパス
	 * @param destFolder 解凍先フォルダ
	 */
	public static void Ectract(String zipFile, String destFolder) {
		File dest = new File(destFolder);
		dest.mkdirs();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				// The archive's first entry is "/", the folder itself.
				if (!file.getCanonicalPath().equals(dest.getCanonicalPath())
						&& !file.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				copy(in, new FileOutputStream(file));
			}
		} catch (Exception e) {
			ErrorLog.write("ZipUtil.Ectract:" + zipFile + ":" + e);
		}
	}

	/**
	 * Closes only the output stream; the zip stream stays open for the next entry.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int length;
		try {
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			out.close();
		}
	}
}
