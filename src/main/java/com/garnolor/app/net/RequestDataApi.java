/*
 * Declares the app's server calls. Every method returns nothing and takes an ApiCallBack as its
 * last parameter, and the outcome goes to that callback's completed or failed method. Methods that
 * take page and count page through a list. Callers such as FoundRoomService and HostJsScope build
 * a RequestDataApiImpl from a Context and parse the completed text themselves, with org.json or
 * Gson.
 */
package com.garnolor.app.net;

import com.garnolor.app.context.HotelSort;
import com.garnolor.app.context.TagType;

public interface RequestDataApi {

    /**
     * Takes longitude before latitude, as startFoundRoom does.
     */
    void getLocateCity(double longitude,double latitude,ApiCallBack callBack);

    void getBanners(ApiCallBack callBack);

    void getCities(ApiCallBack callBack);

    void getHome(ApiCallBack callBack);

    void getCoupons(Boolean available,String type,ApiCallBack callBack);

    void getMyCoupons(ApiCallBack callBack);

    void getHotSerachList(ApiCallBack callBack);

    /**
     * The sort is the HotelSort enum, unlike getSurroundindHotelList and getSurroundingCatalog,
     * which take their sort as text.
     */
    void getHotels(HotelSort sort,int page,int count,ApiCallBack callBack);

    void getScenicSpots(int page,int count,ApiCallBack callBack);

    void getScenicByCity(int cityId,int page,int count,ApiCallBack callBack);

    void getThemesList(ApiCallBack callBack);

    /**
     * HostJsScope.showScenic parses the completed text into a Scenic and opens the scenic details
     * only when that parse gives a non-null object.
     */
    void getScenicDetail(int scenicId,ApiCallBack callBack);

    void getHotelDetails(int hotelId ,ApiCallBack callBack);

    void getHotelsByScenic(int scenicId,int page,int count,ApiCallBack callBack);

    void getScenicRecommend(int scenicId ,ApiCallBack callBack);

    void getTagDetails(String tag,int page,int count,ApiCallBack callBack);

    void getTagList(ApiCallBack callBack);

    /**
     * This overload takes the tag type as text and adds paging; the other takes a TagType and no
     * page or count.
     */
    void searchByTag(String tagType, int tagId, int page, int count, ApiCallBack callBack);

    void searchHotels(String search,int page,int count,ApiCallBack callBack);

    void searchScenic(String search,int page,int count,ApiCallBack callBack);

    void getSearchResult(String q,ApiCallBack callBack);

    void searchByInput(String search,int page,int count,ApiCallBack callBack);

    /**
     * Takes the tag type as the TagType enum and has no paging parameters.
     */
    void searchByTag(TagType tagType,int tagId,ApiCallBack callBack);

    void getRooms(int hotelId,String arriveTime,String leaveTime,ApiCallBack callBack);

    void getRecommendsHotelsInHome(int page,int count,ApiCallBack callBack);

    void getRecommends(int recommendId,ApiCallBack callBack);

    void getComments(int hotelId,int page,int count,ApiCallBack callBack);

    void getDirectPayCoupons(String directPay,ApiCallBack callBack);

    void getPromotion(String code,ApiCallBack callBack);

    /**
     * Takes the whole pre-order as one string instead of separate fields, as submitOrder does with
     * the order.
     */
    void makeOrderInfo(String preOrder,ApiCallBack callBack);

    void submitOrder(String order,ApiCallBack callBack);

    void getCheckList(int page,int count,ApiCallBack callBack);

    void deleteOrder(int orderId,ApiCallBack callBack);

    void getUnCommentOrders(ApiCallBack callBack);

    void getRefund(ApiCallBack callBack);

    void confirmReceive(int orderId,ApiCallBack callBack);

    /**
     * FoundRoomService calls this once a minute and reads the completed text as a JSON object
     * whose hotelIds field holds comma-separated ids.
     */
    void getResponsIds(ApiCallBack callBack);

    void getResponseList(ApiCallBack callBack);

    /**
     * Takes longitude before latitude, as getLocateCity does.
     */
    void startFoundRoom(int roomCount, double longitude, double latitude, ApiCallBack callBack);

