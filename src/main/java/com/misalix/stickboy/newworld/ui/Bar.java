/*
 * Eases a displayed fraction toward a target: act calls update, which moves current_percent toward
 * dest_percent and calls update_draw only while the value is still changing. Once the gap drops
 * under epsilon, the value snaps to the target and balanced_ skips all work until set_dest clears
 * it.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.common.actor.AnchorActor;

public class Bar extends AnchorActor
{
	final float alpha = 0.9f;
	float epsilon = 0.01f;
	float dest_percent;
	float current_percent;
	boolean balanced_;
	
	public Bar(float dest_percent)
	{
		this.dest_percent = dest_percent;
		this.current_percent = dest_percent;
		this.balanced_ = false;
	}
	
	public float getEpsilon()
	{
		return epsilon;
	}
	
	public void setEpsilon(float epsilon)
	{
		this.epsilon = epsilon;
	}
	
	void set_percent_(float percent)
	{
		current_percent = MathUtils.clamp(percent, 0, 1);
	}

	void set_dest(float dest)
	{
		this.dest_percent = MathUtils.clamp(dest, 0, 1);
		this.balanced_ = false;
	}
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		update(delta);
	}
	
	void update(float delta)
	{
		if (update_percent(delta))
		{
			update_draw();
		}
	}

	/**
	 * 更新进度
	 * 
	 * @param delta
	 * @return true if the bar is not in balanced state
	 */
	boolean update_percent(float delta)
	{
		if (balanced_)
			return false;
		if (Math.abs(this.current_percent - this.dest_percent) < this.epsilon)
		{
			this.current_percent = this.dest_percent;
			balanced_ = true;
		} else
		{
			// This closes a tenth of the gap per call, whatever delta is: from 0 toward 1 it goes
			// 0.1, 0.19, 0.271.
			this.current_percent = this.current_percent * alpha + this.dest_percent * (1 - alpha);
		}
		return true;
	}
	
	void update_draw() {}
}
