package com.brivelia.live.db;

/**
 * The play source an ad response was loaded for; AdsManager hands it back to its listener.
 */
public class SourceRecord {
}
