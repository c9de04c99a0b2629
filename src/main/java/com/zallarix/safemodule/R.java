package com.zallarix.safemodule;

public final class R {
    private R() {}
}
