/*
 * Models one socket message as a type code, action name, sequence id, reply flag and a list of
 * MessageData records. Its first four fields mirror the values held by Action. Both classes
 * implement Parcelable. The outer writeToParcel writes the scalars, then hands the list to
 * writeTypedList, which calls each element's writeToParcel. The Parcel constructor rebuilds the
 * list through MessageData.CREATOR. Every reader must consume values in the same order as its
 * matching writer.
 */
package com.ellenia.chaomeng.socket.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MessageBean implements Parcelable {
    private int type;
    private String action;
    private String seqId;
    private boolean needResponse;//    是否需要回执
    /**
     * May be null, because the parcel round trip keeps a null list distinct from an empty one.
     */
    private List<MessageData> response;

    /**
     * Used to build a message field by field through the setters. All fields start as 0, false or
     * null.
     */
    public MessageBean() {
    }

    protected MessageBean(Parcel in) {
        type = in.readInt();
        action = in.readString();
        seqId = in.readString();
        // The flag travels as one byte. writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        needResponse = in.readByte() != 0;
        // Returns null when the writer stored a null list, and otherwise creates each element with
        // MessageData.CREATOR.
        response = in.createTypedArrayList(MessageData.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(action);
        dest.writeString(seqId);
        dest.writeByte((byte) (needResponse ? 1 : 0));
        // Writes the element count, or a null marker for a null list, followed by each element.
        // This is the layout createTypedArrayList expects in the constructor.
        dest.writeTypedList(response);
    }

    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    public boolean isNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it affect this message.
     */
    public List<MessageData> getResponse() {
        return response;
    }

    public void setResponse(List<MessageData> response) {
        this.response = response;
    }

    /**
     * One data record carried inside a message. pay_type and payType are two separate fields, and
     * each is parceled on its own.
     */
    public static class MessageData implements Parcelable {
        private String msg_uid;
        private String voice_msg;
        private String order_id;
        private String msg_id;
        private int pay_type;
        private String create_time;
        private String start_time;
        private int from;
        private int app_type;
        private int payType;
        private String payMoney;

        /**
         * Leaves every field null or 0 for filling through the setters.
         */
        public MessageData() {

        }

        /**
         * Sets only six fields, and msg_uid, msg_id, pay_type, create_time and start_time stay
         * null or 0. The parameters start with from, which does not follow the field declaration
         * order.
         */
        public MessageData(int from, String order_id, String voice_msg,
                           int payType, String payMoney, int app_type) {
            this.from = from;
            this.order_id = order_id;
            this.voice_msg = voice_msg;
            this.payType = payType;
            this.payMoney = payMoney;
            this.app_type = app_type;
        }

        /**
         * Reads in parcel order, not declaration order: four strings, then the ints pay_type,
         * from, app_type and payType, then payMoney, create_time and start_time. create_time and
         * start_time come last even though they are declared before from.
         */
        protected MessageData(Parcel in) {
            msg_uid = in.readString();
            voice_msg = in.readString();
            order_id = in.readString();
            msg_id = in.readString();
            pay_type = in.readInt();
            from = in.readInt();
            app_type = in.readInt();
            payType = in.readInt();
            payMoney = in.readString();
            create_time = in.readString();
            start_time = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
            @Override
            public MessageData createFromParcel(Parcel in) {
                return new MessageData(in);
            }

            @Override
            public MessageData[] newArray(int size) {
                return new MessageData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any reordering here must be repeated in the Parcel constructor. Swapping two ints,
            // for example from and app_type, raises no error and silently exchanges their values
            // on the other side.
            dest.writeString(msg_uid);
            dest.writeString(voice_msg);
            dest.writeString(order_id);
            dest.writeString(msg_id);
            dest.writeInt(pay_type);
            dest.writeInt(from);
            dest.writeInt(app_type);
            dest.writeInt(payType);
            dest.writeString(payMoney);
            dest.writeString(create_time);
            dest.writeString(start_time);
        }

        public String getMsg_uid() {
            return msg_uid;
        }

        public void setMsg_uid(String msg_uid) {
            this.msg_uid = msg_uid;
        }

        public String getVoice_msg() {
            return voice_msg;
        }

        public void setVoice_msg(String voice_msg) {
            this.voice_msg = voice_msg;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public void setPay_type(int pay_type) {
            this.pay_type = pay_type;
        }

        public int getPay_type() {
            return pay_type;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public String getPayMoney() {
            return payMoney;
        }

        public void setPayMoney(String payMoney) {
            this.payMoney = payMoney;
        }

        public int getApp_type() {
            return app_type;
        }

        public void setApp_type(int app_type) {
            this.app_type = app_type;
        }
    }
}
