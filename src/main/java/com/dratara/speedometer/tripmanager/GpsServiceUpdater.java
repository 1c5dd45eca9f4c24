package com.dratara.speedometer.tripmanager;

public class GpsServiceUpdater {


    private OnGpsServiceUpdated onGpsServiceUpdated;

  public void setOnGpsServiceUpdate(OnGpsServiceUpdated onGpsServiceUpdated) {
      this.onGpsServiceUpdated = onGpsServiceUpdated;
    }
    /**
     * Calling this before setOnGpsServiceUpdate throws NullPointerException.
     */
    public void update(){
        this.onGpsServiceUpdated.update();
    }

}
