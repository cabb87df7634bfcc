/*
 * Backs a list of the sequence's font entries, where each row shows a thumbnail, the entry's
 * content and animation name, and its start and end times divided by a million to two decimals.
 * getView inflates or reuses a row, binds fresh preview and delete click handlers carrying the row
 * position, and fills the texts from the FontInfo at that position. createThumbnail builds each
 * thumbnail: it walks the clips' timing to find the clip under the font's start time, grabs a
 * frame with MediaReader, and the result is cached on the FontInfo. Clicks reach the caller
 * through the ItemActionListener given to setListener.
 */
package com.zalbenor.mediacreator.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbenor.mediacreator.R;
import com.zalbenor.mediacreator.helper.ClipInfo;
import com.zalbenor.mediacreator.helper.ClipSequenceInfo;
import com.zalbenor.mediacreator.helper.FontInfo;
import com.zalbenor.mediacreator.media.MediaReader;
import com.zalbenor.mediacreator.widget.DrawableButton;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

public class FontListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; the count and the items are read from its font list on every
     * call.
     */
    private ClipSequenceInfo            clipSequence;
    private Context                     context;
    /**
     * Package-private so the click handlers can read it at click time; while null, clicks do
     * nothing, and it may be set after rows are bound.
     */
    ItemActionListener                  listener;
    /**
     * Reassigned on every getView call and only used within that call.
     */
    private ViewHolder                  holder;
    /**
     * Two decimals with at least one integer digit, so 4,500,000 through formatTime gives 4.50.
     */
    private static final NumberFormat   decimalFormat = new DecimalFormat("######0.00");
    
    public interface ItemActionListener {
        public void onPreview(int position);
        public void onDelete(int position);
    }
    
    public FontListAdapter(ClipSequenceInfo clipSequence, Context context) {
        this.clipSequence = clipSequence;
        this.context = context;
    }
    
    private String formatTime(long time) {
        return decimalFormat.format(time / 1e6);
    }

    // Walks the clip timeline to find the clip playing at the font's time and grabs a frame from it.
    protected Bitmap createThumbnail(ClipSequenceInfo clipSequence, FontInfo fontInfo) {
        long    fontStartTime = fontInfo.getStartTime();
        long    time = 0;
        Iterator<ClipInfo> itor = clipSequence.getClips().iterator();
        ClipInfo clip = null, captureClip = null;
        long    captureTime = 0;
        
        // The first clip starts the running time at zero and adds (timeline duration − out point)
        // / speed, e.g. 5,000,000 − 1,000,000 at speed 1 gives 4,000,000; each visited clip's in
        // point is written back onto the shared ClipInfo as a side effect.
        if( itor.hasNext() ) {
            clip = itor.next();
            clip.setInPoint(0);
            time += (clip.getTimelineDuration() - clip.getOutPoint()) / clip.getSpeed();
            // Strictly greater: a font starting exactly at a clip's end is captured from the next
            // clip.
            if(time > fontStartTime) {
                captureClip = clip;
                // For the first clip, the offset into the clip is the font start itself.
                captureTime = fontStartTime;
            }
        }
        
        // Stops at the first clip whose running end passes the font start; if no clip does, or the
        // list is empty, captureClip stays null and null is returned.
        while((captureClip == null) && itor.hasNext()) {
            ClipInfo nextClip = itor.next();
            long    prevTime = time;
            // consecutive clips are separated by one frame at 30 fps
            nextClip.setInPoint(time + 1000000/30);
            // When the previous clip has a transfer, its duration is subtracted, which pulls the
            // running end time back by that much.
            if(clip.getTransfer() != null) {
                time += 1000000/30 + (nextClip.getTimelineDuration() - nextClip.getOutPoint()) / nextClip.getSpeed() -
                        clip.getTransfer().getDuration();
            } else {
                time += 1000000/30 + (nextClip.getTimelineDuration() - nextClip.getOutPoint()) / nextClip.getSpeed();
            }
            
            // Continuing the example with a font at 4,500,000, a next clip of duration 3,000,000,
            // out point 0 and speed 1 ends at 4,000,000 + 33,333 + 3,000,000 = 7,033,333, so it is
            // chosen with captureTime 4,500,000 − 4,000,000 = 500,000.
            if(time > fontStartTime) {
                captureClip = nextClip;
                captureTime = fontStartTime - prevTime;
            }
            
            clip = nextClip;
        }
        
        if(captureClip != null) {
            MediaReader reader = new MediaReader();
            // If the video can't be opened, the reader is still released and null is returned.
            if(reader.openVideo(captureClip.getFilePath())) {
                // The frame position is the clip's out point plus the offset found above.
                Bitmap frame = reader.captureFrame(captureTime + captureClip.getOutPoint(), 255, 255, captureClip.getRotation());
                reader.release();
                return frame;
            }
            reader.release();
        }
        
        return null;
    }
    
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public int getCount() {
        // One row per font entry, counted afresh each time.
        return clipSequence.getFonts().size();
    }

    @Override
    public Object getItem(int position) {
        return clipSequence.getFonts().elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built only when none is recycled; the button images are set once here, and
        // the holder is stored on the row's tag for reuse.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.virtual_hit_list_item, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
            holder.title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.fontName = (TextView)convertView.findViewById(R.id.tv_font_name);
            holder.startTime = (TextView)convertView.findViewById(R.id.tv_start_time);
            holder.endTime = (TextView)convertView.findViewById(R.id.tv_end_time);
            convertView.setTag(holder);
            
            DrawableButton  btn = (DrawableButton)convertView.findViewById(R.id.btn_play);
            btn.setImages(context.getResources().getDrawable(R.drawable.ic_play_arrow_black_18dp), null, 0.0);
            
            btn = (DrawableButton)convertView.findViewById(R.id.btn_remove);
            btn.setImages(context.getResources().getDrawable(R.drawable.ic_clear_black_18dp), null, 0.0);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // recycled rows must act on their current position
        convertView.findViewById(R.id.btn_play).setOnClickListener(new PreviewClickListener(this, position));
        convertView.findViewById(R.id.btn_remove).setOnClickListener(new DeleteClickListener(this, position));

        FontInfo    fontInfo = clipSequence.getFonts().elementAt(position);

        // A thumbnail is built once and cached on the FontInfo; if building gives null, null is
        // stored and the build runs again on the next bind.
        if(fontInfo.getBitmap() == null) {
            Bitmap  bitmap = createThumbnail(clipSequence, fontInfo);
            fontInfo.setBitmap(bitmap);
            holder.thumbnail.setImageBitmap(bitmap);
        } else {
            holder.thumbnail.setImageBitmap(fontInfo.getBitmap());
        }
        
        // Missing content or a missing animation shows the not_available string after the label
        // instead of failing.
        if(fontInfo.getContent() != null) {
            holder.title.setText(context.getResources().getString(R.string.title) +
                    fontInfo.getContent());
        } else {
            holder.title.setText(context.getResources().getString(R.string.title) +
                    context.getResources().getString(R.string.not_available));
        }
        
        if(fontInfo.getAnimation() != null) {
            holder.fontName.setText(
                    context.getResources().getString(R.string.font_name) + fontInfo.getAnimation().getName());
        } else {
            holder.fontName.setText(
                    context.getResources().getString(R.string.font_name) + context.getResources().getString(R.string.not_available));
        }
        
        // Both times go through formatTime, e.g. 12,345,678 shows as 12.35.
        holder.startTime.setText(context.getResources().getString(R.string.start_time) +
                formatTime(fontInfo.getStartTime()));
        holder.endTime.setText(context.getResources().getString(R.string.end_time) +
                formatTime(fontInfo.getEndTime()));
        
        return convertView;
    }
    
    /**
     * Keeps the row's child views so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView   thumbnail;
        TextView    title;
        TextView    fontName;
        TextView    startTime;
        TextView    endTime;
    }

}
