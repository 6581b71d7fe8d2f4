// Stand-in for OkGo (com.lzy.net:okgo), written for this project: the entry point of requests.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {
    private OkGo() {
    }

    /** A GET request for url; T is the type the caller expects (a File for downloads). */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
