/*
 * Draws the in-game HUD: life, shield and XP bars made of particle effects, a level badge that
 * pulses on level-up, the on-screen movement and rotation controls, and a ring-shaped
 * transformation gauge drawn as a custom mesh through a shader. The constructor runs init, which
 * builds the sprites at positions read from the controller's circles, builds the ring mesh, sets
 * the constant shader uniforms and places the particle effects. Each draw call reads the
 * spaceship's ratios and flags through the controller and updates particle lifetimes, tints and
 * the level-up animation. It ends the SpriteBatch around the raw mesh render and begins it again.
 * reload disposes the owned resources and reruns init, keeping the started flags.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.game.GameWorldController;
import com.evriren.spevo.utils.Particle;

/**
 * Holds per-instance HUD state: sprites, particle effects, the ring mesh and a level-up countdown,
 * all positioned in a HUD space whose shown extents run from -4 to 4 in x and -2.4 to 2.4 in y.
 */
public class Bars {
	
	/**
	 * Side length of the square level badge sprites; also used to size and place the XP shine
	 * emitter so it covers the badge.
	 */
	public static final float SPRITE_LEVEL_SIZE = 0.6f;
	/**
	 * Length of the level-up animation; draw splits it into a rise over the first 0.5, a hold for
	 * 1.0 and a fall over the last 0.5.
	 */
	private static final float SPRITE_LEVEL_UP_TIMER =  2.0f;
	
	/**
	 * Radial sample count of the ring mesh, from inner to outer radius; the ring has
	 * VERTICES_HEIGHT_NUM * VERTICES_WIDTH_NUM = 20 * 40 = 800 vertices, and that product must
	 * stay inside the 16-bit index range because indices are stored as shorts.
	 */
	private static final int VERTICES_HEIGHT_NUM = 20;
	/**
	 * Angular sample count around the ring; the first and last columns fall at the same angle, so
	 * 40 columns give 39 segments that close the circle.
	 */
	private static final int VERTICES_WIDTH_NUM = 40;
	
	/**
	 * Source of the control circle positions, drag state and the spaceship whose ratios drive
	 * every bar.
	 */
	private GameWorldController gameWorldController;
	
	private Sprite barLifeIcon;
	private Sprite barShieldIcon;
	
	private Sprite spriteLevelBackground;
	private Sprite spriteLevelInside;
	
	private Sprite spriteDirection;
	private Sprite spriteRotateForeground;
	private Sprite spriteRotateBackground;
	private Sprite spriteRotateStick;
	
	private Sprite spriteIconTransformation;
	
	private Sprite spriteTransLoading;
	
	private Sprite spriteTransformation;
	
	private ParticleEffect particleLife;
	/**
	 * Set true on the first frame that alpha reaches 1 and never reset, so after reload
	 * initParticles restarts an effect that was already running instead of letting it finish.
	 */
	private boolean particleLifeStarted = false;
	
	private ParticleEffect particleShield;
	private boolean particleShieldStarted = false;
	
	/**
	 * Own copies of the shared XP effects, one at each bottom corner; they are released in
	 * dispose.
	 */
	private ParticleEffect particleXpLeft;
	private ParticleEffect particleXpRight;
	
	/**
	 * Covers both XP effects; the pair always starts together.
	 */
	private boolean particleXpStarted = false;
	
	/**
	 * Pooled one-shot effect restarted whenever XP arrives or a level is gained; released in
	 * dispose.
	 */
	private Particle barXpShine;
	/**
	 * Taken directly from the assets rather than copied, so its position and emitter settings are
	 * changed on that shared instance.
	 */
	private ParticleEffect barLevelUpShine;

	/**
	 * Ring mesh of the transformation gauge, built once in initTransform and drawn twice per
	 * frame.
	 */
	private Mesh meshTransform;
	
	/**
	 * Seconds left in the level-up animation; 0 means no animation, and draw never lets it go
	 * below 0.
	 */
	private float levelUpTimer;
	
	/**
	 * The controller must already have its circles and drag vector set, because init reads them
	 * right away to place sprites and build the mesh.
	 */
	public Bars(GameWorldController gameWorldController){
		this.gameWorldController=gameWorldController;
		this.levelUpTimer=0.0f;
		init();
	}

