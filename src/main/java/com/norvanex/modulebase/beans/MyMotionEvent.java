package com.norvanex.modulebase.beans;

/**
 * A copy of the coordinates and action of a MotionEvent, handed to the player's touch handling.
 */
public class MyMotionEvent {
    private final float rawX;
    private final float rawY;
    private final float x;
    private final float y;
    private final int action;

    public MyMotionEvent(float rawX, float rawY, float x, float y, int action) {
        this.rawX = rawX;
        this.rawY = rawY;
        this.x = x;
        this.y = y;
        this.action = action;
    }

    public float getRawX() {
        return rawX;
    }

    public float getRawY() {
        return rawY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getAction() {
        return action;
    }
}
