/*
 * Routes Paho MQTT client logging into xlog. Each level method, with or without parameters and a
 * throwable, checks isLoggable. It then writes one info-level line tagged MQTT: a digit for the
 * Paho level, the source class, the method in parentheses, the message, and the parameter array
 * when given. A single static switch set through setEnabled decides whether anything is written.
 */
package com.zallarix.pushservice.sdk.log;

import org.eclipse.paho.client.mqttv3.logging.Logger;
import com.tencent.mars.xlog.Log;

import java.util.Arrays;
import java.util.ResourceBundle;

public class MqttLogger implements Logger {

    /**
     * Static, so one setEnabled call turns logging on or off for every MqttLogger; it starts
     * false, so nothing is written until it is enabled.
     */
    private static boolean sEnabled;

    /**
     * Holds no per-instance state; all behaviour comes from the static switch.
     */
    public MqttLogger(){
        //do nothing
    }

    public static void setEnabled(boolean enabled){
        sEnabled = enabled;
    }

    /**
     * Prefix digits rank the Paho levels from 1 for severe to 7 for finest, with config at 4. For
     * example, config("Conn", "open", "ok") writes 4-Conn(open)ok.
     */
    @Override
    public void config(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(4)){
            Log.i("MQTT","4-" + sourceClass + "(" + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(5)){
            Log.i("MQTT","5-" + sourceClass + "(" + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(6)){
            Log.i("MQTT","6-" + sourceClass + "(" + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(7)){
            Log.i("MQTT","7-" + sourceClass + "(" + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(3)){
            Log.i("MQTT","3-" + sourceClass + "(" + sourceMethod + ")" + msg);
        }
    }

    /**
     * Ignores the level: every level passes while enabled and none passes while disabled, so there
     * is no threshold filtering.
     */
    @Override
    public boolean isLoggable(int level) {
        return sEnabled;
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg) {
        // Severe messages are also written at info level, so xlog records them at the same
        // priority as routine output.
        if (isLoggable(1)){
            Log.i("MQTT","1-" + sourceClass + "(" + sourceMethod + ")" + msg);
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(2)){
            Log.i("MQTT","2-" + sourceClass + "(" + sourceMethod + ")" + msg);
        }
    }

    /**
     * Parameter arrays are appended after a dash via Arrays.toString, e.g. params {1, "a"} give
     * -[1, a]; a null array prints as null.
     */
    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(4)){
            Log.i("MQTT","4-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(5)){
            Log.i("MQTT","5-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(6)){
            Log.i("MQTT","6-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(7)){
            Log.i("MQTT","7-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(3)){
            Log.i("MQTT","3-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(1)){
            Log.i("MQTT","1-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(2)){
            Log.i("MQTT","2-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    /**
     * The Throwable overloads write the same line as the parameter overloads and leave the
     * throwable out, except fine, which also appends its message.
     */
    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable t) {
        if (isLoggable(4)){
            Log.i("MQTT","4-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }


    /**
     * Appends the throwable's message after another dash; the stack trace is not written.
     */
    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable t) {
        if (isLoggable(5)){
            Log.i("MQTT","5-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params) + "-" + t.getMessage());
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable t) {
        if (isLoggable(6)){
            Log.i("MQTT","6-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable t) {
        if (isLoggable(7)){
            Log.i("MQTT","7-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable t) {
        if (isLoggable(3)){
            Log.i("MQTT","3-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable t) {
        if (isLoggable(1)){
            Log.i("MQTT","1-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable t) {
        if (isLoggable(2)){
            Log.i("MQTT","2-" + sourceClass + "(" + sourceMethod + ")" + msg + "-" + Arrays.toString(params));
        }
    }


    /**
     * Stack trace dumping writes nothing; the call simply returns.
     */
    @Override
    public void dumpTrace() {

    }

    /**
     * Returns an empty string regardless of the key and inserts.
     */
    @Override
    public String formatMessage(String arg0, Object[] arg1) {
        return "";
    }

    @Override
    public void initialise(ResourceBundle arg0, String arg1, String arg2) {

    }

    /**
     * The generic log and trace entry points, like initialise and setResourceName, write nothing;
     * only the level-specific methods produce output.
     */
    @Override
    public void log(int arg0, String arg1, String arg2, String arg3, Object[] arg4, Throwable arg5) {

    }

    @Override
    public void setResourceName(String arg0) {

    }

    @Override
    public void trace(int arg0, String arg1, String arg2, String arg3, Object[] arg4, Throwable arg5) {

    }


}
