// Stand-in for the SlidingMenu library's SlidingMenu: a frame with the menu behind and the content sliding over it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View menu;
    private View content;
    private int touchMode = TOUCHMODE_MARGIN;
    private boolean showing;
    private float downX, downY;
    private boolean mayDrag;
    private final int touchSlop;
    private final int margin;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setMenu(View view) {
        if (menu != null) removeView(menu);
        menu = view;
        menu.setVisibility(showing ? VISIBLE : GONE);
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view, LayoutParams params) {
        if (content != null) removeView(content);
        content = view;
        addView(content, params);
        content.setTranslationX(showing ? offset() : 0f);
    }

    public void setTouchModeAbove(int mode) { touchMode = mode; }
    public boolean isMenuShowing() { return showing; }
    public void toggle() { if (showing) showContent(); else showMenu(); }

    /**
     * Unlike the library, the menu appears at once, with no slide animation.
     */
    public void showMenu() {
        showing = true;
        if (menu != null) menu.setVisibility(VISIBLE);
        if (content != null) content.setTranslationX(offset());
    }

    public void showContent() {
        showing = false;
        if (menu != null) menu.setVisibility(GONE);
        if (content != null) content.setTranslationX(0f);
    }

    /** How far the content moves right to bare the menu: 80% of the width. */
    private float offset() {
        // The library takes this offset from setBehindOffset or setBehindWidth instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return width * 0.8f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                mayDrag = showing || touchMode == TOUCHMODE_FULLSCREEN
                        || (touchMode == TOUCHMODE_MARGIN && x <= margin);
                return showing && x >= offset(); // a touch on the bared strip of content closes
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                return mayDrag && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) return mayDrag;
        if (action == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // Unlike the library, the content does not follow the finger while dragging; the menu
            // only opens or closes when the finger lifts.
            if (!showing && mayDrag && dx > touchSlop) showMenu();
            else if (showing && (dx < -touchSlop || (Math.abs(dx) <= touchSlop && downX >= offset()))) showContent();
        }
        return true;
    }
}
