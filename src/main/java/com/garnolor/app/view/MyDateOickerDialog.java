package com.garnolor.app.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog opened on the given year, month (0-based) and day.
 */
public class MyDateOickerDialog extends DatePickerDialog {

	public MyDateOickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
