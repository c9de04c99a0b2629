package app.apm.sdk.shell;

import com.zallarix.systemutil.Util;

import java.io.File;

import app.sysutil.ApmLog;

/**
 * Runs shell commands as root ("su -c").
 */
public class ShellUtils {

    public static boolean hasRoot() {
        return Util.getIsDeviceRooted();
    }

    /**
     * Runs the command through su and waits for it at most timeoutMs; false when it failed or didn't end in time.
     */
    public static boolean exec(String command, int timeoutMs) {
        Process process = null;
        try {
            // stderr is merged into stdout; the output is not read here.
            process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
            long end = System.currentTimeMillis() + timeoutMs;
            while (true) {
                try {
                    // exitValue throws IllegalThreadStateException while the process runs, so the
                    // loop checks it every 20 ms until timeoutMs passes.
                    return process.exitValue() == 0;
                } catch (IllegalThreadStateException running) {
                    if (System.currentTimeMillis() > end) {
                        ApmLog.warn("shell command timed out: " + command);
                        return false;
                    }
                    Thread.sleep(20);
                }
            }
        } catch (Exception e) {
            ApmLog.error("shell command failed: " + command + " " + e);
        } finally {
            // Runs on every path, so a process still running after the timeout is ended.
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    public static String toShellPath(File file) {
        // Escapes only double quotes, for a path placed inside "..." in a command.
        return file.getAbsolutePath().replace("\"", "\\\"");
    }
}
