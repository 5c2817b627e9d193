/*
 * Loads typefaces from the fonts/ asset folder and caches them by file name, so each font file is
 * read at most once per process. A lazily built shared instance holds the context used for asset
 * access, and the named getters all delegate to getByName.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class IWaiterFonts {

    private static final String FOLDER      = "fonts/";

    private static IWaiterFonts mInstance   = null;

    /**
     * Static, so every instance, including those made with the public constructor, shares one
     * cache.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<>();
    
    private final Context mContext;

    public IWaiterFonts(Context context) {
        mContext = context;
    }

    /**
     * The context is used only on the first call; later calls return that instance and ignore
     * their argument.
     */
    public static IWaiterFonts get(Context context) {

        if (mInstance == null) {
            mInstance = new IWaiterFonts(context);
        }

        return mInstance;
    }

    public Typeface getByName(String name) {
        Typeface typeface = fontCache.get(name);

        if (typeface == null) {

            typeface = Typeface.createFromAsset(mContext.getAssets(), FOLDER + name);

            fontCache.put(name, typeface);
        }

        return typeface;
    }

    public static Typeface getMediumTypeface(Context context) {
        return get(context).getDaxCompactMedium();
    }

    public Typeface getDaxCompactBold() {
        return getByName("DaxCompactBold.ttf");
    }

    public Typeface getDaxCompactMedium() {
        return getByName("DaxCompactMedium.ttf");
    }

    public Typeface getDaxCompactRegular() {
        return getByName("DaxCompactRegular.ttf");
    }
}
