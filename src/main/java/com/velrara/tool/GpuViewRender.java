/*
 * Reads the OpenGL renderer, vendor, version and extension strings once a GL surface exists and
 * passes them to GpuView's static setters, logging each one. The resize and per-frame callbacks
 * are empty, so the renderer draws nothing.
 */
package com.velrara.tool;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GpuViewRender implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // glGetString needs a current GL context, which exists on the GL thread once this callback
        // runs.
        GpuView.setGpuType(gl.glGetString(GL10.GL_RENDERER));
        GpuView.setGpuVender(gl.glGetString(GL10.GL_VENDOR));
        GpuView.setGpuVersion(gl.glGetString(GL10.GL_VERSION));
        GpuView.setGpuExtension(gl.glGetString(GL10.GL_EXTENSIONS));


        // Each string is queried again for the debug log rather than reusing the values passed
        // above.
        Log.d("tmsk", "---set GpuView----GL_RENDERER=" + gl.glGetString(GL10.GL_RENDERER));
        Log.d("tmsk", "---set GpuView----GL_VENDOR=" + gl.glGetString(GL10.GL_VENDOR));
        Log.d("tmsk", "---set GpuView----GL_VERSION=" + gl.glGetString(GL10.GL_VERSION));
        Log.d("tmsk", "---set GpuView----GL_EXTENSIONS=" + gl.glGetString(GL10.GL_EXTENSIONS));

    }

    /**
     * Left empty: size changes and frames need no handling, since the GPU strings are captured
     * when the surface is created.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }


}
