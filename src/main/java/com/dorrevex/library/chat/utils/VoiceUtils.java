/*
 * Drives press-to-talk recording on a button and plays voice files. Pressing the button prepares
 * and starts the AudioRecorder set through setAudioRecord, and starts a thread that counts the
 * duration in 0.1-second ticks. Sliding up cancels the recording, and releasing it stops the
 * recorder and either deletes the file or hands it to RecordEndCallback. The touch listener and
 * the thread share recordState, cancelled and recordDuration. Playback downloads a URL into the
 * voice cache folder, then plays it with one MediaPlayer that is replaced on each new play.
 */
package com.dorrevex.library.chat.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sdsmdg.tastytoast.TastyToast;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.dorrevex.library.chat.R;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * 1117 准备录音
 * 1118 取消录音
 * 1119 开始录音
 * 1120 默认参数
 */
public class VoiceUtils {
    /**
     * Must be set through setAudioRecord before a touch, or pressing the button does nothing.
     */
    private AudioRecorder audioRecorder;
    private Thread recordThread;
    private AppCompatTextView recordTextView;
    private float recordDuration = 0f;
    /**
     * 0 means idle and 1 means recording; the monitoring thread loops only while it is 1.
     */
    private int recordState = 0;
    private RecordEndCallback recordEndCallback;
    private double amplitude = 0d;
    private MediaPlayer mediaPlayer;
    private AppCompatButton recordButton;
    private boolean cancelled = false;
    /**
     * The y position at the press, against which later moves measure their upward slide.
     */
    private float touchStartY;

    /**
     * Attaches no touch listener, so recording never starts; only playback and the static helpers
     * do anything.
     */
    public VoiceUtils() {
    }

    /**
     * The layout must contain both the voice-state button and the voice-text view, since the
     * listener and updateRecordView use them.
     */
    public VoiceUtils(ViewGroup recordLayoutView) {
        this.recordButton = (AppCompatButton) recordLayoutView.findViewById(R.id.chat_input_voice_state);
        recordButton.setOnTouchListener(new RecordTouchListener());
        this.recordTextView = (AppCompatTextView) recordLayoutView.findViewById(R.id.chat_input_voice_text);
    }

    public void setRecordListener(RecordEndCallback recordEndCallback) {
        this.recordEndCallback = recordEndCallback;
    }

    private class RecordTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:// 手指按下
                    // Ignores a new press while a recording is running.
                    if (recordState != 1) {
                        touchStartY = motionEvent.getY();
                        if (audioRecorder != null) {
                            // ready() comes before start() each time, because AudioRecorderImpl
                            // releases its recorder on stop and needs a new one.
                            audioRecorder.ready();
                            recordState = 1; // 预备录音
                            updateRecordView(1117);
                            audioRecorder.start();
                            startMonitoring();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:// 手指移动
                    float moveY = motionEvent.getY();
                    float upDistance = touchStartY - moveY;
                    // Sliding more than 50 px up marks a cancel and sliding back within 20 px
                    // clears it; between the two the previous choice holds. For example, from y
                    // 300, moving to 240 cancels and returning to 290 resumes.
                    if (upDistance > 50) {
                        cancelled = true;
                        updateRecordView(1118);
                    }

                    if (upDistance < 20) {
                        cancelled = false;
                        updateRecordView(1119);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:// 手势被取消（如父视图拦截），按取消录音处理
                    if (recordState == 1) {
                        // Falls through into the ACTION_UP case with no break, so the same stop
                        // path runs as a cancel.
                        cancelled = true;
                    }
                case MotionEvent.ACTION_UP:// 手指移开

                    if (recordState == 1) {
                        recordState = 0; // 未录音
                        // The recorder stops before the thread is interrupted, so no more
                        // amplitude is read from a stopped recorder.
                        audioRecorder.stop();
                        // Wakes the thread from its sleep; with recordState already 0, its loop
                        // then ends.
                        recordThread.interrupt();
                        amplitude = 0d;
                        updateRecordView(1120);
                        if (cancelled) {
                            // 取消录音
                            audioRecorder.deleteOldFile();
                        } else {
                            // 完成录音
                            if (recordDuration < 1.0f) {
                                // 录音时间太短
                                String shortMessage = view.getResources().
                                        getString(R.string.chat_audio_record_timeshort);
                                // Recordings under one second of counted ticks are discarded with
                                // a warning toast.
                                TastyToast.makeText(view.getContext(), shortMessage, TastyToast.LENGTH_LONG, 4);
                                audioRecorder.deleteOldFile();
                            } else {
                                if (recordEndCallback != null) {
                                    // Only a finished, uncancelled recording of at least one
                                    // second reaches the callback.
                                    recordEndCallback.recordEnd(audioRecorder.getAudioFile());
                                }
                            }
                        }
                        // Reset so the next press starts out not cancelled.
                        cancelled = false;
                    }
                    break;
            }
            // Returning false lets the button's own touch handling run as well.
            return false;
        }
    }

