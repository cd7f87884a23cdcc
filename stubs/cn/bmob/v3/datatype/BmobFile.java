/*
 * Stand-in for the Bmob cloud SDK's BmobFile: a file of the stand-in's cloud, shipped in
 * stubs/cloud/files/ (on the class path as cloud/files/NAME).
 */
package cn.bmob.v3.datatype;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.DownloadFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BmobFile {

	private String filename;

	public BmobFile(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	/** Copies the stored file to saveFile, then reports its path; a missing file is a failure. */
	public void download(Context context, final File saveFile, final DownloadFileListener listener) {
		Runnable report;
		try {
			InputStream in = BmobFile.class.getResourceAsStream("/cloud/files/" + filename);
			if (in == null) {
				throw new java.io.FileNotFoundException(filename);
			}
			OutputStream out = new FileOutputStream(saveFile);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			report = new Runnable() {
				public void run() {
					listener.onSuccess(saveFile.getPath());
				}
			};
		} catch (final Exception e) {
			report = new Runnable() {
				public void run() {
					listener.onFailure(9015, e.toString());
				}
			};
		}
		new Handler(Looper.getMainLooper()).post(report);
	}
}
