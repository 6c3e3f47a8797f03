/*
 * Stand-in for the AdMob SDK's ad listener (an ad service that can't be had here): the four
 * callbacks the project's AdMobListener implements.
 */
package com.admob.android.ads;

public interface cm
{
    /** No ad came. */
    void a(AdView adView);

    /** No refreshed ad came. */
    void b(AdView adView);

    /** An ad came. */
    void c(AdView adView);

    /** A refreshed ad came. */
    void d(AdView adView);
}
