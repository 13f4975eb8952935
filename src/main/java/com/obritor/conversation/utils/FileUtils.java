/*
 * Copies file data either into a named file or into a fresh temporary file in the app cache
 * directory. The File-to-path version does the copy with a single FileChannel.transferTo. The
 * Context version picks a unique cache name with createTempFile and hands off to it. The stream
 * version copies in 10 KB chunks and closes the caller's input stream when done.
 */
package com.obritor.conversation.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class FileUtils {
	/**
	 * 拷贝文件
	 * @param inFile	要拷贝的文件
	 * @param copyFilePath	目标文件所在目录
	 * @param copyFileName	目标文件名
	 * @throws Exception
	 */
	public static File copyFileTo(File inFile, String copyFilePath,
			String copyFileName) throws Exception {
		RandomAccessFile rafIn = new RandomAccessFile(inFile, "r");

		File outFile = new File(copyFilePath, copyFileName);
		if (!outFile.exists()) {
			outFile.createNewFile();
		}
		RandomAccessFile rafOut = new RandomAccessFile(outFile, "rw");
		// Truncating first means that when the target is longer than the source, no old bytes are
		// left past the new end.
		rafOut.setLength(0);

		FileChannel in = rafIn.getChannel();
		FileChannel out = rafOut.getChannel();
		in.transferTo(0, in.size(), out);

		out.close();
		in.close();
		rafOut.close();
		rafIn.close();

		return outFile;
	}

	public static File copyFileTo(File inFile, Context context)
			throws Exception {
		// The ".jpg" suffix is used whatever the source type; createTempFile makes a new empty
		// file, which is then passed on by its parent directory and name.
		File tempFile = File.createTempFile("copyOf", ".jpg",
				context.getCacheDir());
		return copyFileTo(inFile, tempFile.getParent(),
				tempFile.getName());
	}

	public static String copyFileTo(FileInputStream fis, Context context)
			throws Exception {
		File tempFile = File.createTempFile("copyOf", ".jpg",
				context.getCacheDir());
		FileOutputStream fos = new FileOutputStream(tempFile);

		byte[] buffs = new byte[1024 * 10];
		int len;
		// The loop stops when read returns 0 or -1.
		while ((len = fis.read(buffs)) > 0) {
			fos.write(buffs, 0, len);
		}

		fos.close();
		fis.close();

		return tempFile.getAbsolutePath();
	}
	
}
