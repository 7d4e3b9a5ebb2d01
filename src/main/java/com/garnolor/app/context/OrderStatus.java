/*
 * Maps ten order statuses to integer codes, each a distinct power of two from 1 to 512, and looks
 * a status up from its code.
 */
package com.garnolor.app.context;

public enum OrderStatus {
        UNPAID(1),
        APPLY_REFUND(2),
        CANCEL_BY_CUSTOMER(1<<2),
        PAY_SUCCESS(1<<3),
        PAY_FAILED(1<<4),
        REFUND_SUCCESS(1<<5),
        REFUND_FAILED(1<<6),
        CANCEL_SUCCESS(1<<7),
        CANCEL_FAILED(1<<8),
        CANCEL_BY_ADMIN(1<<9);

        private Integer value;

        OrderStatus(Integer value){
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Scans the constants in declaration order and unboxes each stored code for the
         * comparison, so 8 gives PAY_SUCCESS while 12 or 0 gives null.
         */
        public static OrderStatus getOrderStatusByValue(int value){
            for (OrderStatus os : OrderStatus.values()) {
                if (os.value == value) {
                    return os;
                }
            }
            return null;
        }
    }
