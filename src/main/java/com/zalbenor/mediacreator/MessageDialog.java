/*
 * Shows a confirm dialog with a message, an OK button and a cancel button, each given a 20dp
 * square top icon sized from screen density. The message is copied into its text view only in
 * onCreate, so setMessage must be called before the dialog is first shown; a later call does not
 * change the view. The stored listener is left for the OK and cancel click handlers, which are
 * each given the dialog itself.
 */
package com.zalbenor.mediacreator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog extends Dialog {

	private String message=null;
	private TextView messageView=null;
	ConfirmListener listener;
	
	public MessageDialog(Context context) {
		super(context);	
	}
	
	/**
	 * Scales by densityDpi/160 and truncates: 20dp at 480 dpi gives 60 px.
	 */
	protected int dpToPx(double dpValue) {
	    double scale = getContext().getResources().getDisplayMetrics().densityDpi;
	    return (int)(dpValue * scale/160);
	}
	
	public void setListener(ConfirmListener listener){
		this.listener=listener;
	}
	
	public void setMessage(String message){
		this.message=message;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_confirm);
		
		Button cancel=(Button)super.findViewById(R.id.cancelButton);
		Button ok=(Button)super.findViewById(R.id.okButton);
		
		Drawable drawable=getContext().getResources().getDrawable(R.drawable.icon_rotate_left);
		// Bounds are one icon size square, shifted down by half their height: at 60 px, top is 30
		// and bottom 90.
		drawable.setBounds(0, dpToPx(20)/2, dpToPx(20), dpToPx(20)*3/2);
		cancel.setCompoundDrawables(null, drawable, null, null);
		
		drawable=getContext().getResources().getDrawable(R.drawable.icon_ok);
		drawable.setBounds(0, dpToPx(20)/2, dpToPx(20), dpToPx(20)*3/2);
		ok.setCompoundDrawables(null, drawable, null, null);
		
		messageView=(TextView)super.findViewById(R.id.messageView);
		if(this.message!=null){
			messageView.setText(message);
		}

		ok.setOnClickListener(new ConfirmDialogOkListener(this));
		cancel.setOnClickListener(new ConfirmDialogCancelListener(this));
	}
	
	public interface ConfirmListener {
		void onConfirm();
	}
}
