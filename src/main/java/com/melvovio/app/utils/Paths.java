package com.melvovio.app.utils;

import android.content.Context;

/** The app's own links ("path:" links, e.g. "launcherId:6020/detailId:42"), read by {@link PathResolver}. */
public class Paths {

    /** A link: its launcher, the meeting (the item of a meetings launcher) and the screen it opens. */
    public static class PathObject {
        private final Context context;
        private final String path;

        public PathObject(Context context, String path) {
            this.context = context;
            this.path = path.replace("path:", "");
        }

        public String getLauncherId() {
            return PathResolver.getLauncherId(path);
        }

        public String getMeetingId() {
            return PathResolver.getDetailId(path);
        }

        public Navigator.NavigationObject getNavigation() {
            return PathResolver.resolve(context, path);
        }
    }
}
