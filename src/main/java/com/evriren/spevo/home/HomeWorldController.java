/*
 * Runs the home-screen scene: a zero-gravity Box2D World lit by a box2dlights RayHandler, holding
 * one SpaceshipLight per entry in Assets.instance.assetParams.spaceships. Each update counts down
 * the double-tap timer, works out the angle the current ship should face, updates the current ship
 * and its neighbours, then steps lights and physics. The draw methods cover the same ship window
 * for the renderer. Touch handling unprojects through the camera passed to referenceGameCamera, so
 * that call must come before any touch. HomeScreen sets the current index, level, transformer and
 * up/down state from outside.
 */
package com.evriren.spevo.home;

import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params.AssetTransformerElement;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.home.objects.SpaceshipLight;

public class HomeWorldController implements InputProcessor {

	/**
	 * Radians; starts at π and is recomputed every update from the touch point or from the ship's
	 * own angle.
	 */
	public float desiredAngle;

	private OrthographicCamera camera;

	public int currentSpaceship;
	public Array<SpaceshipLight> spaceships;

	// Box2D
	public World world;
	public RayHandler rayHandler;
	/**
	 * One slot per pointer, sized from Gdx.input.getMaxPointers(); tempBody holds the query
	 * callback's result.
	 */
	private Body hitBody[], tempBody;
	private int hitPointer;
	/**
	 * Null means no custom transformer config is pushed to the current ship during update.
	 */
	private Array<AssetTransformerElement> customTransformersConfig;
	/**
	 * -1 means no transformer is selected, the only case in which drawCursor draws anything.
	 */
	private int selectedTransformer;

	// Vectors
	private Vector3 touchPoint;
	private Vector2 touchPointRotate;
	private Vector2 tempPoint2;
	private boolean isTouchRotate;

	private boolean spaceshipIsUp;

	// Double Click
	private float timerDoubleClick;

	public HomeWorldController() {
		init();
	}

	private void init() {
		// Box2D
		world = new World(new Vector2(), true);

		// Static settings, applied before the RayHandler below is constructed.
		RayHandler.setGammaCorrection(true);
		RayHandler.useDiffuseLight(true);

		rayHandler = new RayHandler(world);
		rayHandler.setAmbientLight(0.1f, 0.1f, 0.1f, 0.5f);
		rayHandler.setCulling(true);
		rayHandler.setBlurNum(3);

		spaceships = new Array<SpaceshipLight>();
		for (int i = 0; i < Assets.instance.assetParams.spaceships.size; i++) {
			// Ship i is built with i * 8.0f and 0.6f, so ship 2 gets 16.0f.
			spaceships.add(new SpaceshipLight().init(this, i, i * 8.0f, 0.6f));
		}
		currentSpaceship = Prefs.instance.currentSpaceship;
		desiredAngle = (float) Math.PI;

		hitBody = new Body[Gdx.input.getMaxPointers()];
		hitPointer = -1;

		BodyDef tempBodyDef = new BodyDef();
		world.createBody(tempBodyDef);

		tempBody = null;

		touchPoint = new Vector3();
		touchPointRotate = new Vector2();
		isTouchRotate = false;

		tempPoint2 = new Vector2();
		spaceshipIsUp = false;

		// Steps every ship right once per saved index, e.g. saved index 2 gives two toRight calls,
		// so the strip starts positioned at the stored ship.
		for (int i = 0; i < Prefs.instance.currentSpaceship; i++)
			toRight();

		customTransformersConfig = null;
		selectedTransformer = -1;
	}

	public void setTransformersConfig(Array<AssetTransformerElement> transformersConfig) {
		customTransformersConfig = transformersConfig;
	}

	public void referenceGameCamera(OrthographicCamera camera) {
		this.camera = camera;
	}

	public float getSpaceshipDesiredAngle() {
		return desiredAngle;
	}

