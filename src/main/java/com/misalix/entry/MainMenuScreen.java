/*
 * Builds the game's main menu: a background, a Spine character, two columns of buttons and, while
 * a limited-time sale runs, a countdown badge. Every button click goes to one handler that
 * switches on integer tags. The constructor counts the visit and builds the assets. It then shows
 * either the normal button layer or, on the first visit of a first launch, a delayed welcome
 * sequence centred on the play button; the daily bonus dialog is scheduled for a later visit.
 * show() refreshes the sale state each time the screen appears, and render() polls the back key,
 * which closes a full-screen ad, defers to a registered back handler, or toggles an exit dialog.
 */
package com.misalix.entry;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.boxing.FooScreen;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.stickboy.newworld.ui.EndlessLevelEntry2;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.LimitSale;
import com.misalix.stickboy.newworld.ui.SettingUI;
import com.misalix.stickboy.newworld.ui.ShopScreen;
import com.misalix.stickboy.newworld.ui.UI;
import com.misalix.stickboy.newworld.ui.UIEffect;

public class MainMenuScreen extends BaseScreen {

	/**
	 * Click tags given to setClicker or makeButton1 and matched in on_click_button; the values
	 * must stay distinct from each other.
	 */
	private static final int M_SETTING = 1, M_7_DAYS = 2, M_SHOP = 3, M_MORE = 5, M_SALE = 6, M_PLAY = 4, M_ENDLESS = 7, M_FIRST_PLAY = 8;

	/* 主要界面陈列的物件：按钮、促销 */
	Group layer = new LayerGroup();

	/**
	 * Persistent settings, used here for the "more games" badge flag and for ending the first-open
	 * state.
	 */
	Settings settings;

	static final String atlas = "mainScreen.atlas";

	/**
	 * Press scale applied to every MyScaleButton on this screen.
	 */
	static final float scale_factor = 1.05f;


	// ------ sale group {
	private class SaleGroup extends Group {
		/**
		 * formatTime clears and refills this one builder and returns it, so each result is valid
		 * only until the next call.
		 */
		final StringBuilder sb = new StringBuilder();

		/**
		 * endTime is an absolute wall-clock time in milliseconds; left_seconds is the last
		 * whole-second value computed, used in act to skip redraws when nothing changed.
		 */
		long endTime, left_seconds;
		TexStringActor time;
		MyBaseButton btn;
		/**
		 * Frame counter that throttles the countdown check in act.
		 */
		int i;

		SaleGroup(long leftSeconds, long endTime) {
			super();
			this.endTime = endTime;
			this.left_seconds = leftSeconds;
			i = 0;
			init();
		}

		/**
		 * Splits seconds into zero-padded hours, minutes and seconds, e.g. 3725 gives minutes 62,
		 * so "01:02:05"; hours are not capped, so 100 hours prints three digits.
		 */
		StringBuilder formatTime(long sec) {
			int seconds = (int) (sec % 60L);
			long minutes = sec / 60L;
			int mins = (int) (minutes % 60L);
			int hours = (int) (minutes / 60L);

			sb.setLength(0);
			if (hours < 10) sb.append('0');
			sb.append(hours);
			sb.append(':');
			if (mins < 10) sb.append('0');
			sb.append(mins);
			sb.append(':');
			if (seconds < 10) sb.append('0');
			sb.append(seconds);
			return sb;
		}

		void init() {
			// Relies on the screen atlas that init2 loaded when the screen was built.
			TextureAtlas atlas = Utils.<TextureAtlas>load_get(MainMenuScreen.atlas);

			MyScaleButton btn = new MyScaleButton(atlas.findRegion("sale"))
					.setScaleFactor(scale_factor);
			btn.setClicker(clicker, M_SALE);
			btn.setSoundID(4);
			btn.setPosition(760, 445);
			addActor(btn);
			this.btn = btn;

			TextureString ts = new TextureString();
			// Glyphs exist only for digits and ':', which is all formatTime emits for a
			// non-negative count.
			ts.addDigits(atlas, "lv");
			ts.add(':', atlas.findRegion("colon"));

			time = new TexStringActor(ts,
					formatTime(left_seconds));
			time.setPosition(760, 408);
			time.setScale(0.33f);
			addActor(time);

			addAnimation();
		}

