/*
 * Loads each font from the app's assets on first request and caches it in a static field, so later
 * calls return the same Typeface without reading the file again. The context is used only on that
 * first call, and any later context is ignored.
 */
package com.veltarel.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontTypeface
{


    /**
     * These public fields are null until their matching method has run once, so read them through
     * the methods.
     */
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;
    public static Typeface lightTypeface;
    public static Typeface mbkTypeface;
    public static Typeface mbkBusAmenitiesTypeface;




    /**
     * Unlike the other caches, this one is private and can be reached only through nunitoSemiBold.
     */
    private static Typeface semiBoldTypeface;


    public static Typeface nunitoRegular(Context context)
    {
        if (regularTypeface == null)
        {
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nunito_regular.ttf");
        }
        return regularTypeface;
    }
    public static Typeface nunitoLight(Context context)
    {
        if (lightTypeface== null)
        {
            lightTypeface= Typeface.createFromAsset(context.getAssets(), "fonts/nunito_light.ttf");
        }
        return lightTypeface;
    }

    public static Typeface nunitoBold(Context context)
    {
        if (boldTypeface == null)
        {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nunito_bold.ttf");
        }
        return boldTypeface;
    }

    public static Typeface mbkFont(Context context)
    {
        if (mbkTypeface == null)
        {
            mbkTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/mbk_font.ttf");
        }
        return mbkTypeface;
    }

    public static Typeface mbkBusAmenities(Context context)
    {
        if (mbkBusAmenitiesTypeface == null)
        {
            mbkBusAmenitiesTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/MBK-Bus-Amenities.ttf");
        }
        return mbkBusAmenitiesTypeface;
    }





    public static Typeface nunitoSemiBold(Context context)
    {
        if (semiBoldTypeface == null)
        {
            semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nunito_semibold.ttf");
        }
        return semiBoldTypeface;
    }


}
