/*
 * Mutable holder for four float coordinates, kept as two lat/lon pairs prefixed nw and se. Each
 * getter and setter passes its value through unchanged, with no range or ordering checks.
 */
package com.ralratix.gaaf;

public class BlockLatLong {

    /**
     * The fields are package-private, so code in this package can also set them directly without
     * the setters.
     */
    float nwlat;
    float nwlon;
    float selat;
    float selon;

    public float getNwlat() {
        return nwlat;
    }

    public void setNwlat(float nwlat) {
        this.nwlat = nwlat;
    }

    public float getNwlon() {
        return nwlon;
    }

    public void setNwlon(float nwlon) {
        this.nwlon = nwlon;
    }

    public float getSelat() {
        return selat;
    }

    public void setSelat(float selat) {
        this.selat = selat;
    }

    public float getSelon() {
        return selon;
    }

    public void setSelon(float selon) {
        this.selon = selon;
    }

}
