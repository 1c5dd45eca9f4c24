package com.dratara.speedometer.tripmanager;

public class GpsServiceUpdater {


    // Static: the service builds its own updater on each fix and must reach the screen's listener.
    private static OnGpsServiceUpdated onGpsServiceUpdated;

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
