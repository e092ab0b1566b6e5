/*
 * Holds the owner, OS, model, app version and token of a device, sent through Gson under the
 * snake_case keys named in the annotations.
 */
package com.quavebex.pouliseto.objects;

import com.google.gson.annotations.SerializedName;

public class Device
{
    @SerializedName("owner")
    public String owner;

    @SerializedName("os_version")
    public String androidVersion;

    @SerializedName("os_type")
    public String androidType;

    @SerializedName("device_model")
    public String deviceModel;

    @SerializedName("app_version")
    public String androidAppVersion;

    @SerializedName("device_token")
    public String deviceToken;
}
