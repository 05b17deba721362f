/* Stand-in for the GPU image library, a renderer whose served build needs OpenGL ES, which this host lacks: it shows the image as it is and keeps the filter it is given. */
package jp.co.cyberagent.android.gpuimage.filter;

import java.util.HashMap;
import java.util.Map;

/** A filter made of a vertex and a fragment shader and the float uniforms set on it. */
public class GPUImageFilter {
    private final String vertexShader;
    private final String fragmentShader;
    private final Map<String, Float> uniforms = new HashMap<>();

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Only stores the value; the library sets it on the compiled shader program.
     */
    public void setFloat(String name, float value) {
        uniforms.put(name, value);
    }
}
