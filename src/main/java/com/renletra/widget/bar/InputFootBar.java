/*
 * Drives a chat input bar made of an edit field, a face button, a tool button, a send button and a
 * function area below them that hosts one panel at a time. The integer mode field is the shared
 * state (-1 nothing open, 0 typing with the keyboard, 1 face grid, 2 tool grid, 3 photo strip),
 * and clicks and public entry points change it through setMode. setMode hides or shows the
 * keyboard, resizes the function area, empties it and attaches the chosen panel's root view.
 * Panels are built lazily on first use. Tool items made in initTools are filtered by refreshTools.
 * The send button hands the field's text to SendListener and clears it.
 */
package com.renletra.widget.bar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringRes;
import app.data.ChunkList;
import app.webres.image.WebManager;
import app.storage.CacheHolder;
import app.storage.SpannableCache;

import com.renletra.misc.DyLog2;
import com.renletra.misc.PermissionController;
import com.renletra.misc.ScreenUtil;
import com.renletra.widget.CCEditText;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.EmotionView;
import com.renletra.widget.MenuItem;
import com.renletra.widget.OnItemActionListener;
import com.renletra.widget.OnItemClickListener;
import com.renletra.widget.PhotoChannelMenu;

import java.io.File;
import java.util.ArrayList;

public class InputFootBar {
    /**
     * Height in dp of an open function area, converted by setFunctionHeight. It is static, so a
     * change affects every bar.
     */
    public static int panelHeight = 180;
    /**
     * Static flag read by the emoji preview threads started in initFacePanel: each loops while it
     * is true, so setAnimating(false) stops all of them at their next 33 ms tick.
     */
    private static boolean animating = false;
    private Activity activity = null;
    private CCResizeLayout resizeLayout;

    private RelativeLayout inputBar = null;
    private ImageButton faceButton = null;
    private ImageButton toolButton = null;
    private CCEditText editText = null;
    private LinearLayout functionLayout = null;
    private FaceAdapter facePanel = null;
    private ToolAdapter toolPanel = null;
    private TextView sendButton = null;
    private PhotoPrepareBar photoPanel = null;
    private RelativeLayout facePreview = null;
    private TextView faceSign = null;
    private EmotionView gifView = null;
    private CacheHolder chatHelper;

    /**
     * Current state: -1 nothing open, 0 typing with the keyboard, 1 face panel, 2 tool panel, 3
     * photo panel. isPanelOpen counts 1 to 3 as open.
     */
    private int mode = -1;
    private SendListener sendCallback;
    private PhotoChannelMenu.OnPhotoChosenListener photoCallback;

    /**
     * List handed to the tool panel. refreshTools rebuilds it from the BarItem fields below.
     */
    private ArrayList<MenuItem> toolItems = null;
    private BarItem photoTool, cameraTool, atTool;



    public interface SendListener {
        void onSend(String text);
    }


    /**
     * Resolves all views from the activity's window. activity must be assigned before initTools
     * and refreshTools, which read strings from it and create the ToolAdapter with it.
     * refreshTools(false, false) leaves the photo and @ items in the list.
     */
    public InputFootBar(Activity app, CCResizeLayout layout, SendListener sendListener, PhotoChannelMenu.OnPhotoChosenListener photoListener) {
        activity = app;
        resizeLayout = layout;
        inputBar = (RelativeLayout) app.findViewById(IdRes.input_bar);
        faceButton = (ImageButton) app.findViewById(IdRes.face);
        toolButton = (ImageButton) app.findViewById(IdRes.tool);
        editText = (CCEditText) app.findViewById(IdRes.edit_msg);
        functionLayout = (LinearLayout) app.findViewById(IdRes.function);
        facePreview = (RelativeLayout) app.findViewById(IdRes.rl_face_preview);
        faceSign = (TextView) app.findViewById(IdRes.tv_face_sign);
        gifView = (EmotionView) app.findViewById(IdRes.gifview_image);
        sendButton = (TextView) app.findViewById(IdRes.send);

        chatHelper = new CacheHolder(app);
        editText.setChatFootBar(this);
        sendCallback = sendListener;
        photoCallback = photoListener;
        initTools();
        refreshTools(false, false);
        bindClicks();
    }


