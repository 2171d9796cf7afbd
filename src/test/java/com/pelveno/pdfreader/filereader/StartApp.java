/*
 * Builds the launcher drawer activity under Robolectric, runs its queued main-thread work, then
 * reads the tab titles and the drawer's menu titles from the inflated views and prints them as one
 * text block; nothing is asserted, so the test fails only if setup or a view lookup throws.
 */
package com.pelveno.pdfreader.filereader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelveno.pdfreader.filereader.UI.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric plays Android's part, starts the launcher activity as Android
 * would, and this prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        DrawerActivity launcher = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // setup() has run the lifecycle up to resume, but work posted during those callbacks can
        // still sit on the paused main looper; idling it first means the tabs and menu are read
        // after that work has run.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder("\n" + launcher.getTitle() + " (" + launcher.getLocalClassName() + ")\n");
        TabLayout tabs = launcher.findViewById(R.id.tabs);
        screen.append("Pages:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        }
        screen.append("\nDrawer:\n");
        Menu drawer = ((NavigationView) launcher.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            screen.append("  ").append(drawer.getItem(i).getTitle()).append("\n");
        }
        System.out.println(screen);
    }
}
