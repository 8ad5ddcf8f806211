/*
 * Stand-in for the material date-range picker, which no registry here serves: only the members the app calls.
 * A plain dialog with a start and an end date picker under their titles; OK hands both dates to the listener.
 */
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** Months are zero-based, as in Calendar. */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener onDateSetListener;
    private final int[] start = new int[3];
    private final int[] end = new int[3];
    private int startFirstDayOfWeek = Calendar.SUNDAY;
    private int endFirstDayOfWeek = Calendar.SUNDAY;
    private String startTitle = "";
    private String endTitle = "";

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.onDateSetListener = onDateSetListener;
        dialog.start[0] = year;
        dialog.start[1] = monthOfYear;
        dialog.start[2] = dayOfMonth;
        dialog.end[0] = yearEnd;
        dialog.end[1] = monthOfYearEnd;
        dialog.end[2] = dayOfMonthEnd;
        return dialog;
    }

    public void setFirstDayOfWeek(int startFirstDayOfWeek, int endFirstDayOfWeek) {
        this.startFirstDayOfWeek = startFirstDayOfWeek;
        this.endFirstDayOfWeek = endFirstDayOfWeek;
    }

    public void setStartTitle(String startTitle) {
        this.startTitle = startTitle;
    }

    public void setEndTitle(String endTitle) {
        this.endTitle = endTitle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker startPicker = addPicker(layout, startTitle, start, startFirstDayOfWeek);
        final DatePicker endPicker = addPicker(layout, endTitle, end, endFirstDayOfWeek);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);

        return new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDateSetListener.onDateSet(DatePickerDialog.this,
                        startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                        endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static DatePicker addPicker(LinearLayout layout, String title, int[] date, int firstDayOfWeek) {
        TextView titleView = new TextView(layout.getContext());
        titleView.setText(title);
        layout.addView(titleView);
        DatePicker picker = new DatePicker(layout.getContext());
        picker.init(date[0], date[1], date[2], null);
        picker.setFirstDayOfWeek(firstDayOfWeek);
        layout.addView(picker);
        return picker;
    }
}
