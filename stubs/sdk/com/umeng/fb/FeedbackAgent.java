/*
 * Stand-in for the UMeng feedback SDK, which no registry serves: there is no feedback screen; starting
 * it shows the Toast "反馈".
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "反馈", Toast.LENGTH_SHORT).show();
	}
}
