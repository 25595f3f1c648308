package ixbevik.lib;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.utils.Array;

/**
 * The Box2D world, shared by every screen through the static world. The builders take pixels and
 * divide them by multiplier; (cx,cy) is the centre of the body. New bodies are dynamic and fully
 * bouncy (restitution 1): callers change the type, friction and restitution when they need to.
 */
public class MaPhys {

	public static World world;
	/**
	 * Pixels per Box2D unit.
	 */
	public static float multiplier = 1f;

	public MaPhys(float gravityX, float gravityY, boolean doSleep){
		world = new World(new Vector2(gravityX, gravityY), doSleep);
	}

	public void tick(float dt, int velocityIterations, int positionIterations){
		world.step(dt, velocityIterations, positionIterations);
	}

	public void clearForces(){
		world.clearForces();
	}

	public void dispose(){
		world.dispose();
	}

	/**
	 * Destroys every body; their joints go with them.
	 */
	public void clearWorld(){
		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		for (Body b:bodies) world.destroyBody(b);
	}

	public static void destroyBody(Body b){
		if (b!=null) world.destroyBody(b);
	}

	public static void destroyJoint(Joint j){
		if (j!=null) world.destroyJoint(j);
	}

	static Body addBody(BodyDef.BodyType type, float x, float y, Shape shape, float density){
		BodyDef def = new BodyDef();
		def.type = type;
		def.position.set(x / multiplier, y / multiplier);
		Body b = world.createBody(def);
		addFixture(b, shape, density);
		return b;
	}

	static Fixture addFixture(Body b, Shape shape, float density){
		FixtureDef fdef = new FixtureDef();
		fdef.shape = shape;
		fdef.density = density;
		fdef.restitution = 1f;
		Fixture f = b.createFixture(fdef);
		shape.dispose();
		return f;
	}

	/**
	 * A box of full size w x h, centred at (x,y) from the body and turned by angle degrees.
	 */
	static PolygonShape box(float x, float y, float w, float h, float angle){
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(w / (multiplier*2f), h / (multiplier*2f), new Vector2(x / multiplier, y / multiplier), (float) Math.toRadians(angle));
		return shape;
	}

	static PolygonShape polygon(Vector2[] vertices){
		Vector2[] v = new Vector2[vertices.length];
		for (int i=0;i<v.length;i++) v[i] = new Vector2(vertices[i].x / multiplier, vertices[i].y / multiplier);
		PolygonShape shape = new PolygonShape();
		shape.set(v);
		return shape;
	}

	public static Body addCircle(float cx, float cy, float r, float density){
		CircleShape shape = new CircleShape();
		shape.setRadius(r / multiplier);
		return addBody(BodyDef.BodyType.DynamicBody, cx, cy, shape, density);
	}

	public Fixture addCircleFixture(Body b, float x, float y, float r){
		CircleShape shape = new CircleShape();
		shape.setRadius(r / multiplier);
		shape.setPosition(new Vector2(x / multiplier, y / multiplier));
		return addFixture(b, shape, 1f);
	}

	public Body addRectangle(float cx, float cy, float w, float h, float density){
		return addBody(BodyDef.BodyType.DynamicBody, cx, cy, box(0, 0, w, h, 0), density);
	}

	/**
	 * The box is shifted by (shiftX,shiftY) from the body and turned by angle degrees.
	 */
	public Body addRectangle(float cx, float cy, float w, float h, float density, float shiftX, float shiftY, float angle){
		return addBody(BodyDef.BodyType.DynamicBody, cx, cy, box(shiftX, shiftY, w, h, angle), density);
	}

	/**
	 * (x,y) is the bottom left corner, where the body is.
	 */
	public Body addRectangleNotCentered(float x, float y, float w, float h, float density){
		return addBody(BodyDef.BodyType.DynamicBody, x, y, box(w/2f, h/2f, w, h, 0), density);
	}

	public Body addRectangleStatic(float cx, float cy, float w, float h, float density){
		return addBody(BodyDef.BodyType.StaticBody, cx, cy, box(0, 0, w, h, 0), density);
	}

	/**
	 * The rectangle with its corner at (x,y), on a static body at (px,py), which it turns about.
	 */
	public Body addRectangleStaticShifted(float x, float y, float w, float h, float px, float py){
		return addRectangleStaticShiftedRotated(x, y, w, h, px, py, 0);
	}

