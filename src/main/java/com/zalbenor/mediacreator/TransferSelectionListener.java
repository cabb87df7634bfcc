/*
 * When a clip is selected in the transfer strip, marks each transition button whose transfer name
 * matches that clip's transfer, or clears every button when the clip has none. It then switches
 * the surface to its playing state and plays the transfer list's current clip.
 */
package com.zalbenor.mediacreator;

import android.widget.LinearLayout;

import com.zalbenor.mediacreator.transfer.IVideoTransfer;
import com.zalbenor.mediacreator.widget.BoxDrawableButton;
import com.zalbenor.mediacreator.widget.VideoClipTransferLinearLayout;
import com.zalbenor.mediacreator.widget.VideoClipTransferView;

class TransferSelectionListener implements VideoClipTransferLinearLayout.OnSelectListener{

	VideoMainActivity activity;
	LinearLayout layout;
	
	TransferSelectionListener(VideoMainActivity activity,LinearLayout layout){
		this.activity=activity;
		this.layout=layout;
	}
	
	@Override
	public void onSelect(VideoClipTransferView view) {
		
		if(view.getVideoClipView().getVideoClipInfo().getTransfer()==null){  
			//当前片段没有指定的变幻效果时，则将变幻按钮都置为未选中状态。
				for(int i=0;i<layout.getChildCount();i++){					
					// Every child of the layout is cast to BoxDrawableButton, so the layout must
					// hold only such buttons.
					final BoxDrawableButton btn = (BoxDrawableButton)layout.getChildAt(i);	
					btn.setSelected(false);
					btn.invalidate();
				}

		}else{							
			
				for(int i=0;i<layout.getChildCount();i++){					
					final BoxDrawableButton btn = (BoxDrawableButton)layout.getChildAt(i);
					
					// Matched by name against the clip's transfer, which may be a copy.
					if(((IVideoTransfer)btn.getValue()).getName().equals(view.getVideoClipView().getVideoClipInfo().getTransfer().getName())){
						btn.setSelected(true);	
						// The activity's selected transfer button changes only on a match; when
						// nothing matches, or the clip has no transfer, it keeps its earlier
						// value.
						activity.selectedTransferButton=btn;
					}else{
						btn.setSelected(false);	
					}
					btn.invalidate();
				}	
		}

		activity.getSurfaceViewLayout().showPlayingState();
		
		try {
			// Plays by the index of the transfer list's current view, not the view passed in; an
			// interrupt is ignored.
			activity.player.playClip(activity.transferList.getCurrentView().getIndex());
		} catch (InterruptedException e) {
		}
	}
	
}
