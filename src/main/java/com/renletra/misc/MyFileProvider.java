/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package com.renletra.misc;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
    public MyFileProvider(){
        super();
    }
}
