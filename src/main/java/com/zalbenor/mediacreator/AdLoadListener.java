/*
 * An AdListener subclass that overrides no callback and only keeps the Context it is given.
 */
package com.zalbenor.mediacreator;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/** Listens to the ad banner of a screen; the screen works the same whether an ad loads or not. */
public class AdLoadListener extends AdListener {
    final Context context;

    public AdLoadListener(Context context) {
        this.context = context;
    }
}
