package com.pelveno.pdfreader.filereader.UI.ZipToPDF;

import android.view.View;

/**
 * Brings a list row in: type 1 from below, 2 fading in, 3 from the left, 4 from the right; any
 * other type leaves the row still. A position of -1 starts at once; rows further down start later.
 */
public class ItemAnimation {
    public static final int BOTTOM_UP = 1;
    public static final int FADE_IN = 2;
    public static final int LEFT_RIGHT = 3;
    public static final int RIGHT_LEFT = 4;
    private static final long DURATION = 300;

    public static void animate(View view, int position, int type) {
        long delay = position < 0 ? 0 : Math.min(position, 10) * DURATION / 3;
        switch (type) {
            case BOTTOM_UP:
                view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels / 2f);
                break;
            case FADE_IN:
                view.setAlpha(0f);
                break;
            case LEFT_RIGHT:
                view.setTranslationX(-view.getResources().getDisplayMetrics().widthPixels / 2f);
                break;
            case RIGHT_LEFT:
                view.setTranslationX(view.getResources().getDisplayMetrics().widthPixels / 2f);
                break;
            default:
                return;
        }
        view.animate().translationX(0f).translationY(0f).alpha(1f).setStartDelay(delay).setDuration(DURATION).start();
    }
}
