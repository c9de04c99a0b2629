/*
 * Holds the statistics and metadata of one crash file, filled by CrashUploader from the file name
 * and its last JSON line. StatsRequest turns them into upload fields. serialVersionUID is fixed,
 * so serialized copies stay compatible while the fields do not change.
 */
package app.crash.report;

import java.io.Serializable;

public class CrashInfo implements Serializable{

    private static final long serialVersionUID = 10081L;

    //剩余磁盘空间
    public int freeDisk;
    //应用使用的磁盘空间
    public int usedDisk;
    //使用的内存
    public int appUsedMemory;
    //剩余内存
    public int freeMemory;
    //用户 id
    public int userId = 0;
    //角色 id
    public int roleId = 0;
    //使用时间
    public int runTime;
    //C1002 C1003
    public String crashType;
    //崩溃日志，暂不收集
    public String crashLog = "";
    //崩溃扩展参数
    public String crashExtension = "";
    //文件路径
    public String filePath;

    /**
     * 初始化当前 crash 日志信息，记录日志文件路径
     */
    CrashInfo(String filePath) {
        // Package-private, so only code in this package, such as CrashUploader.readCrashInfo, can
        // create instances.
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "CrashInfo{" +
                "freeDisk=" + freeDisk +
                ", usedDisk=" + usedDisk +
                ", appUesdMemory=" + appUsedMemory +
                ", freeMemory=" + freeMemory +
                ", userId=" + userId +
                ", roleId=" + roleId +
                ", runTime=" + runTime +
                ", crashType='" + crashType + '\'' +
                ", crashLog='" + crashLog + '\'' +
                ", crashExtension='" + crashExtension + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
