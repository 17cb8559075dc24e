/*
 * Computes CRC32 checksums of upload data by reading it to end of stream through a
 * CheckedInputStream in 128-byte chunks. The path and File overloads open a FileInputStream,
 * delegate to the private stream method and close the stream afterwards; every method logs and
 * returns 0 instead of throwing when reading fails. The stream-upload method marks and resets its
 * stream so the same bytes remain available for sending.
 */
package mtopsdk.mtop.upload.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import mtopsdk.common.util.TBSdkLog;

/**
 * 文件util
 */
public class FileUtil {
	private static final String TAG = "mtopsdk.FileUtil";

	/**
	 * 计算文件CRC32码
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 若发生异常则返回0,否则返回CRC32码
	 */
	public static long getFileCRC32(String filePath) {
		long crc32 = 0L;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			crc32 = FileUtil.getFileCRC32(fis);
		} catch (Throwable t) {
			TBSdkLog.e(TAG, "filePath=" + filePath + " invalid,getFileCRC32 error");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					TBSdkLog.e(TAG, "close fis error");
				}
			}
		}
		return crc32;
	}

	public static long getFileCRC32(File file) {
		long crc32 = 0L;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			crc32 = FileUtil.getFileCRC32(fis);
		} catch (Throwable t) {
			TBSdkLog.e(TAG, "file is invald,getFileCRC32 error");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					TBSdkLog.e(TAG, "close fis error");
				}
			}
		}
		return crc32;
	}

	/**
	 * 计算inputStream的CRC32码
	 */
	private static long getFileCRC32(InputStream is) {
		long crc32 = 0L;
		if (is != null) {
			CheckedInputStream cis = null;
			try {
				// Closing cis in the finally block also closes the wrapped stream, so callers get
				// the stream back closed.
				cis = new CheckedInputStream(is, new CRC32());
				byte[] buf = new byte[128];
				// 计算CRC32校验码
				while (cis.read(buf) >= 0) {
					// do nothing
				}
				// The value covers every byte read; an empty stream yields 0, the same as a
				// failure.
				crc32 = cis.getChecksum().getValue();
			} catch (Throwable e) {
				TBSdkLog.e(TAG, "inputStream is invald,getFileCRC32 error");
			} finally {
				if (cis != null) {
					try {
						cis.close();
					} catch (IOException e) {
						TBSdkLog.e(TAG, "close cis error");
					}
				}
			}
		}
		return crc32;
	}

	/**
	 * 计算inputStream的CRC32码，文件流上传方式调用
	 */
	public static long getFileCRC32ForStreamUpload(InputStream is) {
		long crc32 = 0L;
		if (is != null) {
			try {
				// need Input steam support mark
				if (!is.markSupported()) {
					is = new BufferedInputStream(is);
				}
				// 标记stream的初始位置,读取时游标会移动
				is.mark(Integer.MAX_VALUE);
				// cis is never closed here, which leaves the underlying stream open for the upload
				// that reads it next.
				CheckedInputStream cis = new CheckedInputStream(is, new CRC32());
				byte[] buf = new byte[128];
				// 计算CRC32校验码
				while (cis.read(buf) >= 0) {
				}
				is.reset(); // 重置InputStream初始位置，不然后续网络上传数据无法正常
				crc32 = cis.getChecksum().getValue();
			} catch (Throwable e) {
				TBSdkLog.e(TAG, "inputStream is invald,getFileCRC32 error");
			}
		}
		return crc32;
	}

}
