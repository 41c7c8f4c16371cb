/*
 * Holds one place: its title, address, coordinates and distance, plus the original and thumbnail
 * file paths attached to it. It is Serializable so the chosen place can travel in an Intent extra,
 * and it orders places by distance.
 */
package com.belrazo.binder.ui.location;

import java.io.Serializable;

/**
 * Location Model
 */
public class MXPlace implements Serializable, Comparable<MXPlace> {
    private String title;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Only its integer part is used when places are compared.
     */
    private double distance;

    /**
     * Filled in, together with thumbnailPath, by the fragment's setFilePath on the selected place
     * before that place is returned.
     */
    private String originalPath;
    private String thumbnailPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String toString() {
        return "MXPlace{" +
                "title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                ", originalPath='" + originalPath + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }

    @Override
    public int compareTo(MXPlace another) {

        // Both distances are cast to int, which drops the fraction. So 2.9 and 2.1 compare equal,
        // while 1.9 sorts before 2.0, and sorting with this gives ascending distance.
        return Integer.valueOf((int) (distance)).compareTo(Integer.valueOf((int) another.distance));
    }
}
