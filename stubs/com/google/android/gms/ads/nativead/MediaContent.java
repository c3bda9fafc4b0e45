// Stand-in for the Google Mobile Ads SDK's media content (an ad service, not served).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class MediaContent {
    public float getAspectRatio() { return 0f; }
    public Drawable getMainImage() { return null; }
    public boolean hasVideoContent() { return false; }
}
