/*
 * Stand-in for the player library's video source: the address to play.
 */
package com.zxplayer.common.media;

public class VideoSource {
    private final String url;

    public VideoSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
