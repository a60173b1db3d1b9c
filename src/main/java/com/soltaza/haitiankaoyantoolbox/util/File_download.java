/*
 * Downloads files over HttpURLConnection into /sdcard/haitian and reports progress to a Handler as
 * messages with arg1 11 and a percent-and-size text. downLoadFile saves an archive in the video
 * folder, extracts it with ZipUtil.unZip and then sends arg1 3. downbook saves a file straight
 * into the book folder. Both return a status string and block while reading, so they run off the
 * main thread. readByZipInputStream is a separate extractor that checks each entry path through
 * resolveEntry.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import android.os.Handler;
import android.os.Message;

import com.soltaza.haitiankaoyantoolbox.wonderfulMedia.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件下载
 */
public class File_download {
	private File targetFile = null;
	/**
	 * Static, so all instances share it and each download overwrites the name the previous one
	 * set.
	 */
	private static String fileName;

	/**
	 * 解压缩功能. 将archive文件解压到decompressDir目录下.
	 */
	@SuppressWarnings({ "rawtypes", "resource" })
	public static void readByZipInputStream(String archive,
			String decompressDir) throws FileNotFoundException, IOException {
		FileInputStream fileIn = new FileInputStream(archive);
		CheckedInputStream checksumIn = new CheckedInputStream(fileIn,
				new CRC32());
		ZipInputStream zipIn = new ZipInputStream(checksumIn);
		BufferedInputStream bufferedIn = new BufferedInputStream(zipIn);
		ZipEntry entry = null;
		// getNextEntry moves to the next entry and read returns -1 at that entry's end, so the
		// inner loop copies one entry per pass. A file entry's parent folder must already exist or
		// come earlier as a directory entry, or FileOutputStream throws FileNotFoundException.
		while ((entry = zipIn.getNextEntry()) != null) {
			String entryName = entry.getName();
			File f = resolveEntry(decompressDir, entryName);
			// 判断entryDir目录是否存在
			if (entry.isDirectory()) {
				if (!f.exists()) {// 如果f这个目录不存在就新建
					f.mkdirs();
				}
			} else {
				int count;
				byte data[] = new byte[1024];
				// 写出文件
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(f));
				while ((count = bufferedIn.read(data)) != -1) {
					bos.write(data, 0, count);
				}
				bos.close();
			}
		}
		bufferedIn.close();
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links before comparing. With decompressDir
	 * /sdcard/x, entry a/b.txt gives /sdcard/x/a/b.txt and passes, while ../y gives /sdcard/y,
	 * matches neither the base nor /sdcard/x/, and throws IOException.
	 */
	private static File resolveEntry(String decompressDir, String entryName)
			throws IOException {
		String basePath = new File(decompressDir + "/").getCanonicalPath();
		File f = new File(decompressDir + "/" + entryName);
		String path = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException("Invalid zip entry: " + entryName);
		}
		return f;
	}

	@SuppressWarnings("resource")
	public String downLoadFile(int state, String httpUrl, Handler handler) {

		try {
			// The last path segment names the saved archive. For state 0 only that segment is
			// URL-encoded, so .../v/a b.zip is requested as .../v/a+b.zip.
			String[] split = httpUrl.split("/");
			String zipName = split[split.length - 1];
			URL url = null;
			if (state == 0) {
				fileName = Utils.returnFileName(0, httpUrl);
				url = new URL(httpUrl.substring(0, httpUrl.lastIndexOf("/") + 1)
						+ URLEncoder.encode(zipName, "UTF-8"));
			} else {
				fileName = Utils.returnFileName(1, httpUrl);
				url = new URL(httpUrl);
			}
			targetFile = new File("/sdcard/haitian/video/" + fileName);

			File zipFile = new File("/sdcard/haitian/video/" + zipName);

			// 创建文件夹
			File dir = new File("/sdcard/haitian/video/");
			// 判断有文件夹没有就新建
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// getInputStream throws an IOException on an HTTP error status, which lands in the
			// catch and returns 下载失败 without sending any Handler message.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream in = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(zipFile);
			byte[] buf = new byte[1024];
			double sum = 0;
			DecimalFormat df = new DecimalFormat("0.00");
			while (true) {
				if (in != null) {
					int numRead = in.read(buf);
					sum += numRead;
					if (numRead <= 0) {
						break;
					}
					Message msg = handler.obtainMessage();
					msg.arg1 = 11;// 进度条
					// The percentage is bytes so far over Content-Length: 3072 of 10240 bytes
					// gives 30, and the size 10240/1024/1024 prints as 0.01 M.
					msg.obj = (int) (sum / conn.getContentLength() * 100)
							+ " %大小:"
							+ df.format(conn.getContentLength() / 1024.0
									/ 1024.0) + " M";
					msg.sendToTarget();
					fos.write(buf, 0, numRead);
				} else {
					downLoadFile(state, httpUrl, handler);
					break;
				}

			}
			ZipUtil.unZip(
					"/sdcard/haitian/video/" + zipName,
					"/sdcard/haitian/video/",
					fileName, true);

			Message msg1 = handler.obtainMessage();
			msg1.arg1 = 3;// 下载完成
			msg1.sendToTarget();
			System.out.println("下载完成，提示成功下载");
			fos.close();
			in.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println("downLoadFile方法,MalformedURLException:" + e);
			return "下载失败";
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("downLoadFile方法,IOException:" + e);
			return "下载失败";
		}
		return "文件已经下载成功,保存在/haitian/video/文件夹下";

	}

	public String downbook(String httpUrl, Handler handler) {
		// 获得文件名
		try {
			String[] split = httpUrl.split("/");
			// The same last segment is the local name and, URL-encoded, the last part of the
			// request URL; nothing is extracted and no completion message is sent, only the return
			// string.
			fileName = split[split.length - 1];
			targetFile = new File("/sdcard/haitian/book/" + fileName);
			// 创建文件夹
			File dir = new File("/sdcard/haitian/book/");
			// 判断有文件夹没有就新建
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// 编码文件名
			URL url = new URL(
					httpUrl.substring(0, httpUrl.lastIndexOf("/") + 1)
							+ URLEncoder.encode(fileName, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream in = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(targetFile);
			byte[] buf = new byte[1024];
			double sum = 0;
			DecimalFormat df = new DecimalFormat("0.00");
			while (true) {
				if (in != null) {
					int numRead = in.read(buf);
					sum += numRead;
					if (numRead <= 0) {
						break;
					}
					Message msg = handler.obtainMessage();
					msg.arg1 = 11;// 进度条
					msg.obj = (int) (sum / conn.getContentLength() * 100)
							+ " %大小:"
							+ df.format(conn.getContentLength() / 1024.0
									/ 1024.0) + " M";
					msg.sendToTarget();
					fos.write(buf, 0, numRead);
				} else {
					downbook(httpUrl, handler);
					break;
				}

			}
			fos.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println("downboo方法,MalformedURLException:" + e);
			return "下载失败";
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("downboo方法,IOException:" + e);
			return "下载失败";
		}
		return "文件已经下载成功,保存在/haitian/book/文件夹下";
	}

}
