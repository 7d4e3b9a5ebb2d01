package com.garnolor.app.context;

/**
 * Constant names are lower-case; name() returns them exactly as written.
 */
public enum HotelSort {
    defaults,   //默认
    sale,       //销量
    minPrice,   //低价优先
    maxPrice,   //高价优先
    distance    //离我最近
}
