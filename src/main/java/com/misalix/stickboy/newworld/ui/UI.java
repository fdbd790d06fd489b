/*
 * Base panel group for screens and dialogs that claims every touch reaching it and places child
 * actors singly or in evenly spaced rows and columns. It also builds sprites, full-screen masks,
 * labels and buttons. Buttons made by makeButton1 share one clicker that forwards each click with
 * its data value to on_click, which subclasses override. The constructor turns transform off and
 * centers the origin on an 800 by 480 area, so subclasses that enable transform scale around the
 * screen center.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;

import java.lang.reflect.Constructor;

public class UI extends Group {

	/**
	 * Shared by every button from makeButton1; passes the index given at creation on to on_click.
	 */
	private MyBaseButton.Clicker clicker = new MyBaseButton.Clicker(){

		@Override
        public void click(MyBaseButton button, int index) {
			on_click(button, index);
		}
		
	};
	int glv;
	public UI(int glv)
	{
		this.glv = glv;
		// The origin only matters once transform is turned on, as UIEffect does for its scale
		// animations.
		setTransform(false);
		setOrigin(800/2f, 480/2f);
	}

    public int glv()
    {
        return glv;
    }
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// When no child is hit the panel itself is returned, even outside its bounds, so touches
		// never fall through to actors below.
		Actor a = super.hit(x, y, touchable);
		return a == null ? this : a;
	}

	public MyBaseButton.Clicker getClicker(){
		return clicker;
	}
	
	public Actor add(Actor actor, float dx, float dy){

		actor.setPosition(dx, dy);
		addActor(actor);
		return actor;
	}
	
	/**
	 * Null entries still advance x, leaving a gap in the row.
	 */
	public void addRow(float x, float space, float y, Actor... actors){
		for(Actor actor : actors){
			if (actor != null)
			{
				actor.setPosition(x, y);
				addActor(actor);
			}
			x += space;
		}
	}
	
	public void addRowCenter(float x, float space, float y, Actor... actors){
		int n = actors.length;
		if (n > 0){
			// Shifts the start back by half the total span so the row centers on x: 3 actors,
			// space 100, x 400 give 300, 400 and 500; an empty list adds nothing.
			x = x - space * (n - 1) / 2f;
			addRow(x, space, y, actors);
		}
	}
	
	/**
	 * Same as addRow but steps y, so a positive space stacks upward in scene2d coordinates.
	 */
	public void addCol(float x, float y, float space, Actor... actors){
		for(Actor actor : actors){
			if (actor != null)
			{
				actor.setPosition(x, y);
				addActor(actor);
			}
			y += space;
		}
	}
	
	public void addColCenter(float x, float y, float space, Actor... actors){
		int n = actors.length;
		if (n > 0){
			// Centers the column on y the same way addRowCenter centers a row on x.
			y = y - space * (n - 1) / 2f;
			addCol(x, y, space, actors);
		}
	}
	
	static ScalableAnchorActor makeSpriteSS(String ta, String name, float sx, float sy){ return makeSprite(ta, name, sx, sy, 0f); }
	static ScalableAnchorActor makeSpriteS(String ta, String name, float scale){ return makeSpriteSS(ta, name, scale, scale); }
	static ScalableAnchorActor makeSpriteR(String ta, String name, float rotation){ return makeSprite(ta, name, 1f, 1f, rotation); }
	static ScalableAnchorActor makeSpriteSR(String ta, String name, float scale, float rotation){ return makeSprite(ta, name, scale, scale, rotation); }

	static ScalableAnchorActor makeSpriteSS(TextureAtlas ta, String name,  float sx, float sy){ return makeSprite(ta, name, sx, sy, 0f); }
	static ScalableAnchorActor makeSpriteS(TextureAtlas ta, String name, float scale){ return makeSpriteSS(ta, name, scale, scale); }
	static ScalableAnchorActor makeSpriteR(TextureAtlas ta, String name, float rotation){ return makeSprite(ta, name, 1f, 1f, rotation); }
	static ScalableAnchorActor makeSpriteSR(TextureAtlas ta, String name, float scale, float rotation){ return makeSprite(ta, name, scale, scale, rotation); }

	static ScalableAnchorActor makeSprite(TextureAtlas ta, String name, float sx, float sy, float r){
		return makeSprite(ta.findRegion(name), sx, sy, r);
	}

    public static ScalableAnchorActor makeSpriteSZ(TextureAtlas ta, String name,  float w, float h)
    {
        ScalableAnchorActor actor = makeSprite(ta, name);
        actor.setSize(w, h);
        return actor;
    }
    public static ScalableAnchorActor makeSpriteSZ(TextureRegion region,  float w, float h)
    {
        ScalableAnchorActor actor = new ScalableAnchorActor(region);
        actor.setSize(w, h);
        return actor;
    }
    public static ScalableAnchorActor makeSpriteS(TextureRegion region, float scal)
    {
        return makeSprite(region, scal, scal, 0f);
    }
    public static ScalableAnchorActor makeSpriteR(TextureRegion region, float r)
    {
        return makeSprite(region, 1f, 1f, r);
    }
    /**
     * Scale and rotation are set on the new actor, but unlike makeSpriteSZ no size is set.
     */
    public static ScalableAnchorActor makeSprite(TextureRegion region, float sx, float sy, float r)
    {
        ScalableAnchorActor actor = new ScalableAnchorActor(region);
        actor.setScale(sx, sy);
        actor.setRotation(r);
        return actor;
    }
	public static ScalableAnchorActor makeSprite(TextureAtlas ta, String name){
		return new ScalableAnchorActor(ta.findRegion(name));
	}
	public static ScalableAnchorActor makeSprite(String ta, String name){
		// Resolves the atlas path through Utils.load_get before looking up the region.
		return makeSprite(Utils.<TextureAtlas>load_get(ta), name);
	}

    public static ScalableAnchorActor makeMask(TextureAtlas ta, String name){
        TextureAtlas.AtlasRegion r = ta.findRegion(name);
        // A 1x1 texel sub-region at (1,1) of the named region, stretched over the mask size to
        // give a flat fill tinted with Const.mask_color.
        TextureRegion mask = new TextureRegion(r, 1, 1, 1, 1);
        return makeMask(mask);


    }

    public static ScalableAnchorActor makeMask(TextureRegion r){

        ScalableAnchorActor a = new ScalableAnchorActor(r){
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Claims every hit point, so the mask blocks touches to anything beneath it.
                return this;
            }

            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                Group p = getParent();
                if (p == null) return;
                // Counter-scales by the parent's scale so the mask stays full size while a
                // UIEffect parent scales in or out; without a parent nothing is drawn.
                setScale(1f / p.getScaleX(), 1f / p.getScaleY());
                super.draw(batch, parentAlpha);
            }
        };
        // Covers the 800 by 480 area with its origin at the center, matching the origin UI uses.
        a.setSize(800, 480);
        a.setOrigin(800/2f, 480/2f);
        a.setColor(Const.mask_color);
        return a;
    }
	
	public <BTN extends MyBaseButton> BTN makeButton1(Class<BTN> cls, TextureAtlas ta, String name, int data)
	{
        return makeButton1(cls, ta.findRegion(name), data);
	}
    public <BTN extends MyBaseButton> BTN makeButton1(Class<BTN> cls, TextureRegion r, int data)
    {
        BTN button = null;
        try {
            // The button class needs a public constructor taking a TextureRegion; otherwise the
            // exception is printed and null is returned.
            Constructor<BTN> constructor = cls.getConstructor(TextureRegion.class);
            // data becomes the index passed to on_click when this button is clicked.
            button = (BTN) constructor.newInstance(r).setClicker(clicker, data);
        }catch (Exception e){
            e.printStackTrace();
        }
        return button;

    }

	public static FontActor makeLabel(BitmapFont font, CharSequence text, float scale){
		FontActor a = makeLabel(font, text);
		a.setScale(scale);
		return a;
	}
	
	public static FontActor makeLabel(BitmapFont font, CharSequence text){
		FontActor a = new FontActor(font, text);
		return a;
	}
	
	public static FontActor makeLabel(String fontPath, CharSequence text, float scale){
		FontActor a = makeLabel(fontPath, text);
		a.setScale(scale);
		return a;
	}

	public static FontActor makeLabel(String fontPath, CharSequence text){
		// The font is looked up by path through PlatformDC.tryGetBMF.
		return makeLabel(PlatformDC.get().<BitmapFont>tryGetBMF(fontPath), text);
	}

	static ScalableAnchorActor makeSprite(String ta, String name, float sx, float sy, float r){
		return null;
	}

	/**
	 * Empty hook; subclasses override it to react to buttons made with makeButton1.
	 */
	protected void on_click(MyBaseButton button, int index) {
	}
}
