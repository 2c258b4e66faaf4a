/*
 * Non-cancelable dialog for entering an alert's title and date. Its close, save, title and
 * DateEditText views become public fields once onCreate runs. Tapping the date field opens the
 * shared picker in Utils, and dismissing this dialog also dismisses that picker if it is still
 * showing, so the picker is not left open on its own.
 */
package com.braretro.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.braretro.R;
import com.braretro.utils.Utils;

public class BmbySetAlertDialog extends Dialog {
		public Button close,save;
		public DateEditText setAlertDate;
		public EditText setAlertTitle;
		protected Activity act;
		/**
		 * The null check covers the case where no DateEditText has yet created the shared picker.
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
	        setCanceledOnTouchOutside(false);
	        setCancelable(false);
	        // Inflating this layout constructs the DateEditText, whose init() creates the shared
	        // picker held in Utils.mSetDateTimeAlertDialog.
	        setContentView(R.layout.custom_set_alert_dialog);
	        close = (Button)findViewById(R.id.button_close);
	        // The view fields stay null until the first show() triggers onCreate.
	        save = (Button)findViewById(R.id.button_save);
	        setAlertTitle = (EditText)findViewById(R.id.validEditText);
	        setAlertDate = (DateEditText)findViewById(R.id.dateEditText);
	        Log.i("BmbySetAlertDialog", "onCreate");
	        this.setOnDismissListener(dismissListener);

	    }


	public BmbySetAlertDialog(Activity context) {
		super(context, R.style.Theme_SetAlertDialog);
		this.act = context;
	};
}
