/*
 * Login request body describing the current device: the push token, owner, OS version, model and
 * app version, all read when the object is built.
 */
package com.quavebex.pouliseto.rest;

import android.content.Context;

import com.quavebex.pouliseto.objects.Device;
import com.quavebex.pouliseto.utilities.Utilities;

public class SendLoginData{

	public Device device ;

	public SendLoginData(Context context, String deviceToken, String owner) {

		device = new Device();

        device.deviceToken = deviceToken;
        // A fixed platform label, the same on every device.
        device.androidType = "Android";
        // Combines the release name with the API level, giving for example "13 (33)".
        device.androidVersion = android.os.Build.VERSION.RELEASE +" (" + android.os.Build.VERSION.SDK_INT + ")";
        // Manufacturer then model, separated by a space.
        device.deviceModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        device.owner = owner;
        device.androidAppVersion = Utilities.getApplicationVersion(context);

	}

}
