/*
 * Runs the update on a background thread, then hands control back on the UI thread to
 * lehuAndroid.runGameAfterHotUpdate with the update URL. The update compares the trimmed name in
 * version.txt with the name saved in a sibling .version file. Only when they differ does it
 * download the zip next to the game folder, unpack it over that folder, delete the zip and record
 * the new name. The version file is written last, so an update that fails partway is tried again
 * on the next start.
 */
package com.melsatix.java.num;

import android.app.Activity;
import android.util.Log;
import android.widget.ProgressBar;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 热更新: the update server's version.txt names the current game package; when it is not the
 * one unpacked last, the package is downloaded and unpacked under files/egret/<gameId>.
 * Then (also when up to date or when the update fails) the game starts.
 */
public class HotUpdate {
	private static final String UPDATE_URL = "http://www.example.com/";
	private static final String TAG = "HotUpdate";

	private final Activity activity;
	private final File gameDir;
	private final File versionFile;
	/**
	 * This field is read on the download thread while it may be set from another thread, hence
	 * volatile. When it is null, no progress is shown.
	 */
	private volatile ProgressBar progressBar;

	public HotUpdate(Activity activity, String gameId) {
		this.activity = activity;
		gameDir = new File(new File(activity.getFilesDir(), "egret"), gameId);
		// The file sits beside the game folder, for example files/egret/local.version for gameId
		// local, so unpacking into the folder never touches it.
		versionFile = new File(gameDir.getPath() + ".version");
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void doLoadGame() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Any IOException, including an unreachable server, is only logged. The game
					// then starts with whatever was unpacked before.
					update();
				} catch (IOException e) {
					Log.e(TAG, "hot update failed, starting the game unpacked before", e);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						((lehuAndroid) activity).runGameAfterHotUpdate(UPDATE_URL);
					}
				});
			}
		}).start();
	}

	private void update() throws IOException {
		String zipName = fetch("version.txt").string().trim();
		// The saved name is compared without trimming. This still matches because the name was
		// written from the already trimmed value.
		if (versionFile.exists() && zipName.equals(new String(Files.readAllBytes(versionFile.toPath()), "UTF-8"))) {
			Log.v(TAG, "up to date: " + zipName);
			return;
		}
		gameDir.mkdirs();
		// The zip is saved in the egret folder under its server name, for example
		// egret/game_code_2.zip, not inside the game folder.
		File zipFile = new File(gameDir.getParentFile(), zipName);
		ResponseBody body = fetch(zipName);
		try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(zipFile)) {
			// contentLength() is -1 when the size is unknown, and copy then shows no progress.
			copy(in, out, body.contentLength());
		}
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				// Entries unpack over the existing files. Files that are missing from the new
				// package stay in place.
				File file = new File(gameDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					// The total is -1 because entry sizes are not tracked, so the bar keeps the
					// value the download reached.
					copy(zip, out, -1);
				}
			}
		}
		zipFile.delete();
		Files.write(versionFile.toPath(), zipName.getBytes("UTF-8"));
	}

	private ResponseBody fetch(String name) throws IOException {
		Request request = new Request.Builder().url(UPDATE_URL + name).build();
		Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
		// A non-2xx status becomes an IOException, which doLoadGame handles the same way as no
		// network.
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException(response.code() + " for " + request.url());
		}
		return response.body();
	}

	/** Copies in to out; with a known total, shows the progress on the bar. */
	private void copy(InputStream in, OutputStream out, long total) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
			done += n;
			ProgressBar bar = progressBar;
			if (total > 0 && bar != null) {
				// The value is a percentage: 4096 of 8192 bytes gives 50. done * 100 is computed
				// as a long, so large downloads do not overflow.
				bar.setProgress((int) (done * 100 / total));
			}
		}
	}
}
