/*
 * Contract for components that accept an orientation value set on them.
 */
package com.fenvatia.aipim.d.interfaces;

public interface Rotatable {
    public void setOrientation(int orientation);
}