		void addAnimation() {
			// Wobble cycle: six swings of ±10° at 0.06 s each (0.72 s), 0.06 s back to upright,
			// then a 3 s pause, about 3.78 s per cycle, repeated forever.
			Action action0 = repeat(-1,
					sequence(
							repeat(6, sequence(rotateTo(10f, 0.06f), rotateTo(-10f, 0.06f))),
							rotateTo(0f, 0.06f),
							delay(3f)
					)
			);

			btn.addAction(action0);
		}

		@Override
		public void act(float delta) {
			super.act(delta);

			// i runs 0 to 6 and the check passes only when i is 6, so the clock is recomputed once
			// every seventh frame.
			if (i++ > 5) {
				i = 0;
			} else {
				return;
			}

			long now = System.currentTimeMillis();
			// Integer division truncates toward zero, so the value turns negative only once a full
			// second has passed after endTime.
			long sec = (endTime - now) / 1000L;
			if (sec == left_seconds) {
				return;
			}

			// The stored value is clamped at zero; a negative raw value also triggers the timeout
			// below.
			left_seconds = Math.max(0, sec);
			time.setString(formatTime(sec));
			if (sec < 0) {
				onTimeout(now);
			}
		}

		/**
		 * Records the end time and bumps the show count in settings before detaching the group
		 * from its parent.
		 */
		void onTimeout(long now) {
			Settings settings = PlatformDC.get().getSettings();
			LimitSale.setLastEndTime(settings, now);
			LimitSale.addShowCount(settings);
			remove();
		}

	} // }

	/**
	 * Both buttons are kept: showFirstPlay moves PLAY, and tryLockEndless positions its overlay
	 * from endless.
	 */
	MyBaseButton PLAY;
	MyBaseButton endless;

	UI ui;

	SaleGroup saleGroup;

	/**
	 * Order matters: incMainCount runs first so prepareFirstShow and updateDaily see this visit's
	 * count, and init2 must create PLAY before prepareFirstShow can schedule moving it.
	 */
	public MainMenuScreen(BaseGame g) {
		super(g);
		PlatformDC.get().incMainCount();

		settings = PlatformDC.get().getSettings();

		// The UI's own click callback goes to the same handler as the shared clicker, so both
		// kinds of button behave alike.
		ui = new UI(0) {
			@Override
			protected void on_click(MyBaseButton button, int tag) {
				on_click_button(button, tag);
			}
		};
		layer.addActor(ui);
		init2();

		prepareFirstShow();

		updateDaily();
	}

	/**
	 * Normally the button layer goes onto the stage; on the first visit of a first launch it stays
	 * off, leaving only the moved play button and the welcome art.
	 */
	void prepareFirstShow() {
		PlatformDC dc = PlatformDC.get();
		boolean first = dc.isFirstOpen();
		int cnt = dc.getMainCount();
		if (!first || cnt != 1) {
			stage.addActor(layer);
			return;
		}
		prepareFirstShow_();
	}

	void prepareFirstShow_() {
		// The wrapped action runs once after 0.8 s and returns true so the stage drops it.
		stage.addAction(
				delay(0.8f, new Action() {
					@Override
					public boolean act(float delta) {
						showFirstPlay();
						return true;
					}
				})
		);
	}

