/*
 * Checks that a GpuView's renderer, given a GL10 answering glGetString, stores the four strings
 * where GpuView's static getters read them.
 */
package com.velrara.tool;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import gldriver.GlDriverStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpuViewTest {
	@Test
	public void rendererFillsGpuStrings() throws Exception {
		GpuView view = new GpuView(Robolectric.setupActivity(Activity.class));
		// createSurface calls the renderer's onSurfaceCreated directly, so the getters can be
		// checked at once.
		GlDriverStandIn.createSurface(view, "Adreno 740", "Qualcomm", "OpenGL ES 3.2 V@0615", "GL_OES_texture_3D");
		assertEquals("Adreno 740", GpuView.getGpuType());
		assertEquals("Qualcomm", GpuView.getGpuVender());
		assertEquals("OpenGL ES 3.2 V@0615", GpuView.getGpuVersion());
		assertEquals("GL_OES_texture_3D", GpuView.getGpuExtension());
	}
}
