package org.zenritec.core.application;

/** What this running instance knows of itself. */
public class AppContext {

    private final AppInstance appInstance;

    public AppContext(AppInstance appInstance) {
        this.appInstance = appInstance;
    }

    public AppInstance getAppInstance() {
        return appInstance;
    }

    public static class AppInstance {

        private final String ipAddress;

        public AppInstance(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        /** The address this instance serves on; may be empty. */
        public String getIpAddress() {
            return ipAddress;
        }
    }
}
