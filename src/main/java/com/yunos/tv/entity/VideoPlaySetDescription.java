/*
 * Wraps one play-set mask and answers each feature question by testing one bit. The constants run
 * from bit 0 (DEF_FLUENCY) to bit 13 (FRC_NONE_DRM). A null mask becomes 0, so every support
 * method then returns false.
 */
package com.yunos.tv.entity;

/**
 * Decodes a play-set bit mask: which qualities, sound formats and special versions a programme
 * (or a purchase/login level) offers. A null mask offers nothing.
 */
public class VideoPlaySetDescription {
    /**
     * Each constant must stay a single, distinct bit, since has tests only one bit and a shared
     * bit would make two features report together.
     */
    public static final long DEF_FLUENCY = 1L;
    public static final long DEF_NORMAL = 1L << 1;
    public static final long DEF_HIGH = 1L << 2;
    public static final long DEF_SUPER = 1L << 3;
    public static final long DEF_FHD = 1L << 4;
    public static final long DEF_4K = 1L << 5;
    public static final long DEF_4K_HDR = 1L << 6;
    public static final long DEF_1080_HDR = 1L << 7;
    public static final long DOLBY = 1L << 8;
    public static final long DTS = 1L << 9;
    public static final long THREE_DIMENSIONAL = 1L << 10;
    public static final long PANORAMA = 1L << 11;
    public static final long FRC_DRM = 1L << 12;
    public static final long FRC_NONE_DRM = 1L << 13;

    private final long mask;

    public VideoPlaySetDescription(Long playSet) {
        // Unboxing a null Long would throw, so null is mapped to 0 first.
        mask = playSet == null ? 0L : playSet;
    }

    /**
     * True when the bit is set, whatever other bits are set. For example, mask 772 (DEF_HIGH 4 +
     * DOLBY 256 + DTS 512) gives true for DOLBY (772 & 256 = 256) and false for DEF_4K (772 & 32 =
     * 0).
     */
    private boolean has(long bit) {
        return (mask & bit) != 0;
    }

    public boolean supportDEFFLUENCY() {
        return has(DEF_FLUENCY);
    }

    public boolean supportDEFNORMAL() {
        return has(DEF_NORMAL);
    }

    public boolean supportDEFHIGH() {
        return has(DEF_HIGH);
    }

    public boolean supportDEFSUPER() {
        return has(DEF_SUPER);
    }

    public boolean supportDEFFHD() {
        return has(DEF_FHD);
    }

    public boolean supportDEF4K() {
        return has(DEF_4K);
    }

    public boolean supportDEF4KHDR() {
        return has(DEF_4K_HDR);
    }

    public boolean supportDEF1080HDR() {
        return has(DEF_1080_HDR);
    }

    public boolean supportDolby() {
        return has(DOLBY);
    }

    public boolean supportDts() {
        return has(DTS);
    }

    public boolean supportThreeDimensional() {
        return has(THREE_DIMENSIONAL);
    }

    public boolean supportPandorama() {
        return has(PANORAMA);
    }

    /** 60 fps with DRM. */
    public boolean supportFrcDrm() {
        return has(FRC_DRM);
    }

    /** 60 fps without DRM. */
    public boolean supportFrcNoneDrm() {
        return has(FRC_NONE_DRM);
    }
}
