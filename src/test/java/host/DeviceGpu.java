package host;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The device's GPU, which Robolectric has not: a GL view given a renderer has its surface created
 * on a GL thread, and the GL strings are those of a Mali board (ETC textures).
 */
public final class DeviceGpu {
    public static String renderer = "Mali-G57 MC2";
    public static String extensions = "GL_OES_compressed_ETC1_RGB8_texture GL_EXT_texture_format_BGRA8888";

    @Implements(GLSurfaceView.class)
    public static class Surface extends ShadowGLSurfaceView {
        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer glRenderer) {
            new Thread(() -> glRenderer.onSurfaceCreated(null, null), "GLThread").start();
        }
    }

    @Implements(GLES20.class)
    public static class Strings extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            return name == GLES20.GL_RENDERER ? renderer : name == GLES20.GL_EXTENSIONS ? extensions : "OpenGL ES 3.2";
        }
    }
}
