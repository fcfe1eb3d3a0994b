package com.calnovan.im.httputils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * File helpers of the IM engine.
 */
public class FileUtil {

	/**
	 * @return the play time of an audio or video file in milliseconds; throws when it can't be read
	 */
	public static int getFileDuartion(String path) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} finally {
			retriever.release();
		}
	}
}
