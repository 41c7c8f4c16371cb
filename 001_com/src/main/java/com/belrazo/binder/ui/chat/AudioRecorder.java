/*
 * Records microphone audio as AAC in a 3GP file through one shared instance. Callers set a base
 * directory, call createFilePath to make a timestamped file under its chat subfolder, then call
 * start and stop. start writes to whatever path createFilePath last stored, and stop can delete
 * that file.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioRecorder {
    private static Logger logger = LoggerFactory.getLogger(AudioRecorder.class);
    private MediaRecorder recorder;
    private String recordPath;
    private String recordAbsPath;

    private static volatile AudioRecorder instance;

    private AudioRecorder() {

    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setRecordPath(String path) {
        recordPath = path;
    }

    public String getRecordAbsPath() {
        return recordAbsPath;
    }

    public void createFilePath() {

        // The millisecond timestamp gives each recording its own name, for example
        // chat/voice<millis>.3gp under recordPath.
        String fileName = "chat/voice" + String.valueOf(System.currentTimeMillis()) + ".3gp";
        File f = new File(recordPath, fileName);

        if (!f.exists()) {
            // The chat subfolder may not exist yet, so it is created before the empty file.
            f.getParentFile().mkdirs();

            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Stored even if file creation failed; start later hands this path to MediaRecorder.
        recordAbsPath = f.getAbsolutePath();
    }

    public void start() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        boolean hasError = false;
        try {
            recorder.setOutputFile(recordAbsPath);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            hasError = true;
            e.printStackTrace();
        } catch (IOException e) {
            hasError = true;
            e.printStackTrace();
        } catch (RuntimeException e) {
            hasError = true;
            e.printStackTrace();
        }

        // Releasing and nulling the recorder on any setup failure makes a later stop return at
        // once.
        if (hasError && recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void stop(boolean forceDelete) {
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured. The
            // error is logged, and finally still releases the recorder.
            recorder.stop();
        } catch (Throwable t) {
            logger.error("AudioRecorder", "stop()", t);
        } finally {
            recorder.release();
            recorder = null;
        }
        // With forceDelete the partly or fully written file is removed, for example when a
        // recording is cancelled.
        if (forceDelete && !TextUtils.isEmpty(this.recordAbsPath)) {
            File audioFile = new File(this.recordAbsPath);
            if (audioFile.exists()) {
                audioFile.delete();
            }
        }
    }

}
