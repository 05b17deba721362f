/* Stand-in for the spinner library, which no registry here serves: a plain ProgressBar and one solid dot for each of its drawables. */
package com.github.b.a.a;

import android.content.Context;
import android.widget.ProgressBar;

public class b_2 extends ProgressBar {
    public b_2(Context context) {
        super(context);
    }
}
