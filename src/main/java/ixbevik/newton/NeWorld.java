/*
 * Runs the Box2D simulation for a level through a MaPhys instance and builds the bodies game
 * objects use. init must run first: it sets the static pixel-to-metre multiplier, tears down any
 * earlier world, and creates a new one with gravity (0, -1). It then registers this object as
 * contact listener, and each of the four callbacks is handed to the Msi game. update steps at a
 * fixed 1/60 s, but only from frameToActivatePhysics on. The create methods take pixels and divide
 * by MaPhys.multiplier when placing bodies.
 */
package ixbevik.newton;

import box2dLight.RayHandler;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;

public class NeWorld  implements  ContactListener{


	public MaPhys phys;
	
	/**
	 * The step length stays fixed whatever the frame time; phVelocity and phPosition are the
	 * solver's velocity and position iteration counts passed to each tick.
	 */
	protected float phTime = 0.016666668f;//1f/60f;		
	protected int phVelocity = 6, phPosition = 2;
	/**
	 * Only the y component; init passes it to MaPhys with an x gravity of 0.
	 */
	float gravity = -1f;

	protected Box2DDebugRenderer debugRenderer;
	
	/**
	 * Bound that postSolveFix applies to each normal and tangent impulse.
	 */
	final float maxImpulse = 1000f;
	
	Array<MaImage> statics;
	Array<MaImage> types;
	Array<MaImage> newtons;
	
	Msi game;
	/**
	 * Null until assigned from outside; dispose releases and clears it, while destroy only removes
	 * its lights, so it outlives a re-init.
	 */
	public RayHandler rayHandler = null;
	
	/**
	 * Stays -1 before init, but update also needs game, which only init sets, so nothing steps
	 * early.
	 */
	public long frameToActivatePhysics = -1l;
		
	
	
	public NeWorld(){
		
	}
	
	/**
	 * startIn delays stepping by that many frames, e.g. game.frame 100 and startIn 30 make the
	 * first step run on frame 130, and 0 lets it start on the current frame.
	 */
	public void init(long startIn,Msi g,float multiplier){
		MaPhys.multiplier = multiplier;
		
		destroy();
		
		game = g;
		phys = new MaPhys(0,gravity,true);
		frameToActivatePhysics = game.frame + startIn;
		
		// Registered after the new MaPhys is built, so it goes onto the world reached through the
		// static MaPhys.world at that point.
		MaPhys.world.setContactListener(this);
		


	}
	
	public void clearLights(){
		if(rayHandler != null) rayHandler.removeAll();
	}
	
	public void dispose(){
		if(rayHandler != null){
			rayHandler.dispose();
			rayHandler = null;
		}
		destroy();
	}
	
	/**
	 * Every step checks for null, so a second call or a call before init only repeats the light
	 * clearing. Clearing game also stops update and the contact callbacks from reaching the old
	 * game.
	 */
	public void destroy(){
		
		clearLights();
		
		if(phys != null){
			phys.dispose();
			phys = null;
		}
		game = null;
	}
	

	
	/**
	 * Checks every normal and tangent impulse of a solved contact. Any value beyond plus or minus
	 * maxImpulse is clamped in the array and disables the contact, e.g. a normal impulse of 1500
	 * becomes 1000 and contact.setEnabled(false) is called.
	 */
	public void postSolveFix(Contact contact,ContactImpulse imp){
		
		float[] f;
		f = imp.getNormalImpulses();
		if(f.length>0){
		
			for(int i=0;i<f.length;i++){
				if(f[i]>maxImpulse){
					f[i] = maxImpulse;
					contact.setEnabled(false);
				}
				else if(f[i]<-maxImpulse){
					f[i] = -maxImpulse;
					contact.setEnabled(false);
				}
			}
		
		}
		
		f = imp.getTangentImpulses();
		if(f.length>0){
			for(int i=0;i<f.length;i++){
				if(f[i]>maxImpulse){
					f[i] = maxImpulse;
					contact.setEnabled(false);
				}
				else if(f[i]<-maxImpulse){
					f[i] = -maxImpulse;
					contact.setEnabled(false);
				}
				
			}
		}	
		
	}
	
