/*
 * Represents one buff: a button that, when clicked after its cooldown, spends one stored use from
 * Settings. It then plays the buff's sound, logs the use, sends a message through the current
 * StickScreen's hub and restarts the cooldown. The owning BufLayer calls update each frame to
 * advance elapsed, and draws the cooldown arc with drawFilled and the remaining count with
 * drawNumber. setup must run before the other instance methods, since it creates the button and
 * the count actor.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

public class BufObject
{
	final int id;
	float coolingTime;//免费使用道具的冷却时间，单位秒
	float elapsed;//已经经过的时间,单位秒
	float x, y;//中心位置
	MyBaseButton button;
	static final float radius = 29;
	private static final float v_off_x = 20f;
	private static final float v_off_y = -20f;
	private TexStringActor value;
	
	public BufObject(int id)
	{
		this.id = id;
	}

	BufObject setup(float coolingTime, TextureString digits)
	{
		this.coolingTime = coolingTime;
		// Starting at a full cooldown makes the buff usable immediately.
		elapsed = coolingTime;
		TextureAtlas atlas = Utils.<TextureAtlas>load_get("sceneui.atlas");
		String name = "buf" + Const.buf_id_to_name(id);
		button = new MySimpleButton(atlas.findRegion(name))
		{
			@Override
			public void onClick()
			{
				click_buf(id);
			}
			
			@Override
			public Actor hit(float x, float y, boolean touchable)
			{
				return super.hit(x, y, touchable);
			}
		};
		button.setScale(0.8f);
		// A null Settings makes getAvailableNumber fetch the platform settings itself.
		value = new TexStringActor(digits, "" + getAvailableNumber(null));
		value.setScale(0.8f);
		return this;
	}
	
	public void updateBufNumber(Settings settings)
	{
		int n = getAvailableNumber(settings);
		value.setString("" + n);
	}
	
	public float getX() { return x; }
	public float getY() { return y; }
	
	int getAvailableNumber(Settings settings)
	{
		if (settings == null)
		{
			settings = PlatformDC.get().getSettings();
		}
		return settings.getBufNumber(id);
	}
	
	void setPos(float x, float y)
	{
		button.setPosition(x, y);
		value.setPosition(x + v_off_x, y + v_off_y);
		this.x = x;
		this.y = y;
	}
	
	void drawFilled(ShapeRenderer renderer)
	{
		float free = 1 - getCoolingPercent();
		if (free <= 0.0001f) return;
		int steps = (int)(free * 800);
		// Draws the part still cooling, starting at the top. With coolingTime 10 and elapsed 2.5,
		// percent is 0.25 and free is 0.75, giving a 270-degree arc with 600 segments; short arcs
		// get at least 10 segments.
		renderer.arc(x, y, radius, 90, free * 360f, Math.max(steps, 10));
	}
	
	/**
	 * Same arc as drawFilled; whether it shows as an outline depends on the ShapeType the renderer
	 * was begun with.
	 */
	void drawLine(ShapeRenderer renderer)
	{
		float free = 1 - getCoolingPercent();
		if (free <= 0.0001f) return;
		int steps = (int)(free * 800);
		renderer.arc(x, y, radius, 90, free * 360f, Math.max(steps, 10));
	}
	
	void drawNumber(SpriteBatch batch, TextureRegion valueBg)
	{
		float cx = getX() + v_off_x;
		float cy = getY() + v_off_y;
		float pivotx = valueBg.getRegionWidth() / 2f;
		float pivoty = valueBg.getRegionHeight() / 2f;
		
		// The background box is centered on the count's position and scaled like the count, so
		// both use the 0.8 scale set in setup.
		batch.draw(valueBg, cx - pivotx, cy - pivoty, pivotx, pivoty,
				valueBg.getRegionWidth(), valueBg.getRegionHeight(),
				value.getScaleX(), value.getScaleY(), 0);
		
		value.drawMe(batch, 1f);
	}
	
	public float getCoolingTime()
	{
		return coolingTime;
	}
	
	public boolean mayTake()
	{
		return elapsed >= coolingTime;
	}
	
	public void gotoShop()
	{
		S.play(3);
		BaseGame game = Utils.getBaseGame();
		ShopScreen.pushShop(new ShopScreen(game).setup(false));
	}
	
	public void take()
	{
		// The button's parent is the BufLayer, whose setEnable toggles this touchability.
		if (button.getParent().getTouchable() != Touchable.enabled)
			return;
		StickScreen screen = StickScreen.tryGet();
		if (screen == null) return;
		Settings settings = PlatformDC.get().getSettings();
		// With no uses left, the shop opens instead and the cooldown is not restarted.
		if (!settings.tryUseBuf(id))
		{
			gotoShop();
			return;
		}
		start_buf_sound_effect(id);
		log_flurry();
		value.setString("" + getAvailableNumber(settings));
		MessageChannels.Message msg = screen.getShareMessage();
		msg.i = this.id;
		screen.getHub().sendMessage(msg, 5);
		// A negative elapsed marks a fresh use: mayTake turns false, getCoolingPercent clamps it
		// to 0, and the next update resets it to 0 without adding delta.
		elapsed = -1;
	}
	
	void start_buf_sound_effect(int id)
	{
		// Ids outside 0 to 5 play no sound.
		switch (id)
		{
			case 0:
				S.play(40);
				break;
			case 1:
				S.play(43);
				break;
			case 2:
				S.play(41);
				break;
			case 3:
				S.play(44);
				break;
			case 4:
				S.play(46);
				break;
			case 5:
				S.play(45);
				break;
		}
	}
	
	private void log_flurry()
	{
		FlurryMessage log = FlurryMessage.make("ITEM",
				"item_use", Const.buf_id_to_name(id));
		PlatformUtils.flurry(log);
	}
	
	public void update(float delta)
	{
		if (elapsed < 0)
		{
			elapsed = 0;
			return;
		}
		if (elapsed < coolingTime)
		{
			// Growth stops once elapsed reaches coolingTime, so it overshoots by at most one
			// frame's delta.
			elapsed += delta;
		}
	}
	
	void click_buf(int id)
	{
		if (mayTake())
			take();
		else
			not_available(id);
	}
	
	public float getCoolingPercent()
	{
		return MathUtils.clamp(elapsed / coolingTime, 0, 1);
	}
	
	void not_available(int id)
	{
	}
}
