/*
 * Describes a beacon region by an identifier, a UUID string, and major and minor strings, and lets
 * it pass between Android components as a Parcelable. The public constructor normalizes the UUID
 * through stripHyphens. The Parcel constructor and CREATOR restore the fields in the exact order
 * writeToParcel wrote them.
 */
package me.boni.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class BoniRegion implements Parcelable {

    private String identifier;
    private String uuid;
    private String major;
    private String minor;

    /**
     * Only this constructor strips hyphens; setUuid stores its argument as given.
     */
    public BoniRegion(String identifier, String UUID, String major, String minor) {
        this.identifier = identifier;
        this.uuid = stripHyphens(UUID);
        this.major = major;
        this.minor = minor;
    }

    private BoniRegion(Parcel in) {
        identifier = in.readString();
        uuid = in.readString();
        major = in.readString();
        minor = in.readString();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    // Helpers
    private String stripHyphens(String UUID) {
        String UUIDNoHyphen = "";
        if (UUID != null) {
            UUIDNoHyphen = UUID.replace("-", "");
            UUIDNoHyphen = UUIDNoHyphen.trim();
        }
        return UUIDNoHyphen;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(identifier);
        parcel.writeString(uuid);
        parcel.writeString(major);
        parcel.writeString(minor);
    }

    public static final Parcelable.Creator<BoniRegion> CREATOR
            = new Parcelable.Creator<BoniRegion>() {
        public BoniRegion createFromParcel(Parcel in) {
            return new BoniRegion(in);
        }

        public BoniRegion[] newArray(int size) {
            return new BoniRegion[size];
        }
    };
}
