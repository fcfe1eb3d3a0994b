/*
 * Records microphone audio as AMR-NB into one file path. startRecord creates and starts a
 * MediaRecorder, stopRecord stops and releases it, and a null recorder means nothing is recording.
 */
package com.calnovan.xinleju.common.view.im.chat;

import android.media.MediaRecorder;

import com.calnovan.xinleju.framework.util.DebugLog;

/**
 * 录一段AMR语音到给定的文件
 */
public class RecordUtilty {

	private static final String TAG = RecordUtilty.class.getSimpleName();

	private final String path;
	private MediaRecorder recorder;

	public RecordUtilty(String path) {
		this.path = path;
	}

	public void startRecord() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			DebugLog.e(TAG, "录音失败", e);
			// A failed setup releases and clears the recorder, so a later stopRecord returns at
			// once.
			recorder.release();
			recorder = null;
		}
	}

	public void stopRecord() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时stop会抛异常，文件随后按过短处理
			DebugLog.e(TAG, "停止录音失败", e);
		}
		// Released even when stop threw, and cleared so that a second stop does nothing.
		recorder.release();
		recorder = null;
	}
}
