/*
 * Adds the sequence's clip at one index to the activity's transfer list, passing true only when
 * that index is the last clip, so index 2 of three clips passes true.
 */
package com.zalbenor.mediacreator;

class ClipAppendRunnable implements Runnable {

	VideoMainActivity activity;
	int index;
	
	ClipAppendRunnable(VideoMainActivity activity,int index){
		this.activity=activity;
		this.index=index;
	}
	
	@Override
	public void run() {
		activity.transferList.addClip(activity.clipSequence.getClips().elementAt(index),index==activity.clipSequence.getClips().size()-1);
	}		
}
