/*
 * Non-focusable text field that shows a date and time and opens the shared BmbySetDateTimeDialog
 * in Utils when tapped. init() sets a static Calendar to the current time plus five minutes,
 * creates that dialog, and limits its date picker to a range from today's midnight to about twenty
 * years ahead. While the dialog is open, its pickers write straight into the Calendar. Save
 * re-formats the field's text, and Close only dismisses. Because mCalendar is static, every
 * DateEditText in the process shares one selected date.
 */
package com.braretro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.braretro.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateEditText extends EditText{
	
	public static Calendar mCalendar = Calendar.getInstance();
	public Context ctx;

	public DateEditText (Context context) {
		super(context);
		// In the layout editor, init is skipped, so no dialog is created and no text is set.
		if (!isInEditMode()) {
            init();
        }
		ctx=context;
	}
	
	public DateEditText(Context context, AttributeSet attr) {
        super(context, attr);
        if (!isInEditMode()) {
            init();
        }
        ctx=context;
    }
	
	public DateEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            init();
        }
        ctx=context;
	}

	private void init() {
		mCalendar = Calendar.getInstance();
		// MINUTE + 5 relies on Calendar's lenient default, so at 10:58 the minute becomes 63 and
		// resolves to 11:03 when next read.
		setInitialDate(mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE) + 5);
		// This must follow setInitialDate, which creates the dialog that setMinimumDate and
		// setMaximumDate reach through Utils.
		setMinimumDate(mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR));
		// The month is 0-based, so 12 rolls over to January of the year after current year + 20.
		setMaximumDate(31, 12, mCalendar.get(Calendar.YEAR)+20);
		this.setClickable(true);
		// Not focusable, so a tap goes to the click listener instead of opening the keyboard.
		this.setFocusable(false);
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				showTimePickerDialog();
			}
		});
	}

	public void setInitialDate(int day, int month, int year, int hour, int minute) {
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);
		mCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mCalendar.set(Calendar.MINUTE, minute);
		updateText();
		// Each call replaces the shared dialog, so every DateEditText opens the one most recently
		// created.
		Utils.mSetDateTimeAlertDialog = new BmbySetDateTimeDialog(getContext());
		
	}

	/**
	 * The pickers write into mCalendar as they change, but the field's text updates only when Save
	 * is pressed.
	 */
	private DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {

		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}

	};
	
	private TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {

		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);
		}

	};

	
	// A Calendar, not android.text.format.Time, which holds no date after 2037 (toMillis gives -1).
	public void setMinimumDate(int day, int month, int year) {
		       Calendar time = Calendar.getInstance();
		               // Hour, minute and second are zeroed so the limit is the start of that day;
		               // the millisecond field keeps the value from getInstance.
		               time.set(year, month, day, 0, 0, 0);
		               Utils.mSetDateTimeAlertDialog.setAlertDate.setMinDate(time.getTimeInMillis());
}

	public void setMaximumDate(int day, int month, int year) {
	       Calendar time = Calendar.getInstance();
	               time.set(year, month, day, 0, 0, 0);
	               Utils.mSetDateTimeAlertDialog.setAlertDate.setMaxDate(time.getTimeInMillis());
	}

	private void updateText() {
		// The pattern gives the full weekday, a two-digit day, the full month name, a four-digit
		// year and 24-hour time in the device locale.
		SimpleDateFormat df = new SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm", Locale.getDefault());
		setText(df.format(mCalendar.getTime()));
	}

	/**
	 * Each opening re-seeds the date picker from mCalendar and re-attaches all listeners; the time
	 * picker's value is not set here.
	 */
	public void showTimePickerDialog() {
		
		Utils.mSetDateTimeAlertDialog.show();
		Utils.mSetDateTimeAlertDialog.setAlertDate.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), dateListener);
		Utils.mSetDateTimeAlertDialog.setAlertTime.setOnTimeChangedListener(timeListener);
		Utils.mSetDateTimeAlertDialog.save.setOnClickListener(onClickListener);
		Utils.mSetDateTimeAlertDialog.close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Utils.mSetDateTimeAlertDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Save copies the Calendar's current value into the field's text and closes the picker.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			updateText();
			Utils.mSetDateTimeAlertDialog.dismiss();	
		}
	};



	
}
