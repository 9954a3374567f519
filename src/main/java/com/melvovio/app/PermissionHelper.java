package com.melvovio.app;

/** Screens that ask for a permission before an action keep the pending request here until the answer comes. */
public interface PermissionHelper {

    class RequestPermissionObject {
        private final int requestCode;
        private final String url;

        public RequestPermissionObject(int requestCode, String url) {
            this.requestCode = requestCode;
            this.url = url;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String getUrl() {
            return url;
        }
    }
}
