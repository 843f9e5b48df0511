package com.brivano.polites;

/**
 * Helper interface for updating the view during zoom.
 */
public interface ZoomAnimationListener {
    /**
     * Receives the scale to apply around the point x, y.
     */
    public void onZoom(float scale, float x, float y);
    public void onComplete();
}
