// Stand-in for the RxCamera library's callback, run when a picture's shutter fires.
package com.ragnarok.rxcamera.request;

public interface Func {
    void call();
}
