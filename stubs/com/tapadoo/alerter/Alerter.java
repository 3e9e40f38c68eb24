// Stand-in for Alerter (com.tapadoo.android:alerter): not served by any registry; a banner built in code at the top of the activity's window.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A banner with an optional icon, title and text, laid over the top of the activity's decor view.
 * It goes away after its duration, on hide(), on a sideways swipe when enabled, or when another
 * banner is shown. Only one banner shows at a time.
 */
public class Alerter {

    private static final long DEFAULT_DURATION = 3000L;
    private static final int DEFAULT_BACKGROUND = 0xFF3F51B5;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable HIDE = Alerter::hide;

    /** The banner on screen, or null. */
    private static View current;

    private final Activity activity;
    private CharSequence title;
    private CharSequence text;
    private long duration = DEFAULT_DURATION;
    private int iconRes;
    private int backgroundColorRes;
    private boolean swipeToDismiss;
    private View.OnClickListener onClickListener;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter enableSwipeToDismiss() {
        swipeToDismiss = true;
        return this;
    }

    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /**
     * @param duration milliseconds the banner stays
     */
    public Alerter setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Alerter setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    /**
     * Replaces any banner on screen with this one.
     */
    public void show() {
        hide();
        if (activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        float dp = activity.getResources().getDisplayMetrics().density;
        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * dp);
        banner.setPadding(pad, pad + statusBarHeight(), pad, pad);
        banner.setBackgroundColor(backgroundColorRes != 0
                ? ContextCompat.getColor(activity, backgroundColorRes) : DEFAULT_BACKGROUND);
        banner.setClickable(true);

        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp));
            lp.rightMargin = pad;
            banner.addView(icon, lp);
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (title != null && title.length() > 0) {
            texts.addView(line(title, 16, Typeface.BOLD));
        }
        if (text != null && text.length() > 0) {
            texts.addView(line(text, 14, Typeface.NORMAL));
        }

        if (onClickListener != null) {
            banner.setOnClickListener(onClickListener);
        }
        if (swipeToDismiss) {
            banner.setOnTouchListener(new SwipeToDismiss());
        }

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        current = banner;
        HANDLER.postDelayed(HIDE, duration);
    }

    /**
     * Removes the banner on screen, if any.
     */
    public static void hide() {
        HANDLER.removeCallbacks(HIDE);
        View banner = current;
        current = null;
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    public static boolean isShowing() {
        return current != null && current.getParent() != null;
    }

    private TextView line(CharSequence value, int sp, int style) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTypeface(null, style);
        return view;
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The banner follows a sideways drag; let go past a third of its width it is hidden, otherwise
     * it slides back and a tap still reaches the click listener.
     */
    private static class SwipeToDismiss implements View.OnTouchListener {
        private float downX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationX(event.getRawX() - downX);
                    return false;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getRawX() - downX) > v.getWidth() / 3f) {
                        if (v == current) {
                            hide();
                        }
                        return true;
                    }
                    v.setTranslationX(0f);
                    return false;
                case MotionEvent.ACTION_CANCEL:
                    v.setTranslationX(0f);
                    return false;
                default:
                    return false;
            }
        }
    }
}
