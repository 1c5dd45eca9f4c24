/*
 * inflate builds activity_main with no parent and casts its root to DrawerLayout, so the layout's
 * root must be a DrawerLayout or this throws ClassCastException. The navigation view is looked up
 * once by id and kept. getRoot returns the drawer, ready for setContentView.
 */
package com.dratara.speedometer.tripmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.dratara.speedometer.tripmanager.R;
import com.google.android.material.navigation.NavigationView;

/** View binding of activity_main, written by hand: the drawer is its root. */
public final class ActivityMainBinding implements ViewBinding {
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;

    private ActivityMainBinding(DrawerLayout drawerLayout, NavigationView navigationView) {
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        DrawerLayout root = (DrawerLayout) inflater.inflate(R.layout.activity_main, null, false);
        // If the layout has no view with id navigationView, findViewById returns null and the
        // field stays null.
        return new ActivityMainBinding(root, root.findViewById(R.id.navigationView));
    }

    @Override
    public View getRoot() {
        return drawerLayout;
    }
}
