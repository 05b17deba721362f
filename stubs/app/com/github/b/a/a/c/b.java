/* Stand-in for the spinner library, which no registry here serves: a plain ProgressBar and one solid dot for each of its drawables. */
package com.github.b.a.a.c;

public class b extends o {
    public b() {
        super(0xFF7B1FA2);
    }
}
