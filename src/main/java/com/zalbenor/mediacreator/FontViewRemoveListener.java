/*
 * Removes a font row. The font leaves clipSequence and its row leaves the list. If a player
 * exists, it is then given the sequence's updated font list.
 */
package com.zalbenor.mediacreator;

class FontViewRemoveListener implements VideoFontActivity.FontItemRemovedCallback {

    final FontButtonClickListener owner;

    FontViewRemoveListener(FontButtonClickListener owner){
        this.owner = owner;
    }

    @Override
    public void onItemRemove(VideoFontActivity.FontItemView item) {
        owner.activity.clipSequence.removeFont(item.fontInfo);
        owner.activity.fontListLayout.removeView(item);
        if(owner.activity.player != null){
            owner.activity.player.setFonts(owner.activity.clipSequence.getFonts());
        }
    }
}
