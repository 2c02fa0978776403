// Stand-in for SimpleFacebook's SimpleFacebookConfiguration: the app id, namespace, permissions and audience.
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

/**
 * Unlike the library's class, this stub has no getters, so nothing reads these stored values back.
 */
public class SimpleFacebookConfiguration {
    private final String appId;
    private final String namespace;
    private final Permissions[] permissions;
    private final SessionDefaultAudience defaultAudience;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        namespace = builder.namespace;
        permissions = builder.permissions;
        defaultAudience = builder.defaultAudience;
    }

    public static class Builder {
        private String appId;
        private String namespace;
        private Permissions[] permissions = new Permissions[0];
        private SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;

        public Builder setAppId(String value) { appId = value; return this; }
        public Builder setNamespace(String value) { namespace = value; return this; }
        public Builder setPermissions(Permissions[] value) { permissions = value; return this; }
        public Builder setDefaultAudience(SessionDefaultAudience value) { defaultAudience = value; return this; }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
