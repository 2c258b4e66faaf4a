/*
 * Responds to a broadcast by showing an alarm dialog built on the receiving context, with both of
 * its buttons wired only to dismiss it, and then shows a long toast. Nothing is saved or started
 * from here: the dialog is purely a notice.
 */
package com.braretro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.braretro.customviews.BmbyAlarmReceivedDialog;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Replaced on every broadcast; the click listeners read this field, so each closes the dialog
     * created by the same onReceive call.
     */
    BmbyAlarmReceivedDialog alarmDialog;

    @Override
    public void onReceive(Context context, Intent intent)
    {
       alarmDialog = new BmbyAlarmReceivedDialog(context);
        alarmDialog.show();
        // Close and save do the same thing here: each just dismisses the dialog.
        alarmDialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });
        alarmDialog.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });

        Toast.makeText(context, "Alarm received!", Toast.LENGTH_LONG).show();
    }
}
