package com.brivano.polites;

/**
 * Helper interface to update the fling animation.
 */
public interface FlingAnimationListener {
    /**
     * Receives the offset for one step; onComplete follows once after the final step.
     */
    public void onMove(float dx, float dy);
    public void onComplete();
}
