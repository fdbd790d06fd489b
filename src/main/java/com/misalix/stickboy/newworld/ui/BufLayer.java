/*
 * Holds a set of buff buttons and drives their cooldowns and overlays. Each added BufObject puts
 * its button in this group, and act advances every object's cooldown unless paused. Draw renders
 * the buttons, then a translucent cooldown arc over each, then each object's count on a background
 * box. The row and column methods only position objects already added, so they take effect for
 * objects added before the call.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

public class BufLayer extends Group
{
	/**
	 * Being static, this renderer is shared by every layer; it is used only between batch.end and
	 * batch.begin in drawMask.
	 */
	private static final ShapeRenderer renderer = new ShapeRenderer();
	boolean pause;
	Array<BufObject> bufObjects = new Array<BufObject>(3);
	Settings settings;
	TextureRegion valueBg;
	TextureString digits;
	
	public BufLayer()
	{
		setTransform(false);
		settings = PlatformDC.get().getSettings();
		TextureAtlas atlas = Utils.<TextureAtlas>load_get("sceneui.atlas");
		valueBg = atlas.findRegion("box1");
		digits = new TextureString();
		digits.addDigits(atlas, "b");
	}
	
	public BufLayer addBufObject(int id, float coolingTime)
	{
		addBufObject(new BufObject(id).setup(coolingTime, digits));
		return this;
	}
	
	void addBufObject(BufObject bufObject)
	{
		bufObjects.add(bufObject);
		addActor(bufObject.button);
	}
	
	public void updateBufNumber()
	{
		for (BufObject bo : bufObjects)
		{
			bo.updateBufNumber(settings);
		}
	}
	
	public int getBufNumber()
	{
		return bufObjects.size;
	}
	
	public void setRow(float x_min, float x_max, float y)
	{
		int n = bufObjects.size;
		if (n == 0) return;
		if (n == 1)
		{
			bufObjects.get(0).setPos((x_min + x_max)/2, y);
			return;
		}
		float x = x_min;
		// Spreads n objects evenly with both ends on the bounds: n=3 between 0 and 100 gives x at
		// 0, 50 and 100.
		float dis = (x_max - x_min) / (n - 1);
		for (int i = 0; i < n; ++i)
		{
			bufObjects.get(i).setPos(x, y);
			x += dis;
		}
	}
	
	public void setRow2(float startx, float dis, float y)
	{
		float x = startx;
		for (int i = 0; i < bufObjects.size; ++i)
		{
			bufObjects.get(i).setPos(x, y);
			x += dis;
		}
	}
	
	public void setRowCenter(float center, float dis, float y)
	{
		int n = bufObjects.size;
		if (n == 0) return;
		// This is the first object's offset from center, in spacings. For n=3, integer division
		// gives 1, so objects land at center-dis, center and center+dis; n=4 gives 1.5.
		float off = n % 2 ==0 ? n * 0.5f - 0.5f : n / 2;
		off *= dis;
		setRow2(center - off, dis, y);
	}
	
	public void setCol(float x, float y_min, float y_max)
	{
		int n = bufObjects.size;
		if (n == 0) return;
		if (n == 1)
		{
			bufObjects.get(0).setPos(x, (y_min + y_max)/2);
			return;
		}
		float y = y_min;
		float dis = (y_max - y_min) / (n - 1);
		for (int i = 0; i < n; ++i)
		{
			bufObjects.get(i).setPos(x, y);
			y += dis;
		}
	}
	
	public void setPause(boolean pause)
	{
		this.pause = pause;
	}
	
	public boolean isPause()
	{
		return pause;
	}
	
	public boolean isEnable()
	{
		return getTouchable() == Touchable.enabled;
	}
	
	/**
	 * BufObject.take checks this same touchability on the button's parent, so disabling blocks
	 * buff use while the buttons still draw.
	 */
	public void setEnable(boolean enable)
	{
		setTouchable(enable ? Touchable.enabled : Touchable.disabled);
		System.out.println("enable buf layer = " + enable);
	}
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		// Pausing freezes only the cooldowns; children still act.
		if (!pause)
		{
			for (BufObject bo : bufObjects)
			{
				bo.update(delta);
			}
		}
	}
	
	private void drawMask(SpriteBatch batch)
	{
		// The sprite batch must end before the shape renderer begins, and the renderer takes the
		// batch's matrices so the arcs line up with the buttons.
		batch.end();
		
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setTransformMatrix(batch.getTransformMatrix());
		
		Gdx.gl.glEnable(GL10.GL_BLEND);
		Gdx.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		renderer.begin(ShapeType.Filled);
		renderer.setColor(0, 0, 0, 0.6f);
		for (BufObject bo : bufObjects)
		{
			bo.drawFilled(renderer);
		}
		renderer.end();
		Gdx.gl.glDisable(GL10.GL_BLEND);
		
		// Numbers are drawn after the mask so they stay on top of it.
		batch.begin();
		batch.setColor(Color.WHITE);
		for (BufObject bo : bufObjects)
		{
			bo.drawNumber(batch, valueBg);
		}
	}

	private void available(SpriteBatch batch)
	{
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		drawMask(batch);
	}
	
}
