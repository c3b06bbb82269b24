/*
 * Time selection shown as a title-less custom dialog in 24-hour mode. The starting hour and minute
 * come from the fragment arguments, and the picked time reaches the registered listener only when
 * OK is pressed; both buttons close the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import com.melmerel.daylight.R;

public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener onTimeSetListener;
    private TimePicker timePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments bundle must be set before the dialog is created; a missing key reads as 0,
        // which gives midnight.
        int hour = getArguments().getInt("hour");
        int minute = getArguments().getInt("minute");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2131427382);
        this.timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
        // The 24-hour view is switched on before the values are set, so the hour is taken in the
        // range 0 to 23, for example 18 for six in the evening.
        this.timePicker.setIs24HourView(true);
        this.timePicker.setCurrentHour(hour);
        this.timePicker.setCurrentMinute(minute);

        Button okButton = (Button) dialog.findViewById(R.id.picker_ok_button);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // The listener is optional; without one OK only closes the dialog. The
                        // hour and minute are read back from the picker at click time.
                        if (TimePickerFragment.this.onTimeSetListener != null) {
                            TimePickerFragment.this.onTimeSetListener.onTimeSet(
                                    TimePickerFragment.this.timePicker,
                                    TimePickerFragment.this.timePicker.getCurrentHour(),
                                    TimePickerFragment.this.timePicker.getCurrentMinute());
                        }
                        dismiss();
                    }
                });

        Button cancelButton = (Button) dialog.findViewById(R.id.picker_cancel_button);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        return dialog;
    }

    /**
     * The listener is kept only in this field, not in the arguments, so a recreated fragment has
     * none until this is called again.
     */
    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.onTimeSetListener = listener;
    }
}
