/*
 * Static helpers used across the game: CSV loading, one-shot Spine animations, star ranks from
 * score thresholds, row and column placement of actors in a Group, number widgets built from atlas
 * regions, message-hub sends, and scaling of characters together with their hit boxes. The rank
 * and HP helpers send only when StickScreen.tryGet() returns a screen, and they reuse that
 * screen's shared message object, so they can be called when no screen is active. Every
 * number-widget builder adds its actors to the given group and returns a TexStringActor whose
 * string it leaves unset.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.UI;
import com.smilerlee.util.lcsv.ObjectCSVParser;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class Helper {
	public static final int factor_size = 100 * 100;

	/** 从sceneui图集的maskPlane中取一个1x1像素的区域 */
	public static TextureRegion getDebugMask() {
		// The TextureRegion constructor takes coordinates relative to the given region, so this is
		// the single pixel at offset (1, 1) inside maskPlane.
		TextureRegion tex = Utils.getTextureAtlas("sceneui.atlas").findRegion("maskPlane");
		return new TextureRegion(tex, 1, 1, 1, 1);
	}
	
///////////////////////////
	
	public static <T> List<T> loadCSV(Class<T> clazz, String csv) {
		// Each CSV row becomes one object of clazz; any failure is printed and rethrown unchecked,
		// so callers need no throws clause.
		ObjectCSVParser<T> parser = new ObjectCSVParser<T>(clazz);
		InputStream in = null;
		try {
			in = Gdx.files.internal(csv).read();
			return parser.parse(in);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally {
			// The stream is closed in finally on both success and failure; a close error is only
			// logged, so it cannot replace the parse result or the original exception.
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
					Gdx.app.log("StickBoy", "in.close() failed", e);
				}
			}
		}
	}
	
	public static ComponentActor playAnimation(String animName, float x, float y) {
		PlatformDC pf = PlatformDC.get();
		SpineData spineData = pf.csv().getSpineData(animName);
		// 确保图集已加载
		Utils.getTextureAtlas(spineData.spineAtlas());
		SkeletonData skeletonData = pf.getSkeletonData(spineData, false);
		
		SkeletonComponent skeletonComp = Objects.skeletonDataToComponent(skeletonData);
		skeletonComp.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
		
		// The actor is positioned but not added to any group; the caller does that.
		ComponentActor ca = Objects.getCA();
		ca.setPosition(x, y);
		ca.addComponent(skeletonComp);
		
		String anim = spineData.s("animation");
		Animation a = skeletonData.findAnimation(anim);
		// Slots go back to the setup pose before track 0 starts without looping, so the effect
		// plays once from a clean pose.
		skeletonComp.getSkeleton().setSlotsToSetupPose();
		skeletonComp.getAnimationState().setAnimation(0, spineData.s("animation"), false);
		// After the animation's duration the actor removes itself from its parent, so one-shot
		// effects need no manual cleanup.
		ca.addAction(Actions.delay(a.getDuration(), Actions.removeActor()));
		
		return ca;
	}
	
	/**@return 按照给定的overThresholds分档输出星星数量，与oldRank不同时发送消息。
	 * <br>返回值在0..overThresholds.length之间。
	 * */
	public static int updateStars(int[] overThresholds, int currentRankScores, int oldRank) {
		int stars = getStars(overThresholds, currentRankScores);
		if (stars == oldRank) {
			return stars;
		}
		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			MessageChannels.Message msg = screen.getShareMessage();
			msg.i = stars;
			screen.getHub().sendMessage(msg, 120);
		}
		return stars;
	}
	
	/**@return 第一个大于currentRankScores的阈值的下标；
	 * <br>没有阈值大于currentRankScores时返回overThresholds.length */
	public static int getStars(float[] overThresholds, float currentRankScores) {
		int i = 0;
		for (; i < overThresholds.length; i++) {
			if (overThresholds[i] > currentRankScores) {
				break;
			}
		}
		return i;
	}
	
	/** 数组为阈值的升序，返回第一个大于currentRankScores的阈值的下标 */
	public static int getStars(int[] a, int currentRankScores) {
		int i = 0;
		for (; i < a.length; i++) {
			int threshold = a[i];
			if (threshold > currentRankScores) {
				break;
			}
		}
		return i;
	}
	
	/**
	 * Float counterpart of the int updateStars, with the same send-only-on-change rule.
	 */
	public static int updateStars(float[] s, float rankLevel, int oldRank) {
		int newRank = getStars(s, rankLevel);
		if (newRank == oldRank) {
			return newRank;
		}
		
		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			MessageChannels.Message msg = screen.getShareMessage();
			msg.i = newRank;
			screen.getHub().sendMessage(msg, 120);
		}
		return newRank;
	}
	
	/** 加千分位 */
	public static String formatNumberThousandSeparator(long n) {
		return String.format(Locale.US, "%,d", Long.valueOf(n));
	}
	
