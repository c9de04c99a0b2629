// Stand-in for HMS Core's ApiException, outside code that is not served here.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
