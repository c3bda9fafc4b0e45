// Stand-in for the flutter_local_notifications plugin's style (the plugin is not served).
package com.dexterous.flutterlocalnotifications.models;

public enum NotificationStyle { Default }
