/*
 * Describes one package file by its name, path and modification time, and builds Resources and an
 * AssetManager for that file through HashUtils the first time each is asked for. Only the three
 * public fields cross a Parcel, so after unparceling the Resources and AssetManager are built
 * again on demand.
 */
package com.nordelor.keyboard.frame.zip;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.nordelor.keyboard.loader.HashUtils;

public class ZipPackageInfo implements Parcelable {

    public String packageName;
    /**
     * 文件路径
     */
    public String path;
    /**
     * 文件最后修改时间
     */
    public long lastModified;

    // 需要Context，所以下面资源需要延迟加载
    private Resources resources;
    private AssetManager assetManager;

    public ZipPackageInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes: packageName, path, lastModified; changing one
     * order without the other mixes up the values.
     */
    public ZipPackageInfo(Parcel in) {
        packageName = in.readString();
        path = in.readString();
        lastModified = in.readLong();
    }

    public Resources getResources(Context context) throws PackageParseException {
        // A null from HashUtils is not kept, so the next call asks HashUtils again.
        if (resources != null) {
            return resources;
        }
        resources = HashUtils.getResources(context, path);
        return resources;
    }

    /**
     * Cached apart from resources, so asking for one does not build the other.
     */
    public AssetManager getAssetManager(Context context) throws PackageParseException {
        if (assetManager != null) {
            return assetManager;
        }
        assetManager = HashUtils.getAssetManager(context, path);
        return assetManager;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(path);
        dest.writeLong(lastModified);
    }

    public static final Parcelable.Creator<ZipPackageInfo> CREATOR
            = new Parcelable.Creator<ZipPackageInfo>() {
        @Override
        public ZipPackageInfo createFromParcel(Parcel in) {
            return new ZipPackageInfo(in);
        }

        @Override
        public ZipPackageInfo[] newArray(int size) {
            return new ZipPackageInfo[size];
        }
    };
}
