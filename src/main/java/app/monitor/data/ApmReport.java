package app.monitor.data;

import java.io.Serializable;

/**
 * The body of one performance report (NormalApmReport): averages over the report's period, as text.
 */
public class ApmReport implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Memory (PSS) in MB. */
    public String memoryPss;
    /** CPU use in percent. */
    public String cpuUti;
    /**
     * Average frames per sample; samples are a second apart.
     */
    public String fps;
    /** Battery charge left (mAh). */
    public String batteryPower;
    /** KB sent and received in the period. */
    public String networkFlow;
    /** 1 while charging. */
    public String batteryCharge;
    /** Battery temperature (°C). */
    public String batteryTemp;
}
