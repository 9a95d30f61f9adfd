package com.dorrevex.library.chat.utils;

import java.io.File;

/**
 * <pre>
 * 语音录制器接口
 * </pre>
 */
public interface AudioRecorder {
    /**
     * 准备
     */
    void ready();

    /**
     * 开始录音
     */
    void start();

    /**
     * 结束录音
     */
    void stop();

    /**
     * 获得音量
     */
    double getAmplitude();

    /**
     * 获得录音文件
     */
    File getAudioFile();

    /**
     * 获得录音文件保存路径
     */
    File getAudioFolderPath();

    /**
     * 移除旧的录音文件
     */
    void deleteOldFile();

}
