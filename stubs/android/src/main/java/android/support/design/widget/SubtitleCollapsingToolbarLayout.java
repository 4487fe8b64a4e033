/*
 * Stand-in for android.support.design.widget.SubtitleCollapsingToolbarLayout, a collapsing toolbar
 * layout that shows a title and a subtitle (library not served by any Maven repository). Written
 * from the app's callers (WineSheetFragment, WineSheetTastingFragment): it is a FrameLayout put in
 * an AppBarLayout around the header image and the Toolbar; it draws its title and subtitle large
 * at the bottom while expanded and moves them into the toolbar's bar as the app bar collapses.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SubtitleCollapsingToolbarLayout extends FrameLayout {

    private CharSequence title;
    private CharSequence subtitle;
    /** 0 = expanded, 1 = collapsed */
    private float collapsedFraction;
    private final TextPaint titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint subtitlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    public SubtitleCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        subtitlePaint.setColor(Color.WHITE);
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        clearToolbarText();
        invalidate();
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        clearToolbarText();
        invalidate();
    }

    // This layout draws the texts itself: the toolbar keeps only its navigation button.
    private void clearToolbarText() {
        Toolbar toolbar = findToolbar();
        if (toolbar != null) {
            toolbar.setTitle("");
            toolbar.setSubtitle(null);
        }
    }

    private Toolbar findToolbar() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Toolbar) return (Toolbar) child;
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) {
            if (offsetListener == null) {
                offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        int range = getHeight() - collapsedHeight();
                        collapsedFraction = range <= 0 ? 0f : Math.min(1f, -verticalOffset / (float) range);
                        // the toolbar stays pinned in the visible part while the rest scrolls away
                        Toolbar toolbar = findToolbar();
                        if (toolbar != null) toolbar.setTranslationY(-verticalOffset);
                        invalidate();
                    }
                };
            }
            ((AppBarLayout) parent).addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout && offsetListener != null) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(offsetListener);
        }
        super.onDetachedFromWindow();
    }

    // Height left on screen once collapsed: the toolbar's, which also makes the minimum height the
    // app bar scrolls down to.
    private int collapsedHeight() {
        Toolbar toolbar = findToolbar();
        return toolbar != null ? toolbar.getHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Toolbar toolbar = findToolbar();
        if (toolbar != null && getMinimumHeight() != toolbar.getMeasuredHeight()) {
            setMinimumHeight(toolbar.getMeasuredHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float f = collapsedFraction;
        float density = getResources().getDisplayMetrics().scaledDensity;
        // expanded: 26sp / 16sp at the bottom left; collapsed: 18sp / 12sp in the toolbar's bar,
        // after the navigation button
        titlePaint.setTextSize(lerp(26f, 18f, f) * density);
        subtitlePaint.setTextSize(lerp(16f, 12f, f) * density);
        float margin = dp(16);
        float left = lerp(margin, dp(72), f);
        float width = Math.max(0f, getWidth() - left - margin);
        CharSequence t = title == null ? "" : TextUtils.ellipsize(title, titlePaint, width, TextUtils.TruncateAt.END);
        CharSequence s = subtitle == null ? "" : TextUtils.ellipsize(subtitle, subtitlePaint, width, TextUtils.TruncateAt.END);

        float textHeight = titlePaint.getTextSize() + (s.length() > 0 ? subtitlePaint.getTextSize() * 1.2f : 0f);
        Toolbar toolbar = findToolbar();
        float barTop = toolbar != null ? toolbar.getTop() + toolbar.getTranslationY() + toolbar.getPaddingTop() : 0f;
        float barHeight = toolbar != null ? toolbar.getHeight() - toolbar.getPaddingTop() : textHeight;
        float expandedTop = getHeight() - margin - textHeight;
        float collapsedTop = barTop + (barHeight - textHeight) / 2f;
        float top = lerp(expandedTop, collapsedTop, f);

        if (t.length() > 0) canvas.drawText(t, 0, t.length(), left, top + titlePaint.getTextSize(), titlePaint);
        if (s.length() > 0) canvas.drawText(s, 0, s.length(), left, top + textHeight, subtitlePaint);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }
}