    void cancelFoundRoom(ApiCallBack callBack);

    void isFoundRoom(ApiCallBack callBack);

    void getResponseDetails(int responseId,ApiCallBack callBack);

    void logout(ApiCallBack callBack);

    void getHomeNewData(int page,ApiCallBack callBack);

    void getAllFacility(int hotelId,ApiCallBack callBack);

    void getHotelIntroduce(int hotelId,ApiCallBack callBack);

    void getIntroduction(int hotelId, ApiCallBack callBack);

    void getOrderDetails(int orderId,ApiCallBack callBack);

    void confirmCheckIn(int orderId,ApiCallBack callBack);

    void getVersion(ApiCallBack callBack);

    void getVerifyCode(String mobile,ApiCallBack callBack);

    void operateLogin(String mobile,String verifyCode,ApiCallBack callBack);

    void getPersonalData(ApiCallBack callBack);

    void getTravels(int page,int count,ApiCallBack callBack);

    void getTravelsDetails(int tripId,ApiCallBack callBack);

    /**
     * The two productOrderSubmit overloads take seven and eight arguments before the callback, so
     * calls whose middle arguments are all strings resolve by count alone.
     */
    void productOrderSubmit(int productItemId,int buyNumber,String departureDate,String contactName,
                            String contactMobile,String remark,String discounts,ApiCallBack callBack);

    /**
     * Same as the overload above, with an address region and detail in place of the departure date.
     */
    void productOrderSubmit(int productItemId,int buyNumber,String addressRegion,String addressDetail,
                            String contactName,String contactMobile,String remark,String discounts,ApiCallBack callBack);

    void getOrderNumbers(ApiCallBack callBack);

    /**
     * The order status is passed as text, alongside page and count for paging.
     */
    void getOrders(String status,int page,int count,ApiCallBack callBack);

    void getPrePay(int orderId,ApiCallBack callBack);

    void getPayResult(int orderId,String payment,ApiCallBack callBack);

    public void getProductDetails(int productId,ApiCallBack callBack);

    public void payOrder(int orderId,String orderPay,ApiCallBack callBack);

    public void getShare(String target,int targetId,ApiCallBack callBack);

    public void alreadyGo( int scenicId,ApiCallBack callBack);

    public void wannaGo(int scenicId,ApiCallBack callBack);

    /**
     * Same leading parameters as getSurroundindTypeDetail, followed by page and count.
     */
    public void getSurroundindHotelList(int outingTypeId,String sort,int cityId,int scenicId,int minDistance,int maxDistance,int page,int count,ApiCallBack callBack);

    public void getSurroundindDriveList(ApiCallBack callBack);

    public void getSurroundingCatalog(int cityId,int catalogId,String sort,int page,int count,ApiCallBack callBack);

    public void getSurroundindCityList(ApiCallBack callBack);

    public void getSurroundindTypeDetail(int outingTypeId,String sort,int cityId,int scenicId,int minDistance,int maxDistance,ApiCallBack callBack);

    public void getSurroundingIndex(int cityId,ApiCallBack callBack);

    public void getProductList(int page,int count,ApiCallBack callBack);

    public void temoOrder(int responseId,String customerMobile,String customerName,ApiCallBack callBack);

    public void getActivities(ApiCallBack callBack);

    public void getProductOrderMake(int productItemId,int buyNumber,String departureDate,String discounts,ApiCallBack callBack);

    /**
     * Takes height before width.
     */
    public void getStartup(int height,int width,ApiCallBack callBack);

    public void getSurroundindScenicList(int cityId,ApiCallBack callBack);

    /**
     * Takes the direct payment as JSON text, as directPay does.
     */
    public void checkPay(String directPay,ApiCallBack callBack);

    public void directPay(String directPay,ApiCallBack callBack);

    /**
     * Takes the subject id as text; HostJsScope.showSubject converts its int id with
     * String.valueOf and parses the completed text into a ThemeDesc.
     */
    public void getThemeDesc(String subjectId,ApiCallBack callBack);

}
