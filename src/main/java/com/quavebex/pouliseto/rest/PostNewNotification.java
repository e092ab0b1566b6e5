/*
 * Request wrapper that sends a notification under the "notification" key after clearing its empty
 * capability lists.
 */
package com.quavebex.pouliseto.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.objects.Notification;

public class PostNewNotification {

    @SerializedName("notification")
    @Expose
    private Notification notification;

    public PostNewNotification(Notification notification) {
        this.notification = notification;

        // Mutates the caller's notification: empty lists become null, which Gson's default
        // settings leave out of the JSON; both lists must be non-null on entry.
        if (this.notification.getCapabilities().size() == 0) {
            this.notification.setCapabilities(null);
        }

        if (this.notification.getCapabilitiesRanged().size() == 0) {
            this.notification.setCapabilitiesRanged(null);
        }
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

}
