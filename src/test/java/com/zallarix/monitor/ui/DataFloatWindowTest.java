/*
 * Robolectric tests drive the monitoring overlay that RealTimeClient shows over an activity: the
 * numbers it displays, dragging and tapping it, the dialog fragments for charts and the block
 * list, and popup menus whose buttons reach a local AdbServer or ApmServer. setUp resets
 * RealTimeClient's static data, its cached fragments and its window, then shows a new overlay, so
 * each test works on views bound to its own activity. shown() finds dialog fragments by their
 * simple class name as tag after idling the main looper.
 */
package com.zallarix.monitor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import apm.sdk.monitor.util.AdbHelper;
import app.apm.cache.QaRecorder;
import app.filecache.BlockStore;
import app.monitor.data.BuglyApmRecord;

import com.zallarix.buglysdk.R;
import com.zallarix.monitor.core.collector.MonitorController;
import com.zallarix.uploaddata.upload.misc.DeviceInfoUtil;
import com.zallarix.uploaddata.upload.misc.SdkConfig;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servers.AdbServer;
import servers.ApmServer;
import upload.uploader.QaUploader;

@RunWith(RobolectricTestRunner.class)
public class DataFloatWindowTest {
    private Activity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SdkConfig and MonitorController hold static references, so they are pointed at this
        // test's activity and application context.
        SdkConfig.appContext = activity.getApplicationContext();
        MonitorController.setActivity(activity);
        MonitorController.getInstance().setContext(activity.getApplicationContext());
        MonitorController.setGrayEnabled(true);
        RealTimeClient.data = new DataSnapshot();
        // The cached static dialog fragments are cleared so they are created anew for this
        // activity.
        for (String dialog : new String[]{"apmMenuFragment", "apmDetailChartFragment", "blockDetailFragment"}) {
            Field cached = RealTimeClient.class.getDeclaredField(dialog);
            cached.setAccessible(true);
            cached.set(null, null);
        }
        Field window = RealTimeClient.class.getDeclaredField("floatWindow");
        window.setAccessible(true);
        // With the window field cleared, showFloatWindow sets a new overlay, whose rootView is
        // read below.
        window.set(RealTimeClient.getInstance(), null);
        RealTimeClient.getInstance().showFloatWindow(activity);
        idle();
        root = ((DataFloatWindow) window.get(RealTimeClient.getInstance())).rootView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // The event's down time is 0 and its event time is now; the last argument is the meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private DialogFragment shown(Class<? extends DialogFragment> type) {
        // Idling first lets pending fragment transactions commit, so findFragmentByTag sees a
        // dialog that was just shown.
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void samplesShowOnTheOverlay() {
        RealTimeClient client = RealTimeClient.getInstance();
        client.recordSample(1000, 1000, 100, "game:100", 2048, 0, 0, 0, "");
        client.recordSample(2000, 1200, 150, "game:150", 4096, 20480, 10240, 0, "");
        RealTimeClient.getData().lowFpsCount = 2;
        // The overlay labels refresh only after this notification and an idle of the main looper.
        DataListenerHub.notifyCountUpdate();
        idle();

        assertEquals("cpu:25%", ((TextView) root.findViewById(R.id.tv_lost_10)).getText().toString());
        assertEquals("内存:4MB", ((TextView) root.findViewById(R.id.tv_lost_20)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.tv_floatview_net)).getText().toString().startsWith("Net:30"));
        assertEquals("低流畅值次数:2", ((TextView) root.findViewById(R.id.tv_float_sm)).getText().toString());
    }

    @Test
    public void dragMovesTheOverlayAndATapOpensTheMenu() {
        View body = root.findViewById(R.id.ll_all);
        touch(body, MotionEvent.ACTION_DOWN, 10, 10);
        touch(body, MotionEvent.ACTION_MOVE, 200, 300);
        touch(body, MotionEvent.ACTION_UP, 200, 300);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        // The window moves by the drag distance: x = 200 - 10 = 190 and y = 300 - 10 = 290, less
        // the status bar height.
        assertEquals(190, params.x);
        assertEquals(290 - DeviceInfoUtil.getStatusBarHeight(activity.getApplicationContext()), params.y);
        // A drag must not open the menu: the menu either was never added or is not visible.
        assertTrue("a drag is no tap", shown(ApmMenuFragment.class) == null || !shown(ApmMenuFragment.class).isVisible());

        touch(body, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving only 4 and 2 pixels between down and up still counts as a tap, which shows the
        // menu.
        touch(body, MotionEvent.ACTION_UP, 14, 12);
        assertTrue(shown(ApmMenuFragment.class).isVisible());
    }

    @Test
    public void menuOpensChartsAndTheBlockList() {
        RealTimeClient.getData().cpuSamples.add(new Point(1, 12));
        // The chart's current value and maximum both come from these samples, so both read 30.
        RealTimeClient.getData().cpuSamples.add(new Point(2, 30));
        BuglyApmRecord lag = new BuglyApmRecord(1700000000000L, 3, 120, Collections.singletonList("at Hero.Update"));
        // The record is stored under BLOCK_KEY plus its record id, where the block list reads it.
        BlockStore.getInstance().saveObject(BlockStore.BLOCK_KEY + lag.getRecordId(), lag);
        RealTimeClient.showMenu();
        View menu = shown(ApmMenuFragment.class).getView();

        menu.findViewById(R.id.item_cpu).performClick();
        View chart = shown(ApmDetailLineChartFragment.class).getView();
        assertEquals("CPU (%)", ((TextView) chart.findViewById(R.id.text_title)).getText().toString());
        assertEquals("当前: 30    最高: 30", ((TextView) chart.findViewById(R.id.text_result)).getText().toString());

        menu.findViewById(R.id.item_block).performClick();
        ListView blocks = (ListView) shown(BlockListFragment.class).getView().findViewById(R.id.apm_block_lv);
        assertEquals(1, blocks.getAdapter().getCount());
        assertTrue(blocks.getAdapter().getItem(0).toString().startsWith("blockMonitor-1700000000000"));
        // Clicking row 0 opens the detail dialog, which shows the record's fps and stack line.
        blocks.performItemClick(null, 0, 0);
        String detail = ((TextView) shown(BlockDetailFragment.class).getView().findViewById(R.id.block_tv)).getText().toString();
        assertTrue(detail, detail.contains("fps: 3") && detail.contains("at Hero.Update"));
    }

    @Test
    public void longPressOpensTheQaMenuWhoseAdbButtonConnects() throws Exception {
        AdbServer adb = new AdbServer();
        adb.start();
        // AdbHelper is pointed at the local server's port so the connect button reaches it.
        AdbHelper.port = adb.getPort();
        root.findViewById(R.id.expand_btn).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals("开始记录", ((TextView) menu.getContentView().findViewById(R.id.btStartMonitor)).getText().toString());

        menu.getContentView().findViewById(R.id.btAdbConnect).performClick();
        // The popup closes as soon as the button is clicked; the connection completes later.
        assertFalse(menu.isShowing());
        // Polls up to 10 s for the success toast, idling the main looper so a toast posted after
        // connecting gets shown.
        for (int waited = 0; waited < 10000 && !"ADB连接成功！".equals(ShadowToast.getTextOfLatestToast()); waited += 20) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("ADB连接成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(AdbHelper.isConnected());
        adb.stop();
    }

    @Test
    public void lightOpensTheUploadFormWhichUploads() throws Exception {
        ApmServer apm = new ApmServer();
        // Uploads go to the local ApmServer, with a trailing slash added to the base address it
        // returns.
        MonitorController.buglyQaHost = apm.start() + "/";
        QaUploader.getInstance().init(activity);
        QaRecorder.samples.clear();
        QaRecorder.addSample(1000000, 10, 100, 1, 2, 60, 0);
        // The two samples' first arguments are 5000 apart, and the upload's sumtime is expected as
        // "5".
        QaRecorder.addSample(1005000, 20, 110, 1, 2, 58, 0);

        root.findViewById(R.id.expand_btn).performClick();
        View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The form is prefilled with the app's version name.
        assertEquals(DeviceInfoUtil.getVersionName(activity), ((EditText) form.findViewById(R.id.appVersionEt)).getText().toString());
        ((EditText) form.findViewById(R.id.sceneEt)).setText(" boss fight ");
        form.findViewById(R.id.uploadToQARl).performClick();
        // Confirming the dialog sends the upload, and the scene text arrives with its spaces
        // trimmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ApmServer.Received sent = apm.await("/upload_dy_info");
        assertNotNull(sent);
        assertEquals("boss fight", sent.field("scene"));
        assertEquals("5", sent.field("sumtime"));
        apm.stop();
    }
}
