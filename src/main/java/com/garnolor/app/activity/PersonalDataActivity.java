/*
 * Lets the user view and edit a profile: name, sex, birthday and avatar picture. On creation it
 * looks up the views and builds the avatar popup, then fetches the stored profile and fills the
 * fields from JSON decoded into Custome. A new avatar arrives through onActivityResult, from
 * either the camera or a local picture picker, and sets photoUri for display and postUrl as the
 * file to upload. Saving checks the name and date, packs them as a JSON string, and posts a
 * multipart request with an optional "picture" file. On success it stores the name in preferences
 * and closes the screen.
 */
package com.garnolor.app.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.MultiPartStack;
import com.garnolor.app.net.MultiPartStringRequest;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.MediaStorageUtils;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.CircleImageView;
import com.garnolor.app.view.MyDateOickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalDataActivity extends BaseActivity {
    private PopupWindow popupWindow;
    /**
     * The two request codes tell camera results from picker results in onActivityResult, so they
     * must stay distinct.
     */
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_SCAN_LOCALPICS = 4;
    private CircleImageView photo;
    /**
     * Set just before the camera is launched and read back when its result arrives, because the
     * camera writes to this location instead of returning the image.
     */
    private Uri cameraImageUri;
    private Uri photoUri;
    /**
     * Path of the file to upload; while it is null, submitData sends no picture part.
     */
    private String postUrl;
    private RadioButton check_male;
    private RadioButton check_female;
    private EditText text_customerName;
    private TextView text_date;
    private ProgressDialog progressDialog;
    /**
     * Byte size of the upload file, passed into the request header signing; it stays 0 until a
     * picture has been submitted.
     */
    private long fileTotalSpace = 0;
    private Calendar calendar;
    /**
     * These hold the last picked date only; the picker itself always opens at today's date taken
     * from calendar.
     */
    private int mYear, mMonth, mDay;
    /**
     * Static, and replaced with a fresh multipart-capable queue on every save.
     */
    private static RequestQueue mSingleQueue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        // initView must run before initData, because the profile callback writes into these views;
        // the popup is built before any avatar click can show it.
        initView();
        initPopWindow();
        initData();
    }

    private void initData() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.getPersonalData(new ApiCallBack() {
            @Override
            public void completed(String result) {
                Gson gson = new Gson();
                // Gson fills Custome by matching the JSON keys birthday, customerName, sex and
                // userAvatar to its field names.
                Custome custome = gson.fromJson(result, Custome.class);
                if (custome != null) {
                    if (custome.userAvatar != null && custome.userAvatar.length() > 0) {
                        setPhoto(custome.userAvatar);
                    } else {
                        Uri addIconuri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.drawable.me_login_icon) + "/"
                                + getResources().getResourceTypeName(R.drawable.me_login_icon) + "/"
                                + getResources().getResourceEntryName(R.drawable.me_login_icon));
                        setPhoto(addIconuri);
                    }
                    // 1 checks male and 2 checks female, the same codes submitData sends back; any
                    // other value leaves both buttons unchecked.
                    switch (custome.sex) {
                        case 1:
                            check_male.setChecked(true);
                            break;
                        case 2:
                            check_female.setChecked(true);
                            break;
                    }
                    text_customerName.setText(custome.customerName);
                    text_date.setText(custome.birthday);
                }
            }

            @Override
            public void failed(int code, String message) {

            }
        });
    }

    private void initView() {
        photo = (CircleImageView) findViewById(R.id.iv_me_photo);
        check_male = (RadioButton) findViewById(R.id.check_male);
        check_female = (RadioButton) findViewById(R.id.check_female);
        text_customerName = (EditText) findViewById(R.id.text_customerName);
        calendar = Calendar.getInstance();
        text_date = (TextView) findViewById(R.id.text_date);
        text_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard only when some view has focus and a window token, since
                // hideSoftInputFromWindow needs that token.
                InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
                    // The keyboard from the name field is closed so it does not cover the picker.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The dialog opens at the current date read from calendar when the view was set
                // up.
                MyDateOickerDialog datePickerDialog = new MyDateOickerDialog(PersonalDataActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        mYear = year;
                        mMonth = month;
                        mDay = day;
                        // The month from the picker is zero-based, hence +1, and month and day are
                        // zero-padded. For example, year 1990, month 2, day 5 gives "1990-03-05".
                        StringBuilder dateStr = new StringBuilder()
                                .append(mYear).append("-")
                                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : String.valueOf(mMonth + 1)).append("-")
                                .append(mDay < 10 ? "0" + mDay : String.valueOf(mDay));
                        text_date.setText(dateStr);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("选择出生日期");
                datePickerDialog.show();
            }
        });
    }

    private void setPhoto(Uri uri) {
        // The drawable is decoded only for its width, which becomes both the width and height of
        // the avatar view so it stays square.
        Bitmap figureTabRawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_comment_pic);
        int suitSize = figureTabRawBitmap.getWidth();
        ViewGroup.LayoutParams para;
        para = photo.getLayoutParams();
        para.height = suitSize;
        para.width = suitSize;
        photo.setLayoutParams(para);
        ImageLoader imgLoader = new ImageLoader(this);
        try {
            imgLoader.loadImageByUriStream(uri, photo, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sizing as the Uri version, but it loads from the server-provided avatar string through
     * a different ImageLoader call.
     */
    private void setPhoto(String url) {
        Bitmap figureTabRawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_comment_pic);
        int suitSize = figureTabRawBitmap.getWidth();
        ViewGroup.LayoutParams para;
        para = photo.getLayoutParams();
        para.height = suitSize;
        para.width = suitSize;
        photo.setLayoutParams(para);
        ImageLoader imgLoader = new ImageLoader(this);
        try {
            imgLoader.loadImage(url, photo, true, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id: back closes the screen, the avatar opens the photo popup, and save
     * starts submitData.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_me_photo:
                showPhotoDialog();
                break;
            case R.id.text_btn_save:
                submitData();
                break;
        }
    }

    private void showPhotoDialog() {
        // Logs an analytics event before the popup is shown.
        MobclickAgent.onEvent(this, YoumengEvents.SUBMIT_COMMENT_ADD_PIC_CLICK.name());
        // The popup fills the screen, and the title view serves only as the anchor window for
        // showAtLocation.
        popupWindow.showAtLocation((View) findViewById(R.id.title_name),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The popup is dismissed first for every result, whether it came from the camera or the
        // picker and whether it succeeded or was cancelled.
        popupWindow.dismiss();
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_CANCELED) {
                return;
            } else {
                try {
                    // The captured image is resized into a newly generated PNG path. The view
                    // shows the camera file, while postUrl points to the resized copy that is
                    // uploaded. If resizing throws, photoUri and postUrl keep their earlier
                    // values.
                    String newFilePath = MediaStorageUtils.generateBasePNGFilePath(cameraImageUri);
                    MediaStorageUtils.revitionImageSize(cameraImageUri,
                            newFilePath);
                    photoUri = cameraImageUri;
                    postUrl = newFilePath;
                    setPhoto(photoUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == REQUEST_SCAN_LOCALPICS) {
            if (resultCode == RESULT_OK) {
                // The picker returns its choices under "selPaths"; only the first is used,
                // matching the maxNeedCounts of 1 sent when it was launched.
                ArrayList<Uri> selpaths = data
                        .getParcelableArrayListExtra("selPaths");
                if (selpaths != null && selpaths.size() > 0) {
                    photoUri = selpaths.get(0);
                    postUrl = selpaths.get(0).getPath();
                    setPhoto(photoUri);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitData() {
        // The name is checked before the date, so only one toast shows at a time. Only emptiness
        // is tested, so whitespace passes.
        if (text_customerName.getText().toString().length() <= 0) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        } else if (text_date.getText().toString().length() <= 0) {
            Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is cancelled by whichever Volley listener fires.
        progressDialog = SystemUtils.createLoadingDialog(this, "");
        // A new queue with MultiPartStack is created on each save, so addPutUploadFileRequest
        // depends on this line having run first.
        mSingleQueue = Volley.newRequestQueue(this, new MultiPartStack());
        File file;
        Map<String, File> files = new HashMap<String, File>();
        // With no picture chosen the files map stays empty, and only the "info" field is sent.
        if (postUrl != null) {
            file = new File(postUrl);
            fileTotalSpace = file.length();
            files.put("picture", file);
        }
        MultiPartStack.setFileKey("picture");
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        // Stays 0 when neither button is checked, using the same 1/2 codes as the loaded profile.
        int sex = 0;
        if (check_male.isChecked()) {
            sex = 1;
        } else if (check_female.isChecked()) {
            sex = 2;
        }
        try {
            jsonObject.put("customerName", text_customerName.getText().toString());
            jsonObject.put("sex", sex);
            jsonObject.put("birthday", text_date.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole profile travels as one form field, for example
        // info={"customerName":"Ann","sex":2,"birthday":"1990-03-05"}.
        params.put("info", jsonObject.toString());
        String url = Constant.API_ENDPOINT + "/my/info/update";
        addPutUploadFileRequest(url, files, params, mResponseListener,
                mErrorListener);
    }

    /**
     * On success the new name is saved under the "username" preference before the screen closes.
     */
    Response.Listener<String> mResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            PreferencesOperate preferencesOperate = new PreferencesOperate(PersonalDataActivity.this);
            preferencesOperate.writeSharedPreferences("username", text_customerName.getText().toString());
            finish();
            // Cancelling after finish() still works, because finish only schedules the activity's
            // teardown.
            progressDialog.cancel();
        }

    };

    /**
     * On failure the screen stays open with the user's edits, so they can press save again.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.cancel();
            Toast.makeText(PersonalDataActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a POST multipart request only when both the url and the response listener are
     * present. The anonymous subclass supplies the file map, the string map, and headers signed
     * from the same params and fileTotalSpace.
     */
    public void addPutUploadFileRequest(String url, final Map<String, File> files, final Map<String, String> params, Response.Listener<String> responseListener,
            Response.ErrorListener errorListener) {
        if (url != null && responseListener != null) {
            MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url, responseListener, errorListener) {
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
                    // The signature covers the params map and the file size, so both must already
                    // be final when the request is sent.
                    return SystemUtils.operateSign(params, true, fileTotalSpace, PersonalDataActivity.this);
                }
            };
            multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));// 设置10s超时，不重试
            // mSingleQueue must already hold the queue created in submitData.
            mSingleQueue.add(multiPartRequest);
        }
    }

    private void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_pop_personal, null);
        // The popup covers the whole screen, and its sheet of options comes from
        // layout_pop_personal.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, false);
        RelativeLayout selPicLayout = (RelativeLayout) view
                .findViewById(R.id.sel_pic_layout);
        RelativeLayout takePhotoLayout = (RelativeLayout) view
                .findViewById(R.id.take_photo_layout);
        RelativeLayout cancel = (RelativeLayout) view
                .findViewById(R.id.cancel);
        // A non-null background drawable, together with outside-touchable and focusable, lets
        // touches outside the popup and the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sel_pic_layout:
                        MobclickAgent.onEvent(
                                PersonalDataActivity.this,
                                YoumengEvents.SUBMIT_COMMENT_ADD_PIC_SELECT_PICTURES_CLICK
                                        .name());
                        Intent intent = new Intent(PersonalDataActivity.this,
                                ScanLocalPicsActivity.class);
                        // Limits the picker to a single picture, since only one avatar is
                        // uploaded.
                        intent.putExtra("maxNeedCounts", 1);
                        startActivityForResult(intent, REQUEST_SCAN_LOCALPICS);
                        break;
                    case R.id.take_photo_layout:
                        MobclickAgent.onEvent(
                                PersonalDataActivity.this,
                                YoumengEvents.SUBMIT_COMMENT_ADD_PIC_TAKE_PHOTO_CLICK
                                        .name());
                        // A new PNG path is generated from the previous cameraImageUri, which is
                        // null on the first launch. The new URI is stored before launching, so
                        // onActivityResult can find the photo.
                        String newFilePath = MediaStorageUtils
                                .generateBasePNGFilePath(cameraImageUri);
                        File f = new File(newFilePath);
                        cameraImageUri = Uri.fromFile(f);
                        Intent intentCamera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                cameraImageUri);
                        startActivityForResult(intentCamera, REQUEST_CAMERA);
                        break;
                    case R.id.cancel:
                        popupWindow.dismiss();
                        break;
                }
            }
        };

        selPicLayout.setOnClickListener(onClickListener);
        takePhotoLayout.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
    }

    /**
     * Gson target for the profile response, so its field names must match the server's JSON keys.
     * sex uses 1 for male and 2 for female.
     */
    class Custome {
        String birthday;
        String customerName;
        int sex;
        String userAvatar;
    }
}
