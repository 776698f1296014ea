package uk.co.zenvoza.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.zenvoza.PCTMain;

/**
 * Downloads a file over HTTP(S) into a folder.
 * The system property zenvoza.downloadServer (e.g. http://127.0.0.1:8765), when set, replaces the
 * scheme and host of every URL, so the fixed servers can be stood in for on this machine.
 */
public class HttpDownloadUtility {

	/**
	 * Download a file, saving it in saveDir under the last segment of its URL
	 * @param fileURL URL of the file
	 * @param saveDir Folder to save it in
	 * @param main Main whose main.uiProg shows the progress and offers Cancel, or null (no progress)
	 * @return 0 when saved, -1 when cancelled (the part saved is deleted)
	 * @throws IOException when the server cannot be reached, answers with an error status, or the file cannot be written
	 */
	public static int downloadFile(String fileURL, String saveDir, final PCTMain main) throws IOException {
		String server = System.getProperty("zenvoza.downloadServer");
		if (server != null && server.length() > 0)
			fileURL = server + fileURL.substring(fileURL.indexOf('/', fileURL.indexOf("://") + 3));

		final String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
		File file = new File(saveDir, fileName);
		System.out.println("Download " + fileURL + " to " + file);

		HttpURLConnection conn = (HttpURLConnection) new URL(fileURL).openConnection();
		boolean cancelled = false;
		// The input is opened first, so an unreachable server or an error status throws before the
		// file is created. Both streams are closed before the delete below.
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			long len = conn.getContentLengthLong();
			long done = 0;
			int lastPct = -1;
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				// This is checked after each read and before the write, so a cancel drops that
				// chunk.
				if (main != null && main.uiProg.cancelRequested) {
					cancelled = true;
					break;
				}
				out.write(buf, 0, n);
				done += n;
				// With no known length (-1) the progress stays at 0. E.g. 4096 of 8192 bytes is
				// 50.
				final int pct = len > 0 ? (int) (done * 100 / len) : 0;
				// Posted to the UI thread only when the percentage changes.
				if (main != null && pct != lastPct) {
					lastPct = pct;
					PCTMain.topDisplay.asyncExec(new Runnable() {
						public void run() {
							main.uiProg.progBar.setSelection(pct);
							main.uiProg.setMessage(fileName + " " + pct + "%");
						}
					});
				}
			}
		}

		if (cancelled) {
			System.out.println("Download cancelled: " + fileURL);
			file.delete();
			return -1;
		}
		return 0;
	}
}
