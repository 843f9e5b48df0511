package com.brivano.polites;

/**
 * Deceleration based move/fling animation.
 */
public class FlingAnimation implements Animation {

    private float velocityX;				// The starting velocity of the fling in the X direction
    private float velocityY;				// The starting velocity of the fling in the Y direction

    private float factor = 0.95f;           // The factor used to calculate the deceleration
    private float threshold = 10.0f;        // The threshold at which to stop the deceleration

    private FlingAnimationListener listener;	// Listener for this fling

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
    @Override
    public boolean update(GestureImageView view, long time) {

        // Calculate the time
        float elapsed = time / 1000.0f;

        // Update the animator based on new velocity
        float dx = velocityX * elapsed;
        float dy = velocityY * elapsed;

        // Update the velocity
        velocityX = velocityX * factor;
        velocityY = velocityY * factor;

        // Check above threshold
        boolean update = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

        // Notify the listener
        if( listener != null ) {
            // The move is reported before completion, so the last step is still applied before
            // onComplete.
            listener.onMove(dx, dy);

            // Check if done
            if( !update ) {
                listener.onComplete();
            }
        }

        return update;
    }
}
