// Stand-in for HMS's OnSuccessListener (com.huawei.hmf.tasks), outside code that is not served here.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
