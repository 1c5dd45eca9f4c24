/*
 * Gives Gson a new TripState to fill when reading JSON. Fields missing from the JSON therefore
 * keep a fresh object's zero and false values.
 */
package trip;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/** Lets Gson build TripState objects; each call returns a fresh instance. */
public class TripStateAdapter implements InstanceCreator<TripState> {
    @Override
    public TripState createInstance(Type type) {
        return new TripState();
    }
}
