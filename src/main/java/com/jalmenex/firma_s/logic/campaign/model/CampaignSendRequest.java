package com.jalmenex.firma_s.logic.campaign.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Body of a campaign send, passed on to the campaign API as it came: every JSON property is kept
 * in order and written back unchanged.
 */
public class CampaignSendRequest {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * Every property is kept in arrival order. If a name repeats, its last value wins.
     */
    @JsonAnySetter
    public void set(String name, Object value) {
        properties.put(name, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        // Returns the live map, so a caller's changes are written out too.
        return properties;
    }
}
