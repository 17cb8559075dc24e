/* Stand-in for the audio/video engine's denoise kinds (stubs/). */
package ali.mmpc.avengine.video;

public enum VideoDenoiseType { none, low, high }
