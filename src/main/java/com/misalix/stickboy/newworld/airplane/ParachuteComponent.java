/*
 * Holds two flags for a parachute, both starting true: whether its protective layer is intact and
 * whether it is airborne; no method sets the layer back once destroy_shield clears it.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.PartComponent;

// 降落伞
public class ParachuteComponent extends PartComponent {

	boolean shield_ = true; 	// 防弹层
	boolean flying_ = true;		// 是否在天上

	public void destroy_shield() {
		shield_ = false;
	}

	public boolean has_shield() {
		return shield_;
	}

	public void set_flying(boolean value) {
		flying_ = value;
	}

	public boolean is_flying() {
		return flying_;
	}
}