	/**
	 * As addRectangleStaticShifted, with the rectangle turned by angle degrees about (px,py).
	 */
	public Body addRectangleStaticShiftedRotated(float x, float y, float w, float h, float px, float py, float angle){
		Vector2 c = new Vector2(x+w/2f-px, y+h/2f-py).rotateDeg(angle);
		return addBody(BodyDef.BodyType.StaticBody, px, py, box(c.x, c.y, w, h, angle), 1f);
	}

	public Fixture addRectangleSensor(Body b, float x, float y, float w, float h){
		FixtureDef fdef = new FixtureDef();
		fdef.shape = box(x, y, w, h, 0);
		fdef.density = 1f;
		fdef.isSensor = true;
		Fixture f = b.createFixture(fdef);
		fdef.shape.dispose();
		return f;
	}

	/**
	 * The vertices are in pixels, around the body at (x,y).
	 */
	public Body addPolygon(Vector2[] vertices, float x, float y){
		return addBody(BodyDef.BodyType.DynamicBody, x, y, polygon(vertices), 1f);
	}

	/**
	 * A right triangle w x h around (x,y), its top corner moved right by shift.
	 */
	public Body addTriangle(float x, float y, float w, float h, float shift){
		return addPolygon(new Vector2[]{new Vector2(-w/2f, -h/2f), new Vector2(w/2f, -h/2f), new Vector2(-w/2f+shift, h/2f)}, x, y);
	}

	/**
	 * rx and ry are the half diagonals.
	 */
	public Body addDiamond(float x, float y, float rx, float ry, float density){
		return addBody(BodyDef.BodyType.DynamicBody, x, y, polygon(new Vector2[]{new Vector2(rx, 0), new Vector2(0, ry), new Vector2(-rx, 0), new Vector2(0, -ry)}), density);
	}

	/**
	 * A diamond of full size w x h, shifted by (shiftX,shiftY) from the body and turned by angle
	 * degrees.
	 */
	public Body addDiamond(float x, float y, float w, float h, float density, float shiftX, float shiftY, float angle){
		Vector2[] v = new Vector2[]{new Vector2(w/2f, 0), new Vector2(0, h/2f), new Vector2(-w/2f, 0), new Vector2(0, -h/2f)};
		for (Vector2 p:v) p.rotateDeg(angle).add(shiftX, shiftY);
		return addBody(BodyDef.BodyType.DynamicBody, x, y, polygon(v), density);
	}

	public void setFriction(Body b, float friction){
		for (Fixture f:b.getFixtureList()) f.setFriction(friction);
	}

	public static void setFrictionAndRestitution(Body b, float friction, float restitution){
		for (Fixture f:b.getFixtureList()){
			f.setFriction(friction);
			f.setRestitution(restitution);
		}
	}

	public static void setMass(Body b, float mass){
		MassData md = b.getMassData();
		md.mass = mass;
		b.setMassData(md);
	}

	public void convertToSensor(Body b, boolean sensor){
		for (Fixture f:b.getFixtureList()) f.setSensor(sensor);
	}

	/**
	 * b slides along y only, against a.
	 */
	public static void joinByPrysmatic(Body a, Body b){
		PrismaticJointDef def = new PrismaticJointDef();
		def.initialize(a, b, b.getWorldCenter(), new Vector2(0, 1));
		world.createJoint(def);
	}

	/**
	 * A spring of the given length in pixels between the origins of a and b.
	 */
	public Joint joinByDistanceSpring(Body a, Body b, float length, boolean collide, float frequency, float damping){
		return joinByDistanceSpringPoint(a, b, 0, 0, length, collide, frequency, damping);
	}

	/**
	 * A spring from the origin of a to the point (x,y) of b, in pixels from b's origin, y downward
	 * as in the level files (newton's carriers: a rope's attachedY of its height hangs the rider
	 * at its lower end, a running animal's negative one puts the rider above it).
	 */
	public Joint joinByDistanceSpringPoint(Body a, Body b, float x, float y, float length, boolean collide, float frequency, float damping){
		DistanceJointDef def = new DistanceJointDef();
		def.bodyA = a;
		def.bodyB = b;
		def.localAnchorB.set(x / multiplier, -y / multiplier);
		def.length = length / multiplier;
		def.collideConnected = collide;
		def.frequencyHz = frequency;
		def.dampingRatio = damping;
		return world.createJoint(def);
	}
}
