/*
 * Runs one boxing level on a Box2D world. `setup` loads the level row and its role CSV, builds the
 * world, loads the arena and its traps and moving gears, spawns the player from row 0 and enemies
 * from the later rows (with optional swords), and registers itself as the contact listener.
 * Contact callbacks turn touches between stick bodies, weapons and traps into damage, bounces,
 * hurt labels, coins and score updates. Each frame, `act` steps physics with a time-scaled delta,
 * moves gears, checks for win or death, and updates the camera. The `_state_` field gates all of
 * this: contacts, gears and game logic only run in RUNNING, and hub messages move the level
 * between RUNNING and PAUSED and bring the player back after REVIVING.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.ImageSourceImpl;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.ObjectData;
import com.misalix.rube.Properties;
import com.misalix.rube.TextureMapper;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.GameState;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels.Message;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.boxing.Attachment.TrapAttachment;
import com.misalix.stickboy.newworld.boxing.Attachment.WeaponAttachment;
import com.misalix.stickboy.newworld.boxing.StickHuman.StickAttachment;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.SceneUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.misalix.hub.Hub;

/**
 * The same object receives Box2D contact callbacks and hub messages, so both paths read and change
 * the one `_state_` field and the shared enemy and weapon lists.
 */
public class FooGroup extends Group implements ContactListener, Hub.Listener<Message> {
	/**
	 * Global level id. It selects the GlvObj row and is passed to Levels and Const to decide
	 * endless mode, heal amount and buff durations.
	 */
	int glv;
	/**
	 * Kill counter. In endless levels it is created without a target; otherwise its target is the
	 * number of enemy rows.
	 */
	EnemyStatistics es;
	StarEvaluateData starEvaluateData;
	ComboCounter comboCounter;

    String text_map[] = new String[] {
            "arm", "PUNCH",
            "leg", "KICK",
            "head", "BUTT",
    };

    String text_weapon[] = new String[] {
            "sword", "SLASH",
            "guan", "STICK",
    };

	/**
	 * Outer key is the typename of the hurt body part ("head", "body", "arm", "leg"). Inner key is
	 * the damage source: "trap", a weapon name, or the attacker's body-part typename. The value is
	 * an atlas region name. initHurtText fills it.
	 */
	Map<String, Map<String, String>> hurtTextMap = new HashMap<>();
	
	World world;
    TextureMapper mapper;
    
    List<LevelBoxData> roleList;
	
	GlvObj lvObj;
	private float box_width;
	private float box_height;

    /**
     * Drawn before the child actors in draw, in insertion order: the arena drawer first, then one
     * drawer per sword.
     */
    final Array<ImageDrawer> drawers = new Array<>();

    /**
     * Enemies still alive. do_hurt removes a dead enemy, so an empty array means a non-endless
     * level is won, and calGeneratePos and calCameraZoom read positions from it.
     */
    final Array<StickHuman> enemies = new Array<>();
    /**
     * Every sword created in this level. Its size caps sword spawning in endless mode at 6.
     */
    final Array<Attachment.WeaponAttachment> weapons = new Array<>();

	final Vector2 controlForce = new Vector2();
    /**
     * Shared scratch vector used by initWorld, addSword_, addStickman and the debug spawner. Each
     * value held in it must be used before the next call that overwrites it.
     */
    final Vector2 tmp = new Vector2();
	
	/**
	 * Its factor multiplies the physics delta in act. do_hurt triggers it when the type 2 side
	 * really loses hp.
	 */
	TimeScaler timeScaler = new TimeScaler();

    /**
     * One updater per moving gear found in the arena. Only RUNNING frames advance them; stopGears
     * and restoreGears freeze and resume their bodies.
     */
    Array<GearUpdater> gearUpdaterArray = new Array<>();
    
    StickPlayer player;

	/**
	 * Must be non-null before setup runs, because addStickman converts the player spawn point
	 * through it and later code reads its camera zoom.
	 */
	FooScreen screen;
	
	/**
	 * Starts in INIT_READY. In that state the world isn't stepped, contacts are ignored and the
	 * camera doesn't follow. Channel 9 and onRevive set RUNNING.
	 */
	private GameState _state_ = GameState.INIT_READY;
	
	/**
	 * mapper is used by every ImageDrawer and by showHurtText, so this must run before addGround
	 * and before any stickman is set up.
	 */
	void init_textures() {
        TextureAtlas atlas = Utils.load_get("stick.atlas");

        mapper = new ImageSourceImpl.AtlasMap(atlas);
	}
	
	/**
	 * The CSV name comes from the level's llv value; for example, llv 3 loads "cs/lvB3.csv". Row 0
	 * describes the player and each later row describes an enemy.
	 */
	void init_lv_data() {
		lvObj = PlatformDC.get().csv().getGlvObj(glv);
        
		int level = lvObj.getLlv();
		roleList = Helper.loadCSV(LevelBoxData.class, "cs/lvB" + level + ".csv");
	}

	/**
	 * Level data must be loaded before EnemyStatistics because the enemy target is the row count
	 * minus the player row. For example, 4 rows give 3 enemies to kill. setAll then builds the
	 * whole world, so this is the single entry point before the group is staged.
	 */
	FooGroup setup(int glv) {
		this.glv = glv;
        
		init_lv_data();
		comboCounter = new ComboCounter(5f);

        if (Levels.isEndlessLv(glv)) {
            es = new EnemyStatistics();
        } else {
            int e = roleList.size() - 1;
            es = new EnemyStatistics(e);
        }
		
		initHurtText();
        
		setAll();
		return this;
	}
	
	/**
	 * Subscribes to the hub channels listed here. receiveMessage acts on only some of them and
	 * returns false for the rest.
	 */
	void onEnter() {
		StickScreen screen = StickScreen.tryGet();
		screen.getHub().subscribe(this, 5, 133, 131, 150, 8, 9, 51, 2);
	}
	
	/**
	 * Gravity is (0, -100) in physics units. Forces are cleared after each step, so any force
	 * applied between steps lasts one step only.
	 */
	void initWorld() {
		world = new World(tmp.set(0, -100), true);
        world.setAutoClearForces(true);
	}

