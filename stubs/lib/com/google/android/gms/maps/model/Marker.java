// Stand-in for Google Maps' Marker: the Maps SDK is not on this host; keeps what the app sets on a
// marker of the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MapOverlays owner;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float rotation;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean flat;
    private boolean draggable;
    private boolean visible = true;
    private Object tag;

    Marker(MapOverlays owner, String id, MarkerOptions options) {
        this.owner = owner;
        this.id = id;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        rotation = options.rotation;
        flat = options.flat;
        draggable = options.draggable;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.changed();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * The map draws every marker as the same red dot, so icon, rotation and flat never show,
     * unlike the Maps SDK.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.changed();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        owner.changed();
    }

    /**
     * Only stored, with no redraw asked for; the Maps SDK places the icon by this anchor.
     */
    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
        owner.changed();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        if (visible && owner.contains(this)) {
            owner.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }

    public void remove() {
        hideInfoWindow();
        owner.remove(this);
    }
}