	public void update(){
		
		// Before init or after destroy, game or phys is null and nothing steps.
		if(game != null && phys != null){
			if(game.frame >= frameToActivatePhysics){
				
				phys.tick(phTime,phVelocity,phPosition);

				// Forces applied during the frame are cleared after the step, so each one acts for
				// a single step.
				phys.clearForces();
			}
			
		}
	}

	public void draw(){

	}	
	
	/**
	 * setAsBox takes half extents, hence the division by twice the multiplier; x and y place the
	 * box centre relative to the body. For example, with a multiplier of 50, w 100 at x 25 gives a
	 * 1 m half width centred 0.5 m from the body origin.
	 */
	public Fixture addRectangleSensor(Body b,float x, float y,float w, float h){
		Fixture f = null;
		
		PolygonShape wallshape = new PolygonShape();
		wallshape.setAsBox(w / (MaPhys.multiplier*2f), h / (MaPhys.multiplier*2f), new Vector2(x / MaPhys.multiplier, y / MaPhys.multiplier), 0);
		FixtureDef fdef = new FixtureDef();
		fdef.shape = wallshape;
		fdef.density = 1f;
		fdef.isSensor = true;
		f = b.createFixture(fdef);
		
		return f;
	}
	
	/**
	 * Builds the same box as addRectangleSensor, but solid and turned by r degrees about its own
	 * centre.
	 */
	public Fixture addRectangle(Body b,float x, float y,float w, float h, float r){
		Fixture f = null;
		
		PolygonShape wallshape = new PolygonShape();
		wallshape.setAsBox(w / (MaPhys.multiplier*2f), h / (MaPhys.multiplier*2f), new Vector2(x / MaPhys.multiplier, y / MaPhys.multiplier), (float) Math.toRadians(r));
		FixtureDef fdef = new FixtureDef();
		fdef.shape = wallshape;
		fdef.density = 1f;
		fdef.isSensor = false;
		f = b.createFixture(fdef);
		
		return f;
	}

	public NeNucleus createCharacterNucleus(float x,float y,float width,float height,float angle){
		// The wheel radius defaults to 0.21 of width (width 100 gives 21), and the side spread
		// defaults to 1.
		return createCharacterNucleus(x,y,width,height,angle,0.3f*width*0.7f,1f);
	}
	