    /**
     * The level's "env" string picks the arena JSON, defaulting to box1.json. Its images become
     * one drawer, and its bodies are then scanned for traps and gears.
     */
    void addGround() {
		String env = lvObj.getString("env", "box1.json");
        WorldData worldData = JsonLoader.load("rube/" + env);
        Box2dLoader loader = new Box2dLoader();
        loader.setHook(new Box2dLoader.HookAdapter() {
        	@Override
        	public void preLoadFixture(FixtureData fd, FixtureDef def) {
        		// Box2D never lets fixtures that share the same negative group index collide, so
        		// the arena's own pieces don't collide with each other, while their contacts with
        		// other bodies are still decided by the usual filter.
        		def.filter.groupIndex = -32768;
        	}
        });
        loader.load(world, worldData, new Vector2());
        
        ImageDrawer drawer = new ImageDrawer();
        Array<ImageData> imageList = worldData.getImageList();
        // draw the box background first
        for (int i=0; i<imageList.size; i++) {
            ImageData data = imageList.get(i);
            String filename = data.getFilename();
            if (filename != null && filename.equals("bgBox")) {
                imageList.removeIndex(i);
                imageList.insert(0, data);

                break;
            }
        }
        // The scale 4 matches the one passed to setupDrawer for every stickman and sword, so all
        // images share one physics-to-pixel ratio.
        drawer.setPhy2Pix(4f)
                .setup(worldData.getImageList(), loader.getBodies(), mapper);
        drawers.add(drawer);

        setup_ground_trap(worldData, loader);

        Properties props = worldData.getProperties();
        // The box size is set to the constants 200 by 130.
        this.box_width  = 200;
        this.box_height = 130;
    }

    public float getBoxWidth() {
        return box_width;
    }

    public float getBoxHeight() {
        return box_height;
    }

    /**
     * Pairs worldData.getBodyList() with loader.getBodies() by index, so both lists must keep the
     * same order. A body whose "type" property is "trap" gets a TrapAttachment with its "power" as
     * damage. "moveGears" is a colon-separated list of object names, for example "g1:g2".
     */
    void setup_ground_trap(WorldData worldData, Box2dLoader loader) {
    	Array<BodyData> body_data_list = worldData.getBodyList();
    	
    	Array<Body> body_list = loader.getBodies();
    	
    	worldData.getObjectList();
    	
        for (int i = 0; i < body_list.size; i++) {
            BodyData body_data = body_data_list.get(i);
            Body body = body_list.get(i);

            Properties props = body_data.getProperties();
            String type = Properties.getString(props, "type", null);

            if (type != null && type.equals("trap")) {
                int power = props.get("power", Integer.class);
                Attachment.TrapAttachment trap = new Attachment.TrapAttachment(power);
                body.setUserData(trap);
            }
        }
        
        String gears = Properties.getString(worldData.getProperties(), "moveGears", null);
        
        if (gears != null) {
        	String[] gear_name_array = gears.split(":");
        	
        	setupGears(worldData, loader, gear_name_array);
        }
    }
    
    /**
     * For each gear name, finds the named object and then the first body whose name equals the
     * object's "body" property (default "pin") and whose path equals the object's name. Names with
     * no object, or with no matching body, are skipped.
     */
    void setupGears(WorldData worldData, Box2dLoader loader, String[] gear_name_array) {
        Array<BodyData> body_data_list = worldData.getBodyList();
        Array<Body> body_list = loader.getBodies();

        for (String name : gear_name_array) {
        	ObjectData gear_obj = worldData.findObjectByName(name);
        	
        	if (gear_obj == null) continue;

            Properties props = gear_obj.getProperties();
            
            String pin_body = Properties.getString(props, "body", "pin");
            
            String path = gear_obj.getName();
            
            int bcount = body_data_list.size;
            
            for (int j = 0; j < bcount; j++) {
                BodyData body_data = body_data_list.get(j);

                String name_ = body_data.getName();
                
                if (! name_.equals(pin_body)) continue;

                String path_ =  body_data.getPath();
                
                if (! path_.equals(path)) continue;
                
                setupMoveGear(worldData, gear_obj, body_data, body_list.get(j));
                
                break;
            }
        }
        
    }
    
    /**
     * A null body is skipped so that every updater stored in gearUpdaterArray has a body.
     */
    void setupMoveGear(WorldData worldData, ObjectData gear, BodyData pin_data, Body body) {
    	if (body == null) return;

        GearUpdater updater = new GearUpdater(worldData, gear, body);
        
        gearUpdaterArray.add(updater);
    }

    /**
     * Scales the given vector in place by the screen's factor and returns that same instance, so
     * callers passing tmp or a body position see it changed.
     */
    Vector2 convertPix2Phy(Vector2 pix) {
  		return pix.scl(screen.getPix2phy());
  	}
    
    Vector2 convertPhy2Pix(Vector2 phy) {
  		return phy.scl(screen.getPhy2pix());
  	}

    /**
     * Sets zero friction on every fixture of the sword body.
     */
    void setupSword(Body body) {
        Array<Fixture> fixture_list = body.getFixtureList();
        
        for (Fixture fix : fixture_list) {
            fix.setFriction(0);

            fix.getFilterData();
        }
    }
    
    /**
     * Loads "rube/<name>.json" with its origin at the world-space centre of the hand's first
     * circle fixture, so the sword's first body appears at the fist. That body is marked bullet
     * for continuous collision, tagged with a WeaponAttachment (power from the file, default 1) so
     * the contact handlers recognise it, given a drawer, and bound to the stickman through the
     * circle fixture.
     */
    void addSword_(String name, Body hand, StickHuman player) {
        String path = "rube/" + name + ".json";
        
        WorldData worldData = JsonLoader.load(path);
        
        Box2dLoader loader = new Box2dLoader();
        
		Array<Fixture> fixture_list = hand.getFixtureList();
		Fixture ch = null;
		
		for (Fixture fixture : fixture_list) {
			boolean instanceOf = fixture.getShape() instanceof CircleShape;
			if (instanceOf) {
				ch = fixture;
				break;
			}
		}
        
		// A hand without a circle fixture has no anchor point, so this throws instead of placing
		// the sword at an arbitrary spot.
		if (ch == null) {
			throw new IllegalArgumentException("the endpoint of hand must have a circle shape fixture");
		}
		
		CircleShape shape = (CircleShape) ch.getShape();
		
		// local is the same object as tmp; the world point is computed from it and then copied
		// back into tmp.
		Vector2 local = tmp.set(shape.getPosition());
		tmp.set(hand.getWorldPoint(local));
		
		loader.load(world, worldData, tmp);
		Array<Body> bodies = loader.getBodies();
		Body body = bodies.first();
        
        body.setBullet(true);
        
        Attachment.WeaponAttachment attachment = new Attachment.WeaponAttachment(body);
        
        attachment.name = name;
        
        int power = Properties.getInt(worldData.getProperties(), "power", 1);
        attachment.setPower(power);
        
        body.setUserData(attachment);
        
        setupSword(body);
        
        ImageDrawer drawer = new ImageDrawer();
        
        drawer.setPhy2Pix(4f)
            .setup(worldData.getImageList(), loader.getBodies(), mapper);
        drawers.add(drawer);
        
        weapons.add(attachment);
        
        player.do_bind_sword(ch, body);
    }