    private void startMonitoring() {
        recordThread = new Thread(amplitudeRunnable);
        recordThread.start();
    }

    private Runnable amplitudeRunnable = new Runnable() {
        @Override
        public void run() {
            // The count restarts for each recording, since each press starts a new thread.
            recordDuration = 0f;
            while (recordState == 1) {
                try {
                    Thread.sleep(100L);
                    // The duration counts sleep ticks rather than reading the clock, so it is
                    // approximate.
                    recordDuration += 0.1;
                    if (!cancelled) {
                        amplitude = audioRecorder.getAmplitude();
                    }
                } catch (InterruptedException e) {
                    // An interrupt only breaks the current sleep; the loop condition decides
                    // whether the thread ends.
                    e.printStackTrace();
                }
            }
        }
    };

    private void updateRecordView(int state) {
        switch (state) {
            case 1117:
                recordButton.setBackgroundResource(R.drawable.new_start_audio_record_pressed);
                recordTextView.setText(R.string.chat_audio_record_start);
                break;
            case 1118:
                recordButton.setBackgroundResource(R.drawable.new_start_audio_record_cancel);
                recordTextView.setText(R.string.chat_audio_record_cancel);
                break;
            case 1119:
                recordButton.setBackgroundResource(R.drawable.new_start_audio_record_pressed);
                recordTextView.setText(R.string.chat_audio_record_start);
                break;
            case 1120:
                recordButton.setBackgroundResource(R.drawable.new_start_audio_record_normal);
                recordTextView.setText(R.string.chat_audio_record_prepare);
                break;
        }
    }

    /**
     * A folder named audios under the app's external cache folder, created when it is missing.
     */
    public static String getVoiceRecordFolderPath(Context context) {
        File file = new File(context.getExternalCacheDir() + "/audios/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getVoiceRecordFilePath() {
        // Returns a file name, not a full path; it is unique per millisecond, for example
        // dc_voice_ plus the current epoch milliseconds.
        return "dc_voice_".concat(String.valueOf(System.currentTimeMillis())).concat(".mp3");
    }

    public void setAudioRecord(AudioRecorder audioRecord) {
        this.audioRecorder = audioRecord;
    }

    public interface RecordEndCallback {
        void recordEnd(File file);
    }

    public enum PlayerState {
        DOWNLOAD_ERROR,
        FILE_ERROR
    }

    public interface PlayerCallback {
        void onPlayerStart(MediaPlayer mp);

        void onPlayerComplete(MediaPlayer mp);

        void onPlayerError(Exception e, PlayerState playerState);
    }

    public void stopPlayerVoice() {
        if (mediaPlayer != null) {
            // Stops the player but keeps it; the next play call releases it.
            mediaPlayer.stop();
        }
    }

    public void onPlayingVoiceForUrl(Context context, String url,
                                     final boolean autoPlay, final PlayerCallback callback) {
        // Downloads into the voice cache folder under a new name, allowing up to 30 seconds to
        // connect.
        OkHttpUtils.get().url(url).build().connTimeOut(30000L).execute(new FileCallBack(getVoiceRecordFolderPath(context), getVoiceRecordFilePath()) {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (callback != null) {
                    callback.onPlayerError(e, PlayerState.DOWNLOAD_ERROR);
                }
            }

            @Override
            public void onResponse(File file, int i) {
                // Without autoPlay the file is still downloaded, but the callback hears nothing
                // further.
                if (autoPlay) {
                    onPlayingVoiceForLocalPath(file, callback);
                }
            }
        });
    }

    public void onPlayingVoiceForLocalPath(File file, final PlayerCallback callback) {
        try {
            // 停止旧的播放
            if (mediaPlayer != null) {
                // The old player is stopped and released before being replaced.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onPlayerComplete(mp);
                    }
                }
            });
            // Prepares synchronously, so this call blocks until the file is ready to play.
            mediaPlayer.prepare();
            // 直接播放
            if (callback != null) {
                // onPlayerStart fires before start() is called, with the player already prepared.
                callback.onPlayerStart(mediaPlayer);
            }
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                // Only an IOException from loading or preparing is reported; other exceptions
                // propagate to the caller.
                callback.onPlayerError(e, PlayerState.FILE_ERROR);
            }
        }
    }
}
