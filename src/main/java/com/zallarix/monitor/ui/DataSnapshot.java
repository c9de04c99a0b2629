/*
 * Mutable holder of monitor figures: current CPU percentage, memory in megabytes, network bytes
 * and low-frame-rate count, which DataFloatWindow displays, plus frame counts, a time range and
 * per-metric Point series.
 */
package com.zallarix.monitor.ui;

import java.util.ArrayList;

public class DataSnapshot
{

    public long cpuPercent = 0;

    public long memoryMb = 0;
    public long netBytes = 0;

    public long frameCount = 0;
    public long lostFrameCount = 0;
    public long startTime;
    public long endTime;

    public long sampleCount;
    public ArrayList<Point> cpuSamples = new ArrayList<Point>();
    public ArrayList<Point> memorySamples = new ArrayList<Point>();
    public ArrayList<Point> netSamples = new ArrayList<Point>();
    public ArrayList<Point> fpsSamples = new ArrayList<Point>();
    public int lowFpsCount = 0;


}
