/*
 * Wraps a full-width, content-height PopupWindow with four buttons that each call a QaMenuListener
 * method and then close the popup. The owner calls updateState before showAt so the toggle labels
 * match its flags. showAt dims the activity window to 0.6 alpha and the dismiss listener restores
 * it to 1.0. The context must be an Activity, since the dimming and the anchor both cast it to
 * read its window.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zallarix.buglysdk.R;

public class QaMenuPopup
{
    private PopupWindow popupWindow;
    private Button btnShowMonitor;
    private Button btnStartRecord;
    private Button btnCancel;
    private Button btnAdbConnect;
    private Context context;
    /**
     * Used only to choose button labels; updateState sets them and refreshes the text.
     */
    private boolean showMonitor;
    private boolean recording;
    private QaMenuListener listener;
    private View contentView;

    /**
     * One callback per button, each called before the popup dismisses itself.
     */
    public static interface QaMenuListener
    {
        void onStartRecord();
        void onToggleMonitor();
        void onCancel();
        void onAdbConnect();
    }

    public void setListener(QaMenuListener listener) {
        this.listener= listener;
    }

    public QaMenuPopup(Context ctx) {
        this.context=ctx;
        contentView= LayoutInflater.from(context).inflate(R.layout.apm_sdk_qa_popwindow,null);
        // The last constructor argument makes the popup focusable; a background drawable is set
        // because PopupWindow needs one for outside touches to dismiss it on older platform
        // releases.
        popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // However the popup closes, including by an outside touch, the activity window's alpha
        // goes back to fully opaque, undoing dimBackground.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams =((Activity)context).getWindow().getAttributes();
                layoutParams.alpha=1.0f;
                ((Activity)context).getWindow().setAttributes(layoutParams);
            }
        });


        btnShowMonitor=(Button) contentView.findViewById(R.id.btShowMonitorViewItem);
        btnCancel=(Button) contentView.findViewById(R.id.btCancel);
        btnStartRecord=(Button) contentView.findViewById(R.id.btStartMonitor);
        btnAdbConnect=(Button) contentView.findViewById(R.id.btAdbConnect);

        // Both flags are still false during construction, so the labels start as the
        // show-indicator and start-recording texts until updateState runs.
        if(showMonitor){
            btnShowMonitor.setText("隐藏监控指示器");
        }else{
            btnShowMonitor.setText("显示监控指示器");
        }

        if(recording){
            btnStartRecord.setText("停止记录");
        }else{
            btnStartRecord.setText("开始记录");
        }

        btnShowMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is skipped, but the popup still closes.
                if(listener!=null){
                    listener.onToggleMonitor();
                }
                popupWindow.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCancel();
                }

                popupWindow.dismiss();
            }
        });

        btnStartRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onStartRecord();
                }

                popupWindow.dismiss();
            }
        });

        btnAdbConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener!=null){
                    listener.onAdbConnect();
                }

                popupWindow.dismiss();

            }
        });

    }

    private void dimBackground()
    {
        WindowManager.LayoutParams params=((Activity)context).getWindow().getAttributes();
        params.alpha=0.6f;
        ((Activity)context).getWindow().setAttributes(params);
    }


    /**
     * Dismisses only when showing, so on a hidden popup nothing happens and the alpha reset is not
     * triggered.
     */
    public void dismiss(){
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    public void updateState(boolean showMonitor,boolean recording) {
        this.showMonitor=showMonitor;
        this.recording=recording;
        if(showMonitor){
            btnShowMonitor.setText("隐藏监控指示器");
        }else{
            btnShowMonitor.setText("显示监控指示器");
        }

        if(recording){
            btnStartRecord.setText("停止记录");
        }else{
            btnStartRecord.setText("开始记录");
        }
    }

    /**
     * The activity is dimmed before the popup is shown, so it appears over the dimmed screen.
     */
    public void showAt(int anchorId, int gravity, int x, int y) {

        dimBackground();

        // Anchored on the activity's window, which gives the popup its token; gravity and offsets
        // place it there.
        View anchorView= ((Activity)context).getWindow().getDecorView();
        popupWindow.showAtLocation(anchorView,gravity,x,y);
    }
}
