/*
 * Splits a raw payment reply on semicolons and copies the text between "key={" and the segment's
 * last "}" into one of three fields. An empty or null reply leaves all three null, and toString
 * rebuilds the same shape.
 */
package com.garnolor.app.alipay;

import android.text.TextUtils;

/**
 * Alipay's answer to a payment, parsed from its raw form
 * resultStatus={…};memo={…};result={…}. resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
            // The trailing '=' keeps this from also matching the resultStatus segment, which
            // starts with "result" too.
            if (resultParam.startsWith("result=")) {
                result = getValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * Example: in "memo={ok}" the prefix "memo={" ends at index 6 and the last '}' is at 8, so
     * "ok" is returned; "memo={}" gives an empty string.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
}
