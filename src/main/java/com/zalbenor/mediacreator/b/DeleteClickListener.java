/*
 * Remove-button click handler that, at click time, passes its stored row position to the adapter's
 * listener's onDelete, and does nothing while no listener is set.
 */
package com.zalbenor.mediacreator.b;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final FontListAdapter   adapter;
    final int               position;

    DeleteClickListener(FontListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if( adapter.listener != null ) {
            adapter.listener.onDelete(position);
        }
    }

}