	/**
	 * Builds an upright hull with a motor-driven wheel below it, plus side circles. The hull is an
	 * octagon 70% of the given width, reaching 0.35h below its centre and h/2 above.
	 */
	public NeNucleus createCharacterNucleus(float x,float y,float width,float height,float angle, float circlesize, float leftrightSpread){
		
		NeNucleusWheeled nucleus = new NeNucleusWheeled();
		
		float w,h;
		
		w = width*0.7f;
		h = height;
		
		float ww = w/2;
		float hh = h/2;
		
		Vector2[] vertices = new Vector2[8];
		vertices[0] = new Vector2(-ww, (-hh*0.8f*0.7f)  );       			//Bot Left side
		vertices[1] = new Vector2(ww*-0.2f, -hh*0.7f);          			//Bot Left down
		vertices[2] = new Vector2(ww*0.2f, -hh*0.7f);          				//Bot Right down
		vertices[3] = new Vector2(ww, (-hh*0.8f*0.7f)  );        			//Bot Right side	
				
		vertices[4] = new Vector2(ww, hh*0.6f);        						//Right  
		vertices[5] = new Vector2(ww*0.2f, hh );            				//Top Right   
		vertices[6] = new Vector2(ww*-0.2f, hh );                			//Top Left
		vertices[7] = new Vector2(-ww, hh*0.6f );                			//Left
		
		nucleus.body = phys.addPolygon(vertices, x,y);
		// Centring at y + h/2 puts the hull bottom at y + 0.15h. The wheel, centred at y +
		// circlesize, reaches down to y. With h 100 and circlesize 21, the hull bottom is at y+15
		// and the wheel spans y to y+42, so the body rests on its wheel.
		nucleus.body.setTransform((x+w/2)/MaPhys.multiplier,(y+h/2)/MaPhys.multiplier, (float) Math.toRadians(angle));
		nucleus.body.setFixedRotation(true);
		
		nucleus.wheel = MaPhys.addCircle(x+w*0.5f, y+circlesize, circlesize, 1f);
		// Fixed rotation keeps the hull upright, and zero angular damping lets the wheel roll on
		// without losing spin.
		nucleus.wheel.setAngularDamping(0f);
		
		// Bullets get continuous collision checks, so fast movement is not stepped through thin
		// bodies.
		nucleus.wheel.setBullet(true);
		nucleus.body.setBullet(true);
		
		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.initialize(nucleus.body, nucleus.wheel, nucleus.wheel.getWorldCenter());
	    // A motor at speed 0 with a very large torque holds the wheel still until motorSpeed is
	    // changed through nucleus.motor.
	    jointDef.enableMotor = true;
	    jointDef.maxMotorTorque = 100000;
	    jointDef.motorSpeed = 0f;
	    jointDef.enableLimit = false;    
	    nucleus.motor = (RevoluteJoint) MaPhys.world.createJoint(jointDef);

	    // The first two pairs of radius-2 circles sit at 0.2h above and below the centre, pulled
	    // in from the sides by leftrightSpread.
	    nucleus.left1 	= phys.addCircleFixture(nucleus.body, -ww+1f*leftrightSpread, h * 0.2f , 2f);
		nucleus.right1 	= phys.addCircleFixture(nucleus.body, ww-1f*leftrightSpread,h * 0.2f , 2f);
		   
		nucleus.left2 	= phys.addCircleFixture(nucleus.body, -ww+1f*leftrightSpread, -h * 0.2f , 2f);
		nucleus.right2 	= phys.addCircleFixture(nucleus.body, ww-1f*leftrightSpread ,  -h * 0.2f , 2f);
		
		// The third pair reaches 1.2 times the half width and lies at -0.55h, below the hull's
		// -0.35h bottom. These circles are made sensors, so they detect contacts without
		// colliding.
		nucleus.left3 	= phys.addCircleFixture(nucleus.body, -ww*1.2f+1f*leftrightSpread, -h * 0.55f , 2f);
		nucleus.right3 	= phys.addCircleFixture(nucleus.body, ww*1.2f-1f*leftrightSpread,  -h * 0.55f , 2f);
		nucleus.left3.setSensor(true);
		nucleus.right3.setSensor(true);
		
		return nucleus;
	}

