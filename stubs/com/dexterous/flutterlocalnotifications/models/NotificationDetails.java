// Stand-in for the flutter_local_notifications plugin's notification model (the plugin is not
// served): the fields NotificationService sets.
package com.dexterous.flutterlocalnotifications.models;

import com.dexterous.flutterlocalnotifications.models.styles.DefaultStyleInformation;
import java.util.List;

/**
 * Only plain fields here; the plugin's class also builds itself from the Flutter side's argument
 * map through a static from method.
 */
public class NotificationDetails {
    public Integer id;
    public String title;
    public String body;
    public String payload;
    public String ticker;
    public String groupKey;
    public String channelId;
    public String channelName;
    public NotificationChannelAction channelAction;
    public Boolean channelBypassDnd;
    public Boolean channelShowBadge;
    public Integer importance;
    public Integer priority;
    public Integer color;
    public Integer audioAttributesUsage;
    public Integer groupAlertBehavior;
    public Boolean autoCancel;
    public Boolean chronometerCountDown;
    public Boolean colorized;
    public Boolean enableLights;
    public Boolean enableVibration;
    public Boolean fullScreenIntent;
    public Boolean indeterminate;
    public Boolean ongoing;
    public Boolean onlyAlertOnce;
    public Boolean playSound;
    public Boolean setAsGroupSummary;
    public Boolean showProgress;
    public Boolean showWhen;
    public Boolean silent;
    public Boolean usesChronometer;
    public Integer maxProgress;
    public Integer progress;
    public ScheduleMode scheduleMode;
    public String scheduledDateTime;
    public String timeZoneName;
    public NotificationStyle style;
    public DefaultStyleInformation styleInformation;
    public List<NotificationAction> actions;
}