    /**
     * Same setup as the other constructor, but the views are looked up under rootView instead of
     * the activity's window.
     */
    public InputFootBar(Activity app, View rootView, CCResizeLayout layout, SendListener sendListener, PhotoChannelMenu.OnPhotoChosenListener photoListener) {
        activity = app;
        resizeLayout = layout;
        inputBar = (RelativeLayout) rootView.findViewById(IdRes.input_bar);
        faceButton = (ImageButton) rootView.findViewById(IdRes.face);
        toolButton = (ImageButton) rootView.findViewById(IdRes.tool);
        editText = (CCEditText) rootView.findViewById(IdRes.edit_msg);
        functionLayout = (LinearLayout) rootView.findViewById(IdRes.function);
        facePreview = (RelativeLayout) rootView.findViewById(IdRes.rl_face_preview);
        faceSign = (TextView) rootView.findViewById(IdRes.tv_face_sign);
        gifView = (EmotionView) rootView.findViewById(IdRes.gifview_image);
        sendButton = (TextView) rootView.findViewById(IdRes.send);

        chatHelper = new CacheHolder(app);
        editText.setChatFootBar(this);
        sendCallback = sendListener;
        photoCallback = photoListener;
        initTools();
        refreshTools(false, false);
        bindClicks();
    }


