/*
 * Shows a non-cancelable dialog with a close button and the message given to the constructor,
 * which onCreate copies into the failed-message text view.
 */
package com.braretro.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.braretro.R;

public class BmbyLoginAlertDialog extends Dialog {
		public Button close;
		protected Activity act;
		public TextView errorMsg;
		private String msg;
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setCanceledOnTouchOutside(false);
	        setCancelable(false);
	        setContentView(R.layout.custom_login_dialog);
	        close = (Button)findViewById(R.id.button_close);
	        errorMsg = (TextView)findViewById(R.id.failed_msg);
	        // The constructor stores msg, but it is only applied here, so the text appears when
	        // the dialog is first shown.
	        errorMsg.setText(msg);
	        Log.i("Custom Dialog", "onCreate");

	    }

		public BmbyLoginAlertDialog(Activity act, String msg) {
			// The caller must attach a handler to close after showing, because the dialog cannot
			// be cancelled otherwise.
			super(act, R.style.Theme_LoginFailedCustomDialog);
			this.act = act;
			this.msg = msg;
		};
		
				
		
}
