// Stand-in for the flutter_local_notifications plugin's schedule mode (the plugin is not served).
package com.dexterous.flutterlocalnotifications.models;

public enum ScheduleMode { exactAllowWhileIdle }
