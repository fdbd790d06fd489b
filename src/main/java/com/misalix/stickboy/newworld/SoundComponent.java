/*
 * A part that loops one sound while it is active: enter starts the loop and keeps its tag, and
 * exit stops that tag before the base exit runs.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.PartComponent;
import com.misalix.platform.PlatformDC;

/**
 * 播放音效
 */
public class SoundComponent extends PartComponent{
	float duration;
	int soundID;
	int soundTag;
	public SoundComponent(int soundID, float duration) {
		this.soundID = soundID;
		this.duration = duration;
	}
	@Override
	public void enter() {
		super.enter();
		soundTag = PlatformDC.get().getPlayer().playLoopSound(soundID);
	}
	@Override
	public void exit() {
		PlatformDC.get().getPlayer().stopByTag(soundTag);
		super.exit();
	}
}
