/*
 * Holds the one process-wide list of transition instances offered to the user. It is built on the
 * first getInstance from the application context, so keeping it alive keeps no activity alive. Two
 * names come from string resources and the rest are fixed English text. Every caller gets the same
 * Vector and the same objects, which is what lets identity comparisons between a clip's transition
 * and the list work.
 */
package com.zalbenor.mediacreator.transfer;

import android.content.Context;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.transfer.impl.DefaultVideoTransfer;
import com.zalbenor.mediacreator.transfer.impl.FadeVideoTransfer;
import com.zalbenor.mediacreator.transfer.impl.HorizontalStretchTransfer;
import com.zalbenor.mediacreator.transfer.impl.InterceptVideoTransfer;
import com.zalbenor.mediacreator.transfer.impl.LeftPullTransfer;
import com.zalbenor.mediacreator.transfer.impl.LeftPushTransfer;
import com.zalbenor.mediacreator.transfer.impl.LeftTurnTransfer;
import com.zalbenor.mediacreator.transfer.impl.TopPullTransfer;
import com.zalbenor.mediacreator.transfer.impl.TopPushTransfer;
import com.zalbenor.mediacreator.transfer.impl.TopTurnTransfer;
import com.zalbenor.mediacreator.transfer.impl.VerticalStretchTransfer;

import java.util.Vector;

/**
 * The transitions the screens offer, one shared list of the same instances (buttons are matched
 * to a clip's transition by ==). The order follows VideoMainActivity's icon array.
 */
public class TransferRegistry {
    private static TransferRegistry instance = null;

    /**
     * Filled only in the constructor and returned as is, so any change made through getTransfers
     * is seen by every caller.
     */
    private final Vector<IVideoTransfer> transfers = new Vector<>();

    private TransferRegistry(Context context) {
        transfers.add(new DefaultVideoTransfer(context.getString(R.string.none)));
        transfers.add(new InterceptVideoTransfer("Dissolve"));
        transfers.add(new FadeVideoTransfer(context.getString(R.string.inAndOut)));
        transfers.add(new VerticalStretchTransfer("Open vertically"));
        transfers.add(new LeftPullTransfer("Pull left"));
        transfers.add(new LeftPushTransfer("Push left"));
        transfers.add(new TopPullTransfer("Pull up"));
        transfers.add(new TopPushTransfer("Push up"));
        transfers.add(new HorizontalStretchTransfer("Open horizontally"));
        transfers.add(new LeftTurnTransfer("Turn left"));
        transfers.add(new TopTurnTransfer("Turn up"));
    }

    /**
     * Synchronized so two threads asking at once still build a single list; the context matters
     * only on that first call.
     */
    public static synchronized TransferRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new TransferRegistry(context.getApplicationContext());
        }
        return instance;
    }

    public Vector<IVideoTransfer> getTransfers() {
        return transfers;
    }
}
