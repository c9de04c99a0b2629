/*
 * Mutable pair of double coordinates used in DataSnapshot's sample series.
 */
package com.zallarix.monitor.ui;

public class Point
{
    public double x;
    public double y;

    public Point(double x, double y)
    {
        this.x = x;
        this.y = y;
    }
}
