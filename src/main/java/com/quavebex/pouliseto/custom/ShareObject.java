/*
 * Plain data holder: four string fields default to empty, and one Uri stays null.
 */
package com.quavebex.pouliseto.custom;

import android.net.Uri;

public class ShareObject {

    public String name = "";
    public String description = "";
    public String url = "";
    public String imageUrl = "";
    public Uri imageUri;

}
