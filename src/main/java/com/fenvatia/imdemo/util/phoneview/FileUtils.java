/*
 * Handles files on external storage: building the app's directory tree, sizing, creating, deleting
 * and writing files, and copying streams to disk or memory. write2SDFromInput and copy report
 * progress through the transmissionProcess field. write2SDFromInput also reads downloadFileSize,
 * so both fields are set on the instance before a download. SDPATH is computed when the class
 * loads and again in every constructor call.
 */
package com.fenvatia.imdemo.util.phoneview;

import android.os.Environment;
import android.os.StatFs;

import com.fenvatia.imdemo.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.DecimalFormat;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	/**
	 * CC_DIR and MYCARD are built from this value once, when the class loads, and do not follow
	 * later reassignments.
	 */
	private static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/";
	/**
	 * Expected total bytes; at 0 or below, write2SDFromInput sends only the final report.
	 */
	public long downloadFileSize;
	public ITransmissionProcess transmissionProcess;
	public static String CC_DIR = SDPATH + "CC/";
	public static String MYCARD = CC_DIR + "mycard.vcf";

	public static String getSDPATH() {
		return SDPATH;
	}

	public static int createMediaFile() {
		int errCode = 0;
		// Returns 1 when no card is mounted, otherwise 0 even if some directory could not be made.
		if (!isExistSdCard())
			errCode = 1;
		else {
			// mkdir makes one level only, so each parent comes first: /sdcard/CC before
			// /sdcard/CC/images, and that before images/small.
			creatSDDir("/sdcard/CC");
			creatSDDir("/sdcard/CC/contact");
			creatSDDir("/sdcard/CC/recorder");
			creatSDDir("/sdcard/CC/images/");
			creatSDDir("/sdcard/CC/images/small/");
			creatSDDir("/sdcard/CC/avatars/");
			creatSDDir("/sdcard/CC/temp");
			creatSDDir("/sdcard/CC/downfile");
			creatSDDir("/sdcard/CC/file");
		}
		return errCode;
	}

	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public static String getFileSize(String file) {
		long fileS = 0;
		DecimalFormat df = new DecimalFormat("#.##");
		String fileSizeString = "";
		try {
			File f = new File(file);
			fileS = f.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		double fileSize = 0;
		// A missing file has length 0 and gives "0KB"; 1536 bytes give "1.5KB".
		if (fileS > 0) {
			fileSize = fileS / 1024.0;
		}
		fileSizeString = new String(df.format(fileSize) + "KB");
		return fileSizeString;
	}

	public static long getFileSizeValue(String file) {
		long fileS = 0;
		try {
			File f = new File(file);
			fileS = f.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileS;
	}

	public static boolean isExistSdCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static File creatSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}

	public static File creatSDDir(String dirName) {
		File dir = new File(dirName);
		dir.mkdir();
		return dir;
	}

	public static boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	public static boolean checkFile(String file) {
		boolean bReturn;
		File f = new File(file);
		if (!f.exists()) {
			// A missing path is created as directories, parents included; an existing path of any
			// kind counts as success.
			if (f.mkdirs()) {
				bReturn = true;
			} else {
				bReturn = false;
			}
		} else {
			bReturn = true;
		}
		return bReturn;
	}

	public File write2SDFromInput(String path, String fileName,
			InputStream input) throws IOException, FileNotFoundException,
			CancelDownLoadException, Exception {
		File file = null;
		OutputStream output = null;
		int downLoadSize = 0;
		int r = 0;
		// Only the last level of path is made, so its parent must exist; path needs a trailing
		// separator because fileName is appended directly.
		creatSDDir(path);
		file = creatSDFile(path + fileName);
		output = new FileOutputStream(file);
		try {
			byte buffer[] = new byte[4 * 1024];
			while (true) {
				r = input.read(buffer);
				if (r == -1) {
					break;
				}
				output.write(buffer, 0, r);
				output.flush();

				// With 4096 expected bytes and 2048 written, progress is 2048 × 100 × 0.9 / 4096 +
				// 10 = 55.
				if (downloadFileSize > 0) {
					downLoadSize += r;
					// writing covers the progress range from 10 to 100
					int prog = (int) (downLoadSize * 100L * 0.9 / downloadFileSize) + 10;
					if (transmissionProcess != null) {
						int result = transmissionProcess.transmissionProcess(prog);
						// A callback result of 1 cancels: the partly written file stays on disk
						// and CancelDownLoadException is thrown.
						if (result == 1) {
							if (output != null)
								output.close();
							throw new CancelDownLoadException();
						}
					}
				}
			}
			output.flush();
			// 101 signals that the whole file has been written
			if (transmissionProcess != null) {
				int result = transmissionProcess.transmissionProcess(101);
				if (result == 1) {
					throw new CancelDownLoadException();
				}
			}
		} finally {
			output.close();
		}
		return file;
	}

	public byte[] getFileByte(String filePath) throws FileNotFoundException {
		FileInputStream inputStream = new FileInputStream(filePath);
		return getFileByte(inputStream);
	}

	public byte[] getFileByte(URL url) throws IOException {
		if (url == null) {
			return null;
		}
		InputStream inputStream = url.openStream();
		return getFileByte(inputStream);
	}

	public byte[] getFileByte(InputStream in) {
		ByteArrayOutputStream out = null;
		try {
			// available() only sizes the initial buffer. copy closes both streams. A read that
			// fails part-way gives null, never the bytes read before it.
			out = new ByteArrayOutputStream(in.available());
			copy(in, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return out.toByteArray();
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte buffer[] = new byte[4 * 1024];
			int nrOfBytes = -1;
			// Starting at -1 with a 0.05 scale keeps reports near 0 to 5: one read of all 4096
			// available bytes gives 4095 × 100 × 0.05 / 4096 = 4.
			int downLoadSize = -1;
			int fileSize = in.available();
			while ((nrOfBytes = in.read(buffer)) != -1) {
				downLoadSize += nrOfBytes;
				int prog = (int) (downLoadSize * 100L * 0.05 / fileSize);
				out.write(buffer, 0, nrOfBytes);
				out.flush();
				// Skipped when available() reported 0; the callback's result is ignored here, so
				// this copy cannot be cancelled.
				if (transmissionProcess != null && fileSize > 0) {
					transmissionProcess.transmissionProcess(prog);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean delFile(String filePath) {
		boolean isDelete = false;
		// An empty path gives false without touching the file system.
		if (StringUtil.isEmpty(filePath)) {
			return isDelete;
		}
		File f = new File(filePath);
		isDelete = f.delete();
		return isDelete;
	}

	/**
	 * Returns the whole file's text decoded as UTF-8, not just a name; after an error it returns
	 * what was read before it, possibly empty.
	 */
	public static String getVcardName(String file) {
		FileInputStream fin = null;
		int length;
		StringBuffer sb = new StringBuffer();
		try {
			fin = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			while ((length = fin.read(buffer)) != -1) {
				sb.append(EncodingUtils.getString(buffer, 0, length, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public static boolean writeFile(String filename, String value) {
		File outFile = new File(filename);
		boolean isSuccess = false;
		try {
			// An existing file is replaced; the writer uses the platform default charset.
			if (outFile.exists()) {
				outFile.delete();
				outFile.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(outFile);
			OutputStreamWriter writer = new OutputStreamWriter(os);
			try {
				writer.write(value);
			} finally {
				writer.close();
			}
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize_c, availableBlocks_c;
		blockSize_c = stat.getBlockSize();
		availableBlocks_c = stat.getAvailableBlocks();
		// Both counts are widened to long before multiplying, so 4096-byte blocks × 1,000,000 free
		// blocks = 4,096,000,000 bytes does not overflow int.
		return blockSize_c * availableBlocks_c;
	}

}
