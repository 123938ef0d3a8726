/*
 * Mutable pair of latitude and longitude doubles, set by the constructor and changeable later
 * through the setters; no range checks are made.
 */
package com.ba.baselibrary.bean;

public class Gps
{
    private double latitude;// 纬度
    private double longitude;//经度

    public Gps(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

}
