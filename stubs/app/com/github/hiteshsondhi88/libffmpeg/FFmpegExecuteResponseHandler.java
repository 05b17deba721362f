/* Stand-in for the ffmpeg wrapper library, whose served build runs only Android's ffmpeg binary: it runs the machine's ffmpeg binary. */
package com.github.hiteshsondhi88.libffmpeg;

/** What a command reports, each on the main thread. */
public interface FFmpegExecuteResponseHandler {
    /** Started. */
    void onStart();

    /** One line of ffmpeg's output. */
    void onProgress(String line);

    /** Exit code 0, with the whole output. */
    void onSuccess(String output);

    /** Any other exit, with the whole output. */
    void onFailure(String output);

    /** Finished, after onSuccess or onFailure. */
    void onFinish();
}
