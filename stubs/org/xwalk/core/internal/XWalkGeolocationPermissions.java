// Stand-in for Crosswalk's XWalkGeolocationPermissions; invoke reaches the platform callback.
package org.xwalk.core.internal;

public class XWalkGeolocationPermissions {
    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
