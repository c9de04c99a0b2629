/*
 * Shows a dialog menu of five monitoring items and routes each tap either to
 * RealTimeClient.showApmDetail with a fixed index or to a new block-list dialog. Views are looked
 * up by resource name through ResourceUtil in onCreateView, and click listeners are attached later
 * in onViewCreated, so the item fields must already be set by then. On destroy it removes a
 * listener from DataListenerHub and drops every pending message on the shared main-thread handler.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.monitor.apm.sdk.res.ResourceUtil;

public class ApmMenuFragment extends DialogFragment implements View.OnClickListener {

	// never assigned here; unregistered from the hub on destroy
	private DataListener monitorTask = null;

    private RelativeLayout itemCpu;
    private RelativeLayout itemMemory;
    private RelativeLayout itemFlow;
    private RelativeLayout itemSm;
    private RelativeLayout itemBlock;

    /**
     * Static, so all instances share one handler on the main looper; clearing it in onDestroy also
     * removes anything another instance queued.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Ids are resolved by name at runtime through ResourceUtil; only the five clickable rows are
	 * kept in fields, and the value TextViews stay local.
	 */
	private View initViews(View view) {
        itemCpu = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(), "item_cpu"));
        TextView cpuValueTV = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "item_cpu_value_tv"));

        itemMemory = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(), "item_memory"));
        TextView memValueTV = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "item_mem_value_tv"));

        itemFlow = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(), "item_flow"));
        TextView flowValueTV = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "item_flow_value_tv"));

        itemSm = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(), "item_sm"));
        TextView smValueTV = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "item_sm_value_tv"));

        itemBlock = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(), "item_block"));

        return view;
	}

    @Override
    public void onClick(View v) {
        // Ids are resolved again from the same names on each click, so the comparisons match the
        // rows found in initViews.
        int id = v.getId();
        if(id == ResourceUtil.getId(getActivity(), "item_cpu")){
            // The indices are fixed by this chain: item_cpu gives 0, item_memory 1, item_flow 2,
            // item_sm 3.
            RealTimeClient.showApmDetail(0);
        }else if(id == ResourceUtil.getId(getActivity(), "item_memory")){
            RealTimeClient.showApmDetail(1);
        }else if(id == ResourceUtil.getId(getActivity(), "item_flow")){
            RealTimeClient.showApmDetail(2);
        }else if(id == ResourceUtil.getId(getActivity(), "item_sm")){
            RealTimeClient.showApmDetail(3);
        }else if(id == ResourceUtil.getId(getActivity(), "item_block")){
            // The block row does not go through RealTimeClient; it opens a fresh BlockListFragment
            // tagged with its simple class name.
            new BlockListFragment().show(getFragmentManager(), BlockListFragment.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "apm_sdk_menu_fragment"), container,
                false);
        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataListenerHub.removeListener(monitorTask);
        // A null token removes every callback and message on the handler.
        mainHandler.removeCallbacksAndMessages(null);
        Log.e("AUTFragment","handler--onDestroy");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onCreateView having run initViews; a row id missing from the layout leaves its
        // field null here.
        itemCpu.setOnClickListener(this);
        itemMemory.setOnClickListener(this);
        itemFlow.setOnClickListener(this);
        itemSm.setOnClickListener(this);
        itemBlock.setOnClickListener(this);
    }
}
