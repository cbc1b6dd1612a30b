/*
 * Serves as the base for physics-backed game entities. init creates a Box2D body with a single
 * circle or box fixture, and the object then owns that body, a list of pooled transformer elements
 * and a list of box2dLights lights. Subclasses call update each frame, and update can call rotate
 * to turn the body with an angular impulse capped by a maximum turn rate. The transformation
 * methods pass timers to every element and toggle cone lights. reset returns the elements to the
 * shared pool, removes the lights and destroys the body, so a later init can reuse the instance.
 */
package com.evriren.spevo.game.objects;

import box2dLight.ConeLight;
import box2dLight.Light;
import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class GameObject implements Disposable {
	/**
	 * Cone width in degrees and ray count used for every light that addLight creates.
	 */
	private static final float LIGHT_ANGLE_WIDTH = 15.0f;
	private static final int LIGHT_RAY_NUM = 16;

	/**
	 * init builds a circle for any shape type other than RECTANGLE.
	 */
	public static final int SHAPE_TYPE_CIRCLE = 0;
	public static final int SHAPE_TYPE_RECTANGLE = 1;

	public World world = null;
	
	/**
	 * Elements come from GamePools and go back to it in reset.
	 */
	protected Array<GameTransformerElement> transformerElements = new Array<GameTransformerElement>();
	public Body body = null;
	
	/**
	 * Maximum turn rate in degrees per second; rotate converts it to radians.
	 */
	private float moveSpdRotMaxDeg = 0;	
	private Array<Light> lights = new Array<Light>();

	/**
	 * Extra linear and angular acceleration values that are public; this class only zeroes them.
	 */
	public Vector2 addAccelLinearEffect = new Vector2();
	public float addAccelRotateEffect = 0;

	
	public GameObject() {
	}

	protected void init (World world, float x, float y, float vx, float vy, float angle, float moveSpdRotMaxDeg, float width, float height, BodyDef.BodyType bodyType, 
			TextureRegion texRegion, boolean fixedRotation, float linearDamping, float angularDamping, int shapeType, 
			float fixtureDensity, float fixtureRestitution, float fixtureFriction,
			short categoryBits, short maskBits) {
		this.world = world;
		this.moveSpdRotMaxDeg = moveSpdRotMaxDeg;
		// body definition
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(x, y);
		bodyDef.linearVelocity.set(vx, vy);
		bodyDef.angle = angle;
		bodyDef.fixedRotation = fixedRotation;
		bodyDef.linearDamping = linearDamping;
		bodyDef.angularDamping = angularDamping;
		body = world.createBody(bodyDef);
		body.setType(bodyType); 

		FixtureDef fixtureDef = new FixtureDef();
		// Create our fixture and attach it to the body
		fixtureDef.density = fixtureDensity;
		fixtureDef.restitution = fixtureRestitution;
		fixtureDef.friction = fixtureFriction;
		fixtureDef.filter.categoryBits = categoryBits;
		fixtureDef.filter.maskBits = maskBits;

		switch (shapeType) {
		case SHAPE_TYPE_RECTANGLE:
			PolygonShape polygonShape = new PolygonShape();
			// Half-extents: height/2 lies along the body's x axis and width/2 along its y axis.
			polygonShape.setAsBox(height / 2, width / 2);
			fixtureDef.shape = polygonShape;
			body.createFixture(fixtureDef);
			// Shapes must be disposed once the fixture is created
			polygonShape.dispose();
			break;
		default:
			CircleShape circleShape = new CircleShape();
			// The radius is half the diagonal of the width x height box, so the circle encloses
			// it; for example, 0.2 by 0.1 gives about 0.112.
			circleShape.setRadius((float) Math.sqrt(
					((width / 2) * (width / 2) + (height / 2) * (height / 2))));
			fixtureDef.shape = circleShape;
			body.createFixture(fixtureDef);
			// Shapes must be disposed once the fixture is created
			circleShape.dispose();
			break;
		}
		addAccelLinearEffect = new Vector2();
		addAccelRotateEffect = 0;
	}
		
	public void reset() {
		// Elements are returned to the pool before the array is cleared, because freeAll reads
		// this array.
		GamePools.instance.poolTransformerElements.freeAll(transformerElements);
		transformerElements.clear();
		
		for (Light light : lights) {
			light.setPosition(100, 100);
			light.remove();
		}
		lights.clear();
		
		// The null check lets reset run when no body exists, for example on a second reset.
		if (body != null) {
			world.destroyBody(body);
			body = null;
		}

		moveSpdRotMaxDeg = 0;

		addAccelLinearEffect.setZero();
		addAccelRotateEffect = 0;
	}
	
	public void addLight(RayHandler rayHandler, int lightType, float[] lightColor, float xOffset, float yOffset, float angleOffsetDeg, float distance, boolean xRay, boolean attachToBody) {

		// lightType 0 makes a point light and 1 makes a cone light of LIGHT_ANGLE_WIDTH; any other
		// value adds nothing. Attached lights follow the body at the given offsets. Unattached
		// lights are placed once at the body's position and marked static. lightColor needs at
		// least four entries (r, g, b, a).
		if (lightType == 0) {
			PointLight pointLight = new PointLight(rayHandler, LIGHT_RAY_NUM, null, distance, body.getPosition().x, body.getPosition().y);
			if (attachToBody) {
				pointLight.attachToBody(body, xOffset, yOffset, angleOffsetDeg);
			} else {
				pointLight.setPosition(body.getPosition());
				pointLight.setStaticLight(true);
			}
			pointLight.setColor(lightColor[0], lightColor[1], lightColor[2], lightColor[3]);
			pointLight.setSoftnessLength(0.1f);
			pointLight.setXray(xRay);
			lights.add(pointLight);
		} else if (lightType == 1) {
			ConeLight coneLight = new ConeLight(rayHandler, LIGHT_RAY_NUM, null, distance, body.getPosition().x, body.getPosition().y, 0, LIGHT_ANGLE_WIDTH);
			if (attachToBody) {
				coneLight.attachToBody(body, xOffset, yOffset, angleOffsetDeg);
			} else {
				coneLight.setPosition(body.getPosition());
				coneLight.setDirection(body.getAngle()* MathUtils.radDeg + angleOffsetDeg);
				coneLight.setStaticLight(true);
			}
			coneLight.setColor(lightColor[0], lightColor[1], lightColor[2], lightColor[3]);
			coneLight.setSoftnessLength(0.1f);
			coneLight.setXray(xRay);
			lights.add(coneLight);
		}		
	}
	
    public void rotate(float desiredAngle) {
       // Angles in radians: applies an angular impulse towards desiredAngle, clamped to the max rotation speed
       float nextAngle = body.getAngle() + body.getAngularVelocity() * Gdx.graphics.getDeltaTime();
       float totalRotation = desiredAngle - nextAngle ;
       while (-MathUtils.PI > totalRotation) totalRotation += MathUtils.PI2;
       while (MathUtils.PI < totalRotation) totalRotation -= MathUtils.PI2;
       // This is the angular velocity that would finish the turn in one frame. It is clamped to
       // ±moveSpdRotMaxDeg in radians, and the impulse is the body's inertia times the clamped
       // value.
       float desiredAngularVelocity = totalRotation / Gdx.graphics.getDeltaTime();  
       float change = moveSpdRotMaxDeg * MathUtils.degRad;
       desiredAngularVelocity = Math.min(change, Math.max(-change, desiredAngularVelocity));
       float impulse = body.getInertia() * desiredAngularVelocity;
       body.applyAngularImpulse(impulse, true);
    }


	public void drawParticles (Batch batch, boolean isPaused, float deltaTime) {
		for (GameTransformerElement transformer : transformerElements) {
			transformer.drawParticle(batch, isPaused, deltaTime);
		}
	}

	public void draw(Batch batch, float deltaTime, boolean isPaused) {
		for (GameTransformerElement transformer : transformerElements) {
			transformer.draw(batch, body.getPosition(), body.getAngle(), deltaTime, isPaused);
		}
	}
	
	/**
	 * rotate runs only when the caller asks for it.
	 */
	protected void update(float deltaTime, float desiredAngle, boolean rotate) {
		if (rotate) {
			rotate(desiredAngle);
		}
	}
	
	protected void startTransformation(float timerBegin, float timerLive) {

		// Starting a transformation switches cone lights off, and stopTransformation switches them
		// back on; point lights are left as they are.
		for (GameTransformerElement transformer : transformerElements) {
			transformer.startTransformation(timerBegin, timerLive);
		}
		
		for (Light light : lights) {
			if (light instanceof ConeLight) {
				light.setActive(false);
			}
		}
	}

	protected void stopTransformation(float timerEnd) {
		for (GameTransformerElement transformer : transformerElements) {
			transformer.stopTransformation(timerEnd);
		}

		for (Light light : lights) {
			if (light instanceof ConeLight) {
				light.setActive(true);
			}
		}
	}
	
	/**
	 * Deactivates each light before removing it. Both this method and disposeLights empty the
	 * list, so later loops and reset see no lights.
	 */
	protected void stopLights() {
		for (Light light : lights) {
			light.setActive(false);
			light.remove(true);
		}
		lights.clear();
	}

	protected void disposeLights() {
		for (Light light : lights) {
			light.remove(true);
		}
		lights.clear();
	}

	@Override
	public void dispose() {
		// Only disposes the transformer elements; the body, the lights and the pool return are
		// left to reset.
		for (GameTransformerElement trans : transformerElements) {
			trans.dispose();
		}
	}
	
	public void reload() {
		for (GameTransformerElement transformer : transformerElements) {
			transformer.reload();
		}
	}
}
