/*
 * Shows one stored block record full screen: it reads the record by name from BlockStore and shows
 * its toString, or "read error !" when the read returns null. The name can arrive through
 * showBlock before or after the view exists; before, it is only stored and onViewCreated does the
 * read, and after, showBlock reads at once.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import app.monitor.data.BuglyApmRecord;
import app.monitor.apm.sdk.res.ResourceUtil;
import app.filecache.BlockStore;

public class BlockDetailFragment extends DialogFragment {

    private TextView blockText;

    /**
     * Holds a name given before the view exists until onViewCreated can use it.
     */
    private String blockName;

    private View initViews(View view) {
        blockText = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "block_tv"));
        return view;

    }

    public void showBlock(String name){
        this.blockName = name;
        // blockText stays null until onCreateView runs, so an early call only records the name.
        if(blockText != null){
            BuglyApmRecord r = (BuglyApmRecord) BlockStore.getInstance().readBlock(name);
            if(r != null){
                blockText.setText(r.toString());
            }else{
                blockText.setText("read error !");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "apm_sdk_block_detail"), container,
                false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no name set, the text view keeps whatever the layout gives it.
        if(blockName != null){
            BuglyApmRecord r = (BuglyApmRecord) BlockStore.getInstance().readBlock(blockName);
            if(r != null){
                blockText.setText(r.toString());
            }else{
                blockText.setText("read error !");
            }
        }
    }


}
