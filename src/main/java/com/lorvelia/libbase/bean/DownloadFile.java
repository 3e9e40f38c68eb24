/*
 * Holds one file to download: its name, target directory, primary and backup URLs, optional
 * request headers, sizes and callback interval. It can be flattened into a Parcel so that a list
 * of these files can travel inside an Intent.
 */
package com.lorvelia.libbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class DownloadFile implements Parcelable {
    //文件名字（带后缀）
    public String name;
    //保存的文件父目录
    public String saveFileParentPath;
    //下载链接，第一个为主链接，其余为备用链接
    public List<String> downloadUrl;
    //清求头，一般不用
    public Map<String,String> header;
    //数据类型
    public String mimeType;
    //文件大小
    public long fileLength;
    //已下载数据大小
    public long currentLength;
    //是否每次都下载（如果已在本地，每次运行都重新下载）
    public boolean alwaysDownloadIfExist;
    //设置下载回调间隔时间，不能小于300
    public int downloadCallbackInterval=500;

    public DownloadFile() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, with header last, so adding
     * or moving a field means changing both methods together.
     */
    protected DownloadFile(Parcel in) {
        name = in.readString();
        saveFileParentPath = in.readString();
        // A null URL list that was written comes back as null, which is why the download code
        // checks downloadUrl for null.
        downloadUrl = in.createStringArrayList();
        mimeType = in.readString();
        fileLength = in.readLong();
        currentLength = in.readLong();
        alwaysDownloadIfExist = in.readByte() != 0;
        // The interval is carried over as written; the 300 ms floor is applied by the download
        // service, not here.
        downloadCallbackInterval = in.readInt();
        header = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<DownloadFile> CREATOR = new Creator<DownloadFile>() {
        @Override
        public DownloadFile createFromParcel(Parcel in) {
            return new DownloadFile(in);
        }

        @Override
        public DownloadFile[] newArray(int size) {
            return new DownloadFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(saveFileParentPath);
        dest.writeStringList(downloadUrl);
        dest.writeString(mimeType);
        dest.writeLong(fileLength);
        dest.writeLong(currentLength);
        dest.writeByte((byte) (alwaysDownloadIfExist ? 1 : 0));
        dest.writeInt(downloadCallbackInterval);
        dest.writeMap(header);
    }
}
