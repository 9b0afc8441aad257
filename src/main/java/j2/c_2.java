/*
 * Defers a load call so it can run on whatever executes this Runnable. The constructor only stores
 * its four arguments in h, i, j and k. run builds a d40 from the context and ad unit id and calls
 * e with adRequest.a() and the listener. An IllegalStateException is passed to kb0.c(context).a
 * with the label "InterstitialAd.load" and is not rethrown.
 */
package j2;

import android.content.Context;

import com.google.android.gms.internal.ads.d40;
import com.google.android.gms.internal.ads.kb0;

import d2.e_2;

public final class c_2 implements Runnable {
    public final Context h;
    public final String i;
    public final e_2 j;
    public final b_2 k;

    public c_2(Context context, String adUnitId, e_2 adRequest, b_2 listener) {
        this.h = context;
        this.i = adUnitId;
        this.j = adRequest;
        this.k = listener;
    }

    @Override
    public final void run() {
        Context context = this.h;
        String adUnitId = this.i;
        e_2 adRequest = this.j;
        b_2 listener = this.k;

        try {
            new d40(context, adUnitId).e(adRequest.a(), listener);
        } catch (IllegalStateException ex) {
            kb0.c(context).a(ex, "InterstitialAd.load");
        }

    }
}
