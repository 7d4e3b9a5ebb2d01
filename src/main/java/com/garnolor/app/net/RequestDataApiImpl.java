/*
 * Wraps a set of REST endpoints for an Android app. Each public method builds a URL from the
 * static Constant.API_ENDPOINT plus a path and query, fills a parallel string map of the same
 * arguments, optionally builds a JSON body, stores a fresh loading dialog in the shared field, and
 * then calls execute. execute sends a form POST when a body is given and a GET otherwise, takes
 * the request headers from SystemUtils.operateSign over the parameter map, and hands the request
 * to RequestManager with a 10 second timeout and no retries. Replies that parse as JSON go to
 * responseSuccess, which closes the captured dialog and calls completed or failed on the
 * ApiCallBack. The dialog field has to be set before execute runs, because execute reads it at
 * that moment and its callbacks act only on what it read.
 */
package com.garnolor.app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.context.HotelSort;
import com.garnolor.app.context.TagType;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDataApiImpl implements RequestDataApi {
    /**
     * Kept for the object's whole life and used later, inside network callbacks, to show toasts
     * and to compute headers, as well as up front to create dialogs and reach RequestManager.
     */
    private Context context;
    /**
     * One loading dialog field is shared by every call on this instance. Each call overwrites it;
     * execute keeps the dialog that its own call created, and its response or error cancels that
     * one.
     */
    private ProgressDialog progressDialog;

    /**
     * Besides keeping the context, the constructor can redirect every later request. A stored
     * endpoint replaces the static base URL, so it affects all instances, not only this one.
     */
    public RequestDataApiImpl(Context context) {
        this.context = context;
        // An absent preference or an empty string leaves the compiled-in endpoint in place. Any
        // other text becomes the base that every method below reads when it builds its URL.
        String tempApi = new PreferencesOperate(context).readString("API_ENDPOINT");
        if(tempApi!=null && !"".equals(tempApi)){
            Constant.API_ENDPOINT = tempApi;
        }
    }

    @Override
    public void getHotels(HotelSort sort, int page, int count, ApiCallBack apiCallBack) {
        // The URL carries sort in its string form, while the header map gets sort.name(). For
        // example, a sort value whose string form is its name, page 2 and count 20 gives
        // "/search/nearbyItems?sort=<name>&page=2&count=20".
        String url = Constant.API_ENDPOINT + "/search/nearbyItems?sort=" + sort + "&page=" + page + "&count=" + count;
        // allParams is never sent as a query or body by execute. It only feeds
        // SystemUtils.operateSign when the headers are built, so every value placed in the URL is
        // also copied here in plain form.
        Map<String, String> allParams = new HashMap<>();
        allParams.put("sort", sort.name());
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        // The dialog must be assigned before execute, which captures the current field value into
        // its callbacks. Assigning it afterwards would leave this request's reply cancelling an
        // earlier dialog.
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        // A null body selects the GET branch of execute, and true lets a transport failure show
        // the network toast.
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getScenicSpots(int page, int count, ApiCallBack apiCallBack) {
        // Paging is passed through unchecked; page and count appear as decimal text both in the
        // query and in the header map.
        String url = Constant.API_ENDPOINT + "/scenic/list?page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getBanners(ApiCallBack apiCallBack) {
        // No parameters, so operateSign works from an empty map. The request is still a GET with
        // the standard timeout.
        String url = Constant.API_ENDPOINT + "/banners";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getVerifyCode(String mobile, ApiCallBack apiCallBack) {
        // mobile is placed raw into the path segment without URL encoding, so it is expected to
        // contain only characters that are valid in a path.
        String url = Constant.API_ENDPOINT + "/mobile/" + mobile + "/verifyCode";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("mobile", mobile);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        // false suppresses the toast on transport failure. The caller still receives failed with
        // the status, or 0 when no reply came.
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void operateLogin(String mobile, String verifyCode, ApiCallBack apiCallBack) {
        // Login is a POST: the non-null body below makes execute build a StringRequest and send
        // the fields as form parameters.
        String url = Constant.API_ENDPOINT + "/login";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("mobile", mobile);
        allParams.put("verifyCode", verifyCode);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        // The same two values go into both maps. The JSON body becomes the form fields, and
        // allParams drives the headers, so the two must agree for any signature the server checks.
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("mobile", mobile);
            bodyParams.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getCities(ApiCallBack apiCallBack) {
        // The versioned path is part of the URL string. The header map stays empty.
        String url = Constant.API_ENDPOINT + "/v2/cities";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getHotelDetails(int hotelId, ApiCallBack apiCallBack) {
        // hotelId appears both in the path and, as text, in the header map, which has no matching
        // query parameter.
        String url = Constant.API_ENDPOINT + "/hotel/" + hotelId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("hotelId", hotelId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getRooms(int hotelId, String arriveTime, String leaveTime, ApiCallBack apiCallBack) {
        // arriveTime and leaveTime go into the query as given. Only spaces are fixed up on the
        // next line.
        String url = Constant.API_ENDPOINT + "/v2/hotel/" + hotelId + "/availableRooms?arriveTime=" + arriveTime + "&leaveTime=" + leaveTime;
        // Only the space character is escaped. For example, a time value "a b" becomes "a%20b",
        // while characters such as & or + pass through unchanged and keep their query meaning.
        url = url.replace(" ", "%20");
        Map<String, String> allParams = new HashMap<>();
        allParams.put("hotelId", hotelId + "");
        allParams.put("arriveTime", arriveTime);
        allParams.put("leaveTime", leaveTime);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getIntroduction(int hotelId, ApiCallBack apiCallBack) {
        // This is the /v2/hotel/{id}/introduction path. getHotelIntroduce further down calls the
        // unversioned /hotel/{id}/introduction with the same parameter map.
        String url = Constant.API_ENDPOINT + "/v2/hotel/" + hotelId + "/introduction";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("hotelId", hotelId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void submitOrder(String order, ApiCallBack apiCallBack) {
        // The whole order is sent as one opaque string field. The caller is responsible for
        // serialising it into the form the server expects.
        String url = Constant.API_ENDPOINT + "/v2/order/submit";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("orderSubmit", order);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("orderSubmit", order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getRefund(ApiCallBack apiCallBack) {
        String url = Constant.API_ENDPOINT + "/rule/refund";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getCoupons(Boolean available, String type, ApiCallBack apiCallBack) {
        // The base URL is copied first so that the branch below can add either one or two query
        // parameters.
        Map<String, String> allParams = new HashMap<>();
        String url = Constant.API_ENDPOINT;
        // A null type leaves type out of both the URL and the header map. For example,
        // available=true with no type gives "/coupons?available=true".
        if (type == null) {
            url = url + "/coupons?available=" + available;
        } else {
            url = url + "/coupons?available=" + available + "&type=" + type;
            allParams.put("type", type);
        }
        // available is stored after the branch so that it is present in either case. HashMap
        // ordering does not depend on insertion order, so where the put happens does not matter.
        allParams.put("available", available + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        // Coupon lookups pass false, so a transport failure reports through failed without a
        // toast.
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getHotelsByScenic(int scenicId, int page, int count, ApiCallBack apiCallBack) {
        // The scenic id is a path segment, and paging rides in the query. All three values are
        // mirrored into the header map.
        String url = Constant.API_ENDPOINT + "/v2/scenic/" + scenicId + "/hotels?page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("scenicId", scenicId + "");
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getOrders(String status, int page, int count, ApiCallBack apiCallBack) {
        // The status argument is sent under the name listType, in both the query and the header
        // map, without encoding.
        String url = Constant.API_ENDPOINT + "/v2/order/list?listType=" + status + "&page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("listType", status);
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void searchHotels(String search, int page, int count, ApiCallBack apiCallBack) {
        // The map is filled before the encoding step below, so the headers see the raw search text
        // while the URL carries the encoded form.
        Map<String, String> allParams = new HashMap<>();
        //utf8格式字符串
        try {
            allParams.put("search", search);
            allParams.put("page", page + "");
            allParams.put("count", count + "");
            // URLEncoder turns a space into a plus sign. For example, "a b" travels as search=a+b
            // while allParams keeps "a b". UTF-8 is always supported in Java, so the catch does
            // not normally run.
            search = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The URL is built after the try block, from the encoded search value. If encoding had
        // failed, the raw text would be used instead.
        String url = Constant.API_ENDPOINT + "/searchHotels?search=" + search + "&page=" + page + "&count=" + count;
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getScenicByCity(int cityId, int page, int count, ApiCallBack apiCallBack) {
        // cityId is a path segment here, unlike the outing endpoints further down, which pass
        // cityId as a query value.
        String url = Constant.API_ENDPOINT + "/city/" + cityId + "/scenicSpots?page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("cityId", cityId + "");
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void searchScenic(String search, int page, int count, ApiCallBack apiCallBack) {
        // Same shape as searchHotels, but aimed at /searchScenicSpots. Raw text goes to the
        // headers and encoded text to the URL.
        Map<String, String> allParams = new HashMap<>();
        //utf8格式字符串
        try {
            allParams.put("search", search);
            allParams.put("page", page + "");
            allParams.put("count", count + "");
            search = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constant.API_ENDPOINT + "/searchScenicSpots?search=" + search + "&page=" + page + "&count=" + count;
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getComments(int hotelId, int page, int count, ApiCallBack apiCallBack) {
        // Comment paging uses the versioned hotel path. hotelId, page and count are all mirrored
        // into the header map.
        String url = Constant.API_ENDPOINT + "/v2/hotel/" + hotelId + "/comments?page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("hotelId", hotelId + "");
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getHotelIntroduce(int hotelId, ApiCallBack apiCallBack) {
        // Reaches the unversioned introduction path, as noted for getIntroduction. The header map
        // is identical to that method's.
        String url = Constant.API_ENDPOINT + "/hotel/" + hotelId + "/introduction";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("hotelId", hotelId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getMyCoupons(ApiCallBack apiCallBack) {
        // No arguments are needed here. Whatever identifies the user is expected to come from the
        // headers that operateSign builds from the context.
        String url = Constant.API_ENDPOINT + "/my/coupons";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void directPay(String directPay, ApiCallBack apiCallBack) {
        // directPay is one opaque string sent as a form field through the POST branch.
        String url = Constant.API_ENDPOINT + "/v3/directPay/submit";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("directPay", directPay);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("directPay", directPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getOrderDetails(int orderId, ApiCallBack apiCallBack) {
        // A GET by order id. The only parameter the header map sees is the id as text.
        String url = Constant.API_ENDPOINT + "/v2/order/" + orderId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("orderId", orderId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getShare(String target, int targetId, ApiCallBack apiCallBack) {
        // target is concatenated into the query without encoding, so it is expected to be URL-safe
        // already.
        String url = Constant.API_ENDPOINT + "/share/content?target=" + target + "&targetId=" + targetId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("target", target);
        allParams.put("targetId", targetId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        // A share lookup does not toast on transport failure.
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getVersion(ApiCallBack apiCallBack) {
        // A version check with no parameters and no toast on failure. The loading dialog is still
        // created and is closed by whichever callback runs.
        String url = Constant.API_ENDPOINT + "/version/detection";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void logout(ApiCallBack apiCallBack) {
        // Logout has nothing to send, yet it still needs POST.
        String url = Constant.API_ENDPOINT + "/logout";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        // An empty JSONObject rather than null is what routes this call to the POST branch. The
        // form body is whatever parseJSON2Map yields for an empty object.
        JSONObject bodyParams = new JSONObject();
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getPayResult(int orderId, String payment, ApiCallBack apiCallBack) {
        // The payment string becomes its own path segment, so a value containing "/" would change
        // the path structure.
        String url = Constant.API_ENDPOINT + "/v3/pay/order/" + orderId + "/" + payment + "/result";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("orderId", orderId + "");
        allParams.put("payment", payment);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void payOrder(int orderId, String orderPay, ApiCallBack apiCallBack) {
        // orderId travels only in the path and the header map, while the body carries just
        // orderPay.
        String url = Constant.API_ENDPOINT + "/v2/pay/order/" + orderId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("orderId", orderId + "");
        allParams.put("orderPay", orderPay);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("orderPay", orderPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void checkPay(String directPay, ApiCallBack apiCallBack) {
        // A POST to /v2/directPay carrying the same single field as directPay, which posts to the
        // /v3/directPay/submit path instead.
        String url = Constant.API_ENDPOINT + "/v2/directPay";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("directPay", directPay);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("directPay", directPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void makeOrderInfo(String preOrder, ApiCallBack apiCallBack) {
        // The pre-order text is both the only body field and the only header-map entry.
        String url = Constant.API_ENDPOINT + "/v2/order/make";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("preOrder", preOrder);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("preOrder", preOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getCheckList(int page, int count, ApiCallBack apiCallBack) {
        // The page and count of this list are sent as query values and mirrored for the headers.
        String url = Constant.API_ENDPOINT + "/v2/directPay/orders?page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getStartup(int height, int width, ApiCallBack apiCallBack) {
        // The screen size travels as query values, for example height=1920 and width=1080.
        String url = Constant.API_ENDPOINT + "/activity/startup?height=" + height + "&width=" + width;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("height", height + "");
        allParams.put("width", width + "");
        // No dialog is created here, so execute captures whatever the field holds from an earlier
        // call on this instance, or null if none was ever made. A null dialog is skipped by the
        // null checks in the callbacks.
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getOrderNumbers(ApiCallBack apiCallBack) {
        // The path /my is read with toasts turned off. The response is passed on raw as the data
        // string.
        String url = Constant.API_ENDPOINT + "/my";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void confirmCheckIn(int orderId, ApiCallBack apiCallBack) {
        // A state change on the order, sent as POST by way of an empty JSON body. The id appears
        // only in the path and the header map.
        String url = Constant.API_ENDPOINT + "/v2/order/" + orderId + "/checkIn";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("orderId", orderId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void confirmReceive(int orderId, ApiCallBack apiCallBack) {
        // Same structure as confirmCheckIn; only the final path segment differs.
        String url = Constant.API_ENDPOINT + "/v2/order/" + orderId + "/receiveGoods";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("orderId", orderId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void deleteOrder(int orderId, ApiCallBack apiCallBack) {
        // Deletion is a POST to a /delete path, not an HTTP DELETE. execute only ever issues GET
        // or POST.
        String url = Constant.API_ENDPOINT + "/v2/order/" + orderId + "/delete";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("orderId", orderId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getUnCommentOrders(ApiCallBack apiCallBack) {
        // A plain GET with an empty header map.
        String url = Constant.API_ENDPOINT + "/comment/orders";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getTagList(ApiCallBack apiCallBack) {
        // Same plain GET form as the other no-argument lookups.
        String url = Constant.API_ENDPOINT + "/searchTags";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void searchByTag(TagType tagType, int tagId, ApiCallBack apiCallBack) {
        // The enum is put into the path through string concatenation, which uses its toString,
        // while the header map records name().
        String url = Constant.API_ENDPOINT + "/search/tag/" + tagType + "/" + tagId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("tagType", tagType.name());
        allParams.put("tagId", tagId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void searchByTag(String tagType, int tagId, int page, int count, ApiCallBack apiCallBack) {
        // The string overload takes the tag type as given and adds paging. For example, ("a", 5,
        // 1, 10) gives "/search/tag/a/5?page=1&count=10".
        String url = Constant.API_ENDPOINT + "/search/tag/" + tagType + "/" + tagId + "?page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("tagType", tagType);
        allParams.put("tagId", tagId + "");
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void searchByInput(String search, int page, int count, ApiCallBack apiCallBack) {
        // Another encode-after-capture search: headers get the raw input, and the /search URL gets
        // the UTF-8 percent-encoded form.
        Map<String, String> allParams = new HashMap<>();
        //utf8格式字符串
        try {
            allParams.put("search", search);
            allParams.put("page", page + "");
            allParams.put("count", count + "");
            search = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constant.API_ENDPOINT + "/search?search=" + search + "&page=" + page + "&count=" + count;
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getThemesList(ApiCallBack apiCallBack) {
        // A topic list with no parameters, fetched by GET.
        String url = Constant.API_ENDPOINT + "/subjects";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getThemeDesc(String subjectId, ApiCallBack apiCallBack) {
        // subjectId is a String and goes into the path as is.
        String url = Constant.API_ENDPOINT + "/subject/" + subjectId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("subjectId", subjectId);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getPromotion(String code, ApiCallBack apiCallBack) {
        // A POST with a single code field. The body is built before the dialog, which is harmless
        // because execute reads the dialog field only when it is called.
        String url = Constant.API_ENDPOINT + "/promotion";
        Map<String, String> allParams = new HashMap<>();
        JSONObject bodyParams = new JSONObject();
        // The broad catch covers the JSONException that put declares. HashMap.put itself declares
        // no checked exception.
        try {
            allParams.put("code", code);
            bodyParams.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getLocateCity(double longitude, double latitude, ApiCallBack apiCallBack) {
        // Each double is written through string concatenation. For example, longitude 120.5 and
        // latitude 30.25 give "/locateCity/lng/120.5/lat/30.25".
        String url = Constant.API_ENDPOINT + "/locateCity/lng/" + longitude + "/lat/" + latitude;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("lng", longitude + "");
        allParams.put("lat", latitude + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        // Location lookup passes false, so a transport failure is silent apart from the callback.
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getScenicDetail(int scenicId, ApiCallBack apiCallBack) {
        // Versioned scenic detail, mirrored by id in the header map.
        String url = Constant.API_ENDPOINT + "/v2/scenic/" + scenicId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("scenicId", scenicId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getHome(ApiCallBack apiCallBack) {
        // Versioned home payload. getHomeNewData uses the /v3/home path with paging.
        String url = Constant.API_ENDPOINT + "/v2/home";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getResponseList(ApiCallBack apiCallBack) {
        // Lists responses for the temporary booking flow with an empty header map.
        String url = Constant.API_ENDPOINT + "/temporaryBooking/response/list";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getResponseDetails(int responseId, ApiCallBack apiCallBack) {
        // responseId goes into the path, and the same id keyed responseId goes into the header
        // map.
        String url = Constant.API_ENDPOINT + "/temporaryBooking/response/" + responseId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("responseId", responseId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void temoOrder(int responseId, String customerMobile, String customerName, ApiCallBack apiCallBack) {
        // The customer fields go both in the form body and in the header map, while responseId
        // stays only in the path and headers.
        String url = Constant.API_ENDPOINT + "/temporaryBooking/response/" + responseId + "/selecting";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("responseId", responseId + "");
        allParams.put("customerMobile", customerMobile);
        allParams.put("customerName", customerName);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("customerMobile", customerMobile);
            bodyParams.put("customerName", customerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void cancelFoundRoom(ApiCallBack apiCallBack) {
        // An empty body makes this a POST with no form fields.
        String url = Constant.API_ENDPOINT + "/temporaryBooking/cancel";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void startFoundRoom(int roomCount, double longitude, double latitude, ApiCallBack apiCallBack) {
        // The coordinates are sent as decimal text, and roomCount is renamed to roomNumber in both
        // maps.
        String url = Constant.API_ENDPOINT + "/temporaryBooking/find";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("longitude", longitude + "");
        allParams.put("latitude", latitude + "");
        allParams.put("roomNumber", roomCount + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            // The values are stored as strings rather than JSON numbers, so the form field text
            // matches the header-map text exactly.
            bodyParams.put("longitude", longitude + "");
            bodyParams.put("latitude", latitude + "");
            bodyParams.put("roomNumber", roomCount + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void isFoundRoom(ApiCallBack apiCallBack) {
        // A status check in the temporary booking flow, sent as GET with toasts enabled.
        String url = Constant.API_ENDPOINT + "/temporaryBooking/check";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getResponsIds(ApiCallBack apiCallBack) {
        String url = Constant.API_ENDPOINT + "/temporaryBooking/response/hotels";
        Map<String, String> allParams = new HashMap<>();
        // Like getStartup, no dialog is created, so the one captured is whatever an earlier call
        // left in the field. Failures are silent.
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getTravels(int page, int count, ApiCallBack apiCallBack) {
        // Trip list paging, with the network toast turned off.
        String url = Constant.API_ENDPOINT + "/trip/list?page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getTravelsDetails(int tripId, ApiCallBack apiCallBack) {
        // tripId sits in the path and is also mirrored for the headers.
        String url = Constant.API_ENDPOINT + "/trip/" + tripId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("tripId", tripId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getActivities(ApiCallBack apiCallBack) {
        // A parameterless GET with the failure toast turned off.
        String url = Constant.API_ENDPOINT + "/activity/list";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getRecommends(int recommendId, ApiCallBack apiCallBack) {
        // recommendId is a path segment and is also mirrored into the header map.
        String url = Constant.API_ENDPOINT + "/recommend/" + recommendId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("recommendId", recommendId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getRecommendsHotelsInHome(int page, int count, ApiCallBack apiCallBack) {
        // The path and the query are joined as two literals, giving
        // "/v2/home/hotels?page=..&count=..".
        String url = Constant.API_ENDPOINT + "/v2/home/hotels" + "?page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getHotSerachList(ApiCallBack apiCallBack) {
        // The hot-word list is fetched without any failure toast.
        String url = Constant.API_ENDPOINT + "/v2/search/hotWords";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, false, apiCallBack);
    }

    @Override
    public void getProductDetails(int productId, ApiCallBack apiCallBack) {
        // A product lookup by id with toasts off.
        String url = Constant.API_ENDPOINT + "/product/" + productId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("productId", productId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, false, apiCallBack);
    }


    @Override
    public void getTagDetails(String tag, int page, int count, ApiCallBack apiCallBack) {
        // The tag text is mirrored raw into allParams and then encoded for the /v2/search URL.
        Map<String, String> allParams = new HashMap<>();
        //utf8格式字符串
        try {
            allParams.put("tag", tag);
            allParams.put("page", page + "");
            allParams.put("count", count + "");
            tag = URLEncoder.encode(tag, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constant.API_ENDPOINT + "/v2/search?tag=" + tag + "&page=" + page + "&count=" + count;
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getSearchResult(String q, ApiCallBack apiCallBack) {
        // A single-parameter search whose key is q. The raw value goes to the headers, and the
        // encoded value goes to the /v3 URL.
        Map<String, String> allParams = new HashMap<>();
        //utf8格式字符串
        try {
            allParams.put("q", q);
            q = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constant.API_ENDPOINT + "/v3/search?q=" + q;
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getProductList(int page, int count, ApiCallBack apiCallBack) {
        // A plain paged list. Both numbers appear in the query and in the header map.
        String url = Constant.API_ENDPOINT + "/product/list?page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getProductOrderMake(int productItemId, int buyNumber, String departureDate, String discounts, ApiCallBack apiCallBack) {
        // The order preview is a POST. allParams holds text values, while the body below keeps
        // productItemId and buyNumber as JSON numbers.
        String url = Constant.API_ENDPOINT + "/product/order/make";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("productItemId", productItemId + "");
        allParams.put("buyNumber", buyNumber + "");
        allParams.put("departureDate", departureDate + "");
        // discounts must be non-null, because its length is read. An empty string leaves the key
        // out of both maps.
        if (discounts.length() > 0) {
            allParams.put("discounts", discounts);
        }
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("productItemId", productItemId);
            bodyParams.put("buyNumber", buyNumber);
            bodyParams.put("departureDate", departureDate);
            if (discounts.length() > 0) {
                bodyParams.put("discounts", discounts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void productOrderSubmit(int productItemId, int buyNumber, String departureDate, String contactName, String contactMobile, String remark, String discounts, ApiCallBack apiCallBack) {
        String url = Constant.API_ENDPOINT + "/product/order/submit";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("productItemId", productItemId + "");
        allParams.put("buyNumber", buyNumber + "");
        allParams.put("departureDate", departureDate);
        allParams.put("contactName", contactName);
        allParams.put("contactMobile", contactMobile);
        allParams.put("remark", remark);
        // Here discounts may be null or empty; either one omits the key from the header map and
        // from the body.
        if (discounts != null && !"".equals(discounts)) {
            allParams.put("discounts", discounts);
        }
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("productItemId", productItemId);
            bodyParams.put("buyNumber", buyNumber);
            bodyParams.put("departureDate", departureDate);
            bodyParams.put("contactName", contactName);
            bodyParams.put("contactMobile", contactMobile);
            bodyParams.put("remark", remark);
            if (discounts != null && !"".equals(discounts)) {
                bodyParams.put("discounts", discounts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void productOrderSubmit(int productItemId, int buyNumber, String addressRegion, String addressDetail, String contactName, String contactMobile, String remark, String discounts, ApiCallBack apiCallBack) {
        String url = Constant.API_ENDPOINT + "/product/order/submit";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("productItemId", productItemId + "");
        allParams.put("buyNumber", buyNumber + "");
        allParams.put("addressRegion", addressRegion);
        allParams.put("addressDetail", addressDetail);
        allParams.put("contactName", contactName);
        allParams.put("contactMobile", contactMobile);
        allParams.put("remark", remark);
        if (discounts != null && !"".equals(discounts)) {
            allParams.put("discounts", discounts);
        }
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("productItemId", productItemId);
            bodyParams.put("buyNumber", buyNumber);
            bodyParams.put("addressRegion", addressRegion);
            bodyParams.put("addressDetail", addressDetail);
            bodyParams.put("contactName", contactName);
            bodyParams.put("contactMobile", contactMobile);
            bodyParams.put("remark", remark);
            if (discounts != null && !"".equals(discounts)) {
                bodyParams.put("discounts", discounts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getSurroundindTypeDetail(int outingTypeId, String sort, int cityId, int scenicId, int minDistance, int maxDistance, ApiCallBack apiCallBack) {
        // The query is built incrementally. Each accepted field appends "name=value&", and the
        // final character is dropped afterwards.
        String url = Constant.API_ENDPOINT + "/outing/typeDetail?";
        Map<String, String> allParams = new HashMap<>();
        // The ids count only when positive, while the distances below are included from 0 upward,
        // so callers pass a negative number to leave a distance out.
        if (outingTypeId > 0) {
            allParams.put("outingTypeId", outingTypeId + "");
            url = url + "outingTypeId=" + outingTypeId + "&";
        }
        // sort must be non-null; an empty string omits it.
        if (sort.length() > 0) {
            allParams.put("sort", sort + "");
            url = url + "sort=" + sort + "&";
        }
        if (cityId > 0) {
            allParams.put("cityId", cityId + "");
            url = url + "cityId=" + cityId + "&";
        }
        if (scenicId > 0) {
            allParams.put("scenicId", scenicId + "");
            url = url + "scenicId=" + scenicId + "&";
        }
        if (minDistance >= 0) {
            allParams.put("minDistance", minDistance + "");
            url = url + "minDistance=" + minDistance + "&";
        }
        if (maxDistance >= 0) {
            allParams.put("maxDistance", maxDistance + "");
            url = url + "maxDistance=" + maxDistance + "&";
        }
        // Dropping one character removes the final "&". For example, outingTypeId=3 and
        // maxDistance=5 with everything else omitted gives
        // "...typeDetail?outingTypeId=3&maxDistance=5". If nothing was added, it removes the "?"
        // instead.
        url = url.substring(0, url.length() - 1);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getSurroundindHotelList(int outingTypeId, String sort, int cityId, int scenicId, int minDistance, int maxDistance, int page, int count, ApiCallBack apiCallBack) {
        // The try block exists because URLEncoder.encode declares UnsupportedEncodingException.
        // With UTF-8 that exception does not occur in practice.
        try {
            String url = Constant.API_ENDPOINT + "/outing/hotHotels?";
            Map<String, String> allParams = new HashMap<>();
            // Uses the same inclusion rules as getSurroundindTypeDetail: positive ids, non-empty
            // sort, and distances of 0 or more.
            if (outingTypeId > 0) {
                allParams.put("outingTypeId", outingTypeId + "");
                url = url + "outingTypeId=" + outingTypeId + "&";
            }
            if (sort.length() > 0) {
                URLEncoder.encode(sort, "UTF-8");
                allParams.put("sort", sort + "");
                url = url + "sort=" + sort + "&";
            }
            if (cityId > 0) {
                allParams.put("cityId", cityId + "");
                url = url + "cityId=" + cityId + "&";
            }
            if (scenicId > 0) {
                allParams.put("scenicId", scenicId + "");
                url = url + "scenicId=" + scenicId + "&";
            }
            if (minDistance >= 0) {
                allParams.put("minDistance", minDistance + "");
                url = url + "minDistance=" + minDistance + "&";
            }
            if (maxDistance >= 0) {
                allParams.put("maxDistance", maxDistance + "");
                url = url + "maxDistance=" + maxDistance + "&";
            }
            // page and count are always appended, after the optional filters, so they are present
            // whatever the filters are.
            allParams.put("page", page + "");
            url = url + "page=" + page + "&";
            allParams.put("count", count + "");
            url = url + "count=" + count + "&";
            // The dialog is created only once the URL is complete and just before execute reads
            // it.
            progressDialog = SystemUtils.createLoadingDialog(context, "");
            execute(url, allParams, null, true, apiCallBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSurroundindCityList(ApiCallBack apiCallBack) {
        // A parameterless GET for the city list of the outing endpoints.
        String url = Constant.API_ENDPOINT + "/outing/city/list";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getSurroundindScenicList(int cityId, ApiCallBack apiCallBack) {
        // cityId is always put into the query here, even when it is 0 or negative, unlike the
        // filtered outing lists above.
        String url = Constant.API_ENDPOINT + "/outing/scenic/list?cityId=" + cityId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("cityId", cityId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getSurroundindDriveList(ApiCallBack apiCallBack) {
        // Fetches the drive list with an empty header map.
        String url = Constant.API_ENDPOINT + "/outing/drive/list";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getHomeNewData(int page, ApiCallBack apiCallBack) {
        // The /v3 home feed is paged by page alone, with no count.
        String url = Constant.API_ENDPOINT + "/v3/home?page=" + page;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("page", page + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getPersonalData(ApiCallBack apiCallBack) {
        // Profile data, taken with no arguments. Any user identity is expected to come from the
        // headers.
        String url = Constant.API_ENDPOINT + "/my/info";
        Map<String, String> allParams = new HashMap<>();
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getAllFacility(int hotelId, ApiCallBack apiCallBack) {
        // Reads the facilities of a hotel, with hotelId in the path and in the header map.
        String url = Constant.API_ENDPOINT + "/hotel/" + hotelId + "/facility";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("hotelId", hotelId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getDirectPayCoupons(String directPay, ApiCallBack apiCallBack) {
        // Posts the same directPay string to /v3/directPay/make, which returns the data for the
        // coupon choice before submit.
        String url = Constant.API_ENDPOINT + "/v3/directPay/make";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("directPay", directPay);
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("directPay", directPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getScenicRecommend(int scenicId, ApiCallBack apiCallBack) {
        // A GET keyed by scenic id. The reply's data string goes straight to completed.
        String url = Constant.API_ENDPOINT + "/scenic/" + scenicId + "/recommend";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("scenicId", scenicId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void wannaGo(int scenicId, ApiCallBack apiCallBack) {
        // A POST marking interest. The id appears in the path, the header map and the form body,
        // where it is stored as text.
        String url = Constant.API_ENDPOINT + "/scenic/" + scenicId + "/wannaGo";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("scenicId", scenicId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("scenicId", scenicId + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void alreadyGo(int scenicId, ApiCallBack apiCallBack) {
        // The same three placements of the id as wannaGo, but posted to the /alreadyGo path.
        String url = Constant.API_ENDPOINT + "/scenic/" + scenicId + "/alreadyGo";
        Map<String, String> allParams = new HashMap<>();
        allParams.put("scenicId", scenicId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("scenicId", scenicId + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url, allParams, bodyParams, true, apiCallBack);
    }

    @Override
    public void getPrePay(int orderId, ApiCallBack apiCallBack) {
        // A GET for the pre-pay data of an order.
        String url = Constant.API_ENDPOINT + "/prePay/order/" + orderId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("orderId", orderId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getSurroundingIndex(int cityId, ApiCallBack apiCallBack) {
        // cityId is always sent in the query, whatever its value.
        String url = Constant.API_ENDPOINT + "/surrounding/index?cityId=" + cityId;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("cityId", cityId + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    @Override
    public void getSurroundingCatalog(int cityId, int catalogId, String sort, int page, int count, ApiCallBack apiCallBack) {
        // All five values are joined without encoding. For example, (1, 2, "s", 0, 10) gives
        // "/surrounding/1/catalog/2/itemList?sort=s&page=0&count=10".
        String url = Constant.API_ENDPOINT + "/surrounding/" + cityId + "/catalog" + "/" + catalogId + "/itemList?sort=" + sort + "&page=" + page + "&count=" + count;
        Map<String, String> allParams = new HashMap<>();
        allParams.put("cityId", cityId + "");
        allParams.put("catalogId", catalogId + "");
        allParams.put("sort", sort + "");
        allParams.put("page", page + "");
        allParams.put("count", count + "");
        progressDialog = SystemUtils.createLoadingDialog(context, "");
        execute(url, allParams, null, true, apiCallBack);
    }

    /**
     * The single transport path for every call above. bodyParams decides the method (null means
     * GET, any object means form POST), showError controls only the transport-error toast, and
     * allParams is used only for the headers.
     */
    private void execute(String url, final Map<String, String> allParams, final JSONObject bodyParams, final boolean showError, final ApiCallBack apiCallBack) {
        // The dialog is copied into a final local so that the callbacks close the dialog this call
        // saw. A later call that reassigns the field then cannot redirect them.
        final ProgressDialog progressDialog = this.progressDialog;
        if (bodyParams != null) {
            // The POST side uses a StringRequest so that getParams can supply form fields. The
            // reply text is parsed into JSON by hand below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject myJsonObject = null;
                            // A reply that is not valid JSON closes the dialog and goes to failed
                            // with code 0 and the reply as it came.
                            try {
                                myJsonObject = new JSONObject(response);
                                responseSuccess(apiCallBack, myJsonObject, progressDialog);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (progressDialog != null) progressDialog.cancel();
                                apiCallBack.failed(0, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                // Network errors reach apiCallBack through failed, with the HTTP status, or 0
                // when no reply came.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When showError is false, the toast is skipped but the dialog is still
                    // cancelled and failed still runs.
                    if (showError) {
                        Toast.makeText(context, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null) progressDialog.cancel();
                    apiCallBack.failed(error.networkResponse != null ? error.networkResponse.statusCode : 0, error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The form body is the JSON body flattened by SystemUtils.parseJSON2Map.
                    // Volley encodes it as URL-encoded form fields.
                    return SystemUtils.parseJSON2Map(bodyParams);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are recomputed from allParams each time Volley asks for them. The
                    // same call is used on the GET side.
                    return SystemUtils.operateSign(allParams, false, 0, context);
                }
            };
            if (stringRequest != null) {
                // A 10 second timeout with 0 retries and a backoff multiplier of 1.0 means each
                // request is tried exactly once. A timeout arrives as a VolleyError with no
                // network response, so failed receives code 0.
                stringRequest.setShouldCache(true);
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                        1.0f));
                RequestManager.getInstance(context).addRequest(stringRequest);
            }
        } else {
            // A null JSON body makes JsonObjectRequest use GET. Volley parses the reply as JSON
            // itself, so a reply that is not JSON arrives at the error listener instead.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Parsed replies skip the manual parsing of the POST branch and go
                            // straight to the shared status check.
                            responseSuccess(apiCallBack, response, progressDialog);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (showError) {
                        Toast.makeText(context, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null) progressDialog.cancel();
                    // The GET side reports failures exactly like the POST side. The status code is
                    // the HTTP status when a reply came and 0 otherwise.
                    apiCallBack.failed(error.networkResponse != null ? error.networkResponse.statusCode : 0, error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return SystemUtils.operateSign(allParams, false, 0, context);
                }
            };
            if (jsonObjectRequest != null) {
                jsonObjectRequest.setShouldCache(true);
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                        1.0f));
                RequestManager.getInstance(context).addRequest(jsonObjectRequest);
            }
        }
    }

    /**
     * Turns the server envelope into a callback. The fields status, code, data and message are
     * read, the dialog is closed, and completed or failed is chosen.
     */
    private void responseSuccess(ApiCallBack apiCallBack, JSONObject response, ProgressDialog progressDialog) {
        // The opt getters never throw: a missing status, data or message reads as an empty string
        // and a missing code reads as 0, so an empty object {} falls through to failed(0, "").
        String status = response.optString("status");
        int code = response.optInt("code");
        String data = response.optString("data");
        String message = response.optString("message");
        // Cancelling before either callback runs means the dialog is already gone when the caller
        // reacts, including when the callback opens a new screen.
        if (progressDialog != null) progressDialog.cancel();
        // Either signal is enough. For example, {"status":"success","code":0} and {"code":200}
        // both succeed, and completed receives the data field as text, which is JSON text when
        // data is an object or array.
        if ("success".equals(status) || code == 200) {
            apiCallBack.completed(data);
        } else {
            if (code == 400) {
                if (message != null && !message.equals("")) {
                }
            }
            // A 500 code with a non-empty message shows the network toast whatever showError was
            // set to, since that flag does not reach this method.
            if (code == 500) {
                if (message != null && !message.equals("")) {
                    Toast.makeText(context, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
            // Every non-success envelope ends here with the server's code and message, after any
            // toast above.
            apiCallBack.failed(code, message);
        }
    }
}