	/**
	 * Moves PLAY out of its column to the stage root. It starts at half scale, bounces to full
	 * size in 0.2 s, waits 2 s, then pulses between 1 and 1.1 every 2 s forever. Its tag is
	 * changed to M_FIRST_PLAY so a click starts the first game instead of opening the level
	 * screen.
	 */
	void showFirstPlay() {
		final MyBaseButton btn = PLAY;
		// { move to middle: Say hello
		btn.remove();
		Group root = stage.getRoot();
		Helper.add(root, btn, 400, 170);
		btn.setScale(0.5f);

		Action a1 = repeat(-1, sequence(
				scaleTo(1f, 1f, 2f),
				scaleTo(1.1f, 1.1f, 2f)
		) );
		btn.addAction(
				sequence(
						scaleTo(1f, 1f, 0.2f, Interpolation.bounceOut),
						delay(2f),
						a1
				) );
		btn.setClicker(clicker, M_FIRST_PLAY);
		// }

		TextureAtlas atlas = Utils.<TextureAtlas>load_get("hello.atlas");
		// hello.atlas is unloaded by onFirstPlay once the next screen's stage first acts.
		ScalableAnchorActor a = new ScalableAnchorActor(atlas.findRegion("welcome"));
		ScalableAnchorActor b = new ScalableAnchorActor(atlas.findRegion("message"));
		Helper.add(root, a, 400, 105);
		Helper.add(root, b, 400, 50);

		a.setScale(0.5f);
		b.setScale(0.5f);
		a.setAlpha(0.2f);
		b.setAlpha(0.2f);
		// Each actor gets its own action instance, because a scene2d action belongs to one actor
		// at a time.
		ParallelAction sa = parallel(
				Actions.alpha(1f, 0.2f),
				Actions.scaleTo(1f, 1f, 0.2f)
		);
		ParallelAction sb = parallel(
				Actions.alpha(1f, 0.2f),
				Actions.scaleTo(1f, 1f, 0.2f)
		);
		a.addAction(sa);
		b.addAction(sb);
	}

	@Override
	public void show() {
		super.show();
		PlatformUtils.call0(30);
		PlatformUtils.closeFeatureView();
		// Run on every show, so a sale that began or ended while another screen was up is
		// reflected on return.
		updateSaleStatus();
	}

	private void init2() {
		// Now The real asset init method
		Utils.load("bgs/bgMain.atlas", TextureAtlas.class);
		Utils.load(atlas, TextureAtlas.class);

		TextureAtlas atlas0 = Utils.<TextureAtlas>load_get("bgs/bgMain.atlas");
		// The background
		ScalableAnchorActor bg = UI.makeSprite(atlas0, "mainBg");
		// Anchoring at the corner puts the background's bottom-left at the stage origin.
		bg.setAnchor(0f, 0f);
		Helper.add(stage.getRoot(), bg, 0f, 0f);

		TextureAtlas atlas = Utils.<TextureAtlas>load_get(MainMenuScreen.atlas);

		// The player
		{
			// spineData is kept because showAnimation reads the animation name from it.
			spineData = PlatformDC.get().csv().getSpineData("EEMain");
			SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, true);
			actor = Objects.getCA();
			SkeletonComponent sc = Objects.skeletonDataToComponent(skeletonData);
			sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
			actor.addComponent(sc);

			// The character goes on the stage root rather than into layer, so it stays visible
			// during the first-launch welcome.
			Helper.add(stage.getRoot(), actor, 400, 220);
		}

		redhat = atlas.findRegion("redhat");

		MyBaseButton b1 = ui.makeButton1(MyScaleButton.class, atlas, "shezhi", M_SETTING);
		b1.setScaleFactor(scale_factor).setSoundID(4);
		MyBaseButton b2 = new MyScaleButton(atlas.findRegion("sevenDays")).setScaleFactor(scale_factor).setClicker(clicker, M_7_DAYS);
		b2.setSoundID(4);
		MyBaseButton b3 = new MyScaleButton(atlas.findRegion("shop")).setScaleFactor(scale_factor).setClicker(clicker, M_SHOP);
		b3.setSoundID(4);
		ui.addCol(70, 70, 75, b3, b2, b1);

		MyBaseButton b4 = PLAY = new MyScaleButton(atlas.findRegion("play")).setScaleFactor(scale_factor).setClicker(clicker, M_PLAY);
		b4.setSoundID(4);
		MyBaseButton b5 = new MyScaleButton(atlas.findRegion("moregames")).setScaleFactor(scale_factor).setClicker(clicker, M_MORE);
		b5.setSoundID(4);
		MyBaseButton b6 = endless = new MyScaleButton(atlas.findRegion("endless")).setScaleFactor(scale_factor).setClicker(clicker, M_ENDLESS);
		b6.setSoundID(4);
		ui.addCol(400, 45, 70, b5, b6, b4);

		tryLockEndless(atlas);