	public NeNucleus createMonsterNucleus(float x,float y,float w,float h, float angle, boolean round, float shiftx,float shifty){
		
		NeNucleusWheeledWithTop nucleus = new NeNucleusWheeledWithTop();
		
		
		// Half of 70% of the width; hh is a third of the height, not a half.
		float ww = w*0.7f/2;
		
		
		float hh = h/3f;
		
		if(!round){
		Vector2[] vertices = new Vector2[8];
		vertices[0] = new Vector2(-ww, (-hh*0.8f*0.7f)  );       			//Bot Left side
		vertices[1] = new Vector2(ww*-0.2f, -hh*0.7f);          			//Bot Left down
		vertices[2] = new Vector2(ww*0.2f, -hh*0.7f);          				//Bot Right down
		vertices[3] = new Vector2(ww, (-hh*0.8f*0.7f)  );        			//Bot Right side	
		
		// The top vertices are lowered by 8 units below the hh-based outline.
		vertices[4] = new Vector2(ww, hh*0.6f-8f);        						//Right  
		vertices[5] = new Vector2(ww*0.2f, hh-8f );            				//Top Right   
		vertices[6] = new Vector2(ww*-0.2f, hh-8f );                			//Top Left
		vertices[7] = new Vector2(-ww, hh*0.6f-8f );                			//Left
		
		for(int i=0;i<vertices.length;i++){
			vertices[i].x += shiftx;
			vertices[i].y += shifty;
		}
		
		nucleus.body = phys.addPolygon(vertices, x,y);
		// Adding ww centres the body horizontally; the shifts are already inside the vertices.
		nucleus.body.setTransform((x+ww*2f/2)/MaPhys.multiplier,(y+h/2)/MaPhys.multiplier, (float) Math.toRadians(angle));
		nucleus.body.setFixedRotation(true);
		}else{
			// A round monster is a circle of radius 0.7w at the shifted point, with no
			// setTransform.
			nucleus.body = MaPhys.addCircle(x+shiftx, y+shifty, ww*2f, 1);
			nucleus.body.setFixedRotation(true);
		}
		
		// A band the full hull width and 0.15h tall at hh above the centre; it is created as a
		// sensor and then made solid.
		nucleus.top = phys.addRectangleSensor(nucleus.body, shiftx , hh+shifty, ww*2f, 0.15f * h);
		nucleus.top.setSensor(false);
		
		// Radius is 0.2 of the smaller of 0.7w and h, e.g. w 100 and h 50 give 70 > 50, so the
		// radius is 10.
		if(ww*2f>h)
			nucleus.wheel = MaPhys.addCircle(x+ww*2f*0.5f+shiftx, y+0.3f*h+shifty, 0.2f * h, 1f);
		else
			nucleus.wheel = MaPhys.addCircle(x+ww*2f*0.5f+shiftx, y+0.3f*h+shifty, 0.2f * ww*2, 1f);
		nucleus.wheel.setAngularDamping(0f);
		
		
		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.initialize(nucleus.body, nucleus.wheel, nucleus.wheel.getWorldCenter());
	    jointDef.enableMotor = false;	// the wheel turns freely, spun by NeMotion
	    jointDef.maxMotorTorque = 100000;
	    jointDef.motorSpeed = 0f;
	    jointDef.enableLimit = false;    
	    nucleus.motor = (RevoluteJoint) MaPhys.world.createJoint(jointDef);

	    // side sensors
	    
	    nucleus.left1 	= phys.addCircleFixture(nucleus.body, -ww -10f, 0 , 2f);
		nucleus.right1 	= phys.addCircleFixture(nucleus.body, ww+10f , 0 , 2f);
		nucleus.left1.setSensor(true);
		nucleus.right1.setSensor(true);
		   
		// lower sensors below the body edges
		   
		nucleus.left2 	= phys.addCircleFixture(nucleus.body, -ww +10f, -hh+shifty -10f , 2f);
		nucleus.right2 	= phys.addCircleFixture(nucleus.body,  ww -10f , -hh+shifty-10f , 2f);
		nucleus.left2.setSensor(true);
		nucleus.right2.setSensor(true); 

		return nucleus;
	}
	

	public NeNucleus createRectangleNucleus(float x,float y,float w,float h, float angle){
		// Negative sizes are flipped, so the box always extends right and up from x,y; for
		// example, x 0 and w -40 give a centre at 20.
		if(w<0) w*=-1f;
		if(h<0) h*=-1f;
		NeNucleus nucleus = new NeNucleus();
		Body b = phys.addRectangleStatic(w/2f+x, h/2f+y, w, h, 1f);
		b.setTransform((x+w/2f)/MaPhys.multiplier, (y+h/2f)/MaPhys.multiplier, (float) Math.toRadians(angle));
		nucleus.body = b;
		
		return nucleus;
	}
	
	/**
	 * Every fixture becomes a sensor, so the body still reports contacts but no longer collides.
	 */
	public static void turnToSensor(Body b){
		for(Fixture fixture:b.getFixtureList()) fixture.setSensor(true);
	}
	