    // the last existing arm segment, e.g. arm_l0, arm_l1, ...
    Body findHandByName(StickHuman stick, String name) {
        Body hand = null;
        int i = 0;
        
        while (true) {
        	String key = name + i;
            Integer index = stick.index.get(key);
            
            i += 1;
            if (index == null) break;

            hand = stick.bodies.get(index);
        }

        return hand;
    }
    
    /**
     * @param left true to attach the sword to the left arm, else to the right arm
     */
    void addSword_(String name, StickHuman stick, boolean left) {
    	if (name.equals("demo")) {
			name = "sword";
		}
        Body hand = findHandByName(stick, left ? "arm_l" : "arm_r");
        
        if (hand == null) {
            throw new IllegalArgumentException("stick man must have arms named `arm_[lr][0-9]`");
        }
        
        addSword_(name, hand, stick);
    }
    
    /**
     * The "swordL" and "swordR" columns each add a sword when present, so a role can hold none,
     * one or two.
     */
    void tryAddSword(LevelBoxData data, StickHuman stick) {
    	String swordL = data.getString("swordL", null);
    	if (swordL != null) {
    		addSword_(swordL, stick, true);
    	}

    	String swordR = data.getString("swordR", null);
    	if (swordR != null) {
    		addSword_(swordR, stick, false);
    	}
    }
    
	/**
	 * The player comes from row 0, with hp and power defaulting to 1. Its bornX and bornY are
	 * pixel values converted to physics units. Enemies are created only after the player exists,
	 * because calGeneratePos reads the player's position.
	 */
	void addStickman() {
		LevelBoxData data = roleList.get(0);
		
		String path = "rube/" + data.rube_name;
		
		StickPlayer stickman = new StickPlayer();
		

        int hp = data.getInt("hp", 1);
        stickman.initHealth(hp);
        
        int power = data.getInt("power", 1);
        stickman.initPower(power);

		Vector2 pos = tmp.set(data.bornX, data.bornY);
		
		stickman.setup(world, path, convertPix2Phy(pos));
		stickman.setupDrawer(mapper, 4f);
        
        player = stickman;
        addActor(player);

        tryAddSword(data, stickman);
        
        initEnemies();
    }

	void setupAI(StickHuman stick, LevelBoxData boxData) {
		// Each stick gets its own AI tree from AIFactory.make1, built with a reference to this
		// group.
		stick.ai_root = AIFactory.make1(this, stick);
	}
	
	/**
	 * Rows 1 to qty-1 become enemies. In endless levels qty is capped at 3, so at most 2 enemies
	 * start. Each spawn point is computed after the previous enemy was added, so calGeneratePos
	 * keeps new enemies away from earlier ones.
	 */
	void initEnemies() {
		int qty = roleList.size();

        if (Levels.isEndlessLv(glv)) {
            qty = Math.min(3, qty);
        }

		for (int i=1; i<qty; i++) {
			LevelBoxData data = roleList.get(i);
			
			String path = "rube/" + data.name();
			
			StickHuman stickman = new StickHuman();
			
			stickman.stickData = data;

			{
		        int hp = data.getInt("hp", 1);
		        stickman.initHealth(hp);
			}
			
	        int power = data.getInt("power", 1);
	        stickman.initPower(power);
	        
	        Vector2 pos = calGeneratePos();
			stickman.setup(world, path, pos);
			stickman.setupDrawer(mapper, 4f);
	        
	        setupAI(stickman, data);
	        
	        enemies.add(stickman);
	        addActor(stickman);
	        
	        tryAddSword(data, stickman);
        }
	}

	/**
	 * Attaches a key listener to the stage root. Releasing key code 47 spawns another enemy from
	 * row 1 at pixel (500, 240), without a sword.
	 */
	void debugListener() {
        final FooGroup self = this;

        final Stage stage = getStage();
        Group root = stage.getRoot();

        InputListener lis = new InputListener() {

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                switch (keycode) {
                    case 47:
                        LevelBoxData data = roleList.get(1);

                        String path = "rube/" + data.name();

                        StickHuman stickman = new StickHuman();

                        stickman.stickData = data;

                        {
                            int hp = data.getInt("hp", 1);
                            stickman.initHealth(hp);
                        }

                        int power = data.getInt("power", 1);
                        stickman.initPower(power);

                        stickman.setup(world, path, convertPix2Phy(tmp.set(500, 240)));
                        stickman.setupDrawer(mapper, 4f);

                        setupAI(stickman, data);

                        enemies.add(stickman);
                        self.addActor(stickman);
                        break;
                }

                return super.keyUp(event, keycode);
            }

            @Override
            public boolean keyDown(InputEvent event, int keycode) {

                // Returns true for every key-down, marking it as handled.
                return true;
            }
        };

