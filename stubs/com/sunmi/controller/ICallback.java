// Stand-in for the Sunmi built-in printer's ICallback: what the printer reports back.
package com.sunmi.controller;

public interface ICallback {
    void onRunResult(boolean isSuccess);

    void onReturnString(String result);

    void onRaiseException(int code, String msg);
}
