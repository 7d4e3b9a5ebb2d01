/*
 * Lists every image in the device media store in a grid so the user can pick up to a caller-given
 * number of them. The adapter reports each tick through check(), which keeps a running count and
 * the title in step and rejects picks over the limit. On confirm, the ticked URIs are collected
 * and a background task writes a resized PNG copy of each. The task then returns both the source
 * URIs and the new file paths to the caller as the activity result.
 */
package com.garnolor.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.CommentScanPicAdapter;
import com.garnolor.app.beam.ImageItem;
import com.garnolor.app.utils.MediaStorageUtils;
import com.garnolor.app.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;

public class ScanLocalPicsActivity extends BaseActivity implements
		View.OnClickListener, CommentScanPicAdapter.ScanPicCallBack {
	private TextView title;
	/**
	 * maxNeedCounts is the caller's limit, 0 when the extra is absent; checkedCounts is the number
	 * of items currently ticked in paths.
	 */
	private int maxNeedCounts, checkedCounts;
	private GridView picList;
	private CommentScanPicAdapter commentPicAdapter;
	private ArrayList<ImageItem> paths;
	private ArrayList<Uri> selPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_localpics_list);
		title = (TextView) findViewById(R.id.pic_counts);
		maxNeedCounts = getIntent().getIntExtra("maxNeedCounts", 0);
		title.setText("0/" + maxNeedCounts);

		picList = (GridView) findViewById(R.id.pic_list);
		commentPicAdapter = new CommentScanPicAdapter(this,
				R.layout.list_item_scan_localpic, this);
		picList.setAdapter(commentPicAdapter);

		paths = new ArrayList<ImageItem>();
		selPaths = new ArrayList<Uri>();
		// 搜索所有图库图片
		Cursor c = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
		// A null cursor leaves the grid empty. An empty cursor also adds nothing, because after
		// moveToFirst fails, isAfterLast is already true.
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ImageItem imageItem = new ImageItem();
				String path = c.getString(c
						.getColumnIndex(MediaStore.Images.Media.DATA));

				File file = new File(path);

				Uri imgUri = Uri.fromFile(file);
				imageItem.setUri(imgUri);
				imageItem.setChecked(false);

				paths.add(imageItem);
				c.moveToNext();
			}
			c.close();
			commentPicAdapter.setItems(paths);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.confrim_pic:
			// Copies the ticked items' URIs in grid order, and ResizePicsTask then resizes exactly
			// this list.
			for (int i = 0; i < paths.size(); i++) {
				if (paths.get(i).isChecked()) {
					selPaths.add(paths.get(i).getUri());

				}
			}
			new ResizePicsTask().execute();

			break;
		}
	}

	/**
	 * Adapter callback for a toggled cell. With a limit of 3, a fourth tick raises the count to 4,
	 * so the item is unticked again, the count drops back to 3 and a toast names the limit. With a
	 * limit of 0, every tick is reverted this way.
	 */
	@Override
	public void check(int position, boolean isChecked) {
		paths.get(position).setChecked(isChecked);
		if (isChecked) {
			checkedCounts++;
		} else {
			checkedCounts--;
		}
		if (checkedCounts > maxNeedCounts) {
			paths.get(position).setChecked(false);

			checkedCounts--;
			Toast.makeText(this, "最多只能选" + maxNeedCounts + "张哦",
					Toast.LENGTH_SHORT).show();
		}
		title.setText(checkedCounts + "/" + maxNeedCounts);

		commentPicAdapter.notifyDataSetChanged();
	}

	public class ResizePicsTask extends
			AsyncTask<Void, Void, ArrayList<String>> {
		private ProgressDialog progressDialog;

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> filePaths = new ArrayList<String>();
			try {

				// Only 1 to 9 selections are resized; any other count returns an empty path list.
				// An exception part-way through returns the paths written so far.
				if (selPaths.size() > 0 && selPaths.size() < 10) {
					for (int i = 0; i < selPaths.size(); i++) {
						String fileStr = MediaStorageUtils
								.generateBasePNGFilePath(selPaths.get(i));
						MediaStorageUtils.revitionImageSize(selPaths.get(i),
								fileStr);
						filePaths.add(fileStr);
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			return filePaths;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {

			progressDialog.cancel();
			Intent intent = new Intent();
			// The full URI list is returned even when the path list is shorter, so the two lists
			// need not line up.
			intent.putParcelableArrayListExtra("selPaths", selPaths);
			intent.putStringArrayListExtra("filePaths", result);
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = SystemUtils.createLoadingDialog(
					ScanLocalPicsActivity.this, "");
		}
	}
}
