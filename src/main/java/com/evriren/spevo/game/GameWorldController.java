/*
 * Runs one level: it builds a zero-gravity Box2D world walled by a loop on the screen edges, a
 * RayHandler, three touch pads and the HUD sprites, then the ship, the specials bar, the level
 * handler and the bars, in that order. Each update advances the level, the hit effects, the lights
 * and one world step, then turns the pairs queued by the contact listener into damage, bullet
 * clashes and pickups. Touches are unprojected into touchPoint and sorted by a point query into
 * pad, ship, pause or aim roles kept per pointer. Those roles feed desiredAngle and the drag
 * vectors that other code reads back. gameWorldRenderer and the camera must be set before the
 * first touch, and dispose frees the owned objects before the lights and the world.
 */
package com.evriren.spevo.game;

import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.evriren.spevo.ExtendedGame;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Constants;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.objects.AnimationSet;
import com.evriren.spevo.game.objects.Bars;
import com.evriren.spevo.game.objects.Bloc;
import com.evriren.spevo.game.objects.Bullet;
import com.evriren.spevo.game.objects.Ennemy;
import com.evriren.spevo.game.objects.LevelHandler;
import com.evriren.spevo.game.objects.LevelId;
import com.evriren.spevo.game.objects.ShipEffect;
import com.evriren.spevo.game.objects.Spaceship;
import com.evriren.spevo.game.objects.Special;
import com.evriren.spevo.game.objects.SpecialsBar;

/**
 * Owns the Box2D world and lights of a level, the player's ship, the level handler and the HUD
 * pads. Touches are read per pointer; contacts found during a world step are applied after it.
 */
public class GameWorldController implements InputProcessor {

	// Pads, in world units (the view is 8 by 4.8 around the origin).
	private static final float PAD_RADIUS = 0.65f;
	private static final float TRANS_RADIUS = 0.52500004f;
	private static final float HIT_EFFECT_SIZE = 0.5f;

	// Timed bonuses bought in the pause menu.
	private static final float BONUS_FIRE_RATE_MUL = 0.5f;
	/**
	 * Passed as the first argument of Special0, Special7 and Special8 in applyUserBonus.
	 */
	private static final float BONUS_DAMMAGE_MUL = 2.0f;
	private static final int BONUS_FIRE_ANGLE_NUM = 2;

	// Roles of a pointer, set on touchDown.
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DEP = 1;
	private static final int TOUCH_DIR = 2;
	private static final int TOUCH_AIM = 3;
	private static final int TOUCH_JOINT = 4;

	/**
	 * Public so it can be attached after construction; update tolerates null here, but unproject
	 * and touchDown read it without a check, so it must be set before input arrives.
	 */
	public GameWorldRenderer gameWorldRenderer;
	private OrthographicCamera camera;

	// Box2D
	public World world;
	public RayHandler rayHandler;
	private Body wallsBody;
	private MouseJoint mouseJoint;

	public Spaceship spaceship;
	public LevelHandler levelHandler;
	public Bars bars;
	public SpecialsBar specialsBar;

	public Sprite pauseButton;
	public Sprite moneyIcon;

	// Pads: static bodies that collide with nothing, found by QueryAABB like the home ship.
	public Body depCircle;
	public Body dirCircle;
	public Body transCircle;
	/**
	 * Offsets from the dir and dep pad centres to the finger holding them, in world units;
	 * dirDragVec is zeroed whenever its finger is released or the game pauses.
	 */
	public Vector2 dirDragVec;
	private Vector2 depDragVec;

	private boolean paused;
	/**
	 * The angle the ship is asked to turn to, recomputed only by updateSpaceshipDesiredAngle.
	 */
	private float desiredAngle;

	/**
	 * Indexed by pointer id and sized at init from Gdx.input.getMaxPointers; it records the role
	 * each finger took on touchDown so that touchUp and touchDragged can act on it.
	 */
	private int[] pointerRole;
	private Vector2 aimPoint;
	/**
	 * -1 in aimPointer, depPointer and dirPointer means no finger owns that role; when two fingers
	 * take the same role, the later one owns it.
	 */
	private int aimPointer;
	private boolean dirDrag;
	private int depPointer;
	private int dirPointer;

