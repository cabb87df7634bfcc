/*
 * Handles a click on one font item of the font activity. It stops playback, seeks the player to
 * the item's start time, and makes the item's FontInfo the sequence's current font. It then places
 * the text overlay editor over the drawn video picture and the timing editor over the progress
 * bar. Finally it moves the selection highlight to this item. Everything is reached through the
 * holder's activity, and the order matters: the timing editor reads its start and end times from
 * the overlay editor after loadFont has filled it.
 */
package com.zalbenor.mediacreator;

import android.graphics.Rect;
import android.view.View;

class FontPreviewClickListener implements View.OnClickListener
{
    final VideoFontActivity.FontItemView holder;
    final VideoFontActivity activity;

    FontPreviewClickListener(VideoFontActivity.FontItemView holder, VideoFontActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Playback is stopped and the overlay editor hidden before seeking, so the editor starts
        // clean for the new item.
        holder.activity.stopPlayback();
        holder.activity.textOverlayEditor.hideViews();
        // The start time is divided by 1000 and truncated to an int progress value; for example, a
        // start of 2,500,000 gives progress 2500.
        int startTime = (int) (holder.fontInfo.getStartTime() / 1000);
        // Calls the activity's own seek handler with no seek bar and fromUser set to true, as a
        // user drag would.
        holder.activity.onProgressChanged( null, startTime, true );
        try {
            // Blocks the calling thread for 200 ms after the seek and before the progress update
            // is posted; an interruption only ends the wait early.
            Thread.sleep( 200, 0 );
        } catch( InterruptedException e ) {
            // do nothing
        }
        // FontProgressUpdater gets this listener and the start time, and it runs later from the
        // time label's message queue.
        Runnable runnable = new FontProgressUpdater( this, startTime );
        holder.activity.timeText.post( runnable );

        // Clears whatever overlay the surface layout is showing before the new font is assigned
        // and loaded.
        holder.activity.getSurfaceViewLayout().clearOverlay();

        // 指定文字特效
        holder.activity.clipSequence.setCurrentFont( holder.fontInfo );

        // 根据对象信息，设置文字位置
        Rect picture = holder.activity.player.videoRect;
        // The editor bounds are the surface view's position plus the video rectangle's offset
        // inside it, so they cover only the picture; for example, a surface at x=0 with
        // picture.left=40 gives an editor x of 40.
        holder.activity.textOverlayEditor.setBounds(
                        holder.activity.surfaceView.getX() + picture.left,
                        holder.activity.surfaceView.getY() + picture.top,
                        picture.width(),
                        picture.height() );

        // 根据对象信息，设置文字内容
        holder.activity.textOverlayEditor.loadFont( holder.fontInfo );

        // 将播放进度条位置，对应给时间修改对象
        holder.activity.timingEditor.setOrigin( holder.activity.progressBar.getX() +
                        holder.activity.progressBar.getPaddingLeft(),
                        holder.activity.progressBar.getY(),
                        holder.activity.progressBar.getWidth() -
                        holder.activity.progressBar.getPaddingLeft() -
                        holder.activity.progressBar.getPaddingRight(),
                        holder.activity.progressBar.getHeight() );
        // 时间修改对象获取显示特效帧的起始和结束时间
        holder.activity.timingEditor.setRange( holder.activity.textOverlayEditor.getStartTime(),
                        holder.activity.textOverlayEditor.getEndTime(),
                        holder.activity.progressBar.getProgress(),
                        holder.activity.progressBar.getBackgroundWidth() );

        // The previous item, if any, gets updateHighlight first and the new one after; on the
        // first selection there is no previous item, so only the new one is updated.
        if( holder.activity.selectedItem != null ) {
            holder.activity.selectedItem.updateHighlight();
        }
        holder.activity.selectedItem = holder;
        holder.activity.selectedItem.updateHighlight();
    }

}
