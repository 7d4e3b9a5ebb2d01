/*
 * Mutable image entry: a Uri and a checked flag that starts false.
 */
package com.garnolor.app.beam;

import android.net.Uri;

public class ImageItem {

	private Uri uri;
	private boolean checked;

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
