/*
 * Manages one zip file per instance through the zt-zip Zips builder: creating it, adding files or
 * folders, removing entries and deleting it. createZipFile sets the dest and zips fields, and
 * every other instance method reads them, so it must be called first. unPack and getPrefixName are
 * static and use no instance state.
 */
package com.fenvatia.imdemo.util.zip;

import java.io.File;
import java.io.IOException;

import org.zeroturnaround.zip.Zips;
import org.zeroturnaround.zip.commons.FileUtils;

/**
 * zip压缩帮助类
 * 
 */
public class ZipHelper {
	public static final String TAG = "ZipHelper";

	private File dest;
	private Zips zips;
	private static final String SUFFIX_NAME = ".zip";

	/*
	 * 创建zip文件
	 */
	public Zips createZipFile(String zipName, String savePath) {
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			// createTempFile picks a unique name in the folder; it is then renamed to savePath +
			// zipName + .zip. The path is built by plain concatenation, so savePath needs a
			// trailing separator: a folder given without one gets the name run into it.
			File tempFile = File.createTempFile(zipName + "_", SUFFIX_NAME,
					file);
			if (tempFile.exists()) {
				tempFile.renameTo(new File(savePath + zipName + SUFFIX_NAME));
				dest = new File(savePath + zipName + SUFFIX_NAME);
				tempFile.delete();
			}

		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The builder only records the destination here; entries are written when process() is
		// called.
		zips = Zips.create().destination(dest);
		return zips;
	}

	/**
	 * 返回zip文件的完整路径
	 * 
	 * @return
	 */
	public String getZipAbsolutePath() {
		return dest.getAbsolutePath();
	}

	public String getZipName() {
		return dest.getName();
	}

	public static String getPrefixName(String fileName) {
		// Cuts at the last dot. A name with no dot gives lastIndexOf -1, and substring then
		// throws.
		return fileName.substring(0, fileName.lastIndexOf("."));
	}

	/*
	 * 解压zip文件
	 */
	public static void unPack(String filePath,String unPackDir) {
		File file = new File(filePath);
		if (file.exists()) {
			Zips zip = Zips.get(file);
			File dir = new File(unPackDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			zip.destination(new File(unPackDir)).unpack().process();
		}
	}

	// 将压缩文件加到zip包中
	public void pack(String filePathToPack) {
		File filetoPack = new File(filePathToPack);
		// If the zip file has vanished from disk, it is created again in the same folder with the
		// same base name before the file is added.
		if (dest.exists()) {
			zips.addFile(filetoPack).process();
		} else {
			zips = createZipFile(getPrefixName(this.getZipName()),
					dest.getAbsoluteFile().getParent() + File.separator);
			zips.addFile(filetoPack).process();
		}

	}

	public void packDir(String fileDirPathToPack) {
		File fileDirToPack = new File(fileDirPathToPack);
		// Unlike pack, a missing zip file here means nothing is added.
		if (dest.exists()) {
			zips.addFile(fileDirToPack, true).process();
		}

	}

	/*
	 * 去除zip其中的某些文件
	 */
	public void removeEntry(String fileNameToRemove) {
		// Opens the zip at dest again rather than reusing the zips field.
		Zips zips = Zips.get(dest);
		zips.removeEntry(fileNameToRemove).process();
	}

	public void removeEntries(String[] fileNamesToRemove) {
		Zips zips = Zips.get(dest);
		zips.removeEntries(fileNamesToRemove).process();
	}

	// 删除文件大小为空的压缩文件
	public void deleteNullZipFile() {
		// Only a file of zero length is removed.
		if (dest.length() == 0l) {
			FileUtils.deleteQuietly(dest);
		}
	}
	
    public void deleteZipFile() {
            FileUtils.deleteQuietly(dest);
    }
}
