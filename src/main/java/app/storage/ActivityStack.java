/*
 * Tracks open BaseActivity instances in push order so they can be finished together or one at a
 * time from the newest.
 */
package app.storage;

import app.webres.image.WebManager;

import com.renletra.activity.BaseActivity;

import java.util.ArrayList;

public class ActivityStack {
    private ArrayList<BaseActivity> activities;

    public ActivityStack(){
        activities=new ArrayList<>();
    }
    public void push(BaseActivity baseActivity){
        this.activities.add(baseActivity);
    }
    /**
     * Finishes newest first, then fires WebManager's static close callback once and clears it so a
     * later call cannot fire it again.
     */
    public void finishAll(){
        for(int i=activities.size()-1;i>=0;i--)
            activities.get(i).finish();
        activities.clear();
        if(WebManager.getCloseCallBack()!=null)
        {
            WebManager.getCloseCallBack().callBack();
            WebManager.setCloseCallBack(null);
        }
    }
    public void remove(BaseActivity activity){
        activities.remove(activity);
    }
    /**
     * Finishes the newest activity and takes it off the stack; does nothing when it is empty.
     */
    public void popTop(){
        if(activities.isEmpty())
            return;
        activities.remove(activities.size()-1).finish();
    }
}