////////////////////////////// add row col ////////////////////////////////////////
	public static void add(Group g, Actor a, float x, float y) {
		a.setPosition(x, y);
		g.addActor(a);
	}
	
	/**
	 * A null entry keeps its slot: left_x still advances by dx, so later actors stay in their
	 * columns.
	 */
	public static void addRow(Group g, float left_x, float dx, float y, Actor... col) {
		for (Actor a : col) {
			if (a != null) {
				a.setPosition(left_x, y);
				g.addActor(a);
			}
			left_x += dx;
		}
	}
	
	/**
	 * The first position shifts left by half the row's span; three entries with dx 40 centred on
	 * 200 land at 160, 200 and 240. Nulls count toward n.
	 */
	public static void addRowCenter(Group g, float center_x, float dx, float y, Actor...col) {
		int n = col.length;
		if (n > 0) {
			addRow(g, center_x - (n-1) * dx / 2, dx, y, col);
		}
	}
	
	/**
	 * The first entry is the lowest; nulls still advance bottom_y.
	 */
	public static void addCol(Group g, float x, float bottom_y, float dy, Actor...row) {
		for (Actor a : row) {
			if (a != null) {
				a.setPosition(x, bottom_y);
				g.addActor(a);
			}
			bottom_y += dy;
		}
	}
	
	/**top after bottom */
	public static void addColCenter(Group g, float x, float center_y, float dy, Actor... row) {
		// Two entries with dy 30 centred on 100 land at 85 and 115.
		int n = row.length;
		if (n > 0) {
			addCol(g, x, center_y - (n-1) * dy / 2, dy, row);
		}
	}
	
	private static final float white9patch = 17;
	public static TexStringActor addCoinValue(Group stage, TextureAtlas atlas, float x, float y) {
		return addCoinValue(stage, atlas, x, y, 1);
	}
	
	public static TexStringActor addCoinValueSmall(Group stage, TextureAtlas atlas, float x, float y) {
		return addCoinValue(stage, atlas, x, y, 0.76f);
	}
	
	/**
	 * The background's right edge is anchored at x with width 189, the icon sits 188 * k to its
	 * left and the number is right-anchored 16 * k inside; the offsets use k, and k also scales
	 * all three actors, so 0.76 gives the small variant.
	 */
	public static TexStringActor addCoinValue(Group stage, TextureAtlas atlas, float x, float y, float k) {
		XpatchActor bg = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), (int)white9patch, (int)white9patch));
		bg.setWidth(189);
		bg.setAnchorX(1);
		add(stage, bg, x, y);
		
		ScalableAnchorActor icon = UI.makeSprite(atlas, "coinIcon");
		add(stage, icon, x - 188 * k, y);
		
		TextureString number = new TextureString();
		// Digit regions come from the "coin" set plus ',' and '/', which lets the caller show
		// thousand-separated values or "a/b" strings.
		number.addDigits(atlas, "coin");
		number.add(',', atlas.findRegion("coinComma"));
		number.add('/', atlas.findRegion("coinSlash"));
		
		TexStringActor ts = new TexStringActor(number);
		add(stage, ts, x - 16 * k, y - 2 * k);
		
		ts.setAnchor(1, 0.5f);
		
		// Scaling comes after placement; positions already include k.
		bg.setScale(k);
		ts.setScale(k);
		icon.setScale(k);
		
		return ts;
	}
	
	/**
	 * Same layout as addCoinValue with a caller-chosen icon and a 170-wide background; the icon's
	 * x offset scales with k but its 4-unit y lift does not.
	 */
	public static TexStringActor addIconValue(Group stage, TextureAtlas atlas, String iconSpriteName, float x, float y, float k) {
		XpatchActor bg = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), (int)white9patch, (int)white9patch));
		bg.setWidth(170);
		bg.setAnchorX(1);
		add(stage, bg, x, y);
		
		ScalableAnchorActor icon = UI.makeSprite(atlas, iconSpriteName);
		add(stage, icon, x + (-163) * k, y + 4);
		
		TextureString number = new TextureString();
		number.addDigits(atlas, "coin");
		number.add(',', atlas.findRegion("coinComma"));
		number.add('/', atlas.findRegion("coinSlash"));
		
		TexStringActor ts = new TexStringActor(number);
		add(stage, ts, x - 16 * k, y - 2 * k);
		
		ts.setAnchor(1, 0.5f);
		
		bg.setScale(k);
		ts.setScale(k);
		icon.setScale(k);
		
		return ts;
	}
	
	/**
	 * Left-anchored variant: the background starts at x and spans width, the head icon sits at (x,
	 * y) unscaled, and the number's right edge is at x + (width - 16) * k, e.g. x + 92 for width
	 * 200 and k 0.5.
	 */
	public static TexStringActor addEnemyValue(Group stage, TextureAtlas atlas, float x, float y, float width, float k) {
		XpatchActor bg = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), (int)white9patch, (int)white9patch));
		bg.setWidth(width);
		bg.setAnchorX(0);
		add(stage, bg, x, y);
		
		ScalableAnchorActor icon = UI.makeSprite(atlas, "headIcon");
		add(stage, icon, x + 0, y + 0);
		
		TextureString number = new TextureString();
		number.addDigits(atlas, "coin");
		number.add(',', atlas.findRegion("coinComma"));
		number.add('/', atlas.findRegion("coinSlash"));
		
		TexStringActor ts = new TexStringActor(number);
		add(stage, ts, x + (width - 16) * k, y - 2 * k);
		
		ts.setAnchorX(1);
		
		bg.setScale(k);
		ts.setScale(k);
		
		return ts;
	}
	
	/**
	 * Shows "wins/result". The "/result" text is set and scaled before wins is placed, because
	 * wins is positioned just left of its scaled width. Returns wins, which the caller sets.
	 */
	public static TexStringActor addSubScores(Group stage, TextureAtlas atlas, float x, float y, float width, float k, int result) {
		XpatchActor bg = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), (int)white9patch, (int)white9patch));
		bg.setWidth(width);
		bg.setAnchorX(0);
		add(stage, bg, x, y);
		
		ScalableAnchorActor icon = UI.makeSprite(atlas, "headIcon");
		add(stage, icon, x + 0, y + 0);
		
		TextureString number = new TextureString();
		number.addDigits(atlas, "coin");
		number.add(',', atlas.findRegion("coinComma"));
		number.add('/', atlas.findRegion("coinSlash"));
		
		TexStringActor resuts = new TexStringActor(number);
		resuts.setString("/" + result);
		add(stage, resuts, x + (width - 16) * k, y - 2 * k);
		resuts.setAnchorX(1);
		
		
		bg.setScale(k);
		resuts.setScale(k);
		
		TexStringActor wins = new TexStringActor(number);
		wins.setScale(k);
		// wins reuses the same glyph set and is returned for the caller to fill in.
		add(stage, wins, resuts.getX() - resuts.getWidth() * resuts.getScaleX(), resuts.getY());
		wins.setAnchorX(1);
		
		return wins;
	}
	
	/**
	 * Same layout as addEnemyValue, with the icon region named by the caller.
	 */
	public static TexStringActor addInfo(Group stage, TextureAtlas atlas, String icon, float x, float y, float width, float k) {
		XpatchActor bg = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), (int)white9patch, (int)white9patch));
		bg.setWidth(width);
		bg.setAnchorX(0);
		add(stage, bg, x, y);
		
		ScalableAnchorActor iconAct = UI.makeSprite(atlas, icon);
		add(stage, iconAct, x + 0, y + 0);
		
		TextureString number = new TextureString();
		number.addDigits(atlas, "coin");
		number.add(',', atlas.findRegion("coinComma"));
		number.add('/', atlas.findRegion("coinSlash"));
		
		TexStringActor ts = new TexStringActor(number);
		add(stage, ts, x + (width - 16) * k, y - 2 * k);
		
		ts.setAnchorX(1);
		
		bg.setScale(k);
		ts.setScale(k);
		
		return ts;
	}
	
	public static void play(int i) {
		PlatformDC pf = PlatformDC.get();
		pf.getPlayer().play(i);
	}
	
	/**
	 * Loads the skeleton data and attaches the platform's polygon batch; unlike playAnimation it
	 * neither preloads the atlas nor creates an actor.
	 */
	public static SkeletonComponent buildSkeletonComponent(SpineData sd) {
		PlatformDC pf = PlatformDC.get();
		SkeletonData skeletonData = pf.getSkeletonData(sd, false);
		SkeletonComponent skeletonComp = Objects.skeletonDataToComponent(skeletonData);
		skeletonComp.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
		
		return skeletonComp;
	}
	
	public static SkeletonComponent buildSkeletonComponent(String animName) {
		SpineData sd = PlatformDC.get().csv().getSpineData(animName);
		return buildSkeletonComponent(sd);
	}
	
	// 数据通讯
	public static void trySendF(float f, int channel) {
		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			MessageChannels.Message msg = screen.getShareMessage();
			msg.f = f;
			screen.getHub().sendMessage(msg, channel);
		}
	}
	
	public static void trySendHpUpdate(Health hp) {
		// The float cast forces float division, so 30 of 120 sends 0.25 on channel 2 instead of 0.
		trySendF(hp.getHp() / (float)hp.getMax(), 2);
	}
	
	public static void setCharacterScales(CharacterBehavior hero, DataSource pf) {
		ComponentActor actor = hero.getActor();
		// Multiplying by 1f before dividing keeps the division in float: a "scale" of 80 gives
		// 0.8, and a missing key gives 1.
		float k = 1f * pf.getInt("scale", 100) / 100;
		actor.setScale(k);
		CharacterData cd = hero.getCharacterData();
		
		// A hit box is created and attached when absent, so the writes below always have a target.
		HitBoxComponent hit = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
		if (hit == null) {
			hit = Objects.getComponent(HitBoxComponent.class);
			actor.addComponent(hit);
		}
		
		// Hit-box offset and size take the same factor as the actor, e.g. hit_width 60 at 0.8
		// becomes 48.
		hit.offX = cd.hit_x * k;
		hit.offY = cd.hit_y * k;
		hit.width = cd.hit_width * k;
		hit.height = cd.hit_height * k;
	}
	
	/**
	 * Same as setCharacterScales, but with the factor passed in rather than read from data.
	 */
	public static void setSpineActorScale(ComponentActor actor, CharacterData cd, float k) {
		actor.setScale(k);
		HitBoxComponent hit = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
		if (hit == null) {
			hit = Objects.getComponent(HitBoxComponent.class);
			actor.addComponent(hit);
		}
		
		hit.offX = cd.hit_x * k;
		hit.offY = cd.hit_y * k;
		hit.width = cd.hit_width * k;
		hit.height = cd.hit_height * k;
	}
	
	public static void setBulletScale(ComponentActor bullet, BulletBox box, float k) {
		bullet.setScale(k);
		box.setScale(k);
	}
	
//////////resource
	
	public static void debugResource() {
		// Prints each registered asset and whether it has finished loading, skipping .ogg entries.
		AssetManager asset = Utils.getAssetManager();
		Array<String> names = asset.getAssetNames();
		System.out.println("debug resource:");
		for (String n : names) {
			if (n.endsWith(".ogg")) {
				continue;
			}
			System.out.printf("\tname = '%s' isLoaded = %b\n", n, Boolean.valueOf(asset.isLoaded(n)));
		}
		System.out.println("############ end");
	}
}
