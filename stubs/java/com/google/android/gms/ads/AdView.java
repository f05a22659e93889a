/*
 * Stand-in for Google Mobile Ads (play-services-ads), which no served package provides: a plain
 * implementation that lets the app's ad calls run without an ad network. See README.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner that shows nothing; it keeps the request it was last asked to load. */
public class AdView extends View {
    private AdRequest loadedRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the parent's width and its minimum height, the space a banner would take. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getSuggestedMinimumHeight());
    }

    public void loadAd(AdRequest adRequest) {
        loadedRequest = adRequest;
    }

    public AdRequest getLoadedRequest() {
        return loadedRequest;
    }

    public void destroy() {
        loadedRequest = null;
    }
}
