/*
 * Holds a UUID string with major and minor integers, set only in the constructor and read through
 * getters, so an instance never changes.
 */
package com.galtato.library;

class SHRegion {

    private String UUID;
    private int majorNumber;
    private int minorNumber;

    public SHRegion(String UUID, int major, int minor) {
        this.UUID = UUID;
        this.majorNumber = major;
        this.minorNumber = minor;
    }
    
    public String getUUID() {
        return UUID;
    }
    
    public int getMajor() {
        return majorNumber;
    }
    
    public int getMinor() {
        return minorNumber;
    }
}
