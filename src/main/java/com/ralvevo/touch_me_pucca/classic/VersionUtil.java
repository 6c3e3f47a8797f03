package com.ralvevo.touch_me_pucca.classic;

import android.os.Build;

final class VersionUtil
{
    /**
     * Pointer-index touch events began with API level 5.
     */
    static boolean isSdkAtLeastFive()
    {
        return Build.VERSION.SDK_INT >= 5;
    }
}
