/*
 * Holds three integer counts, one per unit part, and sends them through a Parcel as three ints in
 * part 1, 2, 3 order. The Parcel constructor reads them back in that same order. TestType carries
 * one of these as a nested Parcelable.
 */
package com.calvatia.physical.beans.base;

import android.os.Parcel;
import android.os.Parcelable;

public class UnitCount implements Parcelable {
    public int unitPart1Count;
    public int unitPart2Count;
    public int unitPart3Count;

    /**
     * All three counts start at 0, the same as the Java default for int fields.
     */
    public UnitCount() {
        this.unitPart1Count = 0;
        this.unitPart2Count = 0;
        this.unitPart3Count = 0;
    }

    public UnitCount(int unitPart1Count, int unitPart2Count, int unitPart3Count) {
        this.unitPart1Count = unitPart1Count;
        this.unitPart2Count = unitPart2Count;
        this.unitPart3Count = unitPart3Count;
    }

    protected UnitCount(Parcel in) {
        unitPart1Count = in.readInt();
        unitPart2Count = in.readInt();
        unitPart3Count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor, or the counts come back
        // swapped.
        dest.writeInt(unitPart1Count);
        dest.writeInt(unitPart2Count);
        dest.writeInt(unitPart3Count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnitCount> CREATOR = new Creator<UnitCount>() {
        @Override
        public UnitCount createFromParcel(Parcel in) {
            return new UnitCount(in);
        }

        @Override
        public UnitCount[] newArray(int size) {
            return new UnitCount[size];
        }
    };

    @Override
    public String toString() {
        return "UnitCount{" +
                "unitPart1Count=" + unitPart1Count +
                ", unitPart2Count=" + unitPart2Count +
                ", unitPart3Count=" + unitPart3Count +
                '}';
    }
}
