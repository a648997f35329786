package com.velrara.tool;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * View the game adds to read the GPU's strings: its GpuViewRender fills them once a GL context
 * exists, and the game reads them through the static getters.
 */
public class GpuView extends GLSurfaceView {

    /**
     * These are static, so all GpuViews share one set and the last setter call wins. Each is null
     * until its setter runs.
     */
    private static String mGpuType;
    private static String mGpuVender;
    private static String mGpuVersion;
    private static String mGpuExtension;

    public GpuView(Context context) {
        super(context);
        // GLSurfaceView allows setRenderer only once per view and starts the GL thread with it.
        setRenderer(new GpuViewRender());
    }

    static void setGpuType(String type) {
        mGpuType = type;
    }

    static void setGpuVender(String vender) {
        mGpuVender = vender;
    }

    static void setGpuVersion(String version) {
        mGpuVersion = version;
    }

    static void setGpuExtension(String extension) {
        mGpuExtension = extension;
    }

    public static String getGpuType() {
        return mGpuType;
    }

    public static String getGpuVender() {
        return mGpuVender;
    }

    public static String getGpuVersion() {
        return mGpuVersion;
    }

    public static String getGpuExtension() {
        return mGpuExtension;
    }
}
