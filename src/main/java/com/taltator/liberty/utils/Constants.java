package com.taltator.liberty.utils;

/**
 * Addresses of the app's server and of the S3 endpoint photos come from. Each is a setting (a
 * system property) so that a run can point it at another host.
 */
public class Constants {
    public static String BASE_URL = System.getProperty("liberty.base_url", "http://127.0.0.1:8080/api/");
    public static String S3_ENDPOINT = System.getProperty("liberty.s3_endpoint", "s3-us-west-2.amazonaws.com");
}
