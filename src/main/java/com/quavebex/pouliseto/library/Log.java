/*
 * Logging calls shaped like android.util.Log, at info, verbose, debug, error and warning levels,
 * each taking a message, a throwable or both. Every method body is empty, so calls here produce no
 * output and code using this class logs nothing.
 */
package com.quavebex.pouliseto.library;

public class Log {

    public static void i(String tag, String message){
    }
    public static void i(String tag, Throwable throwable){
    }
    public static void i(String tag, String message, Throwable throwable){
    }
    public static void v(String tag, String message){
    }
    public static void v(String tag, Throwable throwable){
    }
    public static void v(String tag, String message, Throwable throwable){
    }
    public static void d(String tag, String message){
    }
    public static void d(String tag, Throwable throwable){
    }
    public static void d(String tag, String message, Throwable throwable){
    }
    public static void e(String tag, String message){
    }
    public static void e(String tag, Throwable throwable){
    }
    public static void e(String tag, String message, Throwable throwable){
    }
    public static void w(String tag, String message){
    }
    public static void w(String tag, Throwable throwable){
    }
    public static void w(String tag, String message, Throwable throwable){
    }
}
