package com.zalmerix.ecc.system;

/**
 * Settings shared by the whole EC toolkit.
 */
public final class SystemConfig {

    private static final SystemConfig config = new SystemConfig();

    /** 0 writes points uncompressed (04 x y); any other mode writes them compressed (02/03 x). */
    private volatile int ptCompression;

    private SystemConfig() {
    }

    public static SystemConfig getConfig() {
        return config;
    }

    public void setPtCompression(int ptCompression) {
        this.ptCompression = ptCompression;
    }

    public int getPtCompression() {
        return ptCompression;
    }
}
