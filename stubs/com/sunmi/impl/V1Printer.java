// Stand-in for the Sunmi handheld's built-in V1Printer: no printer here, so each call only reports itself to the callback.
package com.sunmi.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.sunmi.controller.ICallback;

public class V1Printer {
    private ICallback callback;

    public V1Printer(Context context) {
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void beginTransaction() {
        report("beginTransaction");
    }

    public void printBitmap(Bitmap bitmap) {
        report("printBitmap");
    }

    public void lineWrap(int lines) {
        report("lineWrap " + lines);
    }

    public void commitTransaction() {
        report("commitTransaction");
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    private void report(String call) {
        if (callback != null) {
            callback.onReturnString(call);
        }
    }
}
