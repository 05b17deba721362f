/* Stand-in for the ffmpeg wrapper library, which no registry here serves: it runs the machine's ffmpeg binary. */
package com.github.hiteshsondhi88.libffmpeg;

/** What a command reports, each on the main thread. */
public interface d {
    /** Started. */
    void a();

    /** One line of ffmpeg's output. */
    void b(String line);

    /** Exit code 0, with the whole output. */
    void a(String output);

    /** Any other exit, with the whole output. */
    void c(String output);

    /** Finished, after a(String) or c(String). */
    void b();
}
