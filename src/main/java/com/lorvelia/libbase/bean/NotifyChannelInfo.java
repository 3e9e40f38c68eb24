/*
 * Describes a notification channel: id, display name, optional group, importance level and the
 * lights, vibration and badge switches. The constructor fills in defaults for a null id or name
 * and replaces an out-of-range level. Equality and hashing are based on id and name.
 */
package com.lorvelia.libbase.bean;

import android.app.NotificationManager;
import android.text.TextUtils;

public class NotifyChannelInfo {
    public String channelId;
    public String channelName;

    public String groupId;

    public int chanelLevel;//级别
    public boolean enableLights;//是否有灯
    public boolean enableVibration;//振动
    public boolean showBadge;//是否显示角标

    public NotifyChannelInfo(String channelId, String channelName, int level) {
        // Note the argument order of the full constructor: lights off, badge shown, vibration off.
        this(channelId,channelName,level,false,true,false);
    }

    public NotifyChannelInfo(String channelId, String channelName, int chanelLevel, boolean enableLights, boolean showBadge, boolean enableVibration) {
        // Levels above 5, or below 0 other than IMPORTANCE_UNSPECIFIED, become IMPORTANCE_LOW. For
        // example, 7 or -3 turns into IMPORTANCE_LOW, while 0 to 5 and IMPORTANCE_UNSPECIFIED are
        // kept.
        if (chanelLevel>5||(chanelLevel<0&&chanelLevel!=NotificationManager.IMPORTANCE_UNSPECIFIED)){
            this.chanelLevel=NotificationManager.IMPORTANCE_LOW;
        }else
            this.chanelLevel = chanelLevel;
        if (null==channelId)this.channelId="notify_channel_normal";
        else  this.channelId =channelId;
        if (null==channelName)this.channelName="默认通知";
        else this.channelName = channelName;
        this.enableLights = enableLights;
        this.showBadge = showBadge;
        this.enableVibration = enableVibration;
    }

    @Override
    public int hashCode() {
        // Hashes are combined with bitwise AND. This keeps equal objects on equal hashes, but many
        // different channels collide.
        return TextUtils.isEmpty(groupId)?channelId.hashCode() & channelName.hashCode() : channelId.hashCode() & channelName.hashCode() & groupId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if ((obj instanceof NotifyChannelInfo) && TextUtils.isEmpty(groupId) && TextUtils.isEmpty(((NotifyChannelInfo)obj).groupId)) {
            NotifyChannelInfo notifyChannelInfo = (NotifyChannelInfo)obj;
            return notifyChannelInfo.channelId.equals(channelId) && notifyChannelInfo.channelName.equals(channelName);
        } else {
            return false;
        }
    }
}
