/*
 * Data goes one way: showChart reads the current snapshot from RealTimeClient.getData, picks one
 * series by chartType, copies it, updates the title and the "current / highest" text, then hands
 * the points to ChartView and asks for a redraw. Hub updates arrive through a listener that is
 * registered only between onResume and onPause. Each update posts the same refresh runnable to the
 * main looper, so views are touched only on the UI thread. setChartType before onCreateView only
 * stores the type; once the view exists, it redraws at once.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.monitor.apm.sdk.res.ResourceUtil;

/**
 * One metric's line over the time since monitoring began (0 cpu, 1 memory, 2 network, 3 frame rate), with its last
 * and highest value; redrawn as samples come in.
 */
public class ApmDetailLineChartFragment extends DialogFragment {

    /**
     * Indexed by chartType, so the type must be 0 to 3. Series selection sends any other value to
     * the fps list, but then TITLES[chartType] throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TITLES = {"CPU (%)", "内存 (MB)", "流量 (KB)", "流畅度 (FPS)"};

    private int chartType;
    private TextView titleText;
    private TextView resultText;
    private ChartView chart;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showChart();
        }
    };
    /**
     * Both updates only schedule a full redraw. showChart reads the data itself instead of using
     * the snapshot passed in.
     */
    private final DataListener listener = new DataListener() {
        @Override
        public void onStatsUpdate(DataSnapshot snapshot) {
            mainHandler.post(refresh);
        }

        @Override
        public void onFpsUpdate(DataSnapshot snapshot) {
            mainHandler.post(refresh);
        }
    };

    public void setChartType(int type) {
        chartType = type;
        // The chart and the text views exist only after onCreateView; before that, the type is
        // kept and shown when the view is built.
        if (chart != null) {
            showChart();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "apm_sdk_detail_line_chart"), container,
                false);
        // Done before the dialog's content is shown, so the dialog has no title bar above the
        // layout's own back button and title.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleText = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "text_title"));
        resultText = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "text_result"));
        view.findViewById(ResourceUtil.getId(getActivity(), "image_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        chart = new ChartView(getActivity());
        ((ViewGroup) view.findViewById(ResourceUtil.getId(getActivity(), "linear_chart"))).addView(chart,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showChart();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only while resumed means a paused fragment gets no new refresh posts.
        DataListenerHub.addListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataListenerHub.removeListener(listener);
    }

    private void showChart() {
        DataSnapshot data = RealTimeClient.getData();
        List<Point> series = chartType == 0 ? data.cpuSamples : chartType == 1 ? data.memorySamples
                : chartType == 2 ? data.netSamples : data.fpsSamples;
        // The copy gives the chart its own list, unaffected by later changes to the snapshot's
        // series.
        List<Point> points = new ArrayList<>(series);
        titleText.setText(TITLES[chartType]);
        // max starts at 0, so all-negative values would show a highest of 0. Values are truncated:
        // samples 12.7 then 8.9 show "当前: 8    最高: 12".
        double max = 0;
        for (Point point : points) {
            max = Math.max(max, point.y);
        }
        resultText.setText(points.isEmpty() ? "暂无数据"
                : "当前: " + (long) points.get(points.size() - 1).y + "    最高: " + (long) max);
        chart.points = points;
        chart.invalidate();
    }

    /**
     * The line, scaled to the view: x over the samples' time span, y from 0 to the highest value.
     */
    static class ChartView extends View {
        List<Point> points = new ArrayList<>();
        private final Paint axis = new Paint();
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

        ChartView(Context context) {
            super(context);
            axis.setColor(Color.GRAY);
            line.setColor(Color.rgb(0x1e, 0x88, 0xe5));
            line.setStrokeWidth(3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            canvas.drawLine(0, h - 1, w, h - 1, axis);
            canvas.drawLine(0, 0, 0, h, axis);
            // With fewer than two points there is no segment to draw, so only the axes appear.
            if (points.size() < 2) {
                return;
            }
            double minX = points.get(0).x;
            // Floors of 1 on spanX and maxY avoid dividing by zero when every sample has the same
            // time or all values are 0.
            double spanX = Math.max(points.get(points.size() - 1).x - minX, 1);
            double maxY = 1;
            for (Point point : points) {
                maxY = Math.max(maxY, point.y);
            }
            for (int i = 1; i < points.size(); i++) {
                Point a = points.get(i - 1);
                Point b = points.get(i);
                // x maps linearly across the width and y is flipped, since canvas y grows
                // downward. For example, with w=300, minX=1000 and spanX=2000, x=2000 lands at
                // 150; with h=200 and maxY=50, y=25 lands at 100.
                canvas.drawLine((float) ((a.x - minX) / spanX * w), (float) (h - a.y / maxY * h),
                        (float) ((b.x - minX) / spanX * w), (float) (h - b.y / maxY * h), line);
            }
        }
    }
}
