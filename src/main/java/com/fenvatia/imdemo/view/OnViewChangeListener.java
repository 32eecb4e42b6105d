/*
 * Single-method listener that receives a view change as an int argument.
 */
package com.fenvatia.imdemo.view;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
