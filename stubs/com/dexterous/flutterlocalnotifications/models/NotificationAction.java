// Stand-in for the flutter_local_notifications plugin's action model (the plugin is not served):
// an action read from the map the Flutter side would send.
package com.dexterous.flutterlocalnotifications.models;

import java.util.List;
import java.util.Map;

public class NotificationAction {
    public final String id;
    public final String title;
    public final Boolean cancelNotification;
    public final Boolean contextual;
    public final Boolean showsUserInterface;
    public final Boolean allowGeneratedReplies;
    public final List<?> inputs;

    public NotificationAction(Map<String, Object> arguments) {
        id = (String) arguments.get("id");
        title = (String) arguments.get("title");
        cancelNotification = (Boolean) arguments.get("cancelNotification");
        contextual = (Boolean) arguments.get("contextual");
        showsUserInterface = (Boolean) arguments.get("showsUserInterface");
        allowGeneratedReplies = (Boolean) arguments.get("allowGeneratedReplies");
        inputs = (List<?>) arguments.get("inputs");
    }
}
