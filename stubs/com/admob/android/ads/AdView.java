/*
 * Stand-in for the AdMob SDK's banner view (an ad service that can't be had here): it never
 * holds an ad and tells its listener that none came.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** The listener hears at once that no ad came. */
    public void setAdListener(cm listener)
    {
        if (listener != null)
        {
            listener.a(this);
        }
    }

    /** True when the view holds an ad: never. */
    public boolean d()
    {
        return false;
    }
}
