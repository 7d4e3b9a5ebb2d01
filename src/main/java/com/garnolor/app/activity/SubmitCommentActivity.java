/*
 * Lets the user rate a stay on four rating bars, write text and attach up to nine pictures, then
 * posts everything as one multipart request. Pictures live in two lists: paths holds the Uris
 * shown in the grid, with an add-icon resource Uri kept last while there is room, and filePaths
 * holds the files to upload, both prepended in the same order. The camera, gallery and preview
 * screens are started for a result, and onActivityResult merges or removes entries. On submit, the
 * scores, text and ids go out as form fields with signed headers. Success returns to the main
 * screen and failure re-enables the submit button.
 */
package com.garnolor.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.AddCommentPicAdapter;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.MultiPartStack;
import com.garnolor.app.net.MultiPartStringRequest;
import com.garnolor.app.utils.MediaStorageUtils;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubmitCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These request codes pick which branch of onActivityResult handles a returning screen.
     */
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_SCAN = 3;
    public static final int REQUEST_SCAN_LOCALPICS = 4;
    private RatingBar allScore;
    private RatingBar serverScore;
    private RatingBar envScore;
    private RatingBar costScore;
    private EditText contentTv;
    private MyGridView gridView;
    private PopupWindow popupWindow;
    private AddCommentPicAdapter addCommentPicAdapter;
    private Uri cameraImageUri;
    /**
     * Grid contents: picture Uris first, then addIconuri while fewer than nine pictures are
     * present, so the grid never holds more than nine tiles.
     */
    private ArrayList<Uri> paths;
    /**
     * Its android.resource scheme is what marks the add tile apart from real pictures.
     */
    private Uri addIconuri;
    private ProgressDialog progressDialog;

    //passed in via intent extras
    private int hotelId;
    private int orderId;

    /**
     * Byte total of all attached files, rebuilt in submitComment and passed to the header signer.
     */
    private long fileTotalSpace;
    /**
     * Upload paths kept index-aligned with the picture part of paths, so a preview deletion can
     * remove the same index from both lists.
     */
    private ArrayList<String> filePaths;

    /**
     * Static, but replaced by a new queue on every submit.
     */
    private static RequestQueue mSingleQueue;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            MobclickAgent.onEvent(SubmitCommentActivity.this, YoumengEvents.SUBMIT_COMMENT_ADD_PIC_CLICK.name());

            // Only the add tile has the android.resource scheme, so tapping it opens the source
            // picker instead of the preview.
            if (paths.get(position).getScheme().equals("android.resource")) {
                popupWindow.showAtLocation((View) findViewById(R.id.comment_layout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                Intent intent = new Intent(SubmitCommentActivity.this, ScanPicsActivity.class);
                // The preview gets only real pictures, so the add tile is stripped from a copy and
                // the grid list stays untouched.
                ArrayList<Uri> tempPaths = new ArrayList<Uri>();
                tempPaths.addAll(paths);
                if (tempPaths.contains(addIconuri)) {
                    tempPaths.remove(addIconuri);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("paths", tempPaths);
                // Pictures always come before the add tile, so the grid position is also the
                // picture's index in tempPaths.
                bundle.putInt("index", position);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SCAN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        allScore = (RatingBar) findViewById(R.id.all_score);
        serverScore = (RatingBar) findViewById(R.id.server_score);
        envScore = (RatingBar) findViewById(R.id.env_score);
        costScore = (RatingBar) findViewById(R.id.cost_score);
        contentTv = (EditText) findViewById(R.id.content);
        gridView = (MyGridView) findViewById(R.id.pic_list);
        addCommentPicAdapter = new AddCommentPicAdapter(this, R.layout.list_item_comment_imageview);
        paths = new ArrayList<Uri>();
        addIconuri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.drawable.add_comment_pic)
                + "/" + getResources().getResourceTypeName(R.drawable.add_comment_pic) + "/"
                + getResources().getResourceEntryName(R.drawable.add_comment_pic));
        // The list starts with only the add tile, so the grid first shows a single add button.
        paths.add(addIconuri);
        addCommentPicAdapter.setItems(paths);
        gridView.setAdapter(addCommentPicAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
        // Both ids fall back to 0 when the extra is absent, and they are later used in the request
        // URL and body.
        orderId = getIntent().getExtras().getInt("orderId", 0);
        hotelId = getIntent().getExtras().getInt("hotelId", 0);
        initPopWindow();
        filePaths = new ArrayList<String>();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        // On a touch down that reaches the activity, the soft keyboard is hidden for whatever view
        // holds focus, so tapping the background closes the comment keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null
                    && this.getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
            }
        }

        return super.onTouchEvent(event);
    }

    private void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pop_selpic, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, false);

        RelativeLayout selPicLayout = (RelativeLayout) view.findViewById(R.id.sel_pic_layout);
        RelativeLayout takePhotoLayout = (RelativeLayout) view.findViewById(R.id.take_photo_layout);
        // A background drawable, together with outside-touchable and focusable, lets a tap outside
        // the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.sel_pic_layout:
                        MobclickAgent.onEvent(SubmitCommentActivity.this, YoumengEvents.SUBMIT_COMMENT_ADD_PIC_SELECT_PICTURES_CLICK.name());
                        Intent intent = new Intent(SubmitCommentActivity.this, ScanLocalPicsActivity.class);
                        ArrayList<Uri> tempPaths = new ArrayList<Uri>();
                        tempPaths.addAll(paths);
                        if (tempPaths.contains(addIconuri)) {
                            tempPaths.remove(addIconuri);
                        }
                        // The gallery may return only as many pictures as there is room for, e.g.
                        // 3 pictures already chosen gives maxNeedCounts 6.
                        intent.putExtra("maxNeedCounts", 9 - tempPaths.size());
                        startActivityForResult(intent, REQUEST_SCAN_LOCALPICS);
                        break;
                    case R.id.take_photo_layout:
                        MobclickAgent.onEvent(SubmitCommentActivity.this, YoumengEvents.SUBMIT_COMMENT_ADD_PIC_TAKE_PHOTO_CLICK.name());

                        // The capture target is a fresh PNG path derived from the previous
                        // cameraImageUri, and it is kept in the field so onActivityResult knows
                        // where the camera wrote.
                        String newFilePath = MediaStorageUtils.generateBasePNGFilePath(cameraImageUri);
                        File f = new File(newFilePath);
                        cameraImageUri = Uri.fromFile(f);
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        startActivityForResult(takePicture, REQUEST_CAMERA);
                        break;
                }
            }
        };

        selPicLayout.setOnClickListener(onClickListener);
        takePhotoLayout.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(this, YoumengEvents.SUBMIT_COMMENT_BACK_CLICK.name());
                finish();
                break;
            case R.id.submit_comment:
                MobclickAgent.onEvent(this, YoumengEvents.SUBMIT_COMMENT_SUBMIT_CLICK.name());

                // An unrated bar reads 0, so all four categories must be rated before anything is
                // sent; otherwise only a toast is shown.
                if (allScore.getRating() == 0
                        || serverScore.getRating() == 0
                        || envScore.getRating() == 0
                        || costScore.getRating() == 0) {
                    Toast.makeText(this, "每一项都要评论哦", Toast.LENGTH_SHORT).show();
                } else {
                    //submit comment
                    submitComment();
                    progressDialog = SystemUtils.createLoadingDialog(this,"");
                    // The button is disabled to block a second submission while the request runs,
                    // and only the error listener re-enables it.
                    findViewById(R.id.submit_comment).setEnabled(false);
                }
                break;
        }
    }

    /**
     * @desc submit comment to the server
     */
    private void submitComment() {
        // A MultiPartStack-backed queue is needed so the request can carry file parts.
        mSingleQueue = Volley.newRequestQueue(this, new MultiPartStack());
        fileTotalSpace = 0;
        Map<String, File> files = new HashMap<String, File>();
        // Files get keys picture0, picture1 and so on in filePaths order, and the shared stack is
        // told their common prefix; with no pictures the map stays empty.
        if (filePaths.size() > 0) {
            for (int i = 0; i < filePaths.size(); i++) {
                File file = new File(filePaths.get(i));
                fileTotalSpace += file.length();
                files.put("picture" + i, file);
            }
            MultiPartStack.setFileKey("picture");
        }
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            // Each star rating is doubled before sending, e.g. 3.5 stars becomes 7.0.
            jsonObject.put("overallScore", allScore.getRating() * 2);
            jsonObject.put("serviceScore", serverScore.getRating() * 2);
            jsonObject.put("envScore", envScore.getRating() * 2);
            jsonObject.put("costPerformScore", costScore.getRating() * 2);
            jsonObject.put("content", contentTv.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("comment", jsonObject.toString());
        // The hotel id is sent both as a form field and in the URL path.
        params.put("hotelId", hotelId + "");

        String url = Constant.API_ENDPOINT + "/hotel/" + hotelId + "/comment";

        addPutUploadFileRequest(url, files, params, mResonseListenerString, mErrorListener);
    }

    /**
     * Wraps the files and form fields in a POST multipart request whose overrides return the
     * captured maps, then queues it on mSingleQueue.
     */
    public void addPutUploadFileRequest(String url, final Map<String, File> files, final Map<String, String> params, Response.Listener<String> mListener, Response.ErrorListener mError) {
        // Without a URL or success listener nothing is queued.
        if (url == null || mListener == null) {
            return;
        }
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST,
                url, mListener, mError) {
            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from signing the form fields together with the file byte total, so
                // fileTotalSpace must be set before the request runs.
                return SystemUtils.operateSign(params, true, fileTotalSpace, SubmitCommentActivity.this);
            }
        };
        mSingleQueue.add(multiPartRequest);
    }

    Response.Listener<String> mResonseListenerString = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            //return to the main screen

            Bundle bundle = new Bundle();
            Intent intent = new Intent(SubmitCommentActivity.this, MainActivity.class);
            // CLEAR_TOP brings back an existing MainActivity and removes the screens above it, and
            // the extra asks it for tab 4.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            bundle.putInt("tab", 4);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            // The dialog is cancelled after finish() is called.
            progressDialog.cancel();
        }
    };

    Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every failure, with or without an HTTP response, closes the dialog and shows the toast.
            if (error == null) {
                return;
            }
            progressDialog.cancel();
            findViewById(R.id.submit_comment).setEnabled(true);
            Toast.makeText(SubmitCommentActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning screen first closes the source picker popup.
        popupWindow.dismiss();
        if (requestCode == REQUEST_CAMERA) {
            // Nothing is added when the camera is dismissed.
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            try {
                //剪裁图片尺寸并生成新文件
                String newFilePath = MediaStorageUtils.generateBasePNGFilePath(cameraImageUri);
                MediaStorageUtils.revitionImageSize(cameraImageUri, newFilePath);
                filePaths.add(0, newFilePath);
                paths.add(0, cameraImageUri);
                // With eight pictures plus the add tile, the new picture makes ten entries, and
                // dropping the last one removes the add tile, leaving nine pictures.
                if (paths.size() > 9) {
                    paths.remove(paths.size() - 1);
                }
                addCommentPicAdapter.setItems(paths);
                addCommentPicAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            // The preview reports a deletion as a string index, and an empty or missing value
            // means nothing was deleted.
            String index = data.getStringExtra("delIndex");
            if (index != null && !index.equals("")) {
                // The parsed int selects remove-by-index, and the same index applies to both lists
                // because pictures are ordered alike in each.
                paths.remove(Integer.parseInt(index));
                filePaths.remove(Integer.parseInt(index));
                // Eight entries without the add tile means the list had been full with nine
                // pictures, so the add tile comes back once room exists.
                if (paths.size() == 8 && !paths.contains(addIconuri)) {
                    paths.add(addIconuri);
                }
                addCommentPicAdapter.setItems(paths);
                addCommentPicAdapter.notifyDataSetChanged();
            }
        }

        if (requestCode == REQUEST_SCAN_LOCALPICS && resultCode == Activity.RESULT_OK) {
            ArrayList<Uri> selpaths = data.getParcelableArrayListExtra("selPaths");
            if (selpaths != null && selpaths.size() > 0) {
                // Selected pictures go in front, keeping the add tile last; since the gallery is
                // capped at the free slots, removing a single trailing entry when over nine drops
                // only the add tile.
                paths.addAll(0, selpaths);
                if (paths.size() > 9) {
                    paths.remove(paths.size() - 1);
                }
                addCommentPicAdapter.setItems(paths);
                addCommentPicAdapter.notifyDataSetChanged();
            }
            // The gallery's upload paths are prepended the same way so they stay aligned with
            // paths.
            if (data.getStringArrayListExtra("filePaths") != null) {
                filePaths.addAll(0, data.getStringArrayListExtra("filePaths"));
            }
        }
        // The superclass handler still runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
