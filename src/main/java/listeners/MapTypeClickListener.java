/*
 * Selects a map type and shows it. select stores the type under mapType in AppSettings'
 * preferences, restyles the three tiles by index so only the chosen one looks selected, and, if
 * the fragment already has its map, applies the matching map constant. This class handles the
 * normal tile; ExitDialogListener calls select for terrain. mapType turns a stored string back
 * into the map constant, treating unknown values as normal.
 */
package listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratara.speedometer.tripmanager.R;
import com.dratara.speedometer.tripmanager.fragments.map.FragmentMap;
import com.google.android.gms.maps.GoogleMap;

import settings.AppSettings;

/** The map screen's normal map tile; with its siblings it stores and shows the chosen map type. */
public class MapTypeClickListener implements View.OnClickListener {
    /**
     * The order must match the tile and label arrays in select: 0 normal, 1 satellite, 2 terrain.
     */
    private static final String[] TYPES = {"normal", "satellite", "terrain"};

    private final FragmentMap fragment;
    private final Typeface typeface;

    public MapTypeClickListener(FragmentMap fragment, Typeface typeface) {
        this.fragment = fragment;
        this.typeface = typeface;
    }

    /** The map constant of a stored type: "satellite", "terrain", or anything else normal. */
    public static int mapType(String type) {
        // For example, null, "normal" or "hybrid" all give MAP_TYPE_NORMAL.
        return "satellite".equals(type) ? GoogleMap.MAP_TYPE_SATELLITE
                : "terrain".equals(type) ? GoogleMap.MAP_TYPE_TERRAIN : GoogleMap.MAP_TYPE_NORMAL;
    }

    /** Stores the type, marks its tile as chosen and the others as not, and shows it on the map. */
    static void select(FragmentMap fragment, Typeface typeface, String type) {
        // Stored with apply before any view changes, so the choice is kept even if the map is not
        // ready yet.
        AppSettings.getPrefs().edit().putString("mapType", type).apply();
        LinearLayout[] tiles = {fragment.binding.normalMapView, fragment.binding.satelliteMapView, fragment.binding.terrainMapView};
        TextView[] labels = {fragment.binding.normalMapTxt, fragment.binding.satelliteTxt, fragment.binding.terrainTxt};
        // A known type marks exactly one tile. An unknown type marks none of the three, while
        // mapType falls back to normal.
        for (int i = 0; i < TYPES.length; i++) {
            boolean chosen = TYPES[i].equals(type);
            mark(fragment, tiles[i], labels[i], typeface, chosen);
        }
        // Before the map exists, the choice is only stored and shown on the tiles.
        if (fragment.map != null) {
            fragment.map.setMapType(mapType(type));
        }
    }

    static void mark(FragmentMap fragment, LinearLayout tile, TextView label, Typeface typeface, boolean chosen) {
        // Chosen: sky-blue border, bold, textColor. Not chosen: plain border, normal weight, white
        // text.
        tile.setBackground(ContextCompat.getDrawable(fragment.context, chosen ? R.drawable.border_skyblue_bg : R.drawable.border_bg));
        label.setTypeface(typeface, chosen ? Typeface.BOLD : Typeface.NORMAL);
        label.setTextColor(chosen ? ContextCompat.getColor(fragment.context, R.color.textColor) : Color.WHITE);
    }

    @Override
    public void onClick(View view) {
        select(fragment, typeface, "normal");
    }
}
