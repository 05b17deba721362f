/* Stand-in for the spinner library, which no registry here serves: a plain ProgressBar and one solid dot for each of its drawables. */
package com.github.b.a.a.c;

public class m extends o {
    public m() {
        super(0xFF2E7D32);
    }
}
