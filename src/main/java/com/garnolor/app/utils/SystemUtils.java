package com.garnolor.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.garnolor.app.beam.PayResultBeam;
import com.garnolor.app.service.FoundRoomService;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: loading dialog, sizes, network and version checks, the
 * signed request headers and the Alipay order string.
 */
public class SystemUtils {
    /**
     * Alipay merchant data. These are placeholders; with them sign() cannot build a signature and
     * returns "".
     */
    private static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String ALIPAY_SELLER = "YOUR_ALIPAY_SELLER_ID";
    private static final String ALIPAY_RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";

    /**
     * Creates and shows a modal loading dialog; callers cancel it themselves. A screen inside the
     * tab host has no window of its own for a dialog, so its parent's is used.
     */
    public static ProgressDialog createLoadingDialog(Context context, String msg) {
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            context = ((Activity) context).getParent();
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Display width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 取消找房清空数据: writes what FoundRoomActivity.cancelFondRoom writes, then stops
     * FoundRoomService. No UI, because the service itself calls this from onDestroy.
     */
    public static void cancleFoundRoomClearData(Context context) {
        PreferencesOperate preferencesOperate = new PreferencesOperate(context);
        preferencesOperate.writeSharedPreferences("notyCoordinate", "");
        preferencesOperate.writeSharedPreferences("isFoundRoom", false);
        preferencesOperate.writeSharedPreferences("time", Long.valueOf(0L));
        preferencesOperate.writeSharedPreferences("responseId", "");
        context.stopService(new Intent(context, FoundRoomService.class));
    }

    /**
     * Returns the complete request headers: token, cityId, location, versionCode, timestamp and
     * sign. sign is the lower-case hex MD5 (UTF-8) of the params sorted by key and joined as k=v
     * with '&', followed by "&timestamp=" + timestamp and, for multipart uploads,
     * "&fileTotalSpace=" + fileTotalSpace. A null value is signed as "null". Volley asks for
     * headers on its network thread, so nothing here touches the UI.
     */
    public static Map<String, String> operateSign(Map<String, String> params, boolean multipart, long fileTotalSpace, Context context) {
        PreferencesOperate preferencesOperate = new PreferencesOperate(context);
        String timestamp = String.valueOf(System.currentTimeMillis());
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        content.append("&timestamp=").append(timestamp);
        if (multipart) {
            content.append("&fileTotalSpace=").append(fileTotalSpace);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", preferencesOperate.readString("token"));
        headers.put("cityId", String.valueOf(preferencesOperate.readInt("locationCityId")));
        headers.put("location", preferencesOperate.readString("location"));
        headers.put("versionCode", String.valueOf(getVersionCode(context)));
        headers.put("timestamp", timestamp);
        headers.put("sign", md5(content.toString()));
        return headers;
    }

    private static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Flattens the top-level keys of a JSON object into form fields; every value becomes its text.
     */
    public static Map<String, String> parseJSON2Map(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(jsonObject.opt(key)));
        }
        return map;
    }

    /**
     * Alipay mobile payment (mobile.securitypay.pay) order string built from the pay reply.
     */
    public static String getOrderInfo(PayResultBeam payResult) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + ALIPAY_PARTNER + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + ALIPAY_SELLER + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + payResult.getOutTradeNo() + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + payResult.getSubject() + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + payResult.getBody() + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + payResult.getTotalFee() + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + payResult.getNotifyUrl() + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    /**
     * RSA (SHA1) signature of the order string, Base64-encoded. The merchant key is a placeholder,
     * so this returns "" when no signature can be made.
     */
    public static String sign(String content) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(ALIPAY_RSA_PRIVATE, Base64.DEFAULT));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Re-encodes the bitmap with falling JPEG quality, then halves its size, until it takes at
     * most maxKb kilobytes.
     */
    public static Bitmap compressBitmap(Bitmap image, double maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024.0 > maxKb && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        Bitmap result = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        while (baos.size() / 1024.0 > maxKb && result.getWidth() > 1 && result.getHeight() > 1) {
            result = Bitmap.createScaledBitmap(result, result.getWidth() / 2, result.getHeight() / 2, true);
            baos.reset();
            result.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return result;
    }
}
