/*
 * Shows a non-cancelable alarm dialog built from the alarm-received layout. Its close and accept
 * buttons and its message view are public fields, which the caller wires up once onCreate has run.
 * When this dialog is dismissed, it also dismisses the shared date-time picker dialog in Utils if
 * that one is still showing.
 */
package com.braretro.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braretro.R;
import com.braretro.utils.Utils;

import java.util.Calendar;

public class BmbyAlarmReceivedDialog extends Dialog {
		public Button close,save;
		public DateEditText setAlertDate;
		public TextView msgDisplay;
		public EditText setAlertTitle;
		public static Calendar mCalendar = Calendar.getInstance();
		protected Context act;
		/**
		 * The null check covers the case where no DateEditText has created the shared picker yet,
		 * since only DateEditText.setInitialDate assigns it.
		 */
		DialogInterface.OnDismissListener  dismissListener = new DialogInterface.OnDismissListener() {
		      @Override
		      public void onDismiss(DialogInterface dialog) { 
		    	  
		    		if (null!=Utils.mSetDateTimeAlertDialog &&Utils.mSetDateTimeAlertDialog.isShowing())
		    		Utils.mSetDateTimeAlertDialog.dismiss();
		      }
		};
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Neither the back key nor an outside touch closes it, so it goes away only through a
	        // handler the caller attaches to a button.
	        setCanceledOnTouchOutside(false);
	        setCancelable(false);
	        setContentView(R.layout.custom_alarm_received_dialog);
	        // These view fields stay null until onCreate runs, which happens on the first show().
	        close = (Button)findViewById(R.id.button_close);
	        save = (Button)findViewById(R.id.button_accept);
	        msgDisplay = (TextView)findViewById(R.id.alarm_message_msg);
	        Log.i("BmbySetAlertDialog", "onCreate");
	        this.setOnDismissListener(dismissListener);

	    }


		public BmbyAlarmReceivedDialog(Context context) {
			super(context, R.style.Theme_SetAlertDialog);
			this.act = context;
		};
}
