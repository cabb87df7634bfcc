/*
 * Dialog for editing a start time, an end time and a subtitle count. The constructor stores the
 * initial values, onCreate fills three EditTexts with them, and a TextWatcher on each field checks
 * every edit and writes accepted values straight back into the dialog's fields. The confirm and
 * cancel buttons notify the TimeRangeListener, if one is set, and close the dialog. The numeric
 * fields are package-private so those helper classes can read and update them.
 */
package com.zalbenor.mediacreator.c;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.zalbenor.mediacreator.R;

public class TimeRangeDialog extends Dialog {
    private String  title;
    /**
     * Upper bound that EndTimeWatcher checks new end times against.
     */
    long            totalDuration;
    /**
     * Last accepted start; StartTimeWatcher keeps it below endTime, and the confirm handler
     * reports it.
     */
    long            startTime;
    long            endTime;
    int             subtitleCount;
    private EditText    startTimeEdit;
    private EditText    endTimeEdit;
    private EditText    countEdit;
    TimeRangeListener   listener = null;

    public interface TimeRangeListener {
        public void onConfirm(long startTime, long endTime, int subtitleCount);
        public void onCancel();
    }
    
    public TimeRangeDialog(Context context, String title, long totalDuration, long startTime, long endTime, int subtitleCount) {
        super(context);
        this.title = title;
        this.totalDuration = totalDuration;
        this.startTime = startTime;
        this.endTime = endTime;
        this.subtitleCount = subtitleCount;
    }
    
    public void setListener(TimeRangeListener listener) {
        this.listener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.time_range_dialog);
        setTitle(title);
        
        startTimeEdit = (EditText)super.findViewById(R.id.et_start_time);
        endTimeEdit = (EditText)super.findViewById(R.id.et_end_time);
        countEdit = (EditText)super.findViewById(R.id.et_subtitle_count);
        
        // The fields are filled before the watchers are attached, so these initial values are not
        // run through the checks.
        startTimeEdit.setText(Long.toString(startTime));
        endTimeEdit.setText(Long.toString(endTime));
        countEdit.setText(Integer.toString(subtitleCount));
        
        Button  btnConfirm = (Button)super.findViewById(R.id.btn_confirm);
        Button  btnCancel = (Button)super.findViewById(R.id.btn_cancel);
        
        btnConfirm.setOnClickListener(new ConfirmClickListener(this));
        
        btnCancel.setOnClickListener(new CancelClickListener(this));
        
        startTimeEdit.addTextChangedListener(new StartTimeWatcher(this));
        endTimeEdit.addTextChangedListener(new EndTimeWatcher(this));
        countEdit.addTextChangedListener(new SubtitleCountWatcher(this));
    }

}
