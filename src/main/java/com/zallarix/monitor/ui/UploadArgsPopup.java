/*
 * Full-screen form popup that collects details for a recorded session and sends them with
 * QaRecorder. The constructor inflates the layout, binds its fields and pre-fills device
 * identifier, model with OS release, engine and script versions, app version and app name. The
 * upload area asks for confirmation, then closes the popup, reads every field into a QaConfig and
 * passes it to QaRecorder.upload. The screen-capture switch reads and sets ScreenCaptureHelper's
 * flag directly. Showing dims the activity window and any dismissal restores it, so the context
 * must be an Activity.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;

import upload.uploader.UploadConfig;
import com.zallarix.buglysdk.R;
import app.monitor.data.QaConfig;
import com.zallarix.uploaddata.upload.misc.DeviceInfoUtil;
import app.apm.cache.QaRecorder;
import app.apm.capture.ScreenCaptureHelper;

public class UploadArgsPopup {


    private PopupWindow popupWindow;
    private EditText serialEdit;//序列号
    private EditText sceneEdit;//场景
    private EditText groupKeyEdit;//组别
    private EditText testTagEdit;//测试标签
    private EditText appNameEdit;//测试包名
    private EditText deviceInfoEdit;//设备信息
    private EditText appVersionEdit;//app版本号
    private EditText engineVersionEdit;//引擎版本
    private Switch competingSwitch;//是否竞品
    private Switch screenCaptureSwitch;//是否屏幕录制
    private EditText packageVersionEdit;//推包版本
    private EditText scriptVersionEdit;//脚本版本

    private ImageView backButton;//返回按钮
    private RelativeLayout uploadLayout;//上传触发按钮
    private RelativeLayout blockOneSecLayout;//拦截点击

    private Context context;
    private View contentView;


    /**
     * The constructor or its listeners use each bound field, so every id has to exist in the
     * inflated layout or that field stays null.
     */
    private void bindViews(View contentView)
    {
        backButton=(ImageView)contentView.findViewById(R.id.backIv);
        sceneEdit=(EditText)contentView.findViewById(R.id.sceneEt);
        groupKeyEdit=(EditText)contentView.findViewById(R.id.groupKeyEt);
        testTagEdit=(EditText)contentView.findViewById(R.id.testTagEt);
        appNameEdit=(EditText)contentView.findViewById(R.id.appNameEt);
        serialEdit=(EditText)contentView.findViewById(R.id.serialEt);
        deviceInfoEdit=(EditText)contentView.findViewById(R.id.deviceInfoEt);
        appVersionEdit=(EditText)contentView.findViewById(R.id.appVersionEt);
        engineVersionEdit=(EditText)contentView.findViewById(R.id.engineVersionEt);
        packageVersionEdit=(EditText)contentView.findViewById(R.id.packageVersionEt);
        scriptVersionEdit=(EditText)contentView.findViewById(R.id.scriptVersion);
        competingSwitch=(Switch)contentView.findViewById(R.id.isCompetingSwitch);
        screenCaptureSwitch=(Switch)contentView.findViewById(R.id.isScreenCaptureSwitch);
        uploadLayout=(RelativeLayout)contentView.findViewById(R.id.uploadToQARl);
        blockOneSecLayout=(RelativeLayout)contentView.findViewById(R.id.blockOneSecRl);


    }

    public UploadArgsPopup(Context ctx) {
        this.context=ctx;
        contentView= LayoutInflater.from(context).inflate(R.layout.apm_sdk_qa_upload_args_pop,null);
        // MATCH_PARENT in both directions makes the form cover the whole window; being focusable
        // lets its text fields take keyboard input.
        popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // However the form closes, the activity window's alpha goes back to 1.0, undoing
        // dimBackground.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams =((Activity)context).getWindow().getAttributes();
                layoutParams.alpha=1.0f;
                ((Activity)context).getWindow().setAttributes(layoutParams);
            }
        });

        bindViews(contentView);

        // The pre-filled values stay editable; upload reads whatever text the fields hold when the
        // user confirms.
        serialEdit.setText(DeviceInfoUtil.getDeviceIdentifier(context));
        deviceInfoEdit.setText(DeviceInfoUtil.getDeviceModel()+"-"+ Build.VERSION.RELEASE);
        // UploadConfig's static values are copied into the fields once here, so later changes to
        // them show only in a newly built popup.
        engineVersionEdit.setText(UploadConfig.engineVersion);
        scriptVersionEdit.setText(UploadConfig.scriptVersion);
        appVersionEdit.setText(DeviceInfoUtil.getVersionName(context));
        appNameEdit.setText(DeviceInfoUtil.getAppName(context));



        // The form is closed before its fields are read, which works because the views keep their
        // text after dismissal.
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(context).setMessage("开始上传数据到QA？").setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dismiss();
                        // Every text field is trimmed, so one holding only spaces is sent as an
                        // empty string.
                        String scene=sceneEdit.getText().toString().trim();
                        String groupKey=groupKeyEdit.getText().toString().trim();
                        String testTag=testTagEdit.getText().toString().trim();
                        String appName=appNameEdit.getText().toString().trim();
                        String serial=serialEdit.getText().toString().trim();
                        String deviceInfo=deviceInfoEdit.getText().toString().trim();
                        String appVersion=appVersionEdit.getText().toString().trim();
                        String engineVersion=engineVersionEdit.getText().toString().trim();
                        // Only the competing switch goes into QaConfig; the screen-capture switch
                        // acts solely through ScreenCaptureHelper.
                        boolean isCompeting=competingSwitch.isChecked();
                        String packageVersion=packageVersionEdit.getText().toString().trim();
                        String scriptVersion=scriptVersionEdit.getText().toString().trim();

                        // Arguments must follow QaConfig's constructor order; neighbouring String
                        // values could be swapped without any compile error.
                        QaConfig qaConfig =new QaConfig(scene,groupKey,testTag,appName,serial,deviceInfo,appVersion,engineVersion,isCompeting,packageVersion,scriptVersion);
                        QaRecorder.upload(qaConfig);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).show().show();




            }
        });

        // The initial state is set before the listener is attached, so it does not call setEnabled
        // back.
        screenCaptureSwitch.setChecked(ScreenCaptureHelper.isEnabled());

        screenCaptureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ScreenCaptureHelper.setEnabled(isChecked);
            }
        });

        // An empty click listener makes this area clickable, so taps on it are consumed here
        // instead of reaching views under it.
        blockOneSecLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Back only closes the form; the same instance is reused, so edited fields keep their text
        // the next time it is shown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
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
     * Dismisses only when showing, so on a hidden form nothing happens and the alpha reset is not
     * triggered.
     */
    public void dismiss(){
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Dims the activity, then shows over its decor view at the given gravity and offsets;
     * DataFloatWindow passes gravity 0 with no offsets.
     */
    public void showAt(int anchorId, int gravity, int x, int y) {

        dimBackground();

        View anchorView= ((Activity)context).getWindow().getDecorView();
        popupWindow.showAtLocation(anchorView,gravity,x,y);
    }

}
