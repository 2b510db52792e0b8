/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView. chooseConfig runs eglChooseConfig
 * twice with a fixed minimal attribute list: first to count the matching configs, then to fetch
 * them. It hands the array to chooseBest, which filters by the requested depth and stencil sizes
 * and ranks the survivors by multisampling, exact color match and a 5/6/5 fallback. The sizes
 * given to the constructor only affect that ranking, not the query itself.
 */
package glconfig;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * Key/value attribute pairs terminated by EGL_NONE, built once in the constructor and reused
     * by both eglChooseConfig calls.
     */
    protected final int[] configSpec;
    protected int alphaSize;
    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int depthSize;
    protected int stencilSize;
    protected int sampleCount;

    /**
     * One-element output buffer that every getAttrib call reuses for the value eglGetConfigAttrib
     * writes.
     */
    private int[] configValue = new int[1];

    public EglConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize, int sampleCount) {
        this.alphaSize = alphaSize;
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
        this.sampleCount = sampleCount;
        // Sets a fixed minimum of 4 bits per color channel and the OpenGL ES 2.0 renderable bit;
        // the requested sizes stored above are not part of this query.
        configSpec = new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE
        };
    }

    private int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
                          int attribute, int defaultValue) {

        // When the query fails, for example for an attribute the driver does not support, the
        // caller's default is returned instead, so callers here see 0.
        if (egl.eglGetConfigAttrib(display, config, attribute, configValue)) {
            return configValue[0];
        }
        return defaultValue;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

        // query by allowed config
        int[] config_count = new int[1];
        // This first pass passes a null array, so it only fills config_count with the number of
        // matches.
        egl.eglChooseConfig(display, configSpec, null, 0, config_count);

        // Failing here keeps an empty array from reaching chooseBest, which would otherwise return
        // null.
        if (config_count[0] <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        // query with allowed configs to get configs themselves
        EGLConfig[] configs = new EGLConfig[config_count[0]];
        // The second pass fills the array, and config_count is rewritten with the number actually
        // returned.
        egl.eglChooseConfig(display, configSpec, configs, config_count[0], config_count);


        return chooseBest(egl, display, configs);
    }

    /**
     * Skips configs whose depth or stencil is below the requested size. It prefers a multisample
     * or coverage match, then colorMatchConfig, then the first 5/6/5 config without alpha. It returns
     * null if none qualifies.
     */
    public EGLConfig chooseBest(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig defaultConfig = null;
        EGLConfig colorMatchConfig = null;
        EGLConfig multisampleConfig = null;
        for (EGLConfig config : configs) {
            int d = getAttrib(egl, display, config,
                    EGL10.EGL_DEPTH_SIZE, 0);
            int s = getAttrib(egl, display, config,
                    EGL10.EGL_STENCIL_SIZE, 0);
            // Depth and stencil are minimums, so a request for 16/0 accepts a 24/8 config.
            if ((d >= depthSize && s >= stencilSize)) {
                int r = getAttrib(egl, display, config,
                        EGL10.EGL_RED_SIZE, 0);
                int g = getAttrib(egl, display, config,
                        EGL10.EGL_GREEN_SIZE, 0);
                int b = getAttrib(egl, display, config,
                        EGL10.EGL_BLUE_SIZE, 0);
                int a = getAttrib(egl, display, config,
                        EGL10.EGL_ALPHA_SIZE, 0);
                // Only the first qualifying 5/6/5 config without alpha is kept, and it is used
                // only when no better match is found.
                if (defaultConfig == null && r == 5 && g == 6 && b == 5 && a == 0) {
                    defaultConfig = config;
                }

                if (colorMatchConfig == null && r == redSize &&
                        g == greenSize && b == blueSize && a == alphaSize) {
                    colorMatchConfig = config;
                    // With no multisampling requested, the first exact color match ends the scan;
                    // multisampleConfig is then still null, so this match is returned.
                    if (sampleCount == 0) {
                        break;
                    }
                }

                // multisampling
                int sampleBuffer = getAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, 0);
                int numSamples = getAttrib(egl, display, config, EGL10.EGL_SAMPLES, 0);
                // Needs one sample buffer, at least sampleCount samples and exact color sizes;
                // with sampleCount 4, a config reporting 1 buffer and 8 samples qualifies.
                if (multisampleConfig == null && sampleBuffer == 1 &&
                        numSamples >= sampleCount && r == redSize &&
                        g == greenSize && b == blueSize && a == alphaSize) {
                    multisampleConfig = config;
                } else {
                    // coverage sampling
                    int coverageBuffers = getAttrib(egl, display, config, 0x30E0 /*EGL_COVERAGE_BUFFERS_NV*/, 0);
                    int coverageSamples = getAttrib(egl, display, config, 0x30E1 /*EGL_COVERAGE_SAMPLES_NV*/, 0);
                    if (multisampleConfig == null && coverageBuffers == 1 && coverageSamples >= sampleCount
                            && r == redSize && g == greenSize && b == blueSize
                            && a == alphaSize) {
                        multisampleConfig = config;
                    }
                }
            }
        }
        if (multisampleConfig != null) {
            return multisampleConfig;
        }
        if (colorMatchConfig != null) {
            return colorMatchConfig;
        }
        return defaultConfig;
    }
}
