// Stand-in for Piano Composer (not served by any registry): what Composer.getExperience is asked with.
package io.piano.android.composer.model;

import java.util.Map;

public class ExperienceRequest {

    private final boolean debug;

    private final Map<String, String> customVariables;

    private ExperienceRequest(Builder builder) {
        this.debug = builder.debug;
        this.customVariables = builder.customVariables;
    }

    public static class Builder {

        private boolean debug = false;

        private Map<String, String> customVariables;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder customVariables(Map<String, String> customVariables) {
            this.customVariables = customVariables;
            return this;
        }

        public ExperienceRequest build() {
            return new ExperienceRequest(this);
        }
    }
}
