// Stand-in for the flutter_local_notifications plugin's default style (the plugin is not served).
package com.dexterous.flutterlocalnotifications.models.styles;

public class DefaultStyleInformation {
    public final Boolean htmlFormatTitle;
    public final Boolean htmlFormatBody;

    public DefaultStyleInformation(Boolean htmlFormatTitle, Boolean htmlFormatBody) {
        this.htmlFormatTitle = htmlFormatTitle;
        this.htmlFormatBody = htmlFormatBody;
    }
}
