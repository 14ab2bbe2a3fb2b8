package com.galtato.library.core;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class SuperTagging {

    private Activity mActivity;
    final String SUPERTAG_PREFIX = "sh_supertag_";
    /**
     * @param activity, activity to send super tag tree for
     */
    public SuperTagging(Activity activity) {
        mActivity = activity;
    }

    private View.OnTouchListener sendSuperTagToServer(final String tag) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs for every MotionEvent of a gesture (down, moves, up); only the up counts, so
                // one tap adds one count.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    GaltaTo.INSTANCE.incrementTag(SUPERTAG_PREFIX + tag);
                }
                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still runs.
                return false;
            }
        };
    }

    private void configureSuperTag(View view) {

        if(null == view) {
            Log.e("GaltaTo", "View is null, returning");
            return;
        }

        int id = view.getId();
        int children = 0;

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            children = viewGroup.getChildCount();
        }

        // Only leaf views get a listener; groups with children are recursed into.
        if (children > 0) {
            for (int i = 0; i < children; i++) {
                configureSuperTag(((ViewGroup)view).getChildAt(i));

            }
        } else {
            //Does not have children, setOnTouchListeners, already exists then will get overwritten
            if (View.NO_ID != id) {
                // Only leaves with an id are tagged.
                Resources res = view.getResources();
                if(null == res) {
                    return;
                }
                String fullpath;
                try {
                    fullpath = res.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    // An id generated or set at runtime has no resource name, so the view is left
                    // untagged.
                    return;
                }
                // getResourceName gives "package:type/entry", e.g. "com.app:id/button1" becomes
                // "id/button1".
                fullpath = fullpath.substring(fullpath.indexOf("id/"));
                view.setOnTouchListener(sendSuperTagToServer(fullpath));
            }
        }
    }


    public void sendSuperTagForMenu(String id, boolean overflow) {

        if (null == id) {
            Log.d("GaltaTo", "Id is null in sendSuperTagForMenu returning");
            return;
        }

        GaltaTo.INSTANCE.incrementTag(SUPERTAG_PREFIX + id);

    }

    public void prepareSuperTagging() {

        if(null == mActivity) {
            Log.e("GaltaTo", "Activity null in prepareSuperTagTreeForActivity, returning");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Log.e("GaltaTo", "Supertagging is not supported on your device, requires HONEYCOMB_MR2 above");
        }
        // getRootView climbs to the window's top view, so the whole tree is walked.
        View root = mActivity.findViewById(android.R.id.content).getRootView();
        configureSuperTag(root);


    }

}
