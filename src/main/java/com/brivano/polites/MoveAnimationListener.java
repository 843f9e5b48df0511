package com.brivano.polites;

/**
 * Helper interface for updating movement.
 */
public interface MoveAnimationListener {
    /**
     * Receives the offset to apply for one movement step.
     */
    public void onMove(float dx, float dy);
}
