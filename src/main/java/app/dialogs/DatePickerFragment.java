/*
 * Date selection shown as a title-less custom dialog. The initial year, month and day come from
 * the fragment arguments, and the chosen date reaches the registered listener only when OK is
 * pressed; both buttons close the dialog.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.melmerel.daylight.R;

public class DatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private DatePicker datePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments bundle must be set before the dialog is created; a missing key reads as 0.
        // The month is zero-based, as DatePicker expects.
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2131427360);
        datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        // No change listener is attached, so intermediate changes are never reported; the values
        // are read only when OK is clicked.
        datePicker.init(year, month, day, null);

        Button okButton = (Button) dialog.findViewById(R.id.picker_ok_button);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // The listener is optional; without one OK just closes the dialog.
                        if (DatePickerFragment.this.onDateSetListener != null) {
                            DatePickerFragment.this.onDateSetListener.onDateSet(
                                    datePicker,
                                    datePicker.getYear(),
                                    datePicker.getMonth(),
                                    datePicker.getDayOfMonth());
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
     * The listener lives only in this field and not in the arguments, so a recreated fragment
     * starts without one.
     */
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }
}