	public void updateSpaceshipDesiredAngle() {
		if (isTouchRotate) {
			// Faces the ship toward the touch: a touch one unit straight above the ship gives
			// offset (0, 1), and atan2 returns π/2.
			tempPoint2.set(touchPointRotate.x, touchPointRotate.y).sub(spaceships.get(currentSpaceship).body.getPosition());
			desiredAngle = (float) Math.atan2(tempPoint2.y, tempPoint2.x);
		} else {
			desiredAngle = spaceships.get(currentSpaceship).body.getAngle();
		}
	}

	public void toLeft() {
		for (SpaceshipLight spaceship : spaceships)
			spaceship.toLeft();
	}

	public void toRight() {
		for (SpaceshipLight spaceship : spaceships)
			spaceship.toRight();
	}

	public void toUp() {
		spaceshipIsUp = true;
		for (SpaceshipLight spaceship : spaceships)
			spaceship.toUp();
	}

	public void toDown() {
		spaceshipIsUp = false;
		for (SpaceshipLight spaceship : spaceships)
			spaceship.toDown();
	}

	public boolean isSpaceshipUp() {
		return spaceshipIsUp;
	}

	public void setCurrentSpaceshipLevel(int spaceshipLevel) {
		spaceships.get(currentSpaceship).setCurrentShipLevel(spaceshipLevel);
	}

	public int getCurrentSpaceship() {
		return currentSpaceship;
	}

	public void setCurrentSpaceship(int currentSpaceship) {
		this.currentSpaceship = currentSpaceship;
	}

	public void setSelectedTransformer(int selectedTransformer) {
		this.selectedTransformer = selectedTransformer;
		spaceships.get(currentSpaceship).setSelectedTransformer(selectedTransformer);
	}

	// ------ Update
	public void update(float deltaTime) {
		// Counts down from the 0.2 seconds set by a first tap on the ship; a second tap counts as
		// a double tap only while this is still positive.
		if (timerDoubleClick > 0)
			timerDoubleClick -= deltaTime;

		updateSpaceshipDesiredAngle();

		int i = 0;
		for (SpaceshipLight spaceship : spaceships) {
			// Only the current ship and its immediate neighbours are updated, at most three; at
			// index 0 the window covers ships 0 and 1.
			if (i == currentSpaceship || i == currentSpaceship - 1 || i == currentSpaceship + 1) {
				if (customTransformersConfig != null && i == currentSpaceship)
					spaceship.updateTransformers(customTransformersConfig);
				spaceship.update(deltaTime, getSpaceshipDesiredAngle(), true);
			}
			i++;
		}

		// Box2D
		rayHandler.update();
		// Box2D step with 3 velocity and 2 position iterations, run after the lights are updated.
		world.step(deltaTime, 3, 2);
	}

	// ------ Rendering
	public void drawParticles(SpriteBatch batch, float deltaTime) {
		int i = 0;
		for (SpaceshipLight spaceship : spaceships) {
			if (i == currentSpaceship || i == currentSpaceship - 1 || i == currentSpaceship + 1) {
				spaceship.drawParticles(batch, false, deltaTime);
			}
			i++;
		}
	}

	public void drawHollows(SpriteBatch batch) {
		int i = 0;
		for (SpaceshipLight spaceship : spaceships) {
			if (i == currentSpaceship || i == currentSpaceship - 1 || i == currentSpaceship + 1) {
				spaceship.drawHollow(batch);
			}
			i++;
		}
	}

	public void drawTexs(SpriteBatch batch, float deltaTime) {
		int i = 0;
		for (SpaceshipLight spaceship : spaceships) {
			if (i == currentSpaceship || i == currentSpaceship - 1 || i == currentSpaceship + 1) {
				spaceship.draw(batch, deltaTime, false);
			}
			i++;
		}
	}