	/**
	 * Builds every drawable. initTransform, initShaders and initParticles run last and need the
	 * controller and the assets that the sprite setup also reads.
	 */
	private void init() {
			
		spriteLevelBackground= new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionLevelBackground);
		spriteLevelInside= new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionLevelInside);
		spriteLevelBackground.setSize(SPRITE_LEVEL_SIZE, SPRITE_LEVEL_SIZE);
		spriteLevelInside.setSize(SPRITE_LEVEL_SIZE, SPRITE_LEVEL_SIZE);
		
		// Origin at the sprite's centre so the setScale pulse in draw grows the badge about its
		// middle. The y expression reduces to -2.4, putting the badge's bottom edge on the HUD's
		// bottom edge.
		spriteLevelBackground.setOrigin(spriteLevelBackground.getWidth()/2, spriteLevelBackground.getWidth()/2);
		spriteLevelBackground.setPosition( -spriteLevelBackground.getWidth()/2,-2.4f+spriteLevelBackground.getHeight()/2-spriteLevelBackground.getHeight()/2);	
		
		// Uses the background's width for the origin; both badge sprites have the same size, so
		// this is also the inside sprite's centre.
		spriteLevelInside.setOrigin(spriteLevelBackground.getWidth()/2, spriteLevelBackground.getWidth()/2);
		spriteLevelInside.setPosition( -spriteLevelInside.getWidth()/2,-2.4f+spriteLevelInside.getHeight()/2-spriteLevelInside.getHeight()/2);
		
		spriteLevelInside.setColor(1,1,1,1);
		
		spriteDirection = new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionDirection);
		spriteDirection.setSize(1.3f,1.3f);
		// Centred on the movement circle: subtracting half the size from the circle position puts
		// the sprite's middle on it.
		spriteDirection.setPosition(
				gameWorldController.depCircle.getPosition().x - spriteDirection.getWidth()/2, 
						gameWorldController.depCircle.getPosition().y - spriteDirection.getHeight()/2);
		
		spriteRotateBackground =  new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionRotateBackground);
		spriteRotateBackground.setSize(1.3f,1.3f);
		spriteRotateBackground.setPosition(
				gameWorldController.dirCircle.getPosition().x - spriteRotateBackground.getWidth()/2, 
						gameWorldController.dirCircle.getPosition().y - spriteRotateBackground.getHeight()/2);
		
		spriteRotateStick =  new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionRotateStick);
		spriteRotateStick.setSize(0.5f,0.5f);
	
		// Places the stick from the current drag vector; draw recomputes this position every frame
		// with limit, so only the first frame before draw depends on this value.
		Vector2 tempV2 = gameWorldController.dirDragVec.cpy();
		tempV2.clamp(-0.75f, 0.75f);
		tempV2 = gameWorldController.dirCircle.getPosition().cpy().add(tempV2);
		spriteRotateStick.setPosition(
				tempV2.x - spriteRotateStick.getWidth()/2, 
						tempV2.y - spriteRotateStick.getHeight()/2);
		
		spriteRotateForeground =  new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionRotateForeground);
		spriteRotateForeground.setSize(1.3f,1.3f);
		spriteRotateForeground.setPosition(
				gameWorldController.dirCircle.getPosition().x - spriteRotateForeground.getWidth()/2,
						gameWorldController.dirCircle.getPosition().y - spriteRotateForeground.getHeight()/2);
		
		spriteIconTransformation =  new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionIconTransformation);
		spriteIconTransformation.setSize(0.3f,0.24000001f);
		spriteIconTransformation.setPosition(
				gameWorldController.transCircle.getPosition().x - spriteIconTransformation.getWidth()/2, 
						gameWorldController.transCircle.getPosition().y - spriteIconTransformation.getHeight()/2+0.45000002f);
		
		spriteTransformation = new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionTransformation);
		spriteTransformation.setSize(0.78000003f, 0.78000003f);
		spriteTransformation.setPosition(
				gameWorldController.transCircle.getPosition().x - spriteTransformation.getWidth()/2, 
						gameWorldController.transCircle.getPosition().y - spriteTransformation.getHeight()/2);
			
		spriteTransLoading =  new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionTransLoading);
		spriteTransLoading.setSize(0.3f,0.3f);
		// Centre origin so the per-frame rotate in draw spins the loading sprite in place.
		spriteTransLoading.setOrigin(spriteTransLoading.getWidth()/2, spriteTransLoading.getHeight()/2);
		spriteTransLoading.setPosition(
				gameWorldController.transCircle.getPosition().x - spriteTransLoading.getWidth()/2, 
						gameWorldController.transCircle.getPosition().y - spriteTransLoading.getHeight()/2);
		
		barLifeIcon = new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionLife);
		// Width fixed at 0.5 and height scaled by the region's aspect ratio; a 64x32 region gives
		// a height of 0.5 * 32 / 64 = 0.25. The icon's top-left corner sits at (-4, 2.4).
		barLifeIcon.setSize(0.5f, Assets.instance.gameAssets.assetGameDisplay.atlasRegionLife.getRegionHeight()*0.5f/Assets.instance.gameAssets.assetGameDisplay.atlasRegionLife.getRegionWidth());
		barLifeIcon.setPosition(
				-4.0f, 
					2.4f-barLifeIcon.getHeight());
		
		barShieldIcon = new Sprite(Assets.instance.gameAssets.assetGameDisplay.atlasRegionShield);
		barShieldIcon.setSize(0.5f, Assets.instance.gameAssets.assetGameDisplay.atlasRegionShield.getRegionHeight()*0.5f/Assets.instance.gameAssets.assetGameDisplay.atlasRegionShield.getRegionWidth());
		// Mirrors the life icon: the right edge is placed at x = 4 by subtracting the width.
		barShieldIcon.setPosition(
				4.0f-barShieldIcon.getWidth(), 
					2.4f-barShieldIcon.getHeight());
		// Centred on the level badge at y = -2.4 + 0.3 = -2.1.
		barXpShine = Assets.instance.gameAssets.assetGameParticles.poolParticles.get(20).obtain();
		barXpShine.setPosition(0,-2.4f+ SPRITE_LEVEL_SIZE/2);
		// Spawn area matches the badge size so the shine covers it.
		barXpShine.getEmitters().first().getSpawnHeight().setHigh(SPRITE_LEVEL_SIZE);
		barXpShine.getEmitters().first().getSpawnWidth().setHigh(SPRITE_LEVEL_SIZE);
		// Non-continuous, so each start() in draw plays one burst rather than an endless stream.
		barXpShine.getEmitters().first().setContinuous(false);
		barXpShine.start();
		
		// Shares the badge centre with the XP shine; it is restarted only when a level is gained.
		barLevelUpShine = Assets.instance.gameAssets.assetGameParticles.particleXpLevelUp;
		barLevelUpShine.setPosition(0,-2.4f+ SPRITE_LEVEL_SIZE/2);
		barLevelUpShine.getEmitters().first().setContinuous(false);
		barLevelUpShine.start();
		
		initTransform();
		initShaders();
		initParticles();
	}
	/**
	 * Builds a flat annulus around transCircle: vertices on a polar grid with radius from 0.27 to
	 * 0.525 and angle over a full turn, each carrying x, y and two texture coordinates.
	 */
	private void initTransform(){
		
		// Two triangles per grid cell: 19 * 39 cells * 6 indices = 4446 shorts.
		short[] inds = new short[(VERTICES_HEIGHT_NUM - 1) * (VERTICES_WIDTH_NUM - 1) * 6];
		// Four floats per vertex (x, y and two texture coordinates): 4 * 800 = 3200 floats.
		float[] verts = new float[4 * VERTICES_WIDTH_NUM * VERTICES_HEIGHT_NUM];
		int idx = 0;
		
		float umin = 0f;
		float umax = 1f;
		float vmin = 0f;
		float vmax = 1f;
		
		float rmin=0.27f;
		float rmax=0.52500004f;
		
		// The angle starts at -pi/2, straight down from the centre in a y-up space, and sweeps one
		// full turn, so the angular coordinate runs from 0 at the bottom around back to 1 at the
		// bottom.
		float amin = -MathUtils.PI/2;
		float amax = amin + 2 * MathUtils.PI; 
		// Step sizes divide by count - 1 so the last sample lands exactly on the max value; for
		// the angle, da = 2pi / 39.
		float da = (amax-amin)/(VERTICES_WIDTH_NUM-1);
		float dr = (rmax - rmin)/(VERTICES_HEIGHT_NUM-1);
		float du = (umax - umin)/(VERTICES_WIDTH_NUM-1);
		float dv = (vmax - vmin)/(VERTICES_HEIGHT_NUM-1);
		
		for (int ia = 0; ia < VERTICES_WIDTH_NUM; ia++) {
			for (int ir = 0; ir < VERTICES_HEIGHT_NUM; ir++) {
				// Vertex (ia, ir) is stored at vertex index ia * 20 + ir, so each angular column
				// holds 20 consecutive vertices from inner to outer radius.
				verts[idx++] = (ir*dr+rmin)*MathUtils.cos(ia*da+amin) + gameWorldController.transCircle.getPosition().x; //x
				verts[idx++] = (ir*dr+rmin)*MathUtils.sin(ia*da+amin) + gameWorldController.transCircle.getPosition().y; //y
				// The first texture coordinate gets the radial fraction from 0 at the inner edge
				// to 1 at the outer edge, and the second gets the angular fraction from 0 to 1;
				// they are written in that order despite the u and v names.
				verts[idx++] = ir*dv + vmin; // v
				verts[idx++] = ia*du + umin; // u
			}
		}
		idx = 0;
		// For cell (ix, iy), call its corners a = (ix, iy), b = (ix, iy+1), c = (ix+1, iy) and d =
		// (ix+1, iy+1); the cell is split into triangles b-a-c and b-c-d.
		for (int ix = 0; ix < VERTICES_WIDTH_NUM-1; ix++) {
			for (int iy = 0; iy < VERTICES_HEIGHT_NUM-1; iy++) {
				
				inds[idx++] = (short)(iy + 1 + (ix) * VERTICES_HEIGHT_NUM);
				inds[idx++] = (short)(iy + (ix) * VERTICES_HEIGHT_NUM);
				inds[idx++] = (short)(iy + (ix + 1) * VERTICES_HEIGHT_NUM);
				
				inds[idx++] = (short)(iy + 1 + (ix) * VERTICES_HEIGHT_NUM);
				inds[idx++] = (short)(iy + (ix + 1) * VERTICES_HEIGHT_NUM);
				inds[idx++] = (short)(iy + 1 + (ix + 1) * VERTICES_HEIGHT_NUM);
			}
		}
		
		// Creating the mesh
		meshTransform = new Mesh(true, verts.length, inds.length,
        new VertexAttribute(Usage.Position, 2, "a_position"),
        new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0")
        );

		// Vertices and indices are static and never updated, so the ring stays where transCircle
		// was when it was built; reload rebuilds it.
		meshTransform.setVertices(verts);
		meshTransform.setIndices(inds);
	}
	/**
	 * Sets uniforms that stay fixed for the six bar shaders. A GL program keeps uniform values
	 * until they are changed, so each program is set once here and only bound later.
	 */
	private void initShaders(){
		
		// Each setUniform call must sit between begin and end, because a uniform is written to the
		// program that is currently bound.
		Assets.instance.gameAssets.assetGameShaders.shaderSmokeBar.begin();
		// Unit 0 is the texture unit that draw binds the atlas page to before rendering.
		Assets.instance.gameAssets.assetGameShaders.shaderSmokeBar.setUniformi("u_texture", 0);
		// The atlas region's rectangle is passed as (u, u2, v, v2), letting the shader map a 0..1
		// coordinate into that sub-area of the page.
		Assets.instance.gameAssets.assetGameShaders.shaderSmokeBar.setUniform4fv("u_uvtex",new float[] {
				Assets.instance.commonAssets.assetsLoading.atlasRegionProgress.getU(),
				Assets.instance.commonAssets.assetsLoading.atlasRegionProgress.getU2(),
				Assets.instance.commonAssets.assetsLoading.atlasRegionProgress.getV(),
				Assets.instance.commonAssets.assetsLoading.atlasRegionProgress.getV2() }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderSmokeBar.end();
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftBack.begin();
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftBack.setUniformi("u_texture", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftBack.setUniform4fv("u_uvtex",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getV2() }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftBack.setUniform4fv("u_uvrand",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV2() }, 0, 4);
		// Back shaders get u_background 1 and front shaders get 0; draw uses the same 1-then-0
		// pattern for the two passes of the transformation ring.
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftBack.setUniformi("u_background", 1);
		// The min and max colours form a pair for each bar: green and red here, blue and cyan for
		// the right bar, orange and violet for XP.
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftBack.setUniform4fv("u_colormax", new float[] {0,1,0,1 }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftBack.setUniform4fv("u_colormin", new float[] {1,0,0,1 }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftBack.end();
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftFront.begin();
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftFront.setUniformi("u_texture", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftFront.setUniform4fv("u_uvtex",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getV2() }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftFront.setUniform4fv("u_uvrand",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV2() }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftFront.setUniformi("u_background", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftFront.setUniform4fv("u_colormax", new float[] {0,1,0,1 }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftFront.setUniform4fv("u_colormin", new float[] {1,0,0,1 }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarLeftFront.end();
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightBack.begin();
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightBack.setUniformi("u_texture", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightBack.setUniform4fv("u_uvtex",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getV2() }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightBack.setUniform4fv("u_uvrand",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV2() }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightBack.setUniformi("u_background", 1);
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightBack.setUniform4fv("u_colormax", new float[] {0,0,1,1 }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightBack.setUniform4fv("u_colormin", new float[] {0,1,1,1 }, 0, 4);

		Assets.instance.gameAssets.assetGameShaders.shaderBarRightBack.end();
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightFront.begin();
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightFront.setUniformi("u_texture", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightFront.setUniform4fv("u_uvtex",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getV2() }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightFront.setUniform4fv("u_uvrand",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV2() }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightFront.setUniformi("u_background", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightFront.setUniform4fv("u_colormax", new float[] {0,0,1,1 }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightFront.setUniform4fv("u_colormin", new float[] {0,1,1,1 }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarRightFront.end();
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpBack.begin();
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpBack.setUniformi("u_texture", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpBack.setUniform4fv("u_uvtex",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getV2() }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpBack.setUniform4fv("u_uvrand",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV2() }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpBack.setUniformi("u_background", 1);
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpBack.setUniform4fv("u_colormax", new float[] {1.00f,0.50f,0.00f,1.00f }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpBack.setUniform4fv("u_colormin", new float[] {0.68235294117647f,0.00f,1.00f,1.00f }, 0, 4);

		Assets.instance.gameAssets.assetGameShaders.shaderBarXpBack.end();
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpFront.begin();
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpFront.setUniformi("u_texture", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpFront.setUniform4fv("u_uvtex",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getV2() }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpFront.setUniform4fv("u_uvrand",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV2() }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpFront.setUniformi("u_background", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpFront.setUniform4fv("u_colormax", new float[] {1.00f,0.50f,0.00f,1.00f }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpFront.setUniform4fv("u_colormin", new float[] {0.68235294117647f,0.00f,1.00f,1.00f }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarXpFront.end();
	}
	
	/**
	 * Positions the life, shield and XP effects. The started flags choose between restarting an
	 * effect and letting its particles run out, so a reload keeps running bars alive and leaves
	 * idle ones stopped.
	 */
	private void initParticles(){
		particleLife=Assets.instance.gameAssets.assetGameParticles.particleLife;
		particleLife.setPosition( -4.0f, -2.4f);
		// On the first init the flag is false, so allowCompletion lets leftover particles finish
		// without emitting new ones until draw starts the effect.
		if(particleLifeStarted){
			particleLife.start();
		}
		else{
			particleLife.allowCompletion();
		}
		// Offset left from x = 4 by the emitter's largest spawn width.
		particleShield=Assets.instance.gameAssets.assetGameParticles.particleShield;
		particleShield.setPosition(
				4.0f-particleShield.getEmitters().first().getSpawnWidth().getHighMax(),
				-2.4f);
		if(particleShieldStarted){
			particleShield.start();
		}
		else{
			particleShield.allowCompletion();
		}
		
		// Copy constructors give this object its own XP effects with independent state, so
		// changing their lifetimes and tints does not touch the asset templates.
		particleXpLeft=  new ParticleEffect(Assets.instance.gameAssets.assetGameParticles.particleXpLeft);
		particleXpRight=  new ParticleEffect(Assets.instance.gameAssets.assetGameParticles.particleXpRight);
		particleXpLeft.setPosition(-3.5f,-2.4f);
		particleXpRight.setPosition(3.5f,-2.4f);
	  
		if(particleXpStarted){
			particleXpLeft.start();
			particleXpRight.start();
		}
		else{
			particleXpLeft.allowCompletion();
			particleXpRight.allowCompletion();
		}
	}
	/**
	 * alpha is the HUD fade. Particle effects are only started and drawn once it is exactly 1.0f.
	 * The batch must not be begun by the caller: this method begins and ends it itself around the
	 * raw mesh render, and returns with it begun for the caller to end.
	 */
	public void draw(SpriteBatch batch, float deltaTime, Matrix4 combinedMatrix, float alpha){
		// A sine wave mapped into 0..1 with a period of 0.25 time units; the level-up ratio below
		// scales it, so the badge pulses only during a level-up.
		float u_anim=0.5f+0.5f*(float)Math.sin(Assets.instance.time*2*MathUtils.PI/0.25f);
		
		// Any gain of XP, including a level-up, replays the one-shot shine over the badge.
		if(gameWorldController.spaceship.hasReceivedXp()||gameWorldController.spaceship.hasLevelUp()){
			barXpShine.start();
		}
		if(gameWorldController.spaceship.hasLevelUp()){
			barLevelUpShine.start();
		}
		// Setting the timer before the decrement below means the first frame already runs with 2.0
		// - deltaTime.
		if(gameWorldController.spaceship.hasLevelUp()){
			levelUpTimer = SPRITE_LEVEL_UP_TIMER;
		}
		// Counts down and never goes below 0.
		levelUpTimer = Math.max(levelUpTimer-deltaTime, 0.0f);
		float levelUpRatio = 0.0f;
		// Falling phase: t/0.5 goes from 1 to 0, so the ratio eases out; at t = 0.25,
		// bounceIn(0.5) is applied. At exactly 0 no branch matches and the ratio stays 0.
		if(levelUpTimer>0.0f&&levelUpTimer<0.5f){
			levelUpRatio = Interpolation.bounceIn.apply(levelUpTimer/0.5f);
		}else if(levelUpTimer>=0.5f&&levelUpTimer<1.5f){
			levelUpRatio = 1.0f;
		}else if(levelUpTimer>=1.5f){
			// Rising phase: t = 2.0 gives bounceOut(0) = 0 and t = 1.5 gives bounceOut(1) = 1; at
			// t = 1.75 it is bounceOut(0.5).
			levelUpRatio = Interpolation.bounceOut.apply(1.0f-(levelUpTimer-1.5f)/0.5f);
		}
		
		// Outside a level-up the ratio is 0, so the pulse scale below stays at exactly 1.0.
		u_anim *= levelUpRatio;
		batch.begin();
		// Until alpha reaches exactly 1, effects are not started, and the level-up and XP shines
		// are not drawn.
		if(alpha==1.0f)
			barLevelUpShine.draw(batch, deltaTime);
		if(!particleLifeStarted&&alpha==1.0f){
			particleLifeStarted=true;
			particleLife.start();
		}
		// Particle life in milliseconds scales with the ratio, so the bar's trail shortens as life
		// drops: full life gives 1900, half life 950 and zero life 0.
		particleLife.getEmitters().first().getLife().setHighMax(1900*gameWorldController.spaceship.getLifeRatio());
		particleLife.getEmitters().first().getLife().setHighMin(1900*gameWorldController.spaceship.getLifeRatio());
		// Six floats form two RGB tint points: the first is fixed red, the second blends from red
		// at ratio 0 to (46, 239, 0)/255 at ratio 1. At ratio 0.5 the second point is about (0.59,
		// 0.47, 0).
		particleLife.getEmitters().first().getTint().setColors(
				new float[]{1, 
							   0, 
							   0, 
							   1*(1f-gameWorldController.spaceship.getLifeRatio())+46f/255f*gameWorldController.spaceship.getLifeRatio(), 
							   0*(1f-gameWorldController.spaceship.getLifeRatio())+239f/255f*gameWorldController.spaceship.getLifeRatio(), 
							   0});
		particleLife.draw(batch, deltaTime);
		
		if(!particleShieldStarted&&alpha==1.0f){
			particleShieldStarted=true;
			particleShield.start();
		}
		// Same scheme as life: 1900 ms at full shield, down to 0 when empty.
		particleShield.getEmitters().first().getLife().setHighMax(1900*gameWorldController.spaceship.getShieldRatio());
		particleShield.getEmitters().first().getLife().setHighMin(1900*gameWorldController.spaceship.getShieldRatio());
		// The first tint point is fixed at (25, 255, 0)/255; the second blends from that colour at
		// ratio 0 to (0, 38, 239)/255 at ratio 1.
		particleShield.getEmitters().first().getTint().setColors(
				new float[]{25f/255f,
							   255f/255f, 
							   0, 
							   25f/255f*(1f-gameWorldController.spaceship.getShieldRatio())+0f*gameWorldController.spaceship.getShieldRatio(), 
							   255f/255f*(1f-gameWorldController.spaceship.getShieldRatio())+38f/255f*gameWorldController.spaceship.getShieldRatio(), 
							   0*(1f-gameWorldController.spaceship.getShieldRatio())+239f/255f*gameWorldController.spaceship.getShieldRatio()});
		particleShield.draw(batch, deltaTime);
		
		if(!particleXpStarted&&alpha==1.0f){
			particleXpStarted=true;
			particleXpLeft.start();
			particleXpRight.start();
		}
		
		// The XP bars use a 1300 ms maximum, and the left and right effects get identical settings
		// so both sides grow together.
		particleXpLeft.getEmitters().first().getLife().setHighMax(1300*gameWorldController.spaceship.getXpRatio());
		particleXpLeft.getEmitters().first().getLife().setHighMin(1300*gameWorldController.spaceship.getXpRatio());
		particleXpLeft.getEmitters().first().getTint().setColors(
				new float[]{255f/255f,
							   110f/255f, 
							   0, 
							   255f/255f*(1f-gameWorldController.spaceship.getXpRatio())+155f/255f*gameWorldController.spaceship.getXpRatio(), 
							   110f/255f*(1f-gameWorldController.spaceship.getXpRatio())+0f*gameWorldController.spaceship.getXpRatio(), 
							   0*(1f-gameWorldController.spaceship.getXpRatio())+239f/255f*gameWorldController.spaceship.getXpRatio()});
		particleXpLeft.draw(batch, deltaTime);
		
		particleXpRight.getEmitters().first().getLife().setHighMax(1300*gameWorldController.spaceship.getXpRatio());
		particleXpRight.getEmitters().first().getLife().setHighMin(1300*gameWorldController.spaceship.getXpRatio());
		particleXpRight.getEmitters().first().getTint().setColors(
				new float[]{255f/255f,
							   110f/255f, 
							   0, 
							   255f/255f*(1f-gameWorldController.spaceship.getXpRatio())+155f/255f*gameWorldController.spaceship.getXpRatio(), 
							   110f/255f*(1f-gameWorldController.spaceship.getXpRatio())+0f*gameWorldController.spaceship.getXpRatio(), 
							   0*(1f-gameWorldController.spaceship.getXpRatio())+239f/255f*gameWorldController.spaceship.getXpRatio()});
		particleXpRight.draw(batch, deltaTime);
		batch.flush();
		
		// Both badge sprites use the same scale, from 1.0 up to 1.2 at the peak of the pulse.
		spriteLevelBackground.setScale(1.0f + 0.2f*u_anim);
		spriteLevelBackground.setColor(1, 1, 1, alpha);
		
		spriteLevelBackground.draw(batch);
		
		// The XP colour's alpha is overwritten with the HUD alpha, and then it tints both the
		// shine and the badge's inside.
		Color c = gameWorldController.spaceship.getParticleXpColor();
		c.a = alpha;
		barXpShine.getEmitters().first().getTint().setColors(
				new float[]{
							   c.r, 
							   c.g, 
							   c.b, 
							   c.a});
		// Once the pulse is positive, the shine spawns from both sides of its ellipse, and the
		// setting stays after the pulse ends. The shine itself is drawn whenever alpha is 1,
		// whatever the pulse value.
		if(u_anim>0){
			barXpShine.getEmitters().first().getSpawnShape().setSide(ParticleEmitter.SpawnEllipseSide.both);
		}if(alpha==1.0f)
			barXpShine.draw(batch, deltaTime);
		
		// Color.mul changes c in place and clamps it, so each component, alpha included, becomes
		// min(1, 1.5x); an alpha of 0.5 becomes 0.75.
		spriteLevelInside.setColor(c.mul(1.5f));
		spriteLevelInside.setScale(1.0f + 0.2f*u_anim);
		spriteLevelInside.draw(batch);
		
		// DIRECT
		if(gameWorldController.isDepDrag()){
			// A pressed control is dimmed to 75% grey; the HUD alpha is kept either way.
			spriteDirection.setColor(0.75f, 0.75f, 0.75f, alpha);
		}else
			spriteDirection.setColor(1.0f, 1.0f, 1.0f, alpha);
		spriteDirection.draw(batch);
		
		// ROTATE
		if(gameWorldController.isDirDrag()){
			spriteRotateBackground.setColor(0.75f, 0.75f, 0.75f, alpha);
			spriteRotateStick.setColor(0.75f, 0.75f, 0.75f, alpha);
			spriteRotateForeground.setColor(0.75f, 0.75f, 0.75f, alpha);
		}else{
			spriteRotateBackground.setColor(1.0f, 1.0f, 1.0f, alpha);
			spriteRotateStick.setColor(1.0f, 1.0f, 1.0f, alpha);
			spriteRotateForeground.setColor(1.0f, 1.0f, 1.0f, alpha);
		}
		// Copies the drag vector, so limiting it does not change the controller's value.
		Vector2 tempV2 = gameWorldController.dirDragVec.cpy();
		// Caps the stick's offset from the circle centre at 0.75 / 3 = 0.25; a drag of (0.6, 0.8),
		// length 1, becomes (0.15, 0.2). Shorter drags are kept as they are.
		tempV2.limit(0.75f/3.0f);
		tempV2 = gameWorldController.dirCircle.getPosition().cpy().add(tempV2);
		spriteRotateStick.setPosition(
				tempV2.x - spriteRotateStick.getWidth()/2, 
						tempV2.y - spriteRotateStick.getHeight()/2);
		
		spriteRotateBackground.draw(batch);
		spriteRotateStick.draw(batch);
		spriteRotateForeground.draw(batch);
		
		// The batch must be ended before the mesh is drawn with its own shader, so its queued
		// sprites are flushed first and its shader is unbound.
		batch.end();
		// Depth writes are off while the ring is drawn and restored to true afterwards.
		Gdx.gl.glDepthMask(false);
		
		// SpriteBatch.end turns blending off, so blending is enabled again here for the ring's
		// transparency.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
		// Only this texture is bound. The inside, background and random regions are all read from
		// unit 0, so they must lie on the same atlas page.
		Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getTexture().bind(0);
		
		// Unlike the other bar shaders, this one gets its per-frame values here: projection, time,
		// HUD alpha and fill ratio.
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.begin();
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniformMatrix("u_projTrans", combinedMatrix);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniformi("u_texture", 0);
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniformf("u_time", Assets.instance.time);
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniformf("u_alpha_main", alpha);
		// The fill value comes from the spaceship's transformation ratio.
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniformf("u_life", gameWorldController.spaceship.getTransformRatio());
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniform4fv("u_uvtex",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarBackground.getV2() }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniform4fv("u_uvrand",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionRandom.getV2() }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniformi("u_background", 1);
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniform4fv("u_colormax", new float[] {1.0f,0.00f,0.00f,1.00f }, 0, 4);
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniform4fv("u_colormin", new float[] {0.00f,1.00f,0.00f,1.00f }, 0, 4);
		
		// First pass draws the background region with u_background 1.
		meshTransform.render(Assets.instance.gameAssets.assetGameShaders.shaderBarTrans, GL20.GL_TRIANGLES);
		
		// Only the region rectangle and the background flag change between the two passes; the
		// other uniforms carry over in the bound program.
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniform4fv("u_uvtex",new float[] {
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getU(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getU2(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getV(),
				Assets.instance.gameAssets.assetGameDisplay.atlasRegionBarInside.getV2() }, 0, 4);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.setUniformi("u_background", 0);
		
		// The second pass draws the inside region over the first, blended by source alpha.
		meshTransform.render(Assets.instance.gameAssets.assetGameShaders.shaderBarTrans, GL20.GL_TRIANGLES);
		
		Assets.instance.gameAssets.assetGameShaders.shaderBarTrans.end();
		
		Gdx.gl.glDepthMask(true);
		// Begun again so sprites can follow; the caller gets the batch back in the begun state.
		batch.begin();
		
		spriteIconTransformation.setColor(1,1,1,alpha);
		spriteIconTransformation.draw(batch);
		
		
		// Full brightness when the ship is dead or when it is idle with a ratio of at least 0.5;
		// dimmed while transforming or while the ratio is below 0.5.
		if(gameWorldController.spaceship.isDead()||
				!(gameWorldController.spaceship.isTransforming()||gameWorldController.spaceship.getTransformRatio()<0.5f)){
			spriteTransformation.setColor(1.f,1.f,1.f,alpha);
		}
		else{
			spriteTransformation.setColor(0.5f,0.5f,0.5f,alpha);
		}
		spriteTransformation.draw(batch);
		
		// The spinner shows only while the ship is alive, not transforming and the ratio is below
		// 0.5, which is exactly the dimmed-and-idle case above.
		if(!gameWorldController.spaceship.isDead()&&!gameWorldController.spaceship.isTransforming()
				&&gameWorldController.spaceship.getTransformRatio()<0.5f){
			spriteTransLoading.setColor(0.5f,0.5f,0.5f,alpha);
			// Turns -720 degrees per unit of deltaTime, two full clockwise turns per second when
			// deltaTime is in seconds.
			spriteTransLoading.rotate(-2*360*deltaTime);
			spriteTransLoading.draw(batch);
		}
		
		barLifeIcon.setColor(1,1,1,alpha);
		barLifeIcon.draw(batch);
		
		barShieldIcon.setColor(1,1,1,alpha);
		barShieldIcon.draw(batch);
		// Sends the icons to the GPU now; the batch stays begun for the caller to end.
		batch.flush();
	
	}
	/**
	 * Releases only what this object created or obtained: the pooled shine, the mesh and the two
	 * XP copies. The life, shield and level-up effects and the shaders belong to the assets.
	 */
	public void dispose() {
		barXpShine.dispose();
		meshTransform.dispose();
		particleXpLeft.dispose();
		particleXpRight.dispose();
	}
	/**
	 * Rebuilds everything, reading fresh asset regions and circle positions. The started flags and
	 * levelUpTimer are not reset, so bars that are already running restart at once.
	 */
	public void reload() { 
		dispose();
		init();
		
	}
}
