/*
 * Loads the system build.prop file under the Android root directory into a Properties object once
 * per instance and answers lookups with a default supplied by the caller.
 */
package com.zallarix.pushservice.sdk.global;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A class that reads information from system properties.
 *
 */

public class BuildPropReader {

    private final Properties properties;

    private BuildPropReader() throws IOException {
        properties = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(fis);
        } catch (IOException e) {
            // An unreadable build.prop leaves the properties empty
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Each call creates a new instance, so build.prop is read again every time.
     */
    public static BuildPropReader getInstance() throws IOException {
        return new BuildPropReader();
    }

    public String getProperty(String name, String defaultValue) {
        // Returns defaultValue for any key missing from the file, and for every key when the file
        // could not be read.
        return properties.getProperty(name, defaultValue);
    }
}
