// Stand-in for an outside hook the home screen calls before it is created; its work is unknown, so
// it does nothing.
package com;

import android.app.Activity;

public class dot {
    public static void get(Activity activity) {
    }
}
