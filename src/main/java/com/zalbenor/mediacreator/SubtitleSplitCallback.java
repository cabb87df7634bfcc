package com.zalbenor.mediacreator;

import com.zalbenor.mediacreator.c.TimeRangeDialog;
import com.zalbenor.mediacreator.helper.FontInfo;

class SubtitleSplitCallback implements TimeRangeDialog.TimeRangeListener {

	SubtitleDurationClickListener owner;
	
	SubtitleSplitCallback(SubtitleDurationClickListener owner){
		this.owner=owner;
	}
	
	@Override
	public void onConfirm(long start, long end, int count) {			
		// Both ends are scaled by 1000 before the range is split.
		start=start*1000L;
		end=end*1000L;
		// An empty or reversed range, or a count of 0, adds nothing, but the adapter is still
		// notified.
		if(end>start && count>0){
			//刻段处理
			long interval=(end-start)/count;
			
			for(int i=0;i<count;i++){
				FontInfo font=new FontInfo();
				
				font.copyFrom(SubtitleActivity.defaultFont);
				
				font.setStartTime(i*interval+start);//字幕在视频中的开始时间
				font.setEndTime((i+1)*interval+start);//字幕在视频中的结束时间
				
				owner.activity.clipSequence.getFonts().add(font);
			}
		}
		
		owner.activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancel() {					
	}				
}
