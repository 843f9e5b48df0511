package com.brivano.polites;

/**
 * Helper interface representing a current animation.
 */
public interface Animation {
    /**
     * Returns true while the animation should keep running; false means it has finished.
     */
    public boolean update(GestureImageView view, long time);
}