	/**
	 * Scratch vector overwritten by every unproject and read by queryCallback during the query in
	 * touchDown.
	 */
	private Vector3 touchPoint;
	/**
	 * Result slot of queryCallback, cleared before and after each query so a stale body is never
	 * matched.
	 */
	private Body tempBody;

	/**
	 * Live hit effects taken from the first pool of poolAnimationSets; update returns finished
	 * ones to that same pool.
	 */
	private Array<AnimationSet> explosions;
	// Pairs of user data, two entries per contact.
	private Array<Object> contacts;

	public GameWorldController(ExtendedGame game) {
		init();
	}

	private void init() {
		// Box2D
		world = new World(new Vector2(0, 0), true);
		contacts = new Array<Object>();
		world.setContactListener(contactListener);

		// Static RayHandler settings, applied before the handler is created.
		RayHandler.setGammaCorrection(true);
		RayHandler.useDiffuseLight(true);

		rayHandler = new RayHandler(world);
		// Dim ambient light; shadow levels lower it further once the level is known.
		rayHandler.setAmbientLight(0.1f, 0.1f, 0.1f, 0.5f);
		rayHandler.setCulling(true);
		rayHandler.setBlurNum(3);

		// Screen edges keep the ship and the live enemies and blocs in view (category 1).
		wallsBody = world.createBody(new BodyDef());
		ChainShape chainShape = new ChainShape();
		// Corners at ±4 and ±2.4 trace the view edges; density 0 since the body is static.
		chainShape.createLoop(new float[] {-4.0f, -2.4f, 4.0f, -2.4f, 4.0f, 2.4f, -4.0f, 2.4f});
		wallsBody.createFixture(chainShape, 0);
		chainShape.dispose();

		// Bars reads the pad centres once, when it is built.
		depCircle = createPad(-3.3f, -1.7f, PAD_RADIUS);
		dirCircle = createPad(3.3f, -1.7f, PAD_RADIUS);
		transCircle = createPad(2.1f, -1.85f, TRANS_RADIUS);
		dirDragVec = new Vector2();
		depDragVec = new Vector2();

		pauseButton = new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionPause);
		pauseButton.setSize(0.45f, 0.45f);
		// Top right, above the bonus hint of the tutorial.
		pauseButton.setPosition(3.0f, 1.9f);
		moneyIcon = new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionMoney);
		moneyIcon.setSize(0.3f, 0.3f);
		// The renderer ends the money text at 2.775 - width, centred on y 2.2.
		moneyIcon.setPosition(2.775f - moneyIcon.getWidth(), 2.2f - moneyIcon.getHeight() / 2);

		// The ship comes before the level: specials keep a reference to it.
		spaceship = new Spaceship().init(this, Prefs.instance.currentSpaceship, 0, 0, MathUtils.PI / 2);
		specialsBar = new SpecialsBar(this);
		// The handler sets levelHandler on this controller itself.
		new LevelHandler(this, new LevelId(Prefs.instance.userCurrentWorld, Prefs.instance.userCurrentLevel));
		// Read only after the constructor above has assigned levelHandler, since its result is not
		// kept.
		if (levelHandler.isShadow())
			rayHandler.setAmbientLight(0.05f, 0.05f, 0.05f, 0.5f);
		bars = new Bars(this);

		paused = false;
		desiredAngle = spaceship.body.getAngle();
		explosions = new Array<AnimationSet>();

		// Sized once here, so a pointer count changed after the controller is built is not seen.
		pointerRole = new int[Gdx.input.getMaxPointers()];
		aimPoint = new Vector2();
		aimPointer = -1;
		depPointer = -1;
		dirPointer = -1;
		dirDrag = false;
		touchPoint = new Vector3();
		tempBody = null;
		mouseJoint = null;
	}

	/**
	 * A static body (the default BodyDef type) with one circle; category and mask 0 mean it never
	 * collides or reaches the contact listener, yet QueryAABB and testPoint still find it.
	 */
	private Body createPad(float x, float y, float radius) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(x, y);
		Body body = world.createBody(bodyDef);
		CircleShape circleShape = new CircleShape();
		circleShape.setRadius(radius);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = circleShape;
		fixtureDef.filter.categoryBits = 0;
		fixtureDef.filter.maskBits = 0;
		body.createFixture(fixtureDef);
		circleShape.dispose();
		return body;
	}

	public void referenceGameCamera(OrthographicCamera camera) {
		this.camera = camera;
	}

	public float getSpaceshipDesiredAngle() {
		return desiredAngle;
	}

	/**
	 * The direction pad wins, then an aim finger, then the ship's own angle, so with nothing held
	 * the ship keeps its heading; e.g. dirDragVec (0, 1) gives π/2, while a finger on the pad's
	 * exact centre leaves the vector zero and falls through to aiming.
	 */
	public void updateSpaceshipDesiredAngle() {
		if (dirDrag && !dirDragVec.isZero()) {
			desiredAngle = dirDragVec.angleRad();
		} else if (aimPointer != -1) {
			// Angle from the ship to the touch point, as on the home screen.
			desiredAngle = MathUtils.atan2(aimPoint.y - spaceship.body.getPosition().y, aimPoint.x - spaceship.body.getPosition().x);
		} else {
			desiredAngle = spaceship.body.getAngle();
		}
	}

	/**
	 * A finger on the dep pad counts only while the ship may translate, so a blocked ship ignores
	 * the drag without losing the pointer.
	 */
	public boolean isDepDrag() {
		return depPointer != -1 && spaceship.canTranslate();
	}

	public Vector2 getDepDragVector() {
		return depDragVec;
	}

	public boolean isDirDrag() {
		return dirDrag;
	}

	public boolean isMouseJoint() {
		return mouseJoint != null;
	}

	public boolean isGameOver() {
		return levelHandler.isGameOver();
	}

	public boolean isGamePaused() {
		return paused;
	}

	/**
	 * The touches still held go to the pause menu from now on, so their state is dropped here.
	 */
	public void setGamePause() {
		paused = true;
		for (int i = 0; i < pointerRole.length; i++)
			pointerRole[i] = TOUCH_NONE;
		aimPointer = -1;
		depPointer = -1;
		dirPointer = -1;
		dirDrag = false;
		dirDragVec.setZero();
		// With the joint gone and fire stopped the ship stays inert during the menu; setGameResume
		// only clears the flag, so fingers must touch again to act.
		destroyMouseJoint();
		spaceship.stopFire();
	}

	public void setGameResume() {
		paused = false;
	}

	/**
	 * i is the row of Constants.SPECIAL_PRICES (skin icon ui_spec i). Row 0 wins the level; the
	 * others are the good pickups, full for the immediate ones and BONUS_LIFE_TIME long for the
	 * timed ones.
	 */
	public void applyUserBonus(int i) {
		// Row 0 skips the sound, icon and ship effect below.
		if (i == 0) {
			levelHandler.setGameWin();
			return;
		}
		int iconIndex = -1;
		boolean timed = true;
		switch (i) {
		case 1:
			// addLife and addShield cap at the ship's maximum, so the largest value fills them.
			spaceship.addLife(Constants.SPACESHIP_LIFE_CONF[Constants.SPACESHIP_LIFE_CONF.length - 1]);
			iconIndex = 3;
			timed = false;
			break;
		case 2:
			spaceship.addShield(Constants.SPACESHIP_SHIELD_CONF[Constants.SPACESHIP_SHIELD_CONF.length - 1]);
			iconIndex = 2;
			timed = false;
			break;
		case 3:
			spaceship.addFullXp();
			iconIndex = 4;
			timed = false;
			break;
		case 4:
			spaceship.specials0.add(new Special.Special0(BONUS_FIRE_RATE_MUL, Constants.BONUS_LIFE_TIME));
			iconIndex = 1;
			break;
		case 5:
			spaceship.specials7.add(new Special.Special7(BONUS_DAMMAGE_MUL, Constants.BONUS_LIFE_TIME));
			iconIndex = 6;
			break;
		case 6:
			spaceship.specials8.add(new Special.Special8(BONUS_FIRE_ANGLE_NUM, Constants.BONUS_LIFE_TIME));
			iconIndex = 7;
			break;
		case 7:
			spaceship.specials13.add(new Special.Special13(true, Constants.BONUS_LIFE_TIME));
			iconIndex = 11;
			break;
		case 8:
			spaceship.setFullTransformationTime();
			iconIndex = 13;
			timed = false;
			break;
		case 9:
			spaceship.specials15.add(new Special.Special15(1.5f, Constants.BONUS_LIFE_TIME));
			iconIndex = 14;
			break;
		case 10:
			spaceship.specials16.add(new Special.Special16(1.5f, Constants.BONUS_LIFE_TIME));
			iconIndex = 15;
			break;
		// Unknown rows return before any sound or icon.
		default:
			return;
		}
		Assets.instance.gameAssets.assetGameSound.soundSpecialGood.play(Prefs.instance.volSound);
		// The bar flies the icon from the ship to its slot.
		Sprite icon = new Sprite(Assets.instance.gameAssets.assetGameSpecials.atlasRegions.get(iconIndex));
		icon.setSize(0.3f, 0.3f);
		icon.setPosition(spaceship.body.getPosition().x - icon.getWidth() / 2, spaceship.body.getPosition().y - icon.getHeight() / 2);
		// Timed bonuses keep the ship effect and the bar slot for BONUS_LIFE_TIME; immediate ones
		// show both for one second, with true as the third argument to addSpecial.
		if (timed) {
			spaceship.startEffect(ShipEffect.EFFECT_BONUS, Constants.BONUS_LIFE_TIME);
			specialsBar.addSpecial(icon, iconIndex, false, Constants.BONUS_LIFE_TIME);
		} else {
			spaceship.startEffect(ShipEffect.EFFECT_BONUS, 1.0f);
			specialsBar.addSpecial(icon, iconIndex, true, 1.0f);
		}
	}

	// ------ Update
	public void update(float deltaTime) {
		// A paused game advances nothing: no level, effects, lights or physics.
		if (paused)
			return;
		// The level waits for the intro zoom and the HUD fade, as the renderer does.
		boolean hold = gameWorldRenderer == null || gameWorldRenderer.getFadeInTimerRatio() < 1f;
		// The second argument is true while the fade has not finished or the game is over; the
		// effects, lights and physics below still run either way.
		levelHandler.update(deltaTime, hold || levelHandler.isGameOver());

		// A dead ship flies off, and a ship that may not move is not dragged.
		if (mouseJoint != null && (spaceship.isDead() || !spaceship.canTranslate()))
			destroyMouseJoint();

		// Walked backwards so removeIndex doesn't shift an entry not yet visited.
		for (int i = explosions.size - 1; i >= 0; i--) {
			explosions.get(i).update(deltaTime);
			if (explosions.get(i).checkDestroy()) {
				// Returned to the same pool that hitTarget obtains from.
				Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).free(explosions.get(i));
				explosions.removeIndex(i);
			}
		}

		// Box2D
		rayHandler.update();
		// Three velocity iterations and two position iterations per step.
		world.step(deltaTime, 3, 2);
		// Must follow the step, since the listener only fills the queue during it.
		applyContacts();
	}

	/**
	 * Bodies can't change during a step, so contacts are queued by the listener and applied here.
	 */
	private void applyContacts() {
		// Entries come in pairs from beginContact; the i + 1 < size test stops at the last full
		// pair.
		for (int i = 0; i + 1 < contacts.size; i += 2) {
			Object a = contacts.get(i);
			Object b = contacts.get(i + 1);
			// The swap puts any bullet in a, so one test finds both bullet pairs and bullet hits;
			// e.g. (Ennemy, Bullet) becomes (Bullet, Ennemy) and goes to hitTarget.
			if (b instanceof Bullet) {
				Object t = a;
				a = b;
				b = t;
			}
			if (a instanceof Bullet) {
				if (b instanceof Bullet)
					hitBullets((Bullet) a, (Bullet) b);
				else
					hitTarget((Bullet) a, b);
			} else if (a instanceof Special && b instanceof Spaceship) {
				useSpecial((Special) a);
			} else if (a instanceof Spaceship && b instanceof Special) {
				useSpecial((Special) b);
			}
		}
		// Emptied after each step, so a contact is handled once, at the step it began.
		contacts.clear();
	}

	private boolean isBulletLive(Bullet bullet) {
		// destroyBullet clears the category, so a bullet that hit twice in one step counts once.
		return bullet.body.getFixtureList().get(0).getFilterData().categoryBits != 0;
	}

	private void hitBullets(Bullet a, Bullet b) {
		// Bullets of the same side only bounce.
		if (!isBulletLive(a) || !isBulletLive(b)
				|| a.body.getFixtureList().get(0).getFilterData().categoryBits == b.body.getFixtureList().get(0).getFilterData().categoryBits)
			return;
		// Both bullets die, so neither damages anything later in the same queue.
		a.destroyBullet();
		b.destroyBullet();
	}

	private void hitTarget(Bullet bullet, Object target) {
		if (!isBulletLive(bullet))
			return;
		// Only the ship, enemies and blocs take damage; any other user data returns before the
		// effect and leaves the bullet alive.
		if (target instanceof Spaceship)
			((Spaceship) target).receiveDammage(bullet.getDammage());
		else if (target instanceof Ennemy)
			((Ennemy) target).receiveDammage(bullet.getDammage());
		else if (target instanceof Bloc)
			((Bloc) target).receiveDammage(bullet.getDammage());
		else
			return;
		// The effect type stays 0 unless the bullet is fire (1) or ice (2), and is passed to the
		// hit effect's init.
		int effectType = 0;
		if (bullet.isFireType()) {
			effectType = 1;
			Assets.instance.gameAssets.assetGameSound.soundDammageFire.play(Prefs.instance.volSound);
		} else if (bullet.isIceType()) {
			effectType = 2;
			Assets.instance.gameAssets.assetGameSound.soundDammageIce.play(Prefs.instance.volSound);
			// Only enemies are frozen, for SPECIAL_16_TIME.
			if (target instanceof Ennemy)
				((Ennemy) target).setIce(Special.SPECIAL_16_TIME);
		} else {
			Assets.instance.gameAssets.assetGameSound.soundDammage.play(Prefs.instance.volSound);
		}
		explosions.add(Assets.instance.gameAssets.assetGameExplosions.poolAnimationSets.get(0).obtain()
				.init(bullet.body.getPosition(), effectType, HIT_EFFECT_SIZE));
		// Destroyed last, after the effect has read its position.
		bullet.destroyBullet();
	}

	private void useSpecial(Special special) {
		// Once the level is over its result is set, and the next screen may already have freed
		// the assets a pickup's effects take.
		if (special.isDestroyed() || levelHandler.isGameOver())
			return;
		int type = special.getSpecialType();
		if (Special.isSpecialImmediate(type)) {
			special.computeImmadiateEffect();
		} else if (Special.isSpecialTimed(type)) {
			special.computeTimedEffect(spaceship);
			// SPECIAL_9 counts as timed, but its effect (full or empty gauge) is in
			// computeImmadiateEffect, whose switch ignores the other timed types.
			special.computeImmadiateEffect();
		}
		// The destroyed flag makes a second queued contact with the same pickup in this step
		// return early.
		special.used();
		special.setDistroyedFlag();
	}

	// ------ Rendering
	public void drawExplosions(SpriteBatch batch) {
		for (AnimationSet explosion : explosions)
			explosion.draw(batch);
	}

	// ------ Input
	@Override
	public boolean keyDown(int keycode) {
		// Returns false, so the key is reported unhandled even when it pauses.
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE)
			setGamePause();
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	private void unproject(int screenX, int screenY) {
		// The renderer's FillViewport crops the screen: its bounds map the touch onto the camera.
		Viewport viewport = gameWorldRenderer.viewport;
		// Writes the world point into touchPoint in place; the camera must have been given through
		// referenceGameCamera first.
		camera.unproject(touchPoint.set(screenX, screenY, 0), viewport.getScreenX(), viewport.getScreenY(), viewport.getScreenWidth(), viewport.getScreenHeight());
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// No role is set while zooming, so this pointer keeps the TOUCH_NONE its last touchUp left
		// and its drag and release do nothing.
		if (gameWorldRenderer.isZooming())
			return false;
		unproject(screenX, screenY);
		// Reset first so a pause tap or a trans pad tap leaves this finger with no role.
		pointerRole[pointer] = TOUCH_NONE;

		if (pauseButton.getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
			setGamePause();
			return true;
		}

		tempBody = null;
		// A box 0.0002 units wide around the point; queryCallback then tests the exact point, so
		// only fixtures under the finger count.
		world.QueryAABB(queryCallback, touchPoint.x - 0.0001f, touchPoint.y - 0.0001f, touchPoint.x + 0.0001f, touchPoint.y + 0.0001f);

		// The trans pad gives no role: it acts once on press, and its release only rechecks
		// firing.
		if (tempBody == transCircle) {
			// Bars greys the button below half a gauge; the gauge ends the transformation.
			if (!spaceship.isDead() && !spaceship.isTransforming() && spaceship.getTransformRatio() >= 0.5f)
				spaceship.startTransformation();
		} else if (tempBody == depCircle) {
			pointerRole[pointer] = TOUCH_DEP;
			depPointer = pointer;
			// Offset from the pad centre; e.g. a touch at (-3.0, -1.5) gives (0.3, 0.2).
			depDragVec.set(touchPoint.x, touchPoint.y).sub(depCircle.getPosition());
		} else if (tempBody == dirCircle) {
			pointerRole[pointer] = TOUCH_DIR;
			dirPointer = pointer;
			dirDrag = true;
			dirDragVec.set(touchPoint.x, touchPoint.y).sub(dirCircle.getPosition());
			spaceship.startFire();
		} else if (tempBody == spaceship.body && spaceship.canTranslate() && !spaceship.isDead()) {
			pointerRole[pointer] = TOUCH_JOINT;
			// Dropping any old joint first keeps at most one.
			destroyMouseJoint();
			MouseJointDef def = new MouseJointDef();
			// The static walls body serves as the ground body the joint pulls against.
			def.bodyA = wallsBody;
			def.bodyB = spaceship.body;
			def.collideConnected = true;
			def.target.set(touchPoint.x, touchPoint.y);
			// Scaled by the ship's mass, so the pull allows about 1000 units/s² of acceleration
			// whatever the ship weighs.
			def.maxForce = 1000.0f * spaceship.body.getMass();
			mouseJoint = (MouseJoint) world.createJoint(def);
			// Woken so a sleeping ship reacts to the joint at once.
			spaceship.body.setAwake(true);
		} else {
			// A touch anywhere else aims the ship at the point and fires.
			pointerRole[pointer] = TOUCH_AIM;
			aimPointer = pointer;
			aimPoint.set(touchPoint.x, touchPoint.y);
			spaceship.startFire();
		}
		tempBody = null;
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Dispatches on the role saved at touchDown, not on where the finger is now.
		switch (pointerRole[pointer]) {
		case TOUCH_DEP:
			// Only the owning pointer clears a role: if finger 0 then finger 1 aimed, aimPointer
			// is 1 and releasing finger 0 leaves it.
			if (depPointer == pointer)
				depPointer = -1;
			break;
		case TOUCH_DIR:
			if (dirPointer == pointer) {
				dirPointer = -1;
				dirDrag = false;
				dirDragVec.setZero();
			}
			break;
		case TOUCH_AIM:
			if (aimPointer == pointer)
				aimPointer = -1;
			break;
		// Any joint finger releases the single joint.
		case TOUCH_JOINT:
			destroyMouseJoint();
			break;
		default:
			break;
		}
		pointerRole[pointer] = TOUCH_NONE;
		// Fire stops only once neither the dir pad nor an aim finger holds; e.g. lifting the dep
		// pad finger while aiming keeps firing.
		if (!dirDrag && aimPointer == -1)
			spaceship.stopFire();
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Unlike touchDown, drags are unprojected even while zooming or paused; after setGamePause
		// every role is TOUCH_NONE, so nothing moves.
		unproject(screenX, screenY);
		switch (pointerRole[pointer]) {
		case TOUCH_DEP:
			if (depPointer == pointer)
				depDragVec.set(touchPoint.x, touchPoint.y).sub(depCircle.getPosition());
			break;
		case TOUCH_DIR:
			if (dirPointer == pointer)
				dirDragVec.set(touchPoint.x, touchPoint.y).sub(dirCircle.getPosition());
			break;
		case TOUCH_AIM:
			if (aimPointer == pointer)
				aimPoint.set(touchPoint.x, touchPoint.y);
			break;
		case TOUCH_JOINT:
			// The joint may already be gone, destroyed by update for a dead or blocked ship, while
			// the finger still holds the joint role.
			if (mouseJoint != null)
				mouseJoint.setTarget(new Vector2(touchPoint.x, touchPoint.y));
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Does nothing without a joint, so callers need not check first.
	 */
	private void destroyMouseJoint() {
		if (mouseJoint != null) {
			world.destroyJoint(mouseJoint);
			mouseJoint = null;
		}
	}

	// ------ Releasing
	public void dispose() {
		levelHandler.dispose();
		spaceship.dispose();
		bars.dispose();
		specialsBar.dispose();
		explosions.clear();
		// The joint is destroyed through the world before world.dispose below.
		destroyMouseJoint();
		// Lights are removed before the world that holds their bodies.
		rayHandler.dispose();
		world.dispose();
	}

	public void reload() {
		// Points every sprite at the current asset regions again, keeping the state of the level.
		spaceship.reload();
		levelHandler.reload();
		bars.reload();
		specialsBar.reload();
		pauseButton.setRegion(Assets.instance.gameAssets.assetGameDisplay.atlasRegionPause);
		moneyIcon.setRegion(Assets.instance.gameAssets.assetGameDisplay.atlasRegionMoney);
		for (AnimationSet explosion : explosions)
			explosion.reload();
	}

	// ------ Misc
	QueryCallback queryCallback = new QueryCallback() {

		@Override
		public boolean reportFixture(Fixture fixture) {
			// A pad wins over the ship under it; the query goes on while only the ship was found.
			if (fixture.testPoint(touchPoint.x, touchPoint.y)) {
				// Returning false ends the query at once, since a pad always wins.
				if (fixture.getBody() == depCircle || fixture.getBody() == dirCircle || fixture.getBody() == transCircle) {
					tempBody = fixture.getBody();
					return false;
				} else if (fixture.getBody() == spaceship.body) {
					tempBody = spaceship.body;
				}
			}
			return true;
		}
	};

	ContactListener contactListener = new ContactListener() {

		@Override
		public void beginContact(Contact contact) {
			Object a = contact.getFixtureA().getBody().getUserData();
			Object b = contact.getFixtureB().getBody().getUserData();
			// Bodies without user data, such as the walls and the pads, never reach the queue.
			if (a != null && b != null) {
				contacts.add(a);
				contacts.add(b);
			}
		}

		@Override
		public void endContact(Contact contact) {
		}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {
		}

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
		}
	};

}
