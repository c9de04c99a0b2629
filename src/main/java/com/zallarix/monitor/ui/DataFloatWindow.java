/*
 * Shows a draggable floating panel over the current activity with live CPU, memory, network and
 * frame-rate figures, and opens two popups from it. attach stores the activity, builds an
 * UploadArgsPopup and a QaMenuPopup at once, and posts setupView to the main thread. setupView
 * inflates the layout, adds it to the activity's window manager, looks up its views and registers
 * a DataListener with DataListenerHub. Each listener callback reposts to the main-thread handler
 * and reads its figures from RealTimeClient.getData() or FpsSampler rather than from the snapshot
 * passed in. Touches drag the panel or, on a tap, close both popups, and toggleRecording switches
 * screenshot capture and clears QaRecorder samples when recording starts.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.zallarix.buglysdk.R;
import com.zallarix.monitor.core.collector.MonitorController;
import com.zallarix.uploaddata.upload.misc.DeviceInfoUtil;
import app.monitor.apm.sdk.res.ResourceUtil;
import app.apm.cache.QaRecorder;
import apm.sdk.monitor.util.AdbHelper;
import app.net.TaskRunner;
import com.zallarix.monitor.core.collector.FpsSampler;

public class DataFloatWindow
{

    /**
     * Set by addToWindow from MonitorController's activity and reused by moveWindow and
     * removeFromWindow; null until the posted setupView has run.
     */
    private WindowManager windowManager = null;
    /**
     * Window position of the panel; moveWindow rewrites x and y and pushes them with
     * updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams = null;
    private Context context = null;
    /**
     * Touch point inside contentLayout at ACTION_DOWN, subtracted from the raw position so the
     * panel keeps the same offset from the finger while it is dragged.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Latest screen position of the touch; in portrait the status bar height is taken off y before
     * it is used as a window coordinate.
     */
    private float rawX;
    private float rawY;
    /**
     * Screen position at ACTION_DOWN, the reference point for the 10-pixel drag threshold in
     * moveWindow.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Becomes true once the touch passes the drag threshold; a release while it is still false is
     * handled as a tap.
     */
    private boolean moved;
    /**
     * Main-looper handler, so view updates from listener callbacks and the deferred setupView run
     * on the main thread whichever thread triggers them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Mirrors whether contentLayout is visible; flipped by onToggleMonitor and passed to the menu
     * so its label matches.
     */
    private boolean contentVisible = true;
    /**
     * True while screenshot capture is on; changed only by toggleRecording and read by isRecording
     * and the menu label.
     */
    private boolean recording = false;

    private View contentLayout;
    private TextView tvCpu;
    private TextView tvMemory;
    private TextView tvNet;
    private TextView tvFps;
    private TextView tvLowFpsCount;
    private SMLightView smLightView;
    private Activity activity;
    private QaMenuPopup qaMenu = null;
    private UploadArgsPopup uploadPopup = null;

    /**
     * Inflated panel root; null until the posted setupView has run.
     */
    public View rootView;


    /**
     * 连接ADB
     */
    private void connectAdb()
    {
        // When not connected, tryConnect runs on TaskRunner off the UI thread and its result toast
        // is posted back with runOnUiThread; when already connected a toast says so directly.
        if (!AdbHelper.isConnected())
        {

            TaskRunner.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean connected = AdbHelper.tryConnect();
                    // Toasts have to be shown on the UI thread, hence the hop back through
                    // MonitorController's activity.
                    MonitorController.getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (connected)
                            {
                                Toast.makeText(MonitorController.getActivity(), "ADB连接成功！", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(MonitorController.getActivity(), "ADB连接失败！", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                }
            });
        }
        else
        {
            Toast.makeText(MonitorController.getActivity(), "ADB已连接!", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Registers one new anonymous listener; the hub matches listeners by identity here, so calling
     * this twice would register two listeners rather than replace the first.
     */
    private void startStatsUpdates()
    {

        DataListenerHub.addListener(new DataListener()
        {
            @Override
            public void onCountUpdate(final DataSnapshot data)
            {
                super.onCountUpdate(data);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The count shown is lowFpsCount from RealTimeClient's current data, not
                        // from the data argument.
                        tvLowFpsCount.setText("低流畅值次数:" + RealTimeClient.getData().lowFpsCount);
                    }
                });
            }

            @Override
            public void onStatsUpdate(final DataSnapshot data)
            {
                super.onStatsUpdate(data);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tvCpu.setText("cpu:"+RealTimeClient.getData().cpuPercent+"%");
                        // Formatter.formatFileSize turns the raw byte count into a size string
                        // with a unit, using the stored application context.
                        tvNet.setText("Net:" + Formatter.formatFileSize(context, RealTimeClient.getData().netBytes));
                        tvMemory.setText("内存:" + RealTimeClient.getData().memoryMb + "MB");
                    }
                });
            }

            @Override
            public void onFpsUpdate(final DataSnapshot data)
            {
                super.onFpsUpdate(data);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The displayed rate comes from FpsSampler's frame count, not from the
                        // snapshot.
                        int nowFps = FpsSampler.getInstance().getFrameCount();
                        tvFps.setText("nowSM（实时fps)" + nowFps);

                        // Bands: 45 and up is high, 25 to 44 medium, below 25 low; e.g. 30 sets
                        // the medium level. While MonitorController.isGrayEnabled() is true the
                        // light is left alone, so in that mode it keeps the level set by
                        // toggleRecording.
                        if (nowFps >= 45)
                        {
                            if (!MonitorController.isGrayEnabled()) {
                                smLightView.setHighLevel();

                            }
                        }
                        else if (25 <= nowFps && nowFps < 45 )
                        {
                            if (!MonitorController.isGrayEnabled()) {
                                smLightView.setMediumLevel();

                            }
                        }
                        else if (nowFps < 25 )
                        {
                            if (!MonitorController.isGrayEnabled()) {
                                smLightView.setLowLevel();

                            }
                        }

                    }
                });
            }
        });

    }

    /**
     * 0 表示横屏，1 表示竖屏
     */
    private int getOrientation()
    {
        // Equal width and height count as portrait.
        if (DeviceInfoUtil.getScreenWidth() > DeviceInfoUtil.getScreenHeight())
        {
            return 0;

        }
        return 1;
    }

    /**
     * Adds rootView to the activity's own window manager as an application window anchored at
     * top-left (0,0) and sized to its content; FLAG_NOT_FOCUSABLE leaves key input with the
     * activity.
     */
    private void addToWindow()
    {
        windowManager = MonitorController.getActivity().getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        // A failed addView is only logged and the method returns, so setupView still goes on to
        // bind views that are not on screen.
        try
        {
            windowManager.addView(rootView, layoutParams);
        }
        catch (Exception ex)
        {
            Log.d("DataFloatWindow", "window add view fail =" + ex.getMessage());
            return;
        }
    }

    /**
     * Needs context and rootView from setupView; views are found by resource name through
     * ResourceUtil, then touch, click and long-press handlers are wired.
     */
    private void bindViews()
    {
        tvCpu = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_lost_10"));
        tvMemory = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_lost_20"));
        tvFps = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_basedata_sm"));
        tvLowFpsCount = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_float_sm"));
        tvNet = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_floatview_net"));

        smLightView = (SMLightView) rootView.findViewById(ResourceUtil.getId(context, "expand_btn"));
        contentLayout = (View) rootView.findViewById(ResourceUtil.getId(context, "ll_all"));

        // Returning true for every event keeps the whole gesture, down through up, on
        // contentLayout.
        contentLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                rawX = event.getRawX();

                // Portrait shifts the raw y up by the status bar height; landscape uses it as is.
                if (1 == getOrientation())
                {
                    rawY = event.getRawY() - DeviceInfoUtil.getStatusBarHeight(context);
                }
                else
                {
                    rawY = event.getRawY();
                }

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = rawX;
                        downRawY = rawY;
                        // getX and getY are relative to contentLayout, giving the finger's offset
                        // from its top-left corner.
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveWindow();
                        break;
                    // Release first applies any last movement, then clears the offsets; a gesture
                    // that never passed the threshold counts as a tap, which calls
                    // RealTimeClient.showMenu() and closes both popups.
                    case MotionEvent.ACTION_UP:
                        moveWindow();
                        touchOffsetY = touchOffsetX = 0;
                        if (!moved)
                        {
                            moved = false;
                            RealTimeClient.showMenu();
                            if(qaMenu!=null){
                                qaMenu.dismiss();
                            }

                            if(uploadPopup!=null){
                                uploadPopup.dismiss();
                            }
                        }
                        break;
                }
                return true;
            }
        });

        smLightView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click opens the upload form at gravity 0 with zero offsets and closes the menu
                // if it exists.
                uploadPopup.showAt(R.layout.apm_sdk_menu_fragment,0,0,0);
                if(qaMenu!=null){
                    qaMenu.dismiss();
                }
            }
        });

        // A long press refreshes the menu labels from contentVisible and recording, shows it at
        // gravity 80 (Gravity.BOTTOM) and closes the upload form; returning true keeps the click
        // handler from firing too.
        smLightView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (qaMenu == null)
                {
                    return true;
                }
                qaMenu.updateState(contentVisible, recording);
                qaMenu.showAt(R.layout.apm_sdk_menu_fragment,80,0,0);

                if(uploadPopup!=null){
                    uploadPopup.dismiss();
                }
                return true;
            }
        });

        // The light starts low until the first frame-rate update or a recording change sets it.
        smLightView.setLowLevel();
    }


    /**
     * Moves only once the finger is more than 10 pixels from the down point on either axis; e.g.
     * down at (100,200), now at (105,215): dy is 15, so the window goes to (105 - offsetX, 215 -
     * offsetY). Smaller jitters change nothing and still count as a tap.
     */
    private void moveWindow()
    {
        if (Math.abs(rawX - downRawX) > 10 || Math.abs(rawY - downRawY) > 10)
        {

            layoutParams.x = (int) (rawX - touchOffsetX);

            layoutParams.y = (int) (rawY - touchOffsetY);

            moved = true;
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    public boolean isRecording()
    {
        return recording;
    }

    public boolean attached = false;

    /**
     * Window setup is posted and so runs after this returns, while both popups are built at once
     * with the activity; anything touching rootView or the bound views must wait for the posted
     * setupView.
     */
    public void attach(final Activity activity)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The application context is used for inflation and resource lookups; the popups
                // get the activity itself because they read its window.
                setupView(activity.getApplicationContext());
            }
        });
        this.activity = activity;
        uploadPopup=new UploadArgsPopup(activity);
        qaMenu = new QaMenuPopup(activity);
        // Menu actions come back here: record calls toggleRecording, the monitor item switches
        // contentLayout between GONE and VISIBLE and updates contentVisible, cancel does nothing,
        // and the ADB item calls connectAdb.
        qaMenu.setListener(new QaMenuPopup.QaMenuListener()
        {
            @Override
            public void onStartRecord()
            {
                DataFloatWindow.this.toggleRecording();
            }

            @Override
            public void onToggleMonitor()
            {
                if (contentVisible)
                {
                    contentLayout.setVisibility(View.GONE);
                    contentVisible = false;
                }
                else
                {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentVisible = true;
                }
            }

            @Override
            public void onCancel()
            {
            }

            @Override
            public void onAdbConnect()
            {
                connectAdb();
            }
        });

    }

    /**
     * Runs on the main thread via attach; the order matters because addToWindow and bindViews both
     * need rootView, and the views must be bound before startStatsUpdates lets updates write into
     * them.
     */
    public void setupView(Context context)
    {
        this.context = context;
        int viewId = ResourceUtil.getLayout(this.context, "apm_sdk_float_basedata");
        rootView = LayoutInflater.from(context).inflate((viewId), null);

        addToWindow();
        bindViews();
        startStatsUpdates();

    }


    /**
     * Clears attached first, then removes rootView; any exception, such as removeView on a view
     * never added, is printed and swallowed.
     */
    public void removeFromWindow()
    {
        try
        {
            attached = false;
            windowManager.removeView(rootView);
            return;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Stopping turns screenshots off, sets the light low and clears the flag. Starting is refused
     * with a toast unless MonitorController.isGrayEnabled() is true; otherwise it clears
     * QaRecorder.samples, turns screenshots on, sets the light high and sets the flag.
     */
    public void toggleRecording()
    {
        if (recording)
        {
            RealTimeClient.getInstance().setScreenshotEnabled(false);
            smLightView.setLowLevel();
            recording = false;
        }
        else
        {
            if(!MonitorController.isGrayEnabled())
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(activity,"当前不支持上传数据到QA，请先进行相关初始化工作", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // With more than two stored samples the user must confirm first, since starting erases
            // them, and the menu is closed before the dialog; with two or fewer they are cleared
            // without asking.
            List drawCmds = QaRecorder.samples;
            if (drawCmds != null && drawCmds.size() > 2)
            {
                if(qaMenu!=null){
                    qaMenu.dismiss();
                }

                new AlertDialog.Builder(activity).setMessage("开始记录会删除上一次记录，建议先进行上传，是否继续开始记录？").setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Recording state changes only on confirm; cancel leaves the samples and
                        // flags as they were.
                        QaRecorder.samples.clear();
                        RealTimeClient.getInstance().setScreenshotEnabled(true);
                        smLightView.setHighLevel();
                        recording = true;
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).show().show();
            }
            else
            {
                QaRecorder.samples.clear();
                RealTimeClient.getInstance().setScreenshotEnabled(true);
                smLightView.setHighLevel();
                recording = true;
            }
        }



    }
}
