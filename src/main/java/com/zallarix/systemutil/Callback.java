/*
 * Listener interface through which Util.Log forwards each log message.
 */
package com.zallarix.systemutil;

public interface Callback{
	public void PrintLog(String level);
}
