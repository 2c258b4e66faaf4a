/*
 * Cancelable dialog with a DatePicker, a TimePicker and close and save buttons. It inflates and
 * looks up its views in the constructor rather than in onCreate. That lets DateEditText set
 * minimum and maximum dates and attach listeners right after construction, before the dialog is
 * ever shown.
 */
package com.braretro.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.braretro.R;

public class BmbySetDateTimeDialog extends Dialog {
		public Button close,save;
		public DatePicker setAlertDate;
		public TimePicker setAlertTime;
		protected Context act;
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Unlike the alert dialogs, this one closes on the back key or an outside touch.
	        setCanceledOnTouchOutside(true);
	        setCancelable(true);
	        Log.i("BmbySetDateTimeDialog", "onCreate");
	    }


	public BmbySetDateTimeDialog(Context context) {
		super(context, R.style.Theme_SetAlertDialog);
		setContentView(R.layout.custom_date_time_picker_dialog);
		close = (Button)findViewById(R.id.button_close);
		save = (Button)findViewById(R.id.button_save);
		setAlertDate = (DatePicker)findViewById(R.id.datePicker1);
		setAlertTime = (TimePicker)findViewById(R.id.timePicker1);
		this.act = context;
	};
}
