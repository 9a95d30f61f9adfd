package com.dorrevex.library.chat.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 描述:录音实现类
 */
public class AudioRecorderImpl implements AudioRecorder {
    private MediaRecorder mediaRecorder;
    private boolean recording = false;
    private File audioFile;
    private final Context context;

    public AudioRecorderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void ready() {
        // A new recorder is created for each recording, because stop() releases the previous one.
        mediaRecorder = new MediaRecorder();
        audioFile = new File(getAudioFolderPath(), VoiceUtils.getVoiceRecordFilePath());
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // The output is AMR-NB even though the file name ends in .mp3.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Recording stops on its own after 10 minutes.
        mediaRecorder.setMaxDuration(1000 * 60 * 10);
    }

    @Override
    public double getAmplitude() {
        return recording ? mediaRecorder.getMaxAmplitude() : 0d;
    }

    @Override
    public void start() {
        if (!recording) {
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                // Not recording: the recorder is let go and stop() has nothing to stop.
                mediaRecorder.release();
                return;
            }
            recording = true;
        }
    }

    @Override
    public File getAudioFolderPath() {
        return new File(VoiceUtils.getVoiceRecordFolderPath(context));
    }

    @Override
    public void deleteOldFile() {
        if (audioFile != null) {
            audioFile.delete();
        }
    }

    @Override
    public void stop() {
        if (recording) {
            // Stop, reset and release run in this order; the released recorder cannot be reused,
            // so ready() must run before the next start. Stop throws when no audio has come in
            // yet (a very short recording); the recorder is let go all the same.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            recording = false;
        }
    }

    @Override
    public File getAudioFile() {
        return audioFile;
    }
}
