/*
 * Receives result codes from the Daum ad SDK and writes one error log line under the
 * DaumAdListener tag, pairing each code from 1 to 7 with a fixed text.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.util.Log;

/**
 * Prints error when loading Daum banner ad fails.
 */
final class DaumAdErrorLogger implements net.daum.mobilead.AdResultListener
{
    private AdBannerManager manager = null;


    /**
     * Setup properties.
     * @param manager ad manager that owns this listener.
     */
    DaumAdErrorLogger(AdBannerManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onResult(int what, String message)
    {
        // Code 1 logs only its fixed text, and codes 2 to 7 append the message passed in. Any
        // other code writes nothing.
        if(what == 1)
        {
            Log.e("DaumAdListener", " add android.permission.INTENER");
        }
        else if(what == 2)
        {
            Log.e("DaumAdListener", " HTTP failed : " + message);
        }
        else if (what == 7)
        {
            Log.e("DaumAdListener", " SDK exception : " + message);
        }
        else if (what == 3)
        {
            Log.e("DaumAdListener", " NO client ID : " + message);
        }
        else if (what == 4)
        {
            Log.e("DaumAdListener", " invalid device : " + message);
        }
        else if (what == 5)
        {
            Log.e("DaumAdListener", " invalid AD : " + message);
        }
        else if (what == 6)
        {
            Log.e("DaumAdListener", " wrong parameter : " + message);
        }
    }
}
