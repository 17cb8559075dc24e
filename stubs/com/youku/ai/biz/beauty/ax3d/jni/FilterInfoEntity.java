// Stub: stand-in for the maker's native 3D beauty render engine (not in the tree); no native code runs here.
package com.youku.ai.biz.beauty.ax3d.jni;

/**
 * One step of a beauty filter handed to the render engine: the effect and its strength (0 to 1).
 */
public class FilterInfoEntity {
    public String name;
    public float intensity;

    public FilterInfoEntity() {
    }

    public FilterInfoEntity(String name, float intensity) {
        this.name = name;
        this.intensity = intensity;
    }
}
