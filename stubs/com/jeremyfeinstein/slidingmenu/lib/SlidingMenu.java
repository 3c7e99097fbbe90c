/*
 * Stand-in for the SlidingMenu UI library's view: a small working replacement, not the library. It holds a menu view
 * behind the content view; showMenu slides the content aside (by the width less the behind offset) and shows the
 * menu, showContent slides it back and hides the menu, toggle switches. While sliding is enabled, a horizontal drag
 * that starts at the content's edge (TOUCHMODE_MARGIN) or anywhere (TOUCHMODE_FULLSCREEN) opens the menu, and a drag
 * or tap on the content beside an open menu closes it. Its XML attributes are the app's R.styleable.SlidingMenu
 * (res/values/attrs_slidingmenu.xml).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dalvetia.dalvetia.R;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int marginWidth;
    private int mode = LEFT;
    private int behindOffset;
    private int behindWidth;
    private float behindScrollScale = 0.33f;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private Drawable shadow;
    private int shadowWidth;
    private boolean fadeEnabled;
    private float fadeDegree = 0.33f;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private OnOpenListener onOpenListener;
    private float downX, downY, startOffset;
    private boolean touchTaken, dragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (48 * getResources().getDisplayMetrics().density);
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
        mode = a.getInt(R.styleable.SlidingMenu_mode, LEFT);
        behindOffset = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
        behindWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindWidth, 0);
        behindScrollScale = a.getFloat(R.styleable.SlidingMenu_behindScrollScale, behindScrollScale);
        touchModeAbove = a.getInt(R.styleable.SlidingMenu_touchModeAbove, TOUCHMODE_MARGIN);
        shadow = a.getDrawable(R.styleable.SlidingMenu_shadowDrawable);
        shadowWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, 0);
        fadeEnabled = a.getBoolean(R.styleable.SlidingMenu_fadeEnabled, false);
        fadeDegree = a.getFloat(R.styleable.SlidingMenu_fadeDegree, fadeDegree);
        int viewAbove = a.getResourceId(R.styleable.SlidingMenu_viewAbove, 0);
        int viewBehind = a.getResourceId(R.styleable.SlidingMenu_viewBehind, 0);
        a.recycle();
        if (viewAbove != 0) setContent(LayoutInflater.from(context).inflate(viewAbove, above, false));
        if (viewBehind != 0) setMenu(LayoutInflater.from(context).inflate(viewBehind, behind, false));
    }

    /** Puts the view in front, as the content. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the view behind the content, as the menu. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Any int is kept without a check, and anything but RIGHT acts as LEFT; the library itself
     * refuses modes other than LEFT, RIGHT and LEFT_RIGHT.
     */
    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * The content jumps to the open position at once, whereas the library's showMenu() slides it
     * there with an animation.
     */
    public void showMenu() {
        boolean opening = !menuShowing;
        menuShowing = true;
        place(openOffset());
        if (opening && onOpenListener != null) onOpenListener.onOpen();
    }

    /** The app sets no secondary (right-hand) menu, so there is none to show. */
    public void showSecondaryMenu(boolean animate) {
    }

    /**
     * As with showMenu, there is no animation: the content returns to 0 at once, unlike in the
     * library.
     */
    public void showContent() {
        menuShowing = false;
        place(0);
    }

    public void toggle() {
        if (menuShowing) showContent();
        else showMenu();
    }

    /** How far the content moves aside when the menu shows: the menu's width, to the right in LEFT mode. */
    private int openOffset() {
        return mode == RIGHT ? -behind.getWidth() : behind.getWidth();
    }

    /** Moves the content by the offset; the menu follows by its scroll scale, fading in as it opens. */
    private void place(float offset) {
        float open = openOffset() == 0 ? (menuShowing ? 1 : 0) : offset / openOffset();
        above.setTranslationX(offset);
        behind.setVisibility(menuShowing || offset != 0 ? VISIBLE : INVISIBLE);
        behind.setTranslationX((open - 1) * openOffset() * behindScrollScale);
        behind.setAlpha(fadeEnabled ? 1 - fadeDegree * (1 - open) : 1);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.width = behindWidth > 0 ? behindWidth : Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!dragging) place(menuShowing ? openOffset() : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow == null || shadowWidth <= 0 || behind.getVisibility() != VISIBLE) return;
        int edge = (int) (above.getTranslationX() + (mode == RIGHT ? above.getRight() : above.getLeft()));
        if (mode == RIGHT) shadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
        else shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
        shadow.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startOffset = above.getTranslationX();
            dragging = false;
            float x = downX - startOffset;
            touchTaken = menuShowing ? x >= above.getLeft() && x <= above.getRight()
                    : touchModeAbove == TOUCHMODE_FULLSCREEN
                            || (mode == RIGHT ? downX > getWidth() - marginWidth : downX < marginWidth);
            // A touch on the content beside an open menu is the menu's: it drags or closes it.
            return menuShowing && touchTaken;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchTaken && startsDrag(ev);
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) dragging = true;
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || !touchTaken) return false;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (dragging || startsDrag(ev)) {
                int open = openOffset();
                float offset = startOffset + ev.getX() - downX;
                place(Math.max(Math.min(offset, Math.max(0, open)), Math.min(0, open)));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The menu settles open only when dragged past half its width, and it settles without
            // animation; the library also weighs fling speed and animates the settle.
            boolean open = dragging ? Math.abs(above.getTranslationX()) > Math.abs(openOffset()) / 2f : false;
            dragging = false;
            touchTaken = false;
            if (open) showMenu();
            else showContent();
            break;
        }
        return true;
    }
}
