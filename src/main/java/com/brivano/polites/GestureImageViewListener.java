package com.brivano.polites;

/**
 * Listener used to detect various touch events.
 */
public interface GestureImageViewListener {
    /**
     * Callbacks for the touch point, the current position and the current scale of the view.
     */
    public void onTouch(float x, float y);
    public void onPosition(float x, float y);
    public void onScale(float scale);
}
