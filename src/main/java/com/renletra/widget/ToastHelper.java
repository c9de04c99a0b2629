/*
 * Reuses one Toast created up front, so each show replaces its text and shows it again instead of
 * creating a new toast.
 */
package com.renletra.widget;

import android.content.Context;
import android.widget.Toast;

import com.renletra.misc.DyLog2;

public class ToastHelper {

    Toast toast = null;

    public ToastHelper(Context context) {
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public void show(String str) {
        DyLog2.info("CCToast show " + str);
        long time = System.currentTimeMillis();
        long ssT = System.currentTimeMillis();
        toast.setText(str);
        toast.show();
    }
}
