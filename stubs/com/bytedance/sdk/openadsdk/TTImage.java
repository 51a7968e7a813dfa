package com.bytedance.sdk.openadsdk;

/** Stand-in (stubs/) for the tt SDK's image: an icon or a video cover by its URL. */
public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
