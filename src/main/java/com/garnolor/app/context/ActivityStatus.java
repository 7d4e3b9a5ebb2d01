/*
 * Defines two activity states, in progress and finished, as constants.
 */
package com.garnolor.app.context;

public enum ActivityStatus {
    /** 进行中*/
    PROCESS,
    /** 已结束*/
    FINISHED;
}
