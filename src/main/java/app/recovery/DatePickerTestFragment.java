/*
 * Test screen with one button that opens a date-picker dialog and shows the chosen date as a short
 * toast.
 */
package app.recovery;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import app.ui.base.BaseFragment;

import com.cdcaccess.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import roboguice.inject.InjectView;

public class DatePickerTestFragment extends BaseFragment{

     @InjectView(R.id.bt_date)
     Button dateButton;

     @Override
     protected void initViews() {
          dateButton.setOnClickListener(this);
     }

     @Override
     public void onClick(View view) {
          switch(view.getId()){
               case R.id.bt_date:
                    // A new dialog is built on each click from R.layout.testing. The picker and OK
                    // button are looked up in that layout, so both ids must exist there.
                    final Dialog dialog = new Dialog(getBaseActivity());
                    dialog.setContentView(R.layout.testing);
                    dialog.setTitle(getString(R.string.select_a_date));
                    final DatePicker picker= (DatePicker)dialog.findViewById(R.id.datePicker);
                    // setCalendarViewShown only exists from API 11, so the guard keeps older
                    // devices from calling it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                         picker.setCalendarViewShown(false);
                    }
                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                              int day = picker.getDayOfMonth();
                              int month = picker.getMonth();
                              int year = picker.getYear();
                              // getInstance starts from the current moment, and set changes only
                              // year, month and day. DatePicker months are zero-based like
                              // Calendar's, so the value passes through unchanged.
                              Calendar calendar = Calendar.getInstance();
                              calendar.set(year,month,day);
                              // Locale.US keeps the weekday and month names in English whatever
                              // the device language. The output is the full weekday, the day
                              // without a leading zero, the short month name and a four-digit
                              // year.
                              SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, d-MMM-yyyy",Locale.US);
                              String selectedDate = simpleDateFormat.format(calendar.getTime());
                              Toast.makeText(getBaseActivity(),"As on "+selectedDate, Toast.LENGTH_SHORT).show();
                              dialog.dismiss();
                         }
                    });
                    dialog.show();
                    break;
          }
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
          View view=inflater.inflate(R.layout.fragment_date_picker_testing,container, false);
          return view;
     }
}
