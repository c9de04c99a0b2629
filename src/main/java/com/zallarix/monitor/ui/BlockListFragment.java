/*
 * Lists the names of stored blocks in a dialog, and tapping a row passes that name to
 * RealTimeClient.showBlockDetail. The names are copied once when the view is created, so blocks
 * stored later show only after the dialog is built again.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import com.zallarix.monitor.core.collector.MonitorController;
import app.monitor.apm.sdk.res.ResourceUtil;
import app.filecache.BlockStore;

public class BlockListFragment extends DialogFragment {

    private ListView blockList;

    private View initViews(View view) {
        blockList = (ListView) view.findViewById(ResourceUtil.getId(getActivity(), "apm_block_lv"));
        return view;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "apm_sdk_block_list"), container,
                false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A snapshot array that is final so the click listener can read it; the adapter is built
        // from this same array, so a row position equals its index.
        final String[] blockNames = BlockStore.getInstance().getBlockNames().toArray(new String[0]);
        // Each row inflates the item layout and puts its name into block_name_tv, using
        // MonitorController's context rather than the activity.
        ArrayAdapter adapter = new ArrayAdapter(MonitorController.getContext(),
                ResourceUtil.getLayout(getActivity(), "apm_sdk_block_list_item"), ResourceUtil.getId(getActivity(),"block_name_tv"),blockNames);
        blockList.setAdapter(adapter);
        blockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping the third row passes blockNames[2].
                RealTimeClient.showBlockDetail(blockNames[position]);
            }
        });
    }
}
