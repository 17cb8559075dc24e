/* Stand-in for the audio/video engine's codec implementation kinds (stubs/). */
package ali.mmpc.avengine.video;

public enum VideoCodecImplType { sw, hw }
