/*
 * Stand-in for OkGo's HttpUtils (com.lzy.okgo, not served): a small working replacement with the
 * one member this app calls.
 */
package com.lzy.okgo.utils;

import java.io.File;

public class HttpUtils {
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
