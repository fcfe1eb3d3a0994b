/*
 * Cleaner profile read through getters, passed between components as a Parcelable. star_level is
 * the only field that can be changed after creation. writeToParcel writes nine fields that mix
 * strings and ints, and the protected Parcel constructor reads them back in the same order.
 * toString shows only uuid, name and star_level.
 */
package com.calnovan.xinleju.business.cleanness.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保洁员
 */
public final class Cleaner implements Parcelable {

    private String uuid;
    private String name;
    private int age;
    /** 籍贯 */
    private String native_place;
    /** 服务次数 */
    private int service_count;
    /** 为我服务的次数 */
    private int my_count;
    /** 星级 */
    private int star_level;
    /** 头像的文件 id */
    private String image;
    /** 评价条数 */
    private int comment_count;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getNative_place() {
        return native_place;
    }

    public int getService_count() {
        return service_count;
    }

    public int getMy_count() {
        return my_count;
    }

    public int getStar_level() {
        return star_level;
    }

    /**
     * The only setter in the class, so the star level can be updated on an existing instance
     * without building a new one.
     */
    public void setStar_level(int star_level) {
        this.star_level = star_level;
    }

    public String getImage() {
        return image;
    }

    public int getComment_count() {
        return comment_count;
    }

    @Override
    public String toString() {
        return "Cleaner{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", star_level=" + star_level +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel layout: uuid, name, age, native_place,
        // service_count, my_count, star_level, image, comment_count.
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeInt(this.age);
        dest.writeString(this.native_place);
        dest.writeInt(this.service_count);
        dest.writeInt(this.my_count);
        dest.writeInt(this.star_level);
        dest.writeString(this.image);
        dest.writeInt(this.comment_count);
    }

    /**
     * Public no-argument constructor, so code outside the class can create an empty instance;
     * otherwise only the protected Parcel constructor would exist.
     */
    public Cleaner() {
    }

    /**
     * Reads in the same order as writeToParcel. Because strings and ints are mixed, one misplaced
     * read makes a readString consume int data and puts every later field out of step.
     */
    protected Cleaner(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.age = in.readInt();
        this.native_place = in.readString();
        this.service_count = in.readInt();
        this.my_count = in.readInt();
        this.star_level = in.readInt();
        this.image = in.readString();
        this.comment_count = in.readInt();
    }

    /**
     * Android looks up CREATOR by name to rebuild a Cleaner, including when Order reads its nested
     * cleaner through readParcelable.
     */
    public static final Parcelable.Creator<Cleaner> CREATOR = new Parcelable.Creator<Cleaner>() {
        @Override
        public Cleaner createFromParcel(Parcel source) {
            return new Cleaner(source);
        }

        @Override
        public Cleaner[] newArray(int size) {
            return new Cleaner[size];
        }
    };
}
