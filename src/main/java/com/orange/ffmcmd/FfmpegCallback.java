package com.orange.ffmcmd;

/**
 * Receives progress updates and the final return code of one native run.
 */
public interface FfmpegCallback {
    void onProgressCallback(float progress, float time);

    void onCompleteCallback(int ret);
}
