/*
 * Cleaning order with a start time, a duration in hours, a status string and the assigned Cleaner,
 * passed between components as a Parcelable. The status is the only field with a setter.
 * writeToParcel writes the simple fields first and then the nested Cleaner, and the Parcel
 * constructor reads them back in the same order.
 */
package com.calnovan.xinleju.business.cleanness.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保洁订单。cleaner_order_status 取 WAITING、WAITING_COMMENT、JOB_COMPLETED、FINISHED、CANCELED
 */
public final class Order implements Parcelable {

    private String uuid;
    /** 上门时间 */
    private String begin_time;
    /** 服务时长，小时 */
    private int service_duration;
    private String cleaner_order_status;
    private Cleaner cleaner;

    public String getUuid() {
        return uuid;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public int getService_duration() {
        return service_duration;
    }

    public String getCleaner_order_status() {
        return cleaner_order_status;
    }

    public void setCleaner_order_status(String cleaner_order_status) {
        this.cleaner_order_status = cleaner_order_status;
    }

    public Cleaner getCleaner() {
        return cleaner;
    }

    @Override
    public String toString() {
        // Includes the nested Cleaner through its own toString, which prints only uuid, name and
        // star_level.
        return "Order{" +
                "uuid='" + uuid + '\'' +
                ", begin_time='" + begin_time + '\'' +
                ", service_duration=" + service_duration +
                ", cleaner_order_status='" + cleaner_order_status + '\'' +
                ", cleaner=" + cleaner +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.begin_time);
        dest.writeInt(this.service_duration);
        dest.writeString(this.cleaner_order_status);
        // writeParcelable records the Cleaner's class name before its data, and writes a null
        // marker when cleaner is null. A missing cleaner therefore comes back as null.
        dest.writeParcelable(this.cleaner, flags);
    }

    public Order() {
    }

    protected Order(Parcel in) {
        this.uuid = in.readString();
        this.begin_time = in.readString();
        this.service_duration = in.readInt();
        this.cleaner_order_status = in.readString();
        // Cleaner's class loader is passed so that readParcelable can find the Cleaner class by
        // the recorded name. A null cleaner written earlier is read back as null.
        this.cleaner = in.readParcelable(Cleaner.class.getClassLoader());
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