	public NeNucleus createRectangleNucleusShifted(float x,float y,float w,float h, float angle, float newpointx, float newpointy){
		NeNucleus nucleus = new NeNucleus();
		Body b = null;
		// Both branches leave the body angle at 0 and put its origin at (newpointx - w/2,
		// newpointy - h/2). A non-zero angle goes into the shape through
		// addRectangleStaticShiftedRotated.
		if(angle==0f){
			b = phys.addRectangleStaticShifted(x, y, w, h, newpointx, newpointy);
			b.setTransform((newpointx-w/2f)/MaPhys.multiplier, (newpointy-h/2f)/MaPhys.multiplier, (float) Math.toRadians(angle));
		}else{
			b = phys.addRectangleStaticShiftedRotated(x, y, w, h, newpointx, newpointy,angle);
			b.setTransform((newpointx-w/2f)/MaPhys.multiplier, (newpointy-h/2f)/MaPhys.multiplier,0);
		}
		nucleus.body = b;
		
		return nucleus;
	}
	
	public NeNucleus createCircleNucleus(float x,float y, float r){
		NeNucleus nucleus = new NeNucleus();
		Body b = MaPhys.addCircle(x, y, r, 1f);
		b.setTransform((x)/MaPhys.multiplier, (y)/MaPhys.multiplier, (float) Math.toRadians(0));
		// The circle is made static after creation, so it does not fall.
		b.setType(BodyDef.BodyType.StaticBody);
		nucleus.body = b;
		
		return nucleus;
	}

	public NeNucleus createTriangleNucleus(float x,float y, float a, float w,float h ){
		return createTriangleNucleus(x, y, a, w, h, 0F);
	}

	public NeNucleus createTriangleNucleus(float x,float y, float a, float w,float h ,float shift){
		if(w<0) w*=-1f;
		if(h<0) h*=-1f;
		
		NeNucleus nucleus = new NeNucleus();
		Body b = phys.addTriangle(x, y, w, h, shift);
		// The triangle turns a degrees about (x, y), and shift is passed unchanged to addTriangle.
		b.setTransform((x)/MaPhys.multiplier,(y)/MaPhys.multiplier, (float) Math.toRadians(a));
		b.setType(BodyDef.BodyType.StaticBody);
		nucleus.body = b;
		
		return nucleus;
	}
	
	public NeNucleus createDiamondNucleus(float x,float y, float a, float rx,float ry ){
		
		
		NeNucleus nucleus = new NeNucleus();
		Body b = phys.addDiamond(x, y, rx, ry, 1);
		// A static diamond with radii rx and ry, turned a degrees about (x, y).
		b.setTransform((x)/MaPhys.multiplier,(y)/MaPhys.multiplier, (float) Math.toRadians(a));
		b.setType(BodyDef.BodyType.StaticBody);
		nucleus.body = b;
		
		return nucleus;
	}

	public void joinByWelding(Body bodyA, Body bodyB){
		WeldJointDef jointDef = new WeldJointDef();
		jointDef.initialize(bodyA, bodyB, bodyA.getWorldCenter());
		// With collideConnected false, the welded pair never collide with each other.
		jointDef.collideConnected = false;  

		MaPhys.world.createJoint(jointDef); 
	}

	public boolean isLocked(){
		// Box2D locks the world during a step, which includes the contact callbacks; bodies and
		// joints cannot be created or destroyed while it is locked.
		return  MaPhys.world.isLocked();
	}

	@Override
	public void beginContact(Contact contact) {

		// After destroy, game is null and contacts are dropped instead of being forwarded.
		if(game != null) game.newtonContactBegin(contact);

	}

	@Override
	public void endContact(Contact contact) {
		if(game != null) game.newtonContactEnd(contact);
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		if(game != null) game.newtonPostSolve(contact,impulse);
	}

	@Override
	public void preSolve(Contact contact, Manifold manifold) {
		// This runs before the solver, so the game can still disable the contact for this step.
		if(game != null) game.newtonPreSolve(contact,manifold);
	}


}
