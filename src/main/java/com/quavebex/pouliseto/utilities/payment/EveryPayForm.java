/*
 * Holds the parsed result of an EveryPay payment (a response word, token, uuid and a nested
 * Message with status, code and text) and lets it travel between Android components as a
 * Parcelable. isValid and isSuccessful read only the response field, so the token and message
 * matter only to callers.
 */
package com.quavebex.pouliseto.utilities.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class EveryPayForm implements Parcelable {
    public String response;
    public String token;
    public String uuid;
    public Message msg;

    /**
     * The fields are read in exactly the order writeToParcel writes them; adding or reordering a
     * field in one method without the other corrupts every field after it.
     */
    protected EveryPayForm(Parcel in) {
        response = in.readString();
        token = in.readString();
        uuid = in.readString();
        // Message's own class loader is passed so the nested object can be recreated, and a null
        // msg written by writeParcelable comes back as null.
        msg = in.readParcelable(Message.class.getClassLoader());
    }

    public static final Creator<EveryPayForm> CREATOR = new Creator<EveryPayForm>() {
        @Override
        public EveryPayForm createFromParcel(Parcel in) {
            return new EveryPayForm(in);
        }

        @Override
        public EveryPayForm[] newArray(int size) {
            return new EveryPayForm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(response);
        dest.writeString(token);
        dest.writeString(uuid);
        dest.writeParcelable(msg, flags);
    }

    public static class Message implements Parcelable {
        public String status;
        public String code;
        public String message;

        /**
         * As with the outer class, the read order must match the write order in writeToParcel
         * below.
         */
        protected Message(Parcel in) {
            status = in.readString();
            code = in.readString();
            message = in.readString();
        }

        public static final Creator<Message> CREATOR = new Creator<Message>() {
            @Override
            public Message createFromParcel(Parcel in) {
                return new Message(in);
            }

            @Override
            public Message[] newArray(int size) {
                return new Message[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeString(code);
            dest.writeString(message);
        }
    }

    /**
     * Valid means only that a response word was present, whatever its value.
     */
    public boolean isValid() {
        return response != null;
    }

    public boolean isSuccessful() {
        // Only the exact, case-sensitive "success" counts; a null response yields false, not an
        // exception.
        return response != null && response.equals("success");
    }
}
