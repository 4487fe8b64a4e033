package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.milerix.util.APPrefUtils;

/**
 * The configuration the SDK's server sends (which modules run, after which delay, and the cache
 * limit), kept as JSON in the SDK preferences:
 * {"components": {"crash": {"active"}, "device": {"active", "gaid"}, "version"/"location"/"dialog"/
 * "ad"/"poll"/"note": {"active", "delay"}, "log": {"active"}, "cache": {"maxAge"}}}.
 * A new one has every module off, no delay and no cache limit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APOnlineConfiguration {

    private static final String PREFS_ONLINE_CONF = "PREFS_ONLINE_CONF";

    private Components components = new Components();

    public Components getComponents() {
        return components;
    }

    public void setComponents(Components components) {
        this.components = components;
    }

    /**
     * The stored configuration, or null when none is stored (or it can't be read).
     */
    public static APOnlineConfiguration load() {
        try {
            String json = APPrefUtils.readString(PREFS_ONLINE_CONF, null);
            return json == null ? null : new ObjectMapper().readValue(json, APOnlineConfiguration.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void save() {
        try {
            APPrefUtils.writeString(PREFS_ONLINE_CONF, new ObjectMapper().writeValueAsString(this));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Components {
        private Switch crash = new Switch();
        private Device device = new Device();
        private Module version = new Module();
        private Module location = new Module();
        private Module dialog = new Module();
        private Module ad = new Module();
        private Module poll = new Module();
        private Log log = new Log();
        private Module note = new Module();
        private Cache cache = new Cache();

        public Switch getCrash() { return crash; }
        public void setCrash(Switch crash) { this.crash = crash; }
        public Device getDevice() { return device; }
        public void setDevice(Device device) { this.device = device; }
        public Module getVersion() { return version; }
        public void setVersion(Module version) { this.version = version; }
        public Module getLocation() { return location; }
        public void setLocation(Module location) { this.location = location; }
        public Module getDialog() { return dialog; }
        public void setDialog(Module dialog) { this.dialog = dialog; }
        public Module getAd() { return ad; }
        public void setAd(Module ad) { this.ad = ad; }
        public Module getPoll() { return poll; }
        public void setPoll(Module poll) { this.poll = poll; }
        public Log getLog() { return log; }
        public void setLog(Log log) { this.log = log; }
        public Module getNote() { return note; }
        public void setNote(Module note) { this.note = note; }
        public Cache getCache() { return cache; }
        public void setCache(Cache cache) { this.cache = cache; }
    }

    /** A module that is on or off. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Switch {
        private boolean active;

        public boolean getActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
    }

    /** A module that starts after a delay (ms) when on. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Module extends Switch {
        private int delay;

        public int getDelay() { return delay; }
        public void setDelay(int delay) { this.delay = delay; }
    }

    /** Device information; gaid (send the advertising id) may be absent. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Device extends Switch {
        private Boolean gaid;

        public Boolean getGaid() { return gaid; }
        public void setGaid(Boolean gaid) { this.gaid = gaid; }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Log {
        private boolean active;

        public boolean isActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
    }

    /** maxAge (ms): the longest a cached answer may be used; 0 = no limit from the server. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Cache {
        private long maxAge;

        public long getMaxAge() { return maxAge; }
        public void setMaxAge(long maxAge) { this.maxAge = maxAge; }
    }
}
