/*
 * Hands the chooser a fake EGL host with a fixed list of configs and checks which config it
 * returns. Host ignores the requested spec, so all filtering is left to the chooser's
 * eglGetConfigAttrib reads. Those reads look up each value in a Config by the attribute's position
 * in ATTRIBUTES. eglChooseConfig reports the full count and copies the first size configs when it
 * is given an array.
 */
package glconfig;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import org.junit.jupiter.api.Test;

class EglConfigChooserTest {
  /**
   * A Config's values follow this order: red, green, blue, alpha, depth, stencil, sample buffers,
   * samples.
   */
  static final List<Integer> ATTRIBUTES = Arrays.asList(EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE,
      EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE,
      EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SAMPLES);
  /**
   * Host never reads the display, so any display serves.
   */
  static final EGLDisplay DISPLAY = new EGLDisplay() {};

  /** A config with its values for ATTRIBUTES, in that order. */
  static class Config extends EGLConfig {
    final int[] values;
    Config(int... values) { this.values = values; }
  }

  /**
   * An EGL host that offers the given configs; unknown attributes are not found. Written out in
   * full: a Proxy would initialise EGL10, whose constants need Android's native EGL.
   */
  static class Host implements EGL10 {
    final Config[] offered;
    Host(Config... offered) { this.offered = offered; }

    public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] configs, int size, int[] count) {
      // With configs null, only the count is filled in. A size above the offered count would make
      // arraycopy throw.
      if (configs != null) System.arraycopy(offered, 0, configs, 0, size);
      count[0] = offered.length;
      return true;
    }
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
      int i = ATTRIBUTES.indexOf(attribute);
      // An attribute outside the list returns false and leaves value untouched.
      if (i >= 0) value[0] = ((Config) config).values[i];
      return i >= 0;
    }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] n) { return false; }
    public EGLContext eglGetCurrentContext() { return null; }
    public EGLDisplay eglGetCurrentDisplay() { return null; }
    public EGLSurface eglGetCurrentSurface(int which) { return null; }
    public EGLDisplay eglGetDisplay(Object id) { return null; }
    /**
     * Always reports success, so error checks after the calls pass.
     */
    public int eglGetError() { return EGL10.EGL_SUCCESS; }
    public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
    public String eglQueryString(EGLDisplay d, int name) { return null; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
    public boolean eglReleaseThread() { return false; }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
    public boolean eglTerminate(EGLDisplay d) { return false; }
    public boolean eglWaitGL() { return false; }
    public boolean eglWaitNative(int engine, Object b) { return false; }
  }

  @Test
  void choosesAmongTheHostsConfigs() {
    // In ATTRIBUTES order: rgb565 has 16 bits of depth and no samples, msaa565 is the same with 1
    // sample buffer and 4 samples, and shallow8888 has no depth.
    Config rgb565 = new Config(5, 6, 5, 0, 16, 0, 0, 0), msaa565 = new Config(5, 6, 5, 0, 16, 0, 1, 4);
    Config shallow8888 = new Config(8, 8, 8, 8, 0, 0, 0, 0), rgba8888 = new Config(8, 8, 8, 8, 16, 0, 0, 0);
    Config rgba4444 = new Config(4, 4, 4, 4, 16, 0, 0, 0);
    EglConfigChooser msaa = new EglConfigChooser(5, 6, 5, 0, 16, 0, 4);
    EglConfigChooser exact = new EglConfigChooser(8, 8, 8, 8, 16, 0, 0);
    // Only msaa565 has the 4 samples asked for, and it is picked over the plain rgb565 offered
    // first.
    assertSame(msaa565, msaa.chooseConfig(new Host(rgb565, msaa565), DISPLAY));
    // The 8888 config without depth is passed over for the one with 16 bits of depth.
    assertSame(rgba8888, exact.chooseConfig(new Host(rgb565, shallow8888, rgba8888), DISPLAY));
    // With no deep 8888 offered, rgb565 is returned rather than rgba4444 or shallow8888.
    assertSame(rgb565, exact.chooseConfig(new Host(rgba4444, shallow8888, rgb565), DISPLAY));
    // Neither rgba4444 nor shallow8888 is returned, so the choice is null.
    assertNull(exact.chooseConfig(new Host(rgba4444, shallow8888), DISPLAY));
  }
}
