/*
 * Lets Gson build each Data through its no-argument constructor before filling it from JSON.
 */
package com.dratara.speedometer.tripmanager;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class DataInstanceCreator implements InstanceCreator<Data> {
    @Override
    public Data createInstance(Type type) {
        return new Data();
    }
}
