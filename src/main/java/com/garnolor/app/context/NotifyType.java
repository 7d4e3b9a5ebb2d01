/*
 * Six notification kinds; the last three lead to subject, product or banner details.
 */
package com.garnolor.app.context;

public enum NotifyType {
    CouponSoonToExpire,
    orderStatusChanged,
    bookResponse,
    showSubjectDetail,  //专题跳转详情
    showProductDetail,  //专区跳转详情
    showBannerDetail    //广告页跳转
}
