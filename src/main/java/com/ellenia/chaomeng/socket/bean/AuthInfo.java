/*
 * Holds a fixed set of identity and version strings plus one int, all set once by the public
 * constructor. It flattens them to and from an Android Parcel. There are no getters or setters, so
 * the values are read back only by rebuilding the object from a Parcel.
 */
package com.ellenia.chaomeng.socket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthInfo implements Parcelable {
    private String uid;//业务系统用户id
    private String token;//业务系统生成的token
    private String pjname;//业务系统名
    private String suid;//设备号
    private String version;//系统版本号
    private int api_version;
    private String imei;//设备IMEI号
    private String device_token;

    public AuthInfo(String uid, String token, String pjname,
                    String suid, String version, int api_version,
                    String imei, String device_token) {
        this.uid = uid;
        this.token = token;
        this.pjname = pjname;
        this.suid = suid;
        this.version = version;
        this.api_version = api_version;
        this.imei = imei;
        this.device_token = device_token;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: five strings, then api_version
     * as an int, then two more strings. Changing one side without the other shifts every later
     * field.
     */
    protected AuthInfo(Parcel in) {
        uid = in.readString();
        token = in.readString();
        pjname = in.readString();
        suid = in.readString();
        version = in.readString();
        api_version = in.readInt();
        imei = in.readString();
        device_token = in.readString();
    }

    /**
     * Creator required by the Parcelable contract. newArray returns an array of the requested size
     * filled with nulls.
     */
    public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {
        @Override
        public AuthInfo createFromParcel(Parcel in) {
            return new AuthInfo(in);
        }

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(pjname);
        dest.writeString(suid);
        dest.writeString(version);
        dest.writeInt(api_version);
        dest.writeString(imei);
        dest.writeString(device_token);
    }
}
