/*
 * Represents one log entry: content, a numeric type, the epoch-millisecond timestamp and its
 * formatted text, and optional call-site class, method and line. Instances convert to and from
 * JSON through the shared JSON mapper and can be written to and read from a Parcel. The
 * constructors chain down to the four-argument one, so each default (empty content, type -1,
 * current time) is filled in one place.
 */
package com.lorvelia.libbase.log;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvelia.libbase.json.JSON;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 通用格式的需要输出的日志对象
 */
public class LogObject implements Parcelable {
    /**
     * Joda formatters are immutable and thread-safe, so one shared instance serves every
     * constructor call; it prints in the default time zone.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    private long timestamp;
    private String time;
    private String content;
    private int type;

    // 代码执行日志属性
    private String callClassName;//代码执行日志属性-用来记录日志的所在类名
    private String callMethodName;//代码执行日志属性-用来记录日志所在方法名
    private int callLineNumber;//代码执行日志属性-用来记录日志打印所在行数

    /**
     * 将日志对象实例转为字符串
     *
     * @param object 日志对象实例
     * @return json格式的日志消息
     */
    public static String convertToString(LogObject object) {
        if (object == null) {
            return "";
        }

        return JSON.toJSON(object);
    }

    /**
     * 将json串转成对应的日志对象实例
     *
     * @param objString json字符串
     * @return 日志实例对象
     */
    public static LogObject convertToObject(String objString) {
        // Empty input gives a new entry stamped with the current time, not null. Malformed JSON,
        // however, yields null, because JSON.parseObject catches the IOException itself and
        // returns null; this catch only sees other runtime exceptions.
        if (objString == null || objString.length() <= 0) {
            return new LogObject();
        }

        LogObject object;
        try {
            object = JSON.parseObject(objString, LogObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            object = new LogObject();
        }

        return object;
    }

    /**
     * Also used by Jackson when parsing, so any field missing from the JSON keeps the values set
     * here, such as the current timestamp and type -1.
     */
    public LogObject() {
        this("");
    }

    public LogObject(String content) {
        this(content, -1);
    }

    public LogObject(String content, int type) {
        this(content, type, System.currentTimeMillis());
    }

    public LogObject(String content, int type, long timestamp) {
        this(content, type, timestamp, FORMATTER.print(timestamp));
    }

    public LogObject(String content, int type, long timestamp, String time) {
        // Only the constructors turn null content into an empty string; setContent stores null as
        // given.
        this.content = content == null ? "" : content;
        this.type = type;
        this.timestamp = timestamp;
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCallClassName() {
        return callClassName;
    }

    public void setCallClassName(String callClassName) {
        this.callClassName = callClassName;
    }

    public String getCallMethodName() {
        return callMethodName;
    }

    public void setCallMethodName(String callMethodName) {
        this.callMethodName = callMethodName;
    }

    public int getCallLineNumber() {
        return callLineNumber;
    }

    public void setCallLineNumber(int callLineNumber) {
        this.callLineNumber = callLineNumber;
    }

    @Override
    public String toString() {
        // Leaves out the call-site fields, which appear only in the JSON and Parcel forms.
        return "Time: " + time + "\nTimeStamp: " + timestamp + "\nType: " + type + "\nContent: " + content + "\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; adding a field means adding it at the same position in both.
        dest.writeLong(timestamp);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeInt(type);
        dest.writeString(callClassName);
        dest.writeString(callMethodName);
        dest.writeInt(callLineNumber);
    }

    protected LogObject(Parcel in) {
        timestamp = in.readLong();
        time = in.readString();
        content = in.readString();
        type = in.readInt();
        callClassName = in.readString();
        callMethodName = in.readString();
        callLineNumber = in.readInt();
    }

    public static final Creator<LogObject> CREATOR = new Creator<LogObject>() {
        @Override
        public LogObject createFromParcel(Parcel source) {
            return new LogObject(source);
        }

        @Override
        public LogObject[] newArray(int size) {
            return new LogObject[size];
        }
    };
}
