package de.sytedex.player.view;

import android.app.Activity;
import android.content.Context;

import de.sytedex.player.model.Model;

public class R {
    private static R instance;

    private Context context;
    private String packageName;

    private static R getInstance(){
        if(instance == null){
            instance = new R(Model.getInstance().getActivity());
        }
        return instance;
    }

    private R(Activity activity) {
        context = activity.getApplicationContext();
        packageName = context.getPackageName();
    }

    /**
     * Create the resource id by type and name
     * @param group     the type of the resource ("string", "id", etc)
     * @param key       name of the ressoure
     * @return  the resource id of the ressoure
     */
    public static int getId(String group, String key) {
        R inst = getInstance();
        return inst.context.getResources().getIdentifier(key, group, inst.packageName);
    }

    /**
     * Cleans up all static resources
     */
    public static void destroy(){
        instance = null;
    }
}