        root.addListener(lis);
	}

    /**
     * Builds an on-screen stick: a background disc at (700, 80) with a ball on top. Touch offsets
     * are divided by half the background width and passed to player.begin, drag and end. For
     * example, with a width of 200 a touch at x=50 gives 0.5. These values are not clamped, so a
     * touch beyond the rim gives more than 1.
     */
    public void addHandle(SceneUI sceneUI) {
        TextureAtlas atlas = Utils.load_get("sceneui.atlas");

        final ScalableAnchorActor ballBg = new ScalableAnchorActor(atlas.findRegion("ballBg"));

        final ScalableAnchorActor ball = new ScalableAnchorActor(atlas.findRegion("ball"));



        sceneUI.addActor(ballBg);
        sceneUI.addActor(ball);

        ballBg.setPosition(700, 80);
        ball.setPosition(ballBg.getX(), ballBg.getY());

        ballBg.setTouchable(Touchable.enabled);
        ballBg.addListener(new InputListener() {
            // Id of the pointer that owns the stick, or -1 when free. Only one finger drives it,
            // and only a touch that starts in RUNNING can take it.
            int pointer = -1;
            final float control_radius = ballBg.getWidth() / 2f;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int p, int button) {
                if (pointer == -1 && getState() == GameState.RUNNING) {
                    pointer = p;

                    updateBall(x, y);

                    player.begin(x/control_radius, y/control_radius);

                    return true;
                }

                return false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int p) {
                if (pointer != p) return;

                // If the state left RUNNING while dragging, the stick is released through touchUp
                // so the player gets an end call and the ball recentres.
                if (getState() != GameState.RUNNING) {
                    touchUp(event, x, y, p, 0);

                    pointer = -1;

                    return;
                }

                updateBall(x, y);

                player.drag(x/control_radius, y/control_radius);
            }

            void updateBall(float x, float y) {
                updateBall(x, y, 1f);
            }

            void updateBall(float x, float y, float radius_factor) {
                float radius = ballBg.getWidth() / 2f * radius_factor;

                // clamp the ball inside the background circle
                float r = x*x + y*y;
                if (r > radius*radius) {
                    float scl = (float) (radius / Math.sqrt(r));
                    x *= scl;
                    y *= scl;
                }

                ball.setPosition(ballBg.getX() + x, ballBg.getY() + y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int p, int button) {
                if (pointer != p) return;
                pointer = -1;

                ball.setPosition(ballBg.getX(), ballBg.getY());

                player.end(x/control_radius, y/control_radius);
            }
        });
    }

	/**
	 * Only contacts with at least one manifold point count. Damage is the trap power times the
	 * part's hurt factor, truncated. For example, power 10 and factor 1.5 give 15. The label is
	 * looked up under the part's typename and "trap", and only shown when damage was really dealt.
	 */
	void do_trap(StickAttachment stick, Body trap_body, Contact contact) {
		if (contact.getWorldManifold().getNumberOfContactPoints() < 1) return;

		bounceBodies(contact, 1200f);

		TrapAttachment trap = (TrapAttachment) trap_body.getUserData();
		int power = (int) (trap.getPower() * stick.getHurtFactor());

		if (do_hurt(stick, power)) {
			Map<String, String> groupMap = hurtTextMap.get(stick.typename);
			if (groupMap != null) {
				String text = groupMap.get("trap");
				if (text != null) {
					showHurtText(text, stick);
				}
			}
		}
	}

	/**
	 * Routes a stick part touching a non-stick body by its attachment type: 5 goes to do_weapon
	 * and 4 to do_trap, whose casts expect WeaponAttachment and TrapAttachment. Bodies with no
	 * attachment, or any other type, are ignored.
	 */
	void handle_hit(StickAttachment stick,
                    Fixture fix_stick, Fixture fix_other, Contact contact) {
        Body other_body = fix_other.getBody();
        BodyAttachment other_attachment = (BodyAttachment) other_body.getUserData();

        if (other_attachment == null) {
            return;
        }

        switch (other_attachment.type()) {
        case 5:
            do_weapon(stick, fix_stick, fix_other, contact);

            break;
        case 4:
            do_trap(stick, other_body, contact);

            break;
        }
    }

	/**
	 * Applies equal and opposite impulses at each manifold point along the world normal: body B is
	 * pushed along the normal and body A against it. For example, force 900, normal (0, 1) and two
	 * points give each body two impulses of 900. It returns false, applying nothing, when there
	 * are no points.
	 */
	boolean bounceBodies(Contact contact, float force) {
		WorldManifold wm = contact.getWorldManifold();
		
		int np = wm.getNumberOfContactPoints();
		
		if (np < 1) return false;
		
		Vector2 normal = wm.getNormal();
        Vector2[] points = wm.getPoints();

        Fixture f1 = contact.getFixtureA();

        Body b1 = f1.getBody();

        Body b2 = contact.getFixtureB().getBody();

		float force_x = force * normal.x;
		float force_y = force * normal.y;
		
		for (int i=0; i<np; i++) {
			Vector2 p = points[i];

			b2.applyLinearImpulse(force_x, force_y, p.x, p.y, true);
			b1.applyLinearImpulse(-force_x, -force_y, p.x, p.y, true);
		}
		
		return true;
	}

	/**
	 * An owned sword can't hurt its owner (that contact is disabled) or anyone of the owner's
	 * stick type (no damage and no bounce). Endpoint parts take no sword damage. Otherwise the
	 * bounce is applied whether or not damage lands. An unowned sword is offered to the touched
	 * stickman to pick up.
	 */
	void do_weapon(StickAttachment stick,
                   Fixture fix_stick, Fixture fix_sword, Contact discardable) {
        Body sword_body = fix_sword.getBody();
        WeaponAttachment weapon_attachment = (WeaponAttachment) sword_body.getUserData();

        if (weapon_attachment.getOwner() != null) {
            StickHuman hurt_one = weapon_attachment.getHuman();
            // self do not hurt self
            StickHuman one = stick.getStickman();
            if (hurt_one == one) {
                discardable.setEnabled(false);
                return;
            } else if (hurt_one.getStickType() == one.getStickType()) {
                return;
            }

            if (BodyID.isEndpoint(stick.secondType())) return;

            // The int power is multiplied by a float and truncated by the compound assignment. For
            // example, 3 times 1.5 gives 4.
            int power = weapon_attachment.getPower();
            power *= stick.getHurtFactor();

            boolean do_hurt = do_hurt(stick, power);

            bounceBodies(discardable, 1400f);

            if (do_hurt) {
                String body_name = stick.typename;
                Map<String, String> groupMap = hurtTextMap.get(body_name);
                if (groupMap != null) {
                    String name = weapon_attachment.name;
                    String text = groupMap.get(name);
                    if (text != null) {
                        showHurtText(text, stick);
                    }
                }
                S.play(25);
            }
        } else {
            weapon_attachment.getLastOwner();
            StickHuman stickman = stick.getStickman();
            stickman.tryBoundWeapon(fix_stick, stick, sword_body);
        }
	}
	
	/**
	 * @param stick attachment of the body that takes the hurt
	 * @param power hurt value
	 * @return true if the damage was really dealt
	 */
	boolean do_hurt(StickAttachment stick, float power) {
		StickHuman hurt_one = stick.getStickman();

		if (! hurt_one.tryTakeHurt()) return false;

        int ip = (int) power;
        Health health = hurt_one.getHealth();
        int old_hp = health.getHp();

        if (! health.isAlive()) return false;

        boolean die = health.addHP(-ip);
		
		// For a type 2 part, the new hp fraction is broadcast on channel 2 (for example, 30 of 120
		// gives 0.25). Real hp loss ends the running combo and triggers the time scaler; a hit on
		// any other type adds to the combo instead.
		if (stick.type() == 2) {
			StickScreen ss = StickScreen.tryGet();

            Message private_ = ss.getShareMessage();
            private_.f = (float) health.getHp() / health.getMax();

            ss.getHub().sendMessage(private_, 2);

            if (old_hp > health.getHp()) { // really does get hurt damage
                comboCounter.flush(starEvaluateData);
                timeScaler.doScale();
            }
        } else {
            comboCounter.add(starEvaluateData);
        }
		
		if (die) { // really died
			hurt_one.breakDie();
			
			if (stick.type() == 2) {
				beginRevive();
				setState(GameState.REVIVING);
			} else {
				// A dead enemy leaves the enemies array, which isWin reads. Its "coin" column
				// (default 0) spawns a coin animation at the hit body, in pixels, scaled by the
				// camera zoom so it looks the same size at any zoom.
				enemies.removeValue(hurt_one, true);
                es.onKilledEnemy();

                // produce coin
                int coin = hurt_one.getStickData().getInt("coin", 0);
                if (coin > 0) {
                    Vector2 pos = hurt_one.hitBody.getPosition();
                    convertPhy2Pix(pos);

                    Actor a = screen.collect_coin_animation(pos.x, pos.y, coin);

                    float scl = screen.boxCamera.zoom;
                    a.setScale(a.getScaleX() * scl, a.getScaleY() * scl);

                    addActor(a);

                    StickScreen.add_send_CoinUpdate(coin);
                }
            }
		} else {
            // If hp didn't drop (for example, absorbed to zero damage), the hit counts as not
            // dealt, so callers show no label and play no sound.
            if (health.getHp() >= old_hp) return false;

			addHurtEffect(stick);

            // Each non-lethal hit makes the victim drop every weapon it holds. Only damage to the
            // StickPlayer updates stat 1 with the int damage.
            hurt_one.tryDropAllWeapon();

            if (hurt_one instanceof StickPlayer) {
                starEvaluateData.updateValue(1, ip);
            }
		}

        return true;
	}
	
	/**
	 * Plays the hurt effect on the body segment this attachment belongs to.
	 */
	void addHurtEffect(StickAttachment att) {
        StickHuman stick = att.getStickman();
        stick.addHurtEffect(att.bodyIndex);
	}
	
	/**
	 * Fills one inner map per body part from flat key/value pairs, for example
	 * hurtTextMap.get("leg").get("guan") gives "legSTICK". Sword and guan share the STICK label. A
	 * source missing from these pairs gives no label.
	 */
	void initHurtText() {
		Map<String, String> head = new HashMap<String, String>();
		Map<String, String> body = new HashMap<>();
		Map<String, String> arm = new HashMap<>();
		Map<String, String> leg = new HashMap<>();
		
		hurtTextMap.put("head", head);
		hurtTextMap.put("body", body);
		hurtTextMap.put("arm", arm);
		hurtTextMap.put("leg", leg);
		
		String head_weapon[] = new String[] {
				"trap", "headSPIKE",
				"sword", "headSTICK",
                "guan", "headSTICK",
				"head", "headBUTT",
				"arm", "headPUNCH",
				"leg", "headKICK",
		};
		
		String body_weapon[] = new String[] {
				"trap", "bodySPIKE",
				"sword", "bodySTICK",
				"guan", "bodySTICK",
				"head", "bodyBUTT",
				"leg", "bodyKICK",
				"arm", "bodyPUNCH",
		};
		
		String leg_weapon[] = new String[] {
				"trap", "legSPIKE",
				"sword", "legSTICK",
				"guan", "legSTICK",
				"head", "legBUTT",
				"leg", "legKICK",
				"arm", "legPUNCH",
		};
		
		String arm_weapon[] = new String[] {
				"trap", "armSPIKE",
				"sword", "armSTICK",
				"guan", "armSTICK",
				"head", "armBUTT",
				"arm", "armPUNCH",
				"leg", "armKICK",
		};
		
		int len = head_weapon.length;
		for (int i=0; i<len; i+=2) {
			head.put(head_weapon[i], head_weapon[i+1]);
		}
		
		len = body_weapon.length;
		for (int i=0; i<len; i+=2) {
			body.put(body_weapon[i], body_weapon[i+1]);
		}

		len = arm_weapon.length;
		for (int i=0; i<len; i+=2) {
			arm.put(arm_weapon[i], arm_weapon[i+1]);
		}
		
		len = leg_weapon.length;
		for (int i=0; i<len; i+=2) {
			leg.put(leg_weapon[i], leg_weapon[i+1]);
		}
	}
	
	/**
	 * Shows an atlas label at the hit segment, converted to pixels and scaled by the camera zoom.
	 * It rises 40 pixels in 0.2 s, waits 0.3 s and then removes itself. It returns without adding
	 * anything if the region, stickman or hit body is missing.
	 */
	void showHurtText(String text, StickAttachment stick) {
		if (text == null || stick == null) return;
		
		TextureRegion region = mapper.mapR(text);
		
		if (region == null) return;
		
		ScalableAnchorActor actor = new ScalableAnchorActor(region);
		
		StickHuman stickman = stick.getStickman();
		
		if (stickman == null || stickman.hitBody == null) return;

        Body body = stickman.bodies.get(stick.bodyIndex);

        Vector2 pos = body.getPosition();
        convertPhy2Pix(pos);

        actor.setPosition(pos.x, pos.y);

        float scl = screen.boxCamera.zoom;
        actor.setScale(actor.getScaleX() * scl, actor.getScaleY() * scl);
		addActor(actor);
		
		Action arise = Actions.moveBy(0, 40, .2f);
		
		Action remove = Actions.removeActor();
		
		Action all = Actions.sequence(arise, Actions.delay(.3f, remove));
		
		actor.addAction(all);
	}

	/**
	 * Chooses the inner-map key from the kind of the other attachment: a stick part's typename, a
	 * weapon's name, or "trap" for a trap.
	 */
	void showHurtText(StickAttachment stick, BodyAttachment other) {
		Map<String, String> groupMap = hurtTextMap.get(stick.typename);
		if (groupMap == null) return;

        String text = null;
		
		if (other instanceof StickAttachment) {
            text = groupMap.get(((StickAttachment) other).typename);
        } else if (other instanceof WeaponAttachment) {
            text = groupMap.get(((WeaponAttachment) other).name);
        } else if (other instanceof TrapAttachment) {
            text = groupMap.get("trap");
        }

        if (text == null) return;

        showHurtText(text, stick);
	}

	/**
	 * a is the type 2 side (see beginContact). The 900 bounce happens before the endpoint checks,
	 * so even endpoint-to-endpoint touches push the bodies apart. An endpoint hitting a
	 * non-endpoint damages the non-endpoint side with the attacker's power times its power factor
	 * times the victim's hurt factor. For example, 10 times 2 times 1.5 gives 30.
	 */
	void handle_hit_stick(StickAttachment a, StickAttachment b, Contact contact) {
		WorldManifold wm = contact.getWorldManifold();
		if (wm.getNumberOfContactPoints() < 1) {
            return;
        }

		short ft1 = a.secondType();
		short ft2 = b.secondType();
		StickHuman one = a.getStickman();
		StickHuman other = b.getStickman();
        if (one == null || ! one.health.isAlive()) {
            return;
        }
        if (other == null || ! other.health.isAlive()) {
            return;
        }
		
		bounceBodies(contact, 900f);
		
		if (BodyID.isEndpoint(ft1)) { // one hit other
			if (BodyID.isEndpoint(ft2)) return;
            float power = one.getPower();
            power *= one.getPowerFactor();
            power *= b.getHurtFactor();

			if (do_hurt(b, power)) {
				showHurtText(b, a);
				S.play(19);
			}
		} else { // other hit one
			if (BodyID.isEndpoint(ft2)) {
                float power = other.getPower();
                power *= other.getPowerFactor();
                power *= a.getHurtFactor();
				if (do_hurt(a, power)) {
					showHurtText(a, b);
					S.play(19);
				}
			} else { // trunk hit to trunk both
                float power = other.getPower();
                power *= a.getHurtFactor();
				if (do_hurt(a, power)) {
					showHurtText(a, b);
					S.play(19);
				}

                if (! one.health.isAlive()) return;

                power = one.getPower();
                power *= one.getPowerFactor();
                power *= b.getHurtFactor();
				if (do_hurt(b, power)) {
					showHurtText(b, a);
					S.play(19);
				}
			}
		}
	}
	
	@Override
	public void beginContact(Contact contact) {
	    if (! contact.isTouching()) return;
	    if (getState() != GameState.RUNNING) {
	        return;
        }
              
        Fixture fix_a = contact.getFixtureA();
        Fixture fix_b = contact.getFixtureB();

	    Body a = fix_a.getBody();
	    Body b = fix_b.getBody();

        BodyAttachment a1 = (BodyAttachment) a.getUserData();
        BodyAttachment b1 = (BodyAttachment) b.getUserData();

        if (a1 == null || b1 == null) {
            return;
        }

        boolean aIsStick = a1 instanceof StickAttachment;
        boolean bIsStick = b1 instanceof StickAttachment;

        if (aIsStick && bIsStick) {
        	// Stick pairs where neither side is type 2 match neither branch below and are dropped.
        	if (a1.type() == b1.type()) return;

            StickAttachment a2 = (StickAttachment) a1;
            StickAttachment b2 = (StickAttachment) b1;

            // the first argument is always the attachment of type 2
            if (a2.type() == 2) {
            	handle_hit_stick(a2, b2, contact);
            } else if (b2.type() == 2) {
            	handle_hit_stick(b2, a2, contact);
            }
        } else if (aIsStick) {
        	handle_hit((StickAttachment) a1, fix_a, fix_b, contact);
        } else if (bIsStick) {
            handle_hit((StickAttachment) b1, fix_b, fix_a, contact);
        }
	}

	@Override
	public void endContact(Contact contact) {
        if (getState() != GameState.RUNNING) {
            return;
        }

		if (contact.getFixtureA() == null || contact.getFixtureB() == null) return;

		Body body_a = contact.getFixtureA().getBody();
		Body body_b = contact.getFixtureB().getBody();

        if (body_a == null || body_b == null) return;

        Object ud1 = body_a.getUserData();
        Object ud2 = body_b.getUserData();

        if (ud1 == null || ud2 == null) return;

        if (ud1 instanceof StickAttachment) {
            StickAttachment att = (StickAttachment) ud1;
            StickHuman stickman = att.getStickman();
            stickman.setCoolingTime(0.4f);
        }

        if (ud2 instanceof StickAttachment) {
            StickAttachment att = (StickAttachment) ud2;
            StickHuman stickman = att.getStickman();
            stickman.setCoolingTime(0.4f);
        }
	}

    void resolveSword(WeaponAttachment sword, StickAttachment other_stick, Contact contact, Manifold manifold) {
        sword.getOwner();
    }


	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
        if (getState() != GameState.RUNNING) {
            return;
        }

	    Body a = contact.getFixtureA().getBody();
	    Body b = contact.getFixtureB().getBody();

	    BodyAttachment a_ = (BodyAttachment) a.getUserData();
	    BodyAttachment b_ = (BodyAttachment) b.getUserData();

	    if (a_ instanceof WeaponAttachment) {
	        if (b_ instanceof StickAttachment) {
	            resolveSword((WeaponAttachment) a_, (StickAttachment) b_, contact, oldManifold);
            }
        } else if (b_ instanceof WeaponAttachment && a_ instanceof StickAttachment) {
            resolveSword((WeaponAttachment) b_, (StickAttachment) a_, contact, oldManifold);
        }
	}

	/**
	 * Averages the solver's normal impulses and contact points over up to two points and applies
	 * the result as equal and opposite impulses. For example, impulses 4 and 6 at (0, 0) and (2,
	 * 0) give 5 at (1, 0). Mismatched or empty counts are logged and skipped.
	 */
	void bounce(Contact contact, ContactImpulse impulse) {
		Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();
		
		int count = impulse.getCount();
		if (count < 1) {
			System.out.println("controlForce count is 0");
			return;
		}
		int np = contact.getWorldManifold().getNumberOfContactPoints();
		if (np < 1) {
			System.out.println("contact point count is 0");
			return;
		}
		
		if (np != count) {
			System.out.println("controlForce count not equal to the contact points");
			return;
		}
		
		float force  = impulse.getNormalImpulses()[0];
		
		Vector2 point = contact.getWorldManifold().getPoints()[0];
		Vector2 normal = contact.getWorldManifold().getNormal();
		
		float x = point.x;
		float y = point.y;
		
		if (count > 1) {
			force = (force + impulse.getNormalImpulses()[1]) / 2f;
			Vector2 p = contact.getWorldManifold().getPoints()[1];
			
			x = (x + p.x) / 2f;
			y = (y + p.y) / 2f;
		}
		
		float force_x = force * normal.x;
		float force_y = force * normal.y;
		
		b.applyLinearImpulse(force_x, force_y, x, y, true);
		a.applyLinearImpulse(-force_x, -force_y, x, y, true);
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse controlForce) {
		Fixture fix_a = contact.getFixtureA();
		Fixture fix_b = contact.getFixtureB();

        Body a = fix_a.getBody();
        Body b = fix_b.getBody();

        BodyAttachment a_ = (BodyAttachment) a.getUserData();
        BodyAttachment b_ = (BodyAttachment) b.getUserData();

        if (a_ == null || b_ == null) {
            return;
        }

        if (a_ instanceof StickAttachment && b_ instanceof StickAttachment) {
            if (a_.type() != b_.type()) {

            } else {
            }
        }
	}
	
	void setContactListener() {
		world.setContactListener(this);
	}
	
	/**
	 * The order matters: the atlas mapper must exist for the drawers, the world for the loaders,
	 * and the ground before the stickmen. The player is created before the enemies so spawn points
	 * can avoid it.
	 */
	void setAll() {
		init_textures();
        initWorld();
        addGround();
        addStickman();
        setContactListener();
	}

	// pick a random spawn x away from the player and every enemy
	Vector2 calGeneratePos() {

        // Candidates are x = 20, 40, ..., 160, which is 8 values and matches the capacity. A
        // candidate is dropped if it lies within 10 of any enemy or of the player. For example,
        // with the player at 35 and an enemy at 62, x=40 and x=60 are dropped and a random
        // survivor is used at height 80. If every candidate is dropped, it falls back to (80, 80).
        FloatArray xlist = new FloatArray(8);
        final float x_range = 10;
        final float step = 20;

        float ppx = player.hitBody.getPosition().x;

        int size;

        for (float x = x_range*2; x <= 160; x += step) {

            boolean find = true;

            size = enemies.size;

            for (int i = 0; i < size; i++) {
                StickHuman enemy = enemies.get(i);
                Vector2 pos = enemy.hitBody.getPosition();

                float left = pos.x - x_range;
                float right = pos.x + x_range;

                if (left <= x && x <= right) {
                    find = false;

                    break;
                }
            }

            if (find) {
                if (x - x_range <= ppx && ppx <= x + x_range) continue;

                xlist.add(x);
            }
        }

        if (xlist.size > 0) {
            int ri = MathUtils.random(xlist.size - 1);
            float i = xlist.get(ri);

            return new Vector2(i, 80);
        }

        return new Vector2(80, 80);
    }

    /**
     * Moves the player to a spawn point clear of every enemy and of the player's own current
     * position.
     */
    void reborn() {
        Vector2 pos = calGeneratePos();

        player.reborn(pos);
    }

    /**
     * Only type 1 revives. It restores health, respawns and re-adds the player, records stat 6,
     * flushes the combo, returns to RUNNING, re-attaches the contact listener removed by
     * beginRevive, and restarts the gears. Other types do nothing.
     */
    void onRevive(int type) {
        switch (type) {
            case 1:
                Revive.reviveHealth(player.health);

                reborn();

                addActor(player);

                S.play(32);

                starEvaluateData.updateValue(6, null);
                comboCounter.flush(starEvaluateData);

                setState(GameState.RUNNING);
                world.setContactListener(this);
                restoreGears();

                break;

        }
    }

    /**
     * The REVIVING guard stops a second call from queueing another delayed failure screen, since
     * both do_hurt and check_over reach here. Detaching the contact listener stops all damage
     * handling while the world keeps stepping. After 2 s the camera shows the whole box and the
     * failure UI opens; the action returns true, so it runs once.
     */
    void beginRevive() {
        if (getState() == GameState.REVIVING) return;

        world.setContactListener(null);

        stopGears();

        StickScreen.tryGet().switch_buf(false);

        Action delay = Actions.delay(2f, new Action() {
            @Override
            public boolean act(float delta) {
                screen.fullCamera();

                showFailed();

                return true;
            }
        });
        addAction(delay);
    }

    void showFailed() {
        CommonScreen.showFailed(glv, es.getKilled());
    }

    /**
     * Endless levels never win; otherwise the level is won once every enemy is removed.
     */
    boolean isWin() {
        if (Levels.isEndlessLv(glv)) return false;

        return enemies.size == 0;
    }

    /**
     * Fills a bundle for the result UI, creating one if null. Endless levels report the kill count
     * as the string "eScore". Other levels report the player's hp clamped at 0, the max hp and an
     * icon name.
     */
    Bundle info(Bundle b) {
        if (b == null) {
            b = PlatformDC.get().getBundle();
        }

        if (Levels.isEndlessLv(glv)) {
            b.put("eScore", "" + es.getKilled());
        } else {
            Health h = player.health;
            int hp = Math.max(0, h.getHp());
            b.put("current", hp);
            b.put("max", h.getMax());
            b.put("icon", "iFlag");
        }

        return b;
    }

    /**
     * Freezes the gears, shows the whole box, records stat 4, computes the star count and opens
     * the result UI with the stars, the evaluator and the info fields.
     */
    void beginWin() {
        stopGears();

        screen.fullCamera();

        starEvaluateData.updateValue(4, null);
        int n = starEvaluateData.calculateStars();

        StickScreen ss = StickScreen.tryGet();
        GameOverUI vui = new GameOverUI(glv);
        Bundle b = PlatformDC.get().getBundle();
        b.put("starN", n);
        b.putObject("starEvaluator", starEvaluateData);
        info(b);
        ss.getUi_stage().addActor(vui.setup(b, true));
    }

    void regenerateEnemyWave() {

    }

    void tryAddEndlessEnemy() {
        // Keeps at least 2 enemies alive by adding at most one per call (check_over calls it once
        // per RUNNING frame). The row is drawn from 1 to size-1 inclusive, so the player row is
        // never chosen. Swords are added only while fewer than 6 exist.
        if (enemies.size >= 2) return;

        int ri = MathUtils.random(1, roleList.size() - 1);
        LevelBoxData data = roleList.get(ri);

        String path = "rube/" + data.name();

        StickHuman stickman = new StickHuman();

        stickman.stickData = data;

        {
            int hp = data.getInt("hp", 1);
            stickman.initHealth(hp);
        }

        int power = data.getInt("power", 1);
        stickman.initPower(power);

        Vector2 pos = calGeneratePos();
        stickman.setup(world, path, pos);
        stickman.setupDrawer(mapper, 4f);

        setupAI(stickman, data);

        enemies.add(stickman);
        addActor(stickman);

        if (weapons.size < 6) { // limit the number of weapons in the box
            tryAddSword(data, stickman);
        }
    }

    /**
     * To determine player if alive or not, win or not
     */
	void check_over() {
        if (player.health.isAlive()) {
            if (es.isEndless()) {
                tryAddEndlessEnemy();
            }

            if (isWin()) {
                beginWin();

                setState(GameState.WINNING);
            }
        } else {
            beginRevive();

            setState(GameState.REVIVING);
        }
	}

	/**
	 * The combo timer and the end checks run only in RUNNING, with the unscaled delta, so time
	 * scaling doesn't slow the combo window.
	 */
	void game_logic(float dt) {
        final GameState state = getState();
        switch (state) {
            case RUNNING:
                comboCounter.update(dt, starEvaluateData);

                check_over();

                break;
        }
    }

    /**
     * Physics keeps stepping during REVIVING and WINNING as well as RUNNING; in PAUSED, INIT_READY
     * and any other state the bodies stay frozen.
     */
    boolean shouldUpdateWorld() {
        if (world == null) return false;

        GameState state = getState();

        return state == GameState.RUNNING
                || state == GameState.REVIVING
                || state == GameState.WINNING;
    }

    /**
     * The physics delta is the frame delta times the time-scaler factor. Gears move before the
     * step so their new velocities take effect within it. The step uses 12 velocity and 6 position
     * iterations.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (shouldUpdateWorld()) {
            float dt = timeScaler.update(delta) * delta;

            updateMovingGears(dt);

            world.step(dt, 12, 6);
        }

        game_logic(delta);

        updateCamera(delta);
    }

    /**
     * Gears advance only in RUNNING, even though the world also steps during REVIVING and WINNING.
     */
    void updateMovingGears(float dt) {
        if (getState() != GameState.RUNNING) return;

        int size = gearUpdaterArray.size;
        for (int i = 0; i < size; i++) {
            GearUpdater gearUpdater = gearUpdaterArray.get(i);
            gearUpdater.update(dt);
        }

    }

    /**
     * Sets each gear body's velocity to zero; restoreGears later reapplies the stored speed_x and
     * speed_y.
     */
    void stopGears() {
        int size = gearUpdaterArray.size;
        for (int i = 0; i < size; i++) {
            GearUpdater gearUpdater = gearUpdaterArray.get(i);
            if (gearUpdater.body != null) {
                gearUpdater.body.setLinearVelocity(0, 0);
            }
        }
    }

    void restoreGears() {
        int size = gearUpdaterArray.size;
        for (int i = 0; i < size; i++) {
            GearUpdater gearUpdater = gearUpdaterArray.get(i);
            if (gearUpdater.body != null) {
                gearUpdater.body.setLinearVelocity(
                        gearUpdater.speed_x,
                        gearUpdater.speed_y
                );
            }
        }
    }

    // zoom so that the player and all enemies fit into the camera
    float calCameraZoom(float dt) {
        int count = enemies.size;

        int i = 0;

        Vector2 pos;
        pos = player.hitBody.getPosition();

        float x1 = pos.x - .5f;
        float x2 = pos.x + .5f;

        float y2 = pos.y + .5f;
        float y1 = pos.y - .5f;

        for (i = 0; i < count; i++) {
            StickHuman stick = enemies.get(i);

            pos = stick.hitBody.getPosition();

            if (pos.x - .5f < x1) {
                x1 = pos.x - .5f;
            } else if (pos.x + .5f > x2) {
                x2 = pos.x + .5f;
            }

            if (pos.y - .5f < y1) {
                y1 = pos.y - .5f;
            } else if (pos.y + .5f > y2) {
                y2 = pos.y + .5f;
            }
        }

        float w = x2 + 1 - (x1 - 1);
        float h = y2 + 1 - (y1 - 1);

        float width = screen.boxCamera.viewportWidth;
        float height = screen.boxCamera.viewportHeight;

        float zoom = Math.max(w / width, h / height) * 2f;

        return zoom;
    }

    /**
     * The camera follows in RUNNING, WINNING and WON; during REVIVING it stays put until
     * beginRevive switches to the full view.
     */
    private boolean shouldUpdateCamera() {
        GameState state = getState();

        return state == GameState.RUNNING
                || state == GameState.WINNING
                || state == GameState.WON;
    }

    /**
     * Centres on the player's hit body with the computed zoom, skipping frames where the player or
     * its hit body is missing or the zoom isn't positive.
     */
    void updateCamera(float dt) {
        if (! shouldUpdateCamera() || player == null || player.hitBody == null) return;

        Vector2 pos = player.hitBody.getPosition();

        float zoom = calCameraZoom(dt);

        if (zoom > 0) {
            screen.smoothCamera(zoom, pos.x, pos.y);
        }
    }
	
	@Override
	public void draw(SpriteBatch batch, float alpha) {
		for (ImageDrawer drawer : drawers) {
			drawer.draw(batch, alpha);
		}
		
		super.draw(batch, alpha);
	}
	
	public GameState getState() {
		return _state_;
	}

    /**
     * Pausing works only from RUNNING and resuming only from PAUSED; the return value tells
     * whether the state changed.
     */
    public boolean setPause() {
        if (getState() == GameState.RUNNING) {
            _state_ = GameState.PAUSED;

            return true;
        } else {
            return false;
        }
    }

    public boolean resume() {
        if (getState() == GameState.PAUSED) {
            _state_ = GameState.RUNNING;

            return true;
        } else {
            return false;
        }
    }

	/**
	 * Sets any state without checks and returns the previous one. Unlike setPause and resume, it
	 * can leave REVIVING or WINNING.
	 */
	private GameState setState(GameState state) {
		GameState last_state = _state_;
		_state_ = state;
		
		return last_state;
	}
	
	/**
	 * Adds a heal buff whose percentage depends on the level and sends the player's current hp to
	 * the hub.
	 */
	void on_buf_hp(BufList bufList) {
		Buf hp = new Bufs.BufHP(Const.getHealPercent(glv));
		bufList.addBuf(hp);

        Helper.trySendHpUpdate(player.health);
	}
	
	/**
	 * The shield's duration comes from Const for buff id 3 at this level.
	 */
	void on_buf_shield(BufList bufList) {
		Buf buf = new Buf.Shield(Const.getPersistentTime(3, glv), new Bufs.BoxShield());
		bufList.addBuf(buf);
	}
	
	/**
	 * Besides the timed buff, this changes the player's time scale and doubles its power factor;
	 * channel 133 later calls on_stimulant_end, which resets the power factor.
	 */
	void on_buf_stimulant(BufList bufList) {
		Buf buf = new Buf.Stimulant(Const.getPersistentTime(4, glv), new Bufs.BoxStimulant());
		bufList.addBuf(buf);
        
        player.setTimeScale(Const.getStimulantSpeed(glv));
        player.setPowerFactor(2f);
	}

	void on_stimulant_end() {
        player.resetPowerFactor();
    }
	
	/**
	 * Creates the player's BufList component on first use. Message ids 2, 3 and 4 pick heal,
	 * shield and stimulant, and only those are recorded as stat 5; any other id returns with no
	 * effect.
	 */
	void invoke_buf(Message msg) {
        ComponentActor hero = getPlayer();
        BufList bufList = hero.getComponentByType(BufList.class);
        
        if (bufList == null) {
            bufList = new BufList();
            hero.addComponent(bufList);
        }
        
        switch (msg.i) {
            case 2:
                on_buf_hp(bufList);
                
                break;
            case 3:
                on_buf_shield(bufList);
                
                break;
            case 4:
                on_buf_stimulant(bufList);
                
                break;
            default:
                return;
        }

        starEvaluateData.updateValue(5, msg.i);
	}
	
	@Override
	public boolean receiveMessage(int channel, Message msg) {
		switch (channel) {
			case 5:
	            invoke_buf(msg);
	            
	            break;
			case 51:
                onRevive(msg.i);

                break;
			case 8:
                setState(GameState.PAUSED);

				break;
            case 150:
                break;
			case 9:
				setState(GameState.RUNNING);

                break;
            case 132:
                break;
            case 133:
                on_stimulant_end();

                break;
            default:
                return false;
		}

		return true;
	}

	public World getWorld() {
		return world;
	}

	public StickPlayer getPlayer() {
		return player;
	}

	public FooScreen getScreen() {
		return screen;
	}
	
	
}