	public void drawCursor(SpriteBatch batch, float deltaTime) {
		int i = 0;
		for (SpaceshipLight spaceship : spaceships) {
			if ((i == currentSpaceship || i == currentSpaceship - 1 || i == currentSpaceship + 1) && selectedTransformer == -1) {
				spaceship.drawCursor(batch, deltaTime);
			}
			i++;
		}
	}

	// ------ Others
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Keys.ESCAPE || keycode == Keys.BACK) {
			backPressed();
		}
		return false;
	}

	private void backPressed() {
		// TODO Back Pressed
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Converts screen coordinates to world coordinates through the renderer's camera before
		// testing bodies.
		camera.unproject(touchPoint.set(screenX, screenY, 0));
		// hitBody is indexed by pointer and has a slot for every pointer the input can report.
		hitBody[pointer] = null;
		// A box reaching 0.0001 each way around the touch point, so only fixtures whose bounds
		// cover the point are reported; queryCallback then tests the point exactly.
		world.QueryAABB(queryCallback, touchPoint.x - 0.0001f, touchPoint.y - 0.0001f, touchPoint.x + 0.0001f, touchPoint.y + 0.0001f);
		hitBody[pointer] = tempBody;
		// A tap on the current ship arms the double-tap timer, and a second tap within 0.2 seconds
		// starts its transformation; a tap anywhere else turns the ship toward the point and
		// starts firing.
		if (hitBody[pointer] == spaceships.get(currentSpaceship).body) {
			if (timerDoubleClick <= 0)
				timerDoubleClick = 0.2f;
			else {
				spaceships.get(currentSpaceship).startTransformation();
			}
		} else {
			isTouchRotate = true;
			touchPointRotate.set(touchPoint.x, touchPoint.y);

			spaceships.get(currentSpaceship).startFire();
		}
		// Reset so the next query starts from null, which is what hitBody receives when no fixture
		// contains the point.
		tempBody = null;
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (pointer == hitPointer) {
			hitPointer = -1;
		} else {
			// Ending a rotate touch freezes desiredAngle at the ship's current angle so it stops
			// turning, and stops firing.
			isTouchRotate = false;
			touchPointRotate.set(touchPoint.x, touchPoint.y);

			desiredAngle = spaceships.get(currentSpaceship).body.getAngle();

			spaceships.get(currentSpaceship).stopFire();
		}

		// Any release stops transformation on every ship, not only the current one.
		for (SpaceshipLight spaceship : spaceships)
			spaceship.stopTransformation();

		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		camera.unproject(touchPoint.set(screenX, screenY, 0));
		if (hitPointer != pointer) {
			// Dragging moves the rotation target, so the ship keeps turning toward the finger
			// until touchUp.
			touchPointRotate.set(touchPoint.x, touchPoint.y);
		} else {
			hitPointer = -1;
			spaceships.get(currentSpaceship).stopTransformation();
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

	// ------ Releasing
	public void dispose() {
		// Called by HomeScreen from hide and before a rebuild; ships go first, then the World,
		// then the RayHandler.
		for (SpaceshipLight spaceship : spaceships)
			spaceship.dispose();
		world.dispose();
		rayHandler.dispose();
	}

	public void reload() {
		for (SpaceshipLight spaceship : spaceships)
			spaceship.reload();
	}

	// ------ Misc
	QueryCallback queryCallback = new QueryCallback() {

		@Override
		public boolean reportFixture(Fixture fixture) {
			// Tests the current ship's first fixture before the reported one, so the current ship
			// wins whenever the point lies inside it; returning false ends the query, true lets it
			// continue.
			if (spaceships.get(currentSpaceship).body.getFixtureList().get(0).testPoint(touchPoint.x, touchPoint.y)) {
				tempBody = spaceships.get(currentSpaceship).body;
				return false;
			} else if (fixture.testPoint(touchPoint.x, touchPoint.y)) {
				tempBody = fixture.getBody();
				return false;
			} else
				return true;
		}
	};

}
