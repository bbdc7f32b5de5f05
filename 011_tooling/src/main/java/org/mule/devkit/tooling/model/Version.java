/*
 * Value object for one documented connector version: its version string, its demo names and
 * whether it has functional docs. Instances come only from the nested Builder, whose setters write
 * straight into a single Version that build returns.
 */
package org.mule.devkit.tooling.model;

import java.util.ArrayList;
import java.util.List;

public class Version {
    private String version;
    private List<String> demos;

    /**
     * Private so that the Builder is the only way to create a Version.
     */
    private Version() {
    }

    /**
     * Defaults to false, but the builder may store null, so callers unboxing it can fail.
     */
    private Boolean hasFunctionalDoc = false;

    private void setDemos(List<String> demos) {
        this.demos = demos;
    }

    /**
     * Null unless the builder's setDemos was called; the list is returned as stored, not copied.
     */
    public List<String> getDemos() {
        return demos;
    }

    private void setHasFunctionalDoc(Boolean hasFunctionalDoc) {
        this.hasFunctionalDoc = hasFunctionalDoc;
    }

    public Boolean hasFunctionalDoc() {
        return hasFunctionalDoc;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Every call to build returns this same instance, so setters called afterwards change a
         * Version already handed out.
         */
        private Version version;
        private List<String> demos;

        private Builder() {
            this.version = new Version();
            this.demos = new ArrayList<>();
        }

        /**
         * Same as Version.getBuilder; each call starts a new, empty Version.
         */
        public static Builder getInstance() {
            return new Builder();
        }

        /**
         * Keeps the caller's list itself, so later changes to that list show in the Version.
         */
        public Builder setDemos(List<String> demos) {
            version.setDemos(demos);
            return this;
        }

        public Builder setVersion(String ver) {
            version.setVersion(ver);
            return this;
        }

        public Builder hasFunctionalDoc(Boolean bool) {
            version.setHasFunctionalDoc(bool);
            return this;
        }

        public Version build() {
            return version;
        }

    }
}
