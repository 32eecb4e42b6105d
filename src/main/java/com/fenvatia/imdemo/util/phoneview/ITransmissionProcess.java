/*
 * Progress callback; returning 1 asks write2SDFromInput to cancel.
 */
package com.fenvatia.imdemo.util.phoneview;

public interface ITransmissionProcess {

	public int transmissionProcess(int process);
}
