/*
 * Pairs an order id with an int play status and flattens both to and from an Android Parcel,
 * string first and int second. There are no getters, so the values are reached only through the
 * Parcel.
 */
package com.ellenia.chaomeng.socket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageStatus implements Parcelable {
    private String order_id;
    private int playstatus;

    public MessageStatus(String order_id, int playstatus) {
        this.order_id = order_id;
        this.playstatus = playstatus;
    }
    /**
     * Leaves order_id null and playstatus 0.
     */
    public MessageStatus() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeInt(playstatus);
    }

    /**
     * Must read in the order writeToParcel writes, order_id and then playstatus, or both values
     * are misread.
     */
    protected MessageStatus(Parcel in) {
        order_id = in.readString();
        playstatus = in.readInt();
    }

    public static final Creator<MessageStatus> CREATOR = new Creator<MessageStatus>() {
        @Override
        public MessageStatus createFromParcel(Parcel in) {
            return new MessageStatus(in);
        }

        @Override
        public MessageStatus[] newArray(int size) {
            return new MessageStatus[size];
        }
    };
}
