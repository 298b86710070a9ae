/*
 * Applies bundled fonts to text views. Each public method first calls initFont, which loads the
 * typefaces from assets into static fields. It then either returns the normal face or walks a view
 * tree, visiting each ViewGroup's children recursively and giving each TextView a face chosen from
 * its String tag. The tag words are read from string resources the first time a TextView is styled
 * and then kept in static fields, so every call shares the same fonts and tags.
 */
package si.elrarix.biview.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import si.elrarix.biview.R;

public class FontUtils {
    private static String tagLight = null;
    private static String tagUltraLight = null;
    private static String tagBold = null;

    private static Typeface normal;
    private static Typeface light;
    private static Typeface ultralight;
    private static Typeface bold;

    /**
     * Together with setCustomFont(ViewGroup), this recurses to any depth; children that are
     * neither a TextView nor a ViewGroup are left unchanged.
     */
    private static void processsViewGroup(ViewGroup v, int len) {
        for (int i = 0; i < len; i++) {
            View c = v.getChildAt(i);
            if (c instanceof TextView) {
                setCustomFont((TextView) c);
            } else if (c instanceof ViewGroup) {
                setCustomFont((ViewGroup) c);
            }
        }
    }

    /**
     * Expects initFont to have run first. Tags are matched by substring, with bold tested first
     * and ultra-light before light, so a tag containing both the ultra-light and the light words
     * gets ultralight; a non-String or unmatched tag gets normal.
     */
    private static void setCustomFont(TextView c) {
        if (tagBold == null) tagBold = c.getContext().getString(R.string.font_bold);
        if (tagLight == null) tagLight = c.getContext().getString(R.string.font_light);
        if (tagUltraLight == null) tagUltraLight = c.getContext().getString(R.string.font_ultra_light);

        Object tag = c.getTag();
        if (tag instanceof String) {
            if (((String) tag).contains(tagBold)) {
                c.setTypeface(bold);
                return;
            } else if (((String) tag).contains(tagUltraLight)) {
                c.setTypeface(ultralight);
                return;
            } else if (((String) tag).contains(tagLight)) {
                c.setTypeface(light);
                return;
            }
        }

        c.setTypeface(normal);
    }

    public static Typeface getCustomFont(AssetManager assetsManager) {
        initFont(assetsManager);
        return normal;
    }

    public static void setCustomFont(View topView, AssetManager assetsManager) {
        initFont(assetsManager);

        if (topView instanceof ViewGroup) {
            setCustomFont((ViewGroup) topView);

        } else if (topView instanceof TextView) {
            setCustomFont((TextView) topView);
        }
    }

    public static void setCustomFont(TextView view, AssetManager assetsManager) {
        initFont(assetsManager);

        setCustomFont(view);
    }

    private static void initFont(AssetManager assetsManager) {
        // If any face is missing, all four are reloaded; normal is the same Typeface object as
        // light.
        if (normal == null || bold == null || light == null || ultralight == null) {
            bold = Typeface.createFromAsset(assetsManager, "fonts/HelveticaRegular.ttf");

            light = Typeface.createFromAsset(assetsManager, "fonts/HelveticaLight.ttf");
            normal = light;

            ultralight = Typeface.createFromAsset(assetsManager, "fonts/HelveticaUltraLight.ttf");
        }
    }

    private static void setCustomFont(ViewGroup v) {
        int len = v.getChildCount();
        processsViewGroup(v, len);
    }
}
