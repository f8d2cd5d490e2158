/*
 * Stand-in for the ad SDK's resource class, under the names the app's code uses for it: each
 * constant is the app's own id or layout.
 */
package com.kwad.sdk;

public final class R {

    public static final class c {
        public static final int title = net.caltano.hlzzx.R.id.title;
        public static final int splash_container = net.caltano.hlzzx.R.id.splash_container;
    }

    public static final class d {
        public static final int fragment_main = net.caltano.hlzzx.R.layout.fragment_main;
    }

    public static final class id {
        public static final int title = net.caltano.hlzzx.R.id.title;
        public static final int progress = net.caltano.hlzzx.R.id.progress;
        public static final int add = net.caltano.hlzzx.R.id.add;
        public static final int fragment = net.caltano.hlzzx.R.id.fragment;
    }

    public static final class layout {
        public static final int activity_main = net.caltano.hlzzx.R.layout.activity_main;
    }
}
