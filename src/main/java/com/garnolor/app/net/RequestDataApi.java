package com.garnolor.app.net;

import com.garnolor.app.context.HotelSort;
import com.garnolor.app.context.TagType;

/**
 * Every method returns void and reports only through the ApiCallBack passed last, so callers must
 * act inside completed or failed.
 */
public interface RequestDataApi {

    /**
     * Takes latitude before longitude, the reverse of startFoundRoom.
     */
    void getLocateCity(double latitude,double lontitude,ApiCallBack callBack);

    void getBanners(ApiCallBack callBack);

    void getCities(ApiCallBack callBack);

    void getHome(ApiCallBack callBack);

    void getCoupons(Boolean isReceive,String type,ApiCallBack callBack);

    void getMyCoupons(ApiCallBack callBack);

    void getHotSerachList(ApiCallBack callBack);

    void getHotels(HotelSort sort,int cityId,int pageIndex,ApiCallBack callBack);

    void getScenicSpots(int cityId,int pageIndex,ApiCallBack callBack);

    void getScenicByCity(int cityId,int pageIndex,int pageSize,ApiCallBack callBack);

    void getThemesList(ApiCallBack callBack);

    void getScenicDetail(int id,ApiCallBack callBack);

    void getHotelDetails(int id ,ApiCallBack callBack);

    void getHotelsByScenic(int id,int cityId,int pageIndex,ApiCallBack callBack);

    void getScenicRecommend(int id ,ApiCallBack callBack);

    void getTagDetails(String tag,int cityId,int pageIndex,ApiCallBack callBack);

    void getTagList(ApiCallBack callBack);

    /**
     * Overloads searchByTag(TagType, int, ApiCallBack): this one takes a free tag string plus
     * paging.
     */
    void searchByTag(String tag, int cityId, int pageIndex, int pageSize, ApiCallBack callBack);

    void searchHotels(String key,int cityId,int pageIndex,ApiCallBack callBack);

    /**
     * pageIndex comes before cityId here, unlike searchHotels and searchByInput; both are ints, so
     * swapped arguments still compile.
     */
    void searchScenic(String key,int pageIndex,int cityId,ApiCallBack callBack);

    void getSearchResult(String key,ApiCallBack callBack);

    void searchByInput(String key,int cityId,int pageIndex,ApiCallBack callBack);

    void searchByTag(TagType type,int cityId,ApiCallBack callBack);

    void getRooms(int hotelId,String beginDate,String endDate,ApiCallBack callBack);

    void getRecommendsHotelsInHome(int cityId,int hotelId,ApiCallBack callBack);

    void getRecommends(int cityId,ApiCallBack callBack);

    void getComments(int hotelId,int commentId,int pageIndex,ApiCallBack callBack);

    void getDirectPayCoupons(String orderNo,ApiCallBack callBack);

    void getPromotion(String couponCode,ApiCallBack callBack);

    void makeOrderInfo(String jsonString,ApiCallBack callBack);

    void submitOrder(String jsonString,ApiCallBack callBack);

    void getCheckList(int isAll,int pageIndex,ApiCallBack callBack);

    void deleteOrder(int orderId,ApiCallBack callBack);

    void getUnCommentOrders(ApiCallBack callBack);

    void getRefund(ApiCallBack callBack);

    void confirmReceive(int orderId,ApiCallBack callBack);

    void getResponsIds(ApiCallBack callBack);

    void getResponseList(ApiCallBack callBack);

    /**
     * Takes longitude before latitude, the reverse of getLocateCity.
     */
    void startFoundRoom(int cityId, double lon, double lat, ApiCallBack callBack);

    void cancelFoundRoom(ApiCallBack callBack);

    void isFoundRoom(ApiCallBack callBack);

    void getResponseDetails(int notificationId,ApiCallBack callBack);

    void logout(ApiCallBack callBack);

    void getHomeNewData(int topicType,ApiCallBack callBack);

    void getAllFacility(int hotelId,ApiCallBack callBack);

    void getHotelIntroduce(int hotelId,ApiCallBack callBack);

    void getIntroduction(int hotelId, ApiCallBack callBack);

    void getOrderDetails(int orderId,ApiCallBack callBack);

    void confirmCheckIn(int orderId,ApiCallBack callBack);

    void getVersion(ApiCallBack callBack);

    void getVerifyCode(String tel,ApiCallBack callBack);

    void operateLogin(String tel,String code,ApiCallBack callBack);

    void getPersonalData(ApiCallBack callBack);

    void getTravels(int cityId,int pageIndex,ApiCallBack callBack);

    void getTravelsDetails(int travelId,ApiCallBack callBack);

    void productOrderSubmit(int productId,int specId,String contactName,String contactPhone,
                            String travelDate,String certificateCode,String remarks,ApiCallBack callBack);

    /**
     * Same as the overload above plus a coupon code.
     */
    void productOrderSubmit(int productId,int specId,String contactName,String contactPhone,
                            String travelDate,String certificateCode,String remarks,String couponCode,ApiCallBack callBack);

    void getOrderNumbers(ApiCallBack callBack);

    void getOrders(String statusType,int orderType,int pageIndex,ApiCallBack callBack);

    void getPrePay(int orderId,ApiCallBack callBack);

    void getPayResult(int orderId,String payType,ApiCallBack callBack);

    public void getProductDetails(int communityId,ApiCallBack callBack);

    public void payOrder(int orderId,String payType,ApiCallBack callBack);

    public void getShare(String type,int productId,ApiCallBack callBack);

    public void alreadyGo( int communityDynamicId,ApiCallBack callBack);

    public void wannaGo(int communityDynamicId,ApiCallBack callBack);

    /**
     * Same leading parameters as getSurroundindTypeDetail, followed by a price range.
     */
    public void getSurroundindHotelList(int cateId,String catePid,int orderByType,int cityId,int pageIndex,int pageSize,int minPrice,int maxPrice,ApiCallBack callBack);

    public void getSurroundindDriveList(ApiCallBack callBack);

    public void getSurroundingCatalog(int hotelId,int cityId,String catePid,int pageIndex,int pageSize,ApiCallBack callBack);

    public void getSurroundindCityList(ApiCallBack callBack);

    public void getSurroundindTypeDetail(int cateId,String catePid,int orderByType,int cityId,int pageIndex,int pageSize,ApiCallBack callBack);

    public void getSurroundingIndex(int hotelId,ApiCallBack callBack);

    public void getProductList(int cityId,int pageIndex,ApiCallBack callBack);

    public void temoOrder(int productId,String startTime,String endTime,ApiCallBack callBack);

    public void getActivities(ApiCallBack callBack);

    public void getProductOrderMake(int specId,int hotelId,String examples,String type,ApiCallBack callBack);

    public void getStartup(int versionId,int appType,ApiCallBack callBack);

    public void getSurroundindScenicList(int cityId,ApiCallBack callBack);

    /**
     * orderId is a String here and in directPay, while getPrePay and payOrder take an int.
     */
    public void checkPay(String orderId,ApiCallBack callBack);

    public void directPay(String orderId,ApiCallBack callBack);

    public void getThemeDesc(String subjectId,ApiCallBack callBack);

}
