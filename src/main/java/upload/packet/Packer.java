package upload.packet;

import android.content.Context;

import com.zallarix.crashsdk.DyLog;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.collections.HashList;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One report to upload: where it goes and the id it is kept under while it waits to be sent again.
 */
public abstract class Packer implements Serializable {

    public abstract String getId();

    public abstract String getTargetAddress();

    public abstract String getTargetAddressSuffix();

    /**
     * The report's time ("ftime").
     */
    public static String getTimeStr() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. It uses the
        // device's time zone, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The network type: 0 wifi, 1 mobile, 2 ethernet, -1 none.
     */
    protected int getNetworkDesc(Context context) {
        return NetWorkStateMgr.getCurrentNetType(context);
    }

    /**
     * 把 hashmap 转换为 key:value 形式，以 , 号分隔
     */
    protected String genMap(HashList<String, String> lineMap) {
        return genMap(lineMap, true);
    }

    /**
     * @param shape whether values are shaped (shapeMapData); plain numbers need not be
     */
    protected String genMap(HashList<String, String> lineMap, boolean shape) {
        // null or empty gives "".
        if (lineMap == null || lineMap.size() <= 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean setIndexedProps = true;
        for (int idx = 0; idx < lineMap.size(); idx++) {
            if (setIndexedProps) //有多个名值对使用逗号隔开
            {
                setIndexedProps = false;
            } else {
                stringBuilder.append(",");
            }
            // Values are read by position, so the output keeps the list's order. For example,
            // {a:"1&2", b:"3"} gives "a:1%262,b:3".
            String value = lineMap.getByPosition(idx);
            if (shape) {
                value = shapeMapData(value);
            }
            stringBuilder.append(lineMap.getKeyByPosition(idx) + ":" + value);
        }
        return stringBuilder.toString();
    }

    /**
     * 处理 data 中涉及到的字符，将 & 符号替换为 %26
     */
    protected String shapeMapData(String data) {
        if (data == null) {
            return "";
        }
        DyLog.i("data before shapeMapData is " + data);
        // Only "&" is replaced; all other characters stay as they are.
        data = data.replace("&", "%26");
        DyLog.i("data after shapeMapData is " + data);
        return data;
    }
}
