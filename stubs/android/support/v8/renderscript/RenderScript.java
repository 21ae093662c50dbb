package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
 * registry serves: allocations are plain Java arrays and scripts run in Java on the calling thread.
 * Only the members the app calls. This class is the context every allocation belongs to.
 */
public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
