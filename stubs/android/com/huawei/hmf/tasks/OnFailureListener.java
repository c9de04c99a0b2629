// Stand-in for HMS's OnFailureListener (com.huawei.hmf.tasks), outside code that is not served here.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
