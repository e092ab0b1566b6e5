/*
 * Process-wide cache: getInstance creates the single instance lazily under the class lock, and
 * each accessor then guards the two lists with one shared static lock. Address accessors create an
 * empty list on demand, while notifications stay null until set or looked up and return to null on
 * clearNotifications. Getters return the live lists, so callers' changes to them bypass the lock.
 */
package com.quavebex.pouliseto.utilities;

import androidx.annotation.Nullable;

import com.quavebex.pouliseto.objects.Notification;
import com.quavebex.pouliseto.rest.newapi.UserAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that keeps the user's addresses and notifications in memory.
 */
public class PoulisetoCacheData {

    private static PoulisetoCacheData data;
    private static final Object lock = new Object();

    /**
     * Once created, this list object is kept: setAddresses and clearAddresses refill or empty it,
     * so a list returned by getAddresses sees later changes.
     */
    private List<UserAddress> addresses;
    private List<Notification> notifications;

    public static synchronized PoulisetoCacheData getInstance() {
        if(data == null) {
            data = new PoulisetoCacheData();
        }
        return data;
    }

    public List<Notification> getNotifications() {
        synchronized (lock) {
            return this.notifications;
        }
    }

    public void setNotifications(List<Notification> notifications) {
        synchronized (lock) {
            this.notifications = notifications;
        }
    }

    public void clearNotifications() {
        synchronized (lock) {
            this.notifications = null;
        }
    }

    @Nullable
    public UserAddress getAddress(String addressId) {
        // Linear scan by id with equals; the first match wins if ids repeat, and null comes back
        // when none matches.
        synchronized (lock) {
            if (this.addresses == null) {
                this.addresses = new ArrayList<>();
            }
            for (UserAddress address : this.addresses) {
                if (address.getId().equals(addressId)) {
                    return address;
                }
            }
            return null;
        }
    }

    @Nullable
    public Notification getNotification(String notificationId) {
        // Same scan for notifications; it also replaces a null notification list with an empty
        // one.
        synchronized (lock) {
            if (this.notifications == null) {
                this.notifications = new ArrayList<>();
            }
            for (Notification notification : this.notifications) {
                if (notification.getId().equals(notificationId)) {
                    return notification;
                }
            }
            return null;
        }
    }

    public List<UserAddress> getAddresses() {
        synchronized (lock) {
            if (this.addresses == null) {
                this.addresses = new ArrayList<>();
            }
            return addresses;
        }
    }

    /**
     * Copies the entries into the existing list, so later changes to the caller's list leave the
     * cache alone. Passing null empties it. The entries are copied out before the clear, so the
     * list from getAddresses can be passed back.
     */
    public void setAddresses(List<UserAddress> addresses) {
        synchronized (lock) {
            addresses = addresses == null ? new ArrayList<UserAddress>() : new ArrayList<>(addresses);
            // The lock is reentrant, so the nested clearAddresses call takes it again without
            // blocking.
            this.clearAddresses();
            this.addresses.addAll(addresses);
        }
    }

    public void clearAddresses() {
        synchronized (lock) {
            if (this.addresses == null) {
                this.addresses = new ArrayList<>();
            }
            // Clearing keeps the same list object instead of replacing it.
            this.addresses.clear();
        }
    }
}