    /**
     * Builds the three tool items and their tap handlers. Only the photo item is put into the list
     * here, and refreshTools replaces the list right after.
     */
    private void initTools() {
        toolItems = new ArrayList<MenuItem>();
        photoTool = new BarItem(activity.getString(StringRes.web_sdk_photo),
                DrawableRes.sdk_tool_picture_bg, new ToolAdapter.ToolClickListener() {
            @Override
            public void onSelect(BarItem item) {
                // If the shared photo selector already has visible photos, the strip is shown so
                // they can be reviewed. Otherwise the photo channel menu opens so a source can be
                // picked.
                if (WebManager.getInstance().getPhotoSelector().getVisibleCount() > 0) {
                    showPhotoPanel();
                } else {
                    PhotoChannelMenu.create(activity, activity.getWindow().getDecorView(), photoCallback);
                }
            }
        }, true);
        cameraTool = new BarItem(activity.getString(StringRes.web_sdk_take_photo),
                DrawableRes.sdk_tool_photo_bg, new ToolAdapter.ToolClickListener() {
            @Override
            public void onSelect(BarItem item) {
                // Camera permission is checked on every tap. When it is missing, the camera opens
                // only from onGranted, and a denial does nothing.
                if (!PermissionController.hasAllPermissions(activity, new String[]{"android.permission.CAMERA"})) {
                    new PermissionController().requestPermissions(activity, new String[]{"android.permission.CAMERA"},
                            new PermissionController.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    DyLog2.info("WebBrowser", "request Camera Permission allow");
                                    openCamera();
                                }

                                @Override
                                public void onDenied() {

                                }
                            });
                } else {
                    openCamera();
                }
            }
        });
        atTool = new BarItem(activity.getString(StringRes.web_sdk_at),
                DrawableRes.sdk_tool_at_bg, new ToolAdapter.ToolClickListener() {
            @Override
            public void onSelect(BarItem item) {

            }
        });

        toolItems.add(photoTool);
    }


    private void refreshTools(boolean photoDisabled, boolean atDisabled) {
        // Returns early if initTools has not run yet.
        if (toolItems == null || photoTool == null || cameraTool == null || atTool == null) return;
        toolItems.clear();
        // Photo comes before @. For example, refreshTools(true, false) leaves the list as
        // [atTool].
        if (!photoDisabled) toolItems.add(photoTool);
        if (!atDisabled) toolItems.add(atTool);
        // Pushes the filtered list into the ToolAdapter, creating it if needed, so the grid
        // matches even while the tool panel is closed.
        showToolPanel();
    }


    //action

    private void toggleFacePanel() {
        // Tapping again while the face panel is open closes everything. From any other mode,
        // including the tool panel, it switches straight to faces.
        if (mode == 1) {
            setMode(-1);
        } else {
            setMode(1);
        }
    }


    private void toggleToolPanel() {
        if (mode == 2) {
            setMode(-1);
        } else {
            setMode(2);
        }
    }


    /**
     * Clears an open face or tool panel and collapses the function area before the keyboard comes
     * up.
     */
    private void onEditClick() {
        resetMode();
        setMode(0);
    }


    public static void setAnimating(boolean animating) {
        InputFootBar.animating = animating;
    }


    private void openCamera() {
        // Capture needs mounted external storage. Otherwise a toast is shown and nothing starts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String path = Environment.getExternalStorageDirectory().getPath();
                // without storage permission fall back to the app's own external files directory
                if (!PermissionController.hasAllPermissions(activity,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    path = activity.getExternalFilesDir(null).getPath();
                    DyLog2.info("input foot bar", "change external to internal");
                }
                DyLog2.info("path is", path);
                // Photos go into a cache subfolder of the chosen root, which is created if it does
                // not exist.
                String dirPath = path + File.separator + "cache" + File.separator;
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is unique per millisecond because it embeds currentTimeMillis.
                String fileName = "p" + System.currentTimeMillis() + ".jpg";
                File photoFile = new File(dir, fileName);
                Uri uri;
                // On Q and above, a new MediaStore row's content URI is both the capture target
                // and the value passed to the photo listener, and photoFile is not used. Below Q,
                // only the bare file name is reported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = insertImageUri();
                    // The listener learns the target before the camera runs, so it receives it
                    // even if the capture is later cancelled.
                    photoCallback.onPhotoChosen(uri.toString());
                } else {
                    photoCallback.onPhotoChosen(fileName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On N and above a content URI from FileProvider is used, because file
                        // URIs cannot be handed to another app there. getUriForFile throws if no
                        // provider with this authority covers the file, and the catch below
                        // handles that.
                        String authority = activity.getPackageName() + ".fileprovider";
                        uri = FileProvider.getUriForFile(activity, authority, photoFile);
                    } else {
                        uri = Uri.fromFile(photoFile);
                    }
                }
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The capture comes back to the activity's onActivityResult under request code 1.
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                Toast.makeText(activity, activity.getString(StringRes.web_sdk_save_path_not_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getString(StringRes.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    //behavior

    private void setFunctionHeight(int dp) {
        // Casts to RelativeLayout.LayoutParams, so the function layout must sit inside a
        // RelativeLayout. A value of 0 collapses it and panelHeight opens it.
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) functionLayout.getLayoutParams();
        l.height = ScreenUtil.dp2px(dp, activity);
        functionLayout.setLayoutParams(l);
    }


    private Uri insertImageUri() {
        // Inserts an empty row into the external images collection when storage is mounted, or
        // into the internal one otherwise. ContentResolver.insert may return null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * The face panel and its two listeners are created only once and then reused.
     */
    private void initFacePanel() {
        if (facePanel == null) {
            facePanel = new FaceAdapter(activity);
            facePanel.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(MenuItem item) {
                    final FaceAdapter.FaceItem face = (FaceAdapter.FaceItem) item;
                    int type = face.getType();

                    // Type 1 deletes one character before the cursor, type 2 resets the input, and
                    // type 0 inserts an emoji span at the cursor.
                    switch (type) {
                        case 1:
                            editText.deleteBackward();
                            break;

                        case 2:
                            editText.resetInput(false);
                            break;

                        case 0:
                            int index = editText.getSelectionStart();

                            Editable edit = editText.getEditableText();
                            // The face is marked as used before the span lookup, so it is recorded
                            // even when nothing gets inserted.
                            facePanel.markUsed(face);
                            ChunkList emoji = face.getEmoji();
                            SpannableCache sc = chatHelper.getCache();
                            // The span is looked up from emoji.capacity and the bracketed title.
                            // For example, a title of smile gives the text [smile]. A null span
                            // inserts nothing.
                            SpannableString spannable = sc.getSpannable(sc.getText(String.valueOf(emoji.capacity), "[" + emoji.title + "]"));
                            if (spannable != null) {
                                edit.insert(index, spannable);
                            }
                            break;
                    }
                }
            });
            facePanel.setOnItemActionListener(new OnItemActionListener() {
                @Override
                public void onItemAction(MenuItem item, int x, int y, boolean down) {
                    FaceAdapter.FaceItem face = (FaceAdapter.FaceItem) item;
                    int type = face.getType();
                    switch (type) {
                        case 1:
                            break;

                        case 2:
                            break;

                        case 0:
                            final ChunkList emoji = face.getEmoji();
                            gifView.setFrames(emoji.chunks, emoji.order);

                            // A Handler built without a Looper binds to the current thread's
                            // looper. Each message redraws and advances one frame on that thread,
                            // while the timer thread below only posts messages.
                            final Handler frameHandler = new Handler() {
                                public void dispatchMessage(Message msg) {
                                    gifView.invalidate();
                                    gifView.advanceFrame();
                                }
                            };

                            faceSign.setText(emoji.title);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(facePreview.getLayoutParams());
                            // Places the preview at the touch point, 20 px above it. Margins are
                            // in pixels.
                            layoutParams.setMargins(x, y - 20, 0, 0);

                            facePreview.setLayoutParams(layoutParams);

                            if (down) {
                                facePreview.setVisibility(View.VISIBLE);
                            } else {
                                facePreview.setVisibility(View.GONE);
                            }

                            // A new timer thread starts on every action event. It posts one frame
                            // every 33 ms (about 30 per second) while animating is true and exits
                            // on the first tick where it is false. If animating is already false,
                            // it ends after one sleep without posting.
                            new Thread() {
                                @Override
                                public void run() {
                                    while (true) {
                                        SystemClock.sleep(33);
                                        if (animating) {
                                            frameHandler.sendMessage(frameHandler.obtainMessage());
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }.start();
                            break;
                    }
                }
            });
        }
    }


    /**
     * One listener serves all four views and tells them apart by identity.
     */
    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == faceButton) {
                    toggleFacePanel();
                } else if (v == toolButton) {
                    toggleToolPanel();
                } else if (v == editText) {
                    onEditClick();
                } else if (v == sendButton) {
                    sendText();
                }
            }
        };
        editText.setOnClickListener(clickListener);
        toolButton.setOnClickListener(clickListener);
        faceButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
    }


    /**
     * The photo strip is built once and kept across mode changes.
     */
    private void initPhotoPanel() {
        if (photoPanel == null) {
            photoPanel = new PhotoPrepareBar(activity, photoCallback);

        }
    }


    /**
     * Modes 0 (typing) and -1 count as closed.
     */
    public boolean isPanelOpen() {
        return (mode == 1 || mode == 2 || mode == 3);
    }


    public void refreshPhotoPanel() {
        if (photoPanel != null) photoPanel.refresh();
    }


    /**
     * No empty-text check is made here. updateSendButton keeps the button unclickable while the
     * field has no text.
     */
    protected void sendText() {
        sendCallback.onSend(editText.getText().toString());
        editText.clearText();
    }


    /**
     * The colour and clickability follow editText.hasText(), so an empty field greys out and
     * disables send.
     */
    public void updateSendButton() {
        if (editText.hasText()) {
            sendButton.setTextColor(activity.getResources().getColor(ColorRes.sdk_blue));
            sendButton.setClickable(true);
        } else {
            sendButton.setTextColor(activity.getResources().getColor(ColorRes.sdk_lightblue));
            sendButton.setClickable(false);
        }
    }


    /**
     * Sets the send state directly. Photo mode uses it to enable send based on the photo count
     * instead of the text.
     */
    public void setSendEnabled(boolean enabled) {
        sendButton.setTextColor(activity.getResources().getColor(enabled ? ColorRes.sdk_blue : ColorRes.sdk_lightblue));
        sendButton.setClickable(enabled);
    }


    /**
     * Re-applies the stored mode. For modes 1 to 3 this runs the panel-opening branch once the
     * keyboard is no longer visible.
     */
    public void refreshMode() {
        DyLog2.debug("InputFootBar setCurMode : " + mode);
        setMode(mode);
    }

    // flow

    public void setMode(int mode) {
        // Stored first because resetMode reads it. resetMode only demotes 1 and 2 to -1, so after
        // setMode(0) the mode stays 0.
        this.mode = mode;
        if (mode == -1) {
            hideKeyboard();
            resetMode();
        } else if (mode == 0) {
            showKeyboard(); //进入编辑模式弹起键盘
            resetMode();
        } else if (mode == 1) {
            //进入表情模式
            if (editText.isFocused() && resizeLayout.isKeyboardVisible()) {
                // While the keyboard is up on a focused field, only the keyboard is hidden. The
                // mode is already stored, so a later setMode or refreshMode with the same mode
                // opens the panel.
                hideKeyboard();
                DyLog2.debug("ChatFootBar hideInputMethod");
            } else {
                editText.setHint("");
                hideKeyboard();
                setFunctionHeight(panelHeight);
                functionLayout.removeAllViews();
                // Turning off focus-in-touch keeps a tap on the field from raising the keyboard
                // directly. The tap still reaches onEditClick, whose showKeyboard turns it back
                // on.
                editText.setFocusableInTouchMode(false);
                toolButton.setImageResource(DrawableRes.sdk_chat_tool_expand_bg);
                faceButton.setVisibility(View.VISIBLE);
                faceButton.setImageResource(DrawableRes.sdk_chat_face_bg);
                initFacePanel();
                functionLayout.addView(facePanel.getRootView());
            }
        } else if (mode == 2) {
            //进入加号模式
            if (editText.isFocused() && resizeLayout.isKeyboardVisible()) {
                hideKeyboard();
                DyLog2.debug("ChatFootBar hideInputMethod");
            } else {
                editText.setHint("");
                toolButton.setImageResource(DrawableRes.sdk_chat_tool_collapse_bg);
                faceButton.setVisibility(View.VISIBLE);
                faceButton.setImageResource(DrawableRes.sdk_chat_face_bg);
                hideKeyboard();
                setFunctionHeight(panelHeight);
                functionLayout.removeAllViews();
                editText.setFocusableInTouchMode(false);
                // Reloads the tool items and makes sure toolPanel exists before its root view is
                // read.
                showToolPanel();
                functionLayout.addView(toolPanel.getRootView());
            }
        } else if (mode == 3) {
            //进入图册模式
            if (editText.isFocused() && resizeLayout.isKeyboardVisible()) {
                hideKeyboard();
                DyLog2.debug("ChatFootBar hideInputMethod");
            } else {
                editText.setHint("");
                setFunctionHeight(panelHeight);
                functionLayout.removeAllViews();
                editText.setFocusableInTouchMode(false);
                // Built lazily, refreshed after it is attached, and send is enabled only when at
                // least one photo is selected, overriding the text-based state.
                initPhotoPanel();
                functionLayout.addView(photoPanel.getRootView());
                refreshPhotoPanel();
                setSendEnabled(photoPanel.getPhotoCount() > 0);
            }
        }
    }


    /**
     * The tool button is hidden when both items are disabled, because the tool list would be
     * empty. For example, (true, true) leaves the list empty and the button GONE. textMode opens
     * the keyboard right away.
     */
    public void showWithAnimation(TranslateAnimation animation, boolean photoDisabled, boolean atDisabled, boolean textMode) {
        refreshTools(photoDisabled, atDisabled);
        toolButton.setVisibility((photoDisabled && atDisabled) ? View.GONE : View.VISIBLE);
        inputBar.startAnimation(animation);
        inputBar.setVisibility(View.VISIBLE);
        if (textMode) onEditClick();
    }


    /**
     * setMode(-1) first hides the keyboard and clears focus, so the focused-and-keyboard check in
     * mode 3 fails and the strip opens at once.
     */
    public void showPhotoPanel() {
        setMode(-1);
        setMode(3);
    }


    /**
     * Focus-in-touch is restored first so requestFocus can succeed, then the soft keyboard is
     * forced up.
     */
    public void showKeyboard() {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Closes any panel and the keyboard through mode -1, then hides the bar.
     */
    public void hideWithAnimation(TranslateAnimation animation) {
        setMode(-1);
        inputBar.setVisibility(View.GONE);
    }


    /**
     * 输入框文字相关改动需要协助
     */

    public void onTextChanged() {
        updateSendButton();
    }


    /**
     * Modes 1 and 2 become -1, while 0 and 3 stay as they are. In every case it collapses the
     * function area, removes its views and restores the button icons.
     */
    public void resetMode() {
        if (mode == 2) {
            mode = -1;
        }
        if (mode == 1) {
            mode = -1;
        }
        setFunctionHeight(0);
        editText.setHint("");
        toolButton.setImageResource(DrawableRes.sdk_chat_tool_expand_bg);
        faceButton.setVisibility(View.VISIBLE);
        faceButton.setImageResource(DrawableRes.sdk_chat_face_bg);
        functionLayout.removeAllViews();
    }


    /**
     * Clearing focus first also makes the isFocused checks in setMode false until focus is
     * requested again.
     */
    public void hideKeyboard() {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * Only creates the adapter and loads the items. The root view is attached only by setMode(2).
     */
    public void showToolPanel() {
        if (toolPanel == null) toolPanel = new ToolAdapter(activity);
        toolPanel.loadTools(toolItems);
    }
}
