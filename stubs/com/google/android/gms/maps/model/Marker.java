// Stand-in for Google Play services maps: a marker kept in its map's list; draws nothing.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for Google Play services maps: a marker on a GoogleMap. It keeps position, rotation,
 * icon, visibility and title; remove() takes it off the map's marker list. Nothing is drawn.
 */
public final class Marker {

    private final Collection<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean visible = true;
    private String title;

    /** Stand-in only: made by GoogleMap.addMarker, which passes its own marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position");
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("position");
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", icon=" + icon + ", visible=" + visible + "}";
    }
}
