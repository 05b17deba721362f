/* Stand-in for the ffmpeg wrapper library, whose served build runs only Android's ffmpeg binary: it runs the machine's ffmpeg binary. */
package com.github.hiteshsondhi88.libffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    /** Runs ffmpeg with args off the main thread and reports to handler on the main thread. */
    public synchronized void execute(final String[] args, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        // An empty args array is not refused here: ffmpeg starts with no arguments and its failure
        // reaches onFailure, whereas the library's FFmpeg throws IllegalArgumentException at once.
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode = -1;
            try {
                List<String> command = new ArrayList<>();
                command.add("ffmpeg");
                command.addAll(Arrays.asList(args));
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String shown = line;
                        mainHandler.post(() -> handler.onProgress(shown));
                    }
                }
                exitCode = process.waitFor();
            } catch (Exception e) {
                output.append(e).append('\n');
            }
            final boolean success = exitCode == 0;
            final String result = output.toString();
            mainHandler.post(() -> {
                running = false;
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }).start();
    }
}
