package uk.co.zenvoza.util;

import java.io.IOException;

import uk.co.zenvoza.PCTMain;

public class HttpDownloadUtility {

	public static int downloadFile(String fileURL, String saveDir, PCTMain main) throws IOException {
		return -1;
	}
}
