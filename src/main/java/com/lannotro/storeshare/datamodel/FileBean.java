/*
 * Carries a cloud file's id, name, type, suffix, favourite flag and change time between screens as
 * a Parcelable. writeToParcel and CREATOR must write and read the same fields in the same order:
 * id, name, type, suffix_name, favourite, then mtime as milliseconds. A missing mtime travels as
 * -1 and comes back as null.
 */
package com.lannotro.storeshare.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A file or folder of the cloud, as listed in a group's group_data. type is "File", "Directory"
 * or "Group"; favourite is 1 for a favourite; mtime comes in epoch seconds.
 */
public class FileBean implements Parcelable {
    private int id;
    private String name;
    private String type;
    private String suffix_name;
    private int favourite;
    private Date mtime;

    public FileBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSuffix_name() {
        return suffix_name;
    }

    public int getFavourite() {
        return favourite;
    }

    public Date getMtime() {
        return mtime;
    }

    @Override
    public String toString() {
        // The bare name, or null when no name has been set.
        return name;
    }

    public int describeContents() {
        // 0 means no file descriptors are among the written fields.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(suffix_name);
        dest.writeInt(favourite);
        // -1 marks a null mtime. CREATOR treats every negative value as null, so a date before
        // 1970 also comes back null.
        dest.writeLong(mtime == null ? -1 : mtime.getTime());
    }

    /**
     * Fills the fields directly, without the setters; reading them in a different order from
     * writeToParcel would shift every later field.
     */
    public static final Parcelable.Creator<FileBean> CREATOR = new Parcelable.Creator<FileBean>() {
        public FileBean createFromParcel(Parcel in) {
            FileBean bean = new FileBean();
            bean.id = in.readInt();
            bean.name = in.readString();
            bean.type = in.readString();
            bean.suffix_name = in.readString();
            bean.favourite = in.readInt();
            long time = in.readLong();
            bean.mtime = time < 0 ? null : new Date(time);
            return bean;
        }

        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };
}
