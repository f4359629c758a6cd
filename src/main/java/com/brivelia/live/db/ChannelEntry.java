package com.brivelia.live.db;

/**
 * A channel category as the hide-channel dialog shows it.
 */
public class ChannelEntry {
    public int id;
    public String name;
    public boolean hidden;
}
