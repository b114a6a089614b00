/*
 * Callback interface through which wrapped motion events reach registered receivers.
 */
package motion;

public interface MotionEventListener {

    void handleMotionEvent(MotionEventWrapper motionEventWrapper);
}
