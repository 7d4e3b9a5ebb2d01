/*
 * Builds one of several centered, themed dialogs chosen by a DialogFlag name, giving each its own
 * content layout and window size, and makes every one close on a touch outside it. Each dialog it
 * builds is stored in a static field shared by all instances, which the focus callback reads.
 * Callers get the dialog back unshown.
 */
package com.garnolor.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import com.garnolor.app.R;
import com.garnolor.app.context.DialogFlag;

/**
 * 弹出框
 * 
 */
public class CustomDialog extends Dialog {

	/**
	 * Written by createLocationDialog whenever a branch matches and read by onWindowFocusChanged;
	 * being static, it always holds the most recently built dialog.
	 */
	private static CustomDialog dialog = null;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 根据标识创建弹出框
	 * 
	 * @param context
	 *            上下文
	 * @param flag
	 *            弹出框类型
	 * @return
	 */
	public static CustomDialog createLocationDialog(Context context,
			String flag) {

		// flag must be non-null; the checks are independent ifs, so with distinct names one branch
		// builds a new dialog, and if none matches the dialog already in the static field is
		// configured and returned.
		if (flag.equals(DialogFlag.CALENDAR.name())) {
			dialog = new CustomDialog(context,R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_calendar);
			// Gravity is written straight into the window attributes; the setLayout call after it
			// passes those attributes back to the window, so the centering takes effect.
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			// Only the calendar dialog spans the full width; every other flag wraps its content
			// both ways.
			dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		if (flag.equals(DialogFlag.COUPONS.name())) {
			dialog = new CustomDialog(context,R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_coupons);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		if (flag.equals(DialogFlag.DISCOUNT_COUPON.name())) {
			dialog = new CustomDialog(context,R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_coupon2);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		if (flag.equals(DialogFlag.ALERT_TIPS.name())) 
		{
			dialog = new CustomDialog(context,R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_alert);	
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

		}
		if (flag.equals(DialogFlag.CONFIRM_DIALOG.name())) 
		{
			dialog = new CustomDialog(context,R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_confirm_dialog);	
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		//找房券
		if (flag.equals(DialogFlag.COUPON_FOUND_ROOM.name())) 
		{
			dialog = new CustomDialog(context,R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_coupons_foundroom);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		
		if (flag.equals(DialogFlag.CHANGE_ENVIRONMENT.name())) 
		{
			dialog = new CustomDialog(context,R.style.LocationDialog);
			dialog.setContentView(R.layout.layout_change_environment);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(dialog == null) return ;

		

	}
}
