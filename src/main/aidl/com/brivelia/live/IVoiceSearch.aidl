package com.brivelia.live;

interface IVoiceSearch {
    void putSearchJson(String type, String data);
    boolean isTop();
}
