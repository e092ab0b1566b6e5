/*
 * Rewrites image URLs to density-specific variants by inserting a suffix such as @2x or @3x before
 * the file extension, chosen from the screen's densityDpi. The single-URL helper and the list
 * helper use different density tables.
 */
package com.quavebex.pouliseto.utilities;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings({"unused"})
public class ImageUtilities {

    public static String getDensityCategoryImageUrl(DisplayMetrics metrics, String url) {
        // Extension runs from the last dot to the end, dot included; a URL with no dot makes
        // substring(-1) throw.
        String extension = url.substring(url.lastIndexOf("."));
        String[] originals = url.trim().split(Pattern.quote(extension));
        String newToken;
        // Only XXHIGH gets @3x and only LOW keeps the plain URL; every other density, including
        // unlisted ones, gets @2x.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                newToken = originals[0] + extension;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                newToken = originals[0] + "@2x" + extension;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                newToken = originals[0] + "@2x" + extension;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                newToken = originals[0] + "@2x" + extension;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                newToken = originals[0] + "@3x" + extension;
                break;
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
            default:
                newToken = originals[0] + "@2x" + extension;
                break;
        }
        return newToken;
    }

    /**
     * Gets the image url suffix for the display density
     *
     * @param metrics the display metrics
     * @return the suffix for the density
     */
    private static String densityImageUrls(DisplayMetrics metrics) {
        String extension;
        // Unlike the single-URL table, 400, 560 and XXXHIGH get @3x here, and MEDIUM gets
        // @2x-h568.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                extension = "";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                extension = "@2x-h568";
                break;
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                extension = "@3x";
                break;
            default:
                extension = "@2x";
                break;
        }
        return extension;
    }

    public static List<String> getDensityListingImageUrls(DisplayMetrics metrics, List<String> imageUrls) {
        List<String> thumbUrls = new ArrayList<>(imageUrls.size());
        //Also populate an array with the thumbnail images while changing
        //the normal ones
        if (imageUrls.size() != 0) {
            for (int i = 0; i < imageUrls.size(); ++i) {
                // A failing entry, such as a null one or one without a dot, is skipped by the
                // empty catch below.
                try {
                    String originalUrl = imageUrls.get(i);
                    // Only http URLs without an @ are rewritten, so suffixed URLs are left alone
                    // on a repeat call; skipped entries get no thumb, so thumbUrls may be shorter
                    // than imageUrls.
                    if (originalUrl.startsWith("http") && !originalUrl.contains("@")) {
                        String extension = originalUrl.substring(originalUrl.lastIndexOf("."));
                        //Split by the extension
                        String[] spl = originalUrl.split(Pattern.quote(extension));
                        //Set initial url
                        imageUrls.set(i, spl[0] + densityImageUrls(metrics) + extension);
                        //Set thumb url
                        thumbUrls.add(spl[0] + densityImageUrls(metrics) + "@thumb" + extension);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return thumbUrls;
    }
}
