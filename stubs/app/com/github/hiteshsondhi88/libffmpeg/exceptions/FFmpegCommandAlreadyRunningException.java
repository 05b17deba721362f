/* Stand-in for the ffmpeg wrapper library, whose served build runs only Android's ffmpeg binary: it runs the machine's ffmpeg binary. */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
