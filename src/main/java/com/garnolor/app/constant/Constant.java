package com.garnolor.app.constant;

/**
 * Constants shared by the whole app.
 */
public class Constant {
    /**
     * Base URL of the API, without a trailing slash; every call appends its own path. It is not
     * final: RequestDataApiImpl replaces it with the API_ENDPOINT preference whenever that is set.
     */
    public static String API_ENDPOINT = "http://localhost:8080/api";
}
