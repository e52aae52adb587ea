/*
 * Carries a famous portrait's four strings from one component to another inside a Parcel. The
 * Parcel constructor reads them back in the order writeToParcel writes them: name, famous, gender,
 * faceColor.
 */
package com.nordelor.keyboard.avataremoji.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ready-made portrait of a famous person (assets avatar_famous/<famous>/): its name, gender and
 * skin colour. Passed to PortraitActivity as the "famous_avatar" extra.
 */
public class FamousAvatar implements Parcelable {
    private final String name;
    private final String famous;
    private final String gender;
    private final String faceColor;

    public FamousAvatar(String name, String famous, String gender, String faceColor) {
        this.name = name;
        this.famous = famous;
        this.gender = gender;
        this.faceColor = faceColor;
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them. If one side is reordered
     * and the other is not, values land in the wrong field; for example, gender would end up in
     * famous.
     */
    protected FamousAvatar(Parcel in) {
        name = in.readString();
        famous = in.readString();
        gender = in.readString();
        faceColor = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getFamous() {
        return famous;
    }

    public String getGender() {
        return gender;
    }

    public String getFaceColor() {
        return faceColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(famous);
        dest.writeString(gender);
        dest.writeString(faceColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild the object from a Parcel. newArray only
     * allocates a typed array of the given size.
     */
    public static final Creator<FamousAvatar> CREATOR = new Creator<FamousAvatar>() {
        @Override
        public FamousAvatar createFromParcel(Parcel in) {
            return new FamousAvatar(in);
        }

        @Override
        public FamousAvatar[] newArray(int size) {
            return new FamousAvatar[size];
        }
    };
}