		// red hat on "more games" until it has been clicked once
		if (settings.getPreferences().getBoolean(RED_MORE, true)) {
			// The badge copies b5's scale every frame, and its origin is set relative to b5, so it
			// grows and shrinks with the button's press effect.
			redhat_more = new ScalableAnchorActor(redhat) {
				@Override
				public void act(float delta) {
					super.act(delta);
					setScale(b5.getScaleX(), b5.getScaleY());
				}
			};
			float x = b5.getX() + b5.getWidth() / 2f - 6;
			float y = b5.getY() + b5.getHeight() / 2f - 8;
			ui.add(redhat_more, x, y);
			redhat_more.setOrigin(b5.getX() - x, b5.getY() - y);
		}
	}

	boolean isEndlessLocked() {
		return false;
	}

	/**
	 * Needs the network open and today's bonus unclaimed. On a first launch the dialog opens
	 * immediately on the second visit, since the welcome occupies the first. Otherwise it opens on
	 * the first visit after 1.1 s.
	 */
	void updateDaily() {
		if (!PlatformDC.get().isNetOpen()) {
			return;
		}
		if (DailyBonusLayer.isClaimedToday()) {
			return;
		}

		PlatformDC dc = PlatformDC.get();

		float start = 0;
		boolean first = dc.isFirstOpen();
		if (first) {
			if (dc.getMainCount() != 2) {
				return;
			}
		} else {
			if (dc.getMainCount() != 1) {
				return;
			}
			start = 1.1f;
		}

		stage.addAction(
				delay(start, new Action() {
					@Override
					public boolean act(float delta) {

						openDailyBonus_(false);
						return true;
					}
				})
		);
	}

	void openDailyBonus_(boolean manual) {
		// Automatic opening rechecks these conditions because it runs after a delay; a manual open
		// from the seven-days button skips them.
		if (!manual) {
			if (!PlatformDC.get().isNetOpen() || DailyBonusLayer.isClaimedToday()) {
				return;
			}
		}

		// open it now
		DailyBonusLayer dlg = new DailyBonusLayer();
		dlg.scale_in(0.2f);
		stage.addActor(dlg);
		PlatformDC.get().hasClickDaily = true;
	}

	/**
	 * When isEndlessLocked returns true, lays a mask and a lock over the endless button. The mask
	 * is touchable so it takes touches before they reach the button underneath.
	 */
	void tryLockEndless(TextureAtlas atlas) {
		if (!isEndlessLocked())
			return;

		ScalableAnchorActor a = new ScalableAnchorActor(atlas.findRegion("endlessMask"));
		ScalableAnchorActor b = new ScalableAnchorActor(atlas.findRegion("lock"));
		a.setTouchable(Touchable.enabled);
		b.setScale(0.65f);
		ui.add(a, endless.getX(), endless.getY());
		float x = a.getX() + a.getWidth() / 2f - 2;
		float y = a.getY() + a.getHeight() / 2f - 4;
		ui.add(b, x, y);
	}

	SaleGroup createSaleGroup(long groupShowSeconds, long endTime) {
		return  new SaleGroup(groupShowSeconds, endTime);
	}

	/**
	 * A positive remaining time makes endTime = now + left × 1000; for example, 90 s left gives
	 * now + 90000 ms, and SaleGroup counts down against the wall clock from there. An existing
	 * group is kept, and the group is removed and the field cleared once no time is left.
	 */
	void updateSaleStatus() {
		Settings settings = PlatformDC.get().getSettings();
		long now = System.currentTimeMillis();
		long leftSeconds = LimitSale.getLeftTime(settings, now);

		if (leftSeconds <= 0L) {
			if (saleGroup != null) {
				saleGroup.remove();
				saleGroup = null;
			}
			return;
		}

		if (saleGroup == null) {
			saleGroup = createSaleGroup(leftSeconds, now + leftSeconds * 1000L);
			layer.addActor(saleGroup);
		}
	}

	/**
	 * Forward plays the animation once from the setup pose. On the first visit it also adds a
	 * completion listener that shows a full ad and removes itself, plus a hook that plays a sound.
	 * Backward steps the state in 0.4 s increments until the duration is reached, so it lands on
	 * the final pose; a 1.0 s animation takes three steps, 1.2 s in total.
	 */
	public void showAnimation(boolean forward) {
		SkeletonComponent sc = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
		com.esotericsoftware.spine.Skeleton sk = sc.getSkeleton();
		AnimationState state = sc.getAnimationState();
		sk.setSlotsToSetupPose();
		String animation_name = spineData.s("animation");
		if (forward) {
			state.setAnimation(0, animation_name, false);
			if (PlatformDC.get().getMainCount() == 1) {
				state.addListener(new AnimationState.AnimationStateAdapter() {
					@Override
					public void complete(int trackIndex, int loopCount) {
						PlatformUtils.showFullAd();
						state.removeListener(this);
					}
				});
				state.getHook().register(new MyUevent(animation_name, 0, null) {
					@Override
					public boolean invoke(int trackIndex, Object comment) {
						S.play(56);
						return false;
					}
				});
			}
		} else {
			float duration = sk.getData().findAnimation(animation_name).getDuration();
			state.setAnimation(0, animation_name, false);
			for (float i = 0f; i < duration; i += 0.4f) {
				state.update(0.4f);
				state.apply(sk);
			}
			sk.updateWorldTransform();
		}
	}

	// ----- Functions {
	void on_click_button(MyBaseButton button, int tag) {
		switch (tag) {

			case M_SETTING:
				stage.addActor(new SettingUI().setup());
				break;
			case M_7_DAYS:
				openDailyBonus_(true);
				break;
			case M_SHOP:
				ShopScreen.pushShop(new ShopScreen(game).setup(true));
				break;
			case M_MORE:
				more();
				break;
			case M_SALE:
				onSale();
				break;
			case M_PLAY: {
				// Opens the level screen at the last played level.
				game.setScreen(new LevelScreen(game).setup(PlatformDC.get().last_played_glv()));

				break;
			}
			case M_ENDLESS:
				openEndless();
				break;

			case M_FIRST_PLAY:
				onFirstPlay();
				break;

			default:
				break;
		}
	}

	void openEndless() {
		EndlessLevelEntry2 ee = new EndlessLevelEntry2(game);
		ee.setup();
		game.setScreen(ee);
	}

	void stick_fight_demo(){
		FooScreen dialNumScreen = new FooScreen(game);
		dialNumScreen.setup(1);
		game.setScreen(dialNumScreen);
	}

	/**
	 * Reads saleGroup.endTime; the sale button exists only inside that group, so the group is
	 * present when this runs.
	 */
	void onSale() {
		LimitSale sale = new LimitSale(saleGroup.endTime);
		sale.setup();
		sale.scale_in(0.2f);
		layer.addActor(sale);
	}

	/**
	 * Detaches the badge but leaves the field set, so updateSaleStatus will not create another
	 * while that reference remains.
	 */
	public void tryRemoveSale() {
		if(saleGroup != null){
			saleGroup.remove();
		}
	}

	/**
	 * Marks first open as done and switches screens. The hello.atlas unload is queued on the new
	 * screen's stage, so it runs after this screen's welcome art stops being drawn.
	 */
	void onFirstPlay() {
		settings.tryFirstOpen(true);

		TransmitGame transmit = new TransmitGame(game, 1);
		game.setScreen(transmit);
		transmit.getStage().addAction(new Action() {
			@Override
			public boolean act(float delta) {
				Utils.unload("hello.atlas");
				return true;
			}
		});
	}


	/**
	 * After the first click the badge is removed and RED_MORE is saved as false, so init2 does not
	 * create it again.
	 */
	void more() {
		PlatformUtils.call0(8);
		PlatformUtils.flurry(FlurryMessage.make2("VIEW", "show_more"));
		if(redhat_more != null){
			redhat_more.remove();
			redhat_more = null;
			settings.getPreferences().putBoolean(RED_MORE, false);
			settings.flush();
		}
	}

	// Button click handler
	final MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
		// Click handler shared by buttons created directly with new MyScaleButton.
		@Override
		public void click(MyBaseButton button, int tag) {
			on_click_button(button, tag);
		}
	};

	/**
	 * Preference key; init2 defaults it to true, so the badge shows until more() saves false.
	 */
	static final String RED_MORE = "RM";
	TextureRegion redhat;
	ScalableAnchorActor redhat_more;

	/**
	 * Title y and button-row y for the exit dialog: ad_yy while an exit ad is visible, yy
	 * otherwise.
	 */
	private static final short[] ad_yy = new short[] {430, 45};
	private static final short[] yy = new short[] {300, 180};

	ComponentActor actor;
	SpineData spineData;
	// }

	@Override
	public void dispose() {
		super.dispose();

		// Releases the two atlases loaded in init2.
		Utils.unload("bgs/bgMain.atlas");
		Utils.unload(atlas);
	}

	/**
	 * Exit confirmation dialog with yes, more-games and no buttons; its layout shifts while an
	 * exit ad is on screen.
	 */
	class ExitLayer extends UIEffect {
		ScalableAnchorActor mask;
		ScalableAnchorActor title;
		MyBaseButton yes, more, no;

		private static final int TAG_YES = 1, TAG_MORE = 3, TAG_NO = 2;

		TextureAtlas init() {
			return Utils.<TextureAtlas>load_get(atlas);
		}

		ExitLayer setup() {
			TextureAtlas atlas = init();
			mask = makeMask(atlas, "maskPlane");
			title = makeSprite(atlas, "exTitle");
			yes = makeButton1(MyScaleButton.class, atlas, "exYes", TAG_YES);
			more = makeButton1(MyScaleButton.class, atlas, "exMore", TAG_MORE);
			no = makeButton1(MyScaleButton.class, atlas, "exNo", TAG_NO);

			mask.setColor(0, 0, 0, 0.85f);
			add(mask, 400, 240);
			add(title, 400, 0);
			addRowCenter(400, 240, 0, yes, more, no);

			return this;
		}

		private static final int POLL_COUNT = 5;
		int pollCounter = POLL_COUNT;
		@Override
		public void act(float delta) {
			super.act(delta);

			// The counter counts 5 down to 0 and returns each time; at −1 it resets, so ad
			// visibility is polled once every seventh frame.
			if(pollCounter-- >= 0){
				return;
			}
			pollCounter = POLL_COUNT;

			boolean shown = isShowAd();
			if(shown != showing){
				layout(shown);
				showing = shown;
			}
		}

		private void layout(boolean shown){
			short[] yy = shown ? ad_yy : MainMenuScreen.yy;
			title.setY(yy[0]);
			float y = yy[1];
			yes.setY(y); more.setY(y); no.setY(y);
		}

		boolean showing;

		/**
		 * Requests the exit ad first, then lays out according to whether an ad is already showing.
		 */
		private void show() {
			PlatformUtils.showFullExitAd();
			showing = isShowAd();
			layout(showing);
			stage.addActor(this);
			this.scale_in(0.4f);
		}

		private void hide() {
			PlatformUtils.closeFullAd();
			this.remove();
		}

		@Override
		protected void on_click(MyBaseButton button, int tag) {
			switch (tag) {
				case TAG_YES:
					Gdx.app.exit();
					break;
				// More-games falls through to TAG_NO, so the dialog also closes.
				case TAG_MORE:
					more();
					// no break;
				case TAG_NO:
					hide();
					break;
			}
		}
	}

	final static int LOOP_CNT = 5;

	private static boolean isShowAd(){
		return PlatformUtils.query(6).b;
	}

	ExitLayer exit_layer;

	@Override
	public void render(float delta) {
		super.render(delta);
		// The back key is checked after each frame is drawn.
		if(InputUtils.isBackKeyOK()){
			handleBack();
		}
	}

	/**
	 * While a full ad is up and the exit dialog is not open, back only closes the ad. With the
	 * dialog open, handling continues so back can close the dialog. Otherwise the top registered
	 * back handler wins over the default.
	 */
	void handleBack(){
		if(PlatformUtils.isShowingFullAd()) {
			ExitLayer layer = exit_layer;
			if( layer != null && layer.getParent() != null) {
				// Do nothing
			}else {
				PlatformUtils.closeFullAd();
				return;
			}
		}

		if(backOp.size > 0){
			backOp.peek().onBack(this);
			return;
		}
		onBack();
	}

	/**
	 * Back is ignored on the first visit of a first launch. The dialog is built once and reused,
	 * and each press toggles it on or off the stage.
	 */
	void onBack() {
		PlatformDC dc = PlatformDC.get();
		if(dc.isFirstOpen() && dc.getMainCount() == 1){
			return;
		}
		if(exit_layer == null){
			exit_layer = new ExitLayer().setup();
		}
		if(exit_layer.getParent() == null){
			exit_layer.show();
		}else{
			exit_layer.hide();
		}
	}
}
