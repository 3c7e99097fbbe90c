/*
 * Pairs a Sensors with a mutable selection flag that starts unselected.
 */
package com.dalvetia.dalvetia.model;

public class WrappedSensor {
	public boolean isSelected = false;
	public Sensors sensor;
}
