// Stand-in for the flutter_local_notifications plugin's channel action (the plugin is not served).
package com.dexterous.flutterlocalnotifications.models;

public enum NotificationChannelAction { CreateIfNotExists }
