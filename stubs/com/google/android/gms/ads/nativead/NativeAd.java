// Stand-in for the Google Mobile Ads SDK's native ad (an ad service, not served): the assets an ad
// supplies. Each asset is null (no aspect ratio, no video) unless a subclass gives it.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public String getHeadline() { return null; }
    public String getBody() { return null; }
    public String getCallToAction() { return null; }
    public Image getIcon() { return null; }
    public Double getStarRating() { return null; }
    public String getStore() { return null; }
    public String getPrice() { return null; }
    public String getAdvertiser() { return null; }
    public MediaContent getMediaContent() { return null; }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
