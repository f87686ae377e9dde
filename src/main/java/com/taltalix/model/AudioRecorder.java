/*
 * Keeps one shared recorder through getInstance; its recorder field is non-null only between a
 * successful start and the next stop. start makes a new timestamped file and begins recording.
 * stop ends the recording and deletes the file when stopping fails. getFile and getFilePath then
 * give the last file made.
 */
package com.taltalix.model;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** Records the microphone into an .m4a file and keeps the last recording for the notice form. */
public class AudioRecorder {

    private static AudioRecorder instance;

    private MediaRecorder recorder;
    private File file;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    /** Starts a new recording in the app's music folder. */
    public void start(Context context) throws IOException {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (folder == null) {
            // Falls back to internal storage when the external files folder is not available.
            folder = context.getFilesDir();
        }
        // The millisecond timestamp gives each recording its own name, notice_<millis>.m4a.
        file = new File(folder, "notice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // On failure the recorder is released and nulled so that isRecording reads false; file
            // still points at the unused path.
            recorder.release();
            recorder = null;
            throw e;
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** Ends the recording. @return false when nothing usable was recorded (e.g. stopped at once) */
    public boolean stop() {
        if (recorder == null) {
            return false;
        }
        try {
            recorder.stop();
            return true;
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws when no valid data was captured, so the incomplete file is
            // deleted.
            file.delete();
            return false;
        } finally {
            // finally releases the recorder on both paths, so the next start builds a fresh one.
            recorder.release();
            recorder = null;
        }
    }

    public File getFile() {
        return file;
    }

    public String getFilePath() {
        // Gives "" before any start has run.
        return file == null ? "" : file.getAbsolutePath();
    }
}
