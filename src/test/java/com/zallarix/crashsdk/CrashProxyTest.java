/*
 * Tests CrashProxy's uncaught-exception capture: init choosing a crash directory, Java crashes
 * written as Stack-*.log files and then passed on to the previous handler, native reports given a
 * Java backtrace, and the capture switch. setUp installs a recording default handler before any
 * test calls init, so the handler that init installs finds it and forwards to it, and passedOn
 * shows what was forwarded. crash() calls whatever default handler is current, exactly as the
 * runtime would for an uncaught exception. Each test gets a fresh temp directory, ending in a
 * separator, to count files in.
 */
package com.zallarix.crashsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import upload.uploader.BuglyUploader;
import upload.uploader.UploadConfig;

@RunWith(RobolectricTestRunner.class)
public class CrashProxyTest {
    /**
     * Collects every throwable that reaches the recording handler, so tests can check what was
     * forwarded.
     */
    private final List<Throwable> passedOn = new ArrayList<>();
    private Thread.UncaughtExceptionHandler original;
    private Application app;
    private String dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dir = Files.createTempDirectory("crash").toString() + "/";
        UploadConfig.crashCaptureEnabled = true;
        CrashProxy.setCrashCapture(false);
        UploadConfig.crashCaptureEnabled = true;
        original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before CrashProxy.init so the handler init installs forwards to this one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private void crash(Throwable e) {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }

    @Test
    public void initChoosesTheCrashDirAndInstallsTheHandler() {
        // With a null directory, init has to pick one itself.
        CrashProxy.init(app, null);

        // External storage is not mounted here, so the internal crash dir is chosen.
        assertEquals(app.getFilesDir() + "/crash/", CrashProxy.CRASH_DIR);
        // init replaces the recording handler with its own.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DyCrashHandler);
        // init also hands the same application object to the uploader.
        assertSame(app, BuglyUploader.getContext());
    }

    @Test
    public void javaCrashIsWrittenWithItsStatsLineThenPassedOn() throws Exception {
        UploadConfig.userId = 42;
        UploadConfig.roleId = 3;
        // The extension string is expected back unchanged in the stats line.
        UploadConfig.crashExtension = "scene:castle";
        CrashProxy.init(app, dir);
        IllegalStateException boom = new IllegalStateException("gate missing");

        crash(boom);

        File[] files = new File(dir).listFiles();
        assertEquals(1, files.length);
        // The name is "Stack-[sdkver 2.7.2]-" followed by six dot-separated time fields
        // (four-digit year, then five two-digit fields) and ".log".
        assertTrue(files[0].getName(), files[0].getName()
                .matches("Stack-\\[sdkver 2\\.7\\.2\\]-\\d{4}\\.\\d{2}\\.\\d{2}\\.\\d{2}\\.\\d{2}\\.\\d{2}\\.log"));
        List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        // The first line names the crashing thread by its numeric id together with the SDK
        // version.
        assertEquals("Crash in Thread (" + Thread.currentThread().getId() + ") sdkVersion:2.7.2", lines.get(0));
        // The second line is the exception's class and message, in the same form as
        // Throwable.toString.
        assertEquals("java.lang.IllegalStateException: gate missing", lines.get(1));
        assertTrue(lines.contains("MODEL:robolectric"));
        // The stats line is the last line of the file and is valid JSON on its own.
        JSONObject stats = new JSONObject(lines.get(lines.size() - 1));
        assertEquals(42, stats.getInt("user_id"));
        assertEquals(3, stats.getInt("role_id"));
        assertEquals("scene:castle", stats.getString("crash_extension"));
        assertTrue(stats.has("usetime") && stats.has("availablemem") && stats.has("usestorage"));
        // After writing the file, the handler still forwards the same throwable object to the
        // previous handler.
        assertEquals(List.of(boom), passedOn);
    }

    @Test
    public void aCrashDirWithoutTheTrailingSeparatorStillGetsTheStackFile() {
        // Drops the trailing "/" to check that init adds the separator itself; otherwise the file
        // would land beside the directory instead of inside it.
        CrashProxy.init(app, dir.substring(0, dir.length() - 1));

        crash(new IllegalStateException("gate missing"));

        String[] files = new File(dir).list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].startsWith("Stack-"));
    }

    @Test
    public void nativeReportGetsTheBacktraceOfItsThreadThenTheStatsLine() throws Exception {
        File report = new File(dir, "native.log");
        // The report already holds native output; the handler must append to it, not replace it.
        Files.write(report.toPath(), "signal 11\n".getBytes(StandardCharsets.UTF_8));
        CountDownLatch end = new CountDownLatch(1);
        Thread worker = new Thread(() -> {
            try {
                end.await();
            } catch (InterruptedException ignored) {
            }
        }, "render-worker-thread-2");
        worker.start();
        // Waits until the worker is parked in await, so its stack contains the CountDownLatch
        // frame the backtrace is checked for.
        while (worker.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }

        // Native thread names are cut to 15 characters; the Java thread is found by that prefix.
        ExceptionHandler.handleNativeException(report.getPath(), "render-worker-t");
        // Lets the worker end once the report has been written.
        end.countDown();

        List<String> lines = Files.readAllLines(report.toPath(), StandardCharsets.UTF_8);
        // The original first line survives, with the Java backtrace section appended after it.
        assertEquals("signal 11", lines.get(0));
        assertEquals("backtrace: (java)", lines.get(1));
        assertTrue(new JSONObject(lines.get(lines.size() - 1)).has("usetime"));
        String backtrace = String.join("\n", lines);
        // Frames appear as class(method:..., so this proves the worker's stack was written.
        assertTrue(backtrace, backtrace.contains("java.util.concurrent.CountDownLatch(await:"));
        // None of the calling thread's frames may appear, which shows the backtrace came from the
        // thread matched by name and not from the caller.
        assertFalse(backtrace.contains("ExceptionHandler(handleNativeException"));
    }

    @Test
    public void captureSwitchTurnsTheStackFilesOffAndOn() {
        CrashProxy.init(app, dir);

        CrashProxy.setCrashCapture(false);
        crash(new RuntimeException("first"));
        // With capture off, no file is written but the crash is still forwarded.
        assertEquals(0, new File(dir).list().length);
        assertEquals(1, passedOn.size());

        CrashProxy.setCrashCapture(true);
        crash(new RuntimeException("second"));
        // Turning capture back on writes a file again without calling init a second time.
        assertEquals(1, new File(dir).list().length);
    }
}
