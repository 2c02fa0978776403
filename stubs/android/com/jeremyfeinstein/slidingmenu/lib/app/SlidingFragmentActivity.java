// Stand-in for the SlidingMenu library's SlidingFragmentActivity: a FragmentActivity whose content lies in a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The library throws IllegalStateException after onCreate unless both setContentView and
 * setBehindContentView were called; this stub never checks, so either one may be left out.
 */
public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;
    private boolean attached;
    private boolean slidingActionBarEnabled = true;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) slidingMenu = new SlidingMenu(this);
        return slidingMenu;
    }

    /** Puts the SlidingMenu into the window once, so findViewById finds both content and menu ids. */
    private SlidingMenu attach() {
        SlidingMenu menu = getSlidingMenu();
        if (!attached) {
            attached = true;
            super.setContentView(menu);
        }
        return menu;
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        attach().setContent(view, new FrameLayout.LayoutParams(params));
    }

    public void setBehindContentView(int layoutResId) {
        setBehindContentView(getLayoutInflater().inflate(layoutResId, getSlidingMenu(), false));
    }

    public void setBehindContentView(View view) {
        attach().setMenu(view);
    }

    public void toggle() { getSlidingMenu().toggle(); }

    /** With false only the content view slides, never the action bar; this stand-in never slides the action bar. */
    public void setSlidingActionBarEnabled(boolean enabled) { slidingActionBarEnabled = enabled; }
}
