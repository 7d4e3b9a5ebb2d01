package com.garnolor.app.context;

/**
 * 自动弹出登陆页面（部分页面未登陆则提示需登陆）
 */
public enum VerifyLogin {
    /**酒店详情页面*/
    HOTELDETAILS,
    /**个人中心页面*/
    PERSONAL,
    /**立即预定*/
    DIRECT_PAY,
    /**找房中*/
    FOUND_ROOM,
    /**特产详情*/
    ProductDetails;
}
