/*
 * Wraps a BoniRegion with a sighting count and entered/exited flags so the region's state can be
 * parceled along with the region. The region hash is captured once at construction and then
 * carried through the parcel rather than recomputed, so it stays tied to the original region
 * object. The field order in writeToParcel and the Parcel constructor must match.
 */
package me.boni.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Check entered or exited

 */

public class BoniRegionState implements Parcelable {
    private BoniRegion region;
    private int regionHash;

    private int sightings = 0;
    private boolean entered = false;
    private boolean exited = false;

    /**
     * The region must be non-null because its hashCode is taken here. BoniRegion does not override
     * hashCode, so this is an identity hash.
     */
    public BoniRegionState(BoniRegion region) {
        this.region = region;
        this.regionHash = region.hashCode();
    }

    private BoniRegionState(Parcel in) {
        region = in.readParcelable(BoniRegion.class.getClassLoader());
        sightings = in.readInt();
        regionHash = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false.
        entered = in.readByte() != 0;
        exited = in.readByte() != 0;
    }

    public int getSightings() {
        return sightings;
    }

    public void setSightings(int sightings) {
        this.sightings = sightings;
    }

    public boolean getEntered() {
        return entered;
    }

    public void setEntered(boolean entered) {
        this.entered = entered;
    }

    public boolean getExited() {
        return exited;
    }

    public void setExited(boolean exited) {
        this.exited = exited;
    }

    public BoniRegion getRegion() {
        return region;
    }

    /**
     * Replacing the region leaves regionHash unchanged, so set it separately if it should follow
     * the new region.
     */
    public void setRegion(BoniRegion region) {
        this.region = region;
    }

    public int getRegionHash() {
        return regionHash;
    }

    public void setRegionHash(int regionHash) {
        this.regionHash = regionHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(region, i);
        parcel.writeInt(sightings);
        parcel.writeInt(regionHash);
        parcel.writeByte((byte) (entered ? 1 : 0));
        parcel.writeByte((byte) (exited ? 1 : 0));
    }

    public static final Parcelable.Creator<BoniRegionState> CREATOR
            = new Parcelable.Creator<BoniRegionState>() {
        public BoniRegionState createFromParcel(Parcel in) {
            return new BoniRegionState(in);
        }

        public BoniRegionState[] newArray(int size) {
            return new BoniRegionState[size];
        }
    };
}
