/*
 * Drop-target handler on a VideoClipView that reorders clips by drag and drop. The dragged view
 * arrives as the drag's local state, which VideoClipLongClickListener passes to startDrag. The
 * listener sets the target's drag-in flag as the drag enters, clears it on exit and end, and
 * invalidates so the highlight redraws. On drop, it moves the dragged clip to the target's index
 * through clipLayout.
 */
package com.zalbenor.mediacreator.widget;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

class VideoClipDragListener implements View.OnDragListener {
    final VideoClipView clipView;

    VideoClipDragListener(VideoClipView clipView) {
        super();
        this.clipView = clipView;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        final int action = event.getAction();
        // The casts require every drag reaching this listener to carry a VideoClipView as local
        // state; anything else throws ClassCastException.
        VideoClipView dragged = (VideoClipView) event.getLocalState();
        VideoClipView target = (VideoClipView) v;
        // Returning false for ACTION_DRAG_STARTED means this view receives no further events for
        // that drag, so a clip never reacts to itself.
        if(dragged==target)
        {
            return false;
        }

        switch (action) {
            // Only plain-text drags are accepted, which matches the MIME type set by the
            // long-click listener; returning true subscribes the view to the rest of this drag.
            case DragEvent.ACTION_DRAG_STARTED:
                // Determines if this View can accept the dragged data.
                if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    target.setDragIn(false);

                    target.invalidate();

                    return true;
                } else {
                    return false;
                }

            case DragEvent.ACTION_DRAG_ENTERED:
                System.out.println("ACTION_DRAG_ENTERED----------------");
                target.setDragIn(true);


                target.invalidate();

                return true;

            case DragEvent.ACTION_DRAG_LOCATION:
                return true;

            case DragEvent.ACTION_DRAG_EXITED:
                System.out.println("ACTION_DRAG_EXITED----------------");
                target.setDragIn(false);

                target.invalidate();

                return true;

            case DragEvent.ACTION_DROP:
                System.out.println("ACTION_DROP----------------");

                // The index is read before the removal. With clips A, B, C, dropping A on C gives
                // index 2 and then B, C, A; dropping C on A gives index 0 and then C, A, B.
                int index = clipView.clipLayout.indexOfClip(target);
                clipView.clipLayout.removeClip(dragged);
                clipView.clipLayout.insertClip(dragged, index);

                return true;

            case DragEvent.ACTION_DRAG_ENDED:
                System.out.println("ACTION_DRAG_ENDED----------------");
                target.setDragIn(false);

                target.invalidate();

                return true;
        }
        // Any other action is treated as handled.
        return true;

    }
}
