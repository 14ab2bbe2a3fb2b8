package com.galtato.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galtato.library.base.GaltaTo;

/**
 * A dialog on the activity in front that shows a web page and one button.
 */
public class GaltaToDialog {

    /** The dialog slides in from the bottom (orientation 0). */
    public static final int SLIDE_BOTTOM = 0;
    /** The dialog slides in from the top (orientation 1). */
    public static final int SLIDE_TOP = 1;
    /** The dialog slides in from the left (orientation 2). */
    public static final int SLIDE_LEFT = 2;
    /** The dialog slides in from the right (orientation 3). */
    public static final int SLIDE_RIGHT = 3;

    /** How long the slide takes at speed 1; speed n takes 1/n of it. */
    private static final long SLIDE_MILLIS = 1000;

    /**
     * Keeps the WebView from its last build, so stopWebview and clearCache act on the dialog shown
     * last. Before show they do nothing.
     */
    public static class Builder {

        private final boolean cancelable;
        private int orientation = SLIDE_BOTTOM;
        private int speed = 1;
        private float portion = 1.0f;
        private String url;
        private String buttonText;
        private View.OnClickListener buttonListener;
        private WebView webView;

        /**
         * @param cancelable whether back or a touch outside may cancel the dialog.
         */
        public Builder(boolean cancelable) {
            this.cancelable = cancelable;
        }

        /**
         * @param orientation the side the dialog takes, SLIDE_BOTTOM to SLIDE_RIGHT.
         * @param speed       how fast it slides in.
         * @param portion     the part of the screen it takes, up to 1.
         */
        public Builder setSlide(int orientation, int speed, float portion) {
            // Nothing is checked here. orientation must be 0 to 3 because it indexes the arrays in
            // build.
            this.orientation = orientation;
            this.speed = speed;
            this.portion = portion;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.buttonText = text;
            this.buttonListener = listener;
            return this;
        }

        public void stopWebview() {
            if (webView != null) {
                webView.stopLoading();
            }
        }

        public void clearCache() {
            if (webView != null) {
                webView.clearCache(true);
            }
        }

        public void show() {
            final Activity activity = GaltaTo.INSTANCE.getCurrentActivity();
            // With no activity in front, nothing is built or shown.
            if (activity == null) {
                return;
            }
            // The Dialog and WebView are created on the UI thread, so show may be called from a
            // worker thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    build(activity).show();
                }
            });
        }

        private Dialog build(Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            webView = new WebView(activity);
            webView.loadUrl(url);
            Button button = new Button(activity);
            button.setText(buttonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onClick(v);
                    }
                    // The dialog is dismissed after the app's listener, so the listener runs while
                    // it is still showing.
                    dialog.dismiss();
                }
            });
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Height 0 with weight 1 gives the WebView whatever space the button leaves.
            layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            layout.addView(button);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            boolean vertical = orientation == SLIDE_BOTTOM || orientation == SLIDE_TOP;
            // portion scales only the axis the dialog slides along. SLIDE_LEFT with portion 0.5 on
            // a 1080 px wide screen gives 540 px and full height.
            int width = vertical ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (metrics.widthPixels * portion);
            int height = vertical ? (int) (metrics.heightPixels * portion) : ViewGroup.LayoutParams.MATCH_PARENT;
            int[] gravity = {Gravity.BOTTOM, Gravity.TOP, Gravity.LEFT, Gravity.RIGHT};
            // Start offsets in multiples of the layout's own size, one row per SLIDE constant in
            // order. {0, 1} starts one full height below its place.
            float[][] from = {{0, 1}, {0, -1}, {-1, 0}, {1, 0}};
            dialog.getWindow().setGravity(gravity[orientation]);
            dialog.getWindow().setLayout(width, height);

            Animation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, from[orientation][0], Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, from[orientation][1], Animation.RELATIVE_TO_SELF, 0);
            // Speed 4 gives 250 ms. Math.max turns a speed of 0 or below into 1, so the slide
            // takes 1000 ms.
            slide.setDuration(SLIDE_MILLIS / Math.max(1, speed));
            layout.startAnimation(slide);
            return dialog;
        }
    }
}
