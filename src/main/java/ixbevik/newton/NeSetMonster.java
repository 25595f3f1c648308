/*
 * Stores one monster kind's settings and applies them to a NeMonster in create. create copies
 * stats and flags onto the monster, adds a particle emitter if one is named, and builds a Box2D
 * body (nucleus) whose shape and body type depend on type. Pendulum, Mallet, Knife and KnifeStatic
 * use pendulumCreate or createKnifeNucleus: a body hinged by a revolute joint to a static wheel.
 * Static, Dynamic, Kinematic and the Normal group use createMonsterNucleus from the game world.
 * create expects m to already hold its map position, size and rotation, because every physics box
 * is derived from them.
 */
package ixbevik.newton;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import ixbevik.lib.MaPhys;
import ixbevik.libese.App;
import ixbevik.libese.Games;

public class NeSetMonster {

	// settings for specific monsters

	public String name;
	public String setname;
	public int attack;
	/**
	 * attackLegs and attackTop are not set by the constructor, so they stay 0 unless assigned
	 * before create copies them.
	 */
	public int attackLegs;
	public int attackTop;
	public int health;
	public NeMonsterType type;

	public boolean canBeKilledByJumpingOn = false; 
	public boolean isTransparent = false;
	public boolean hitResistant = false;

	public int attackDelayed = 0;


	public float phScaleX; // scale of physics
	public float phScaleY;
	/**
	 * The constructor zeroes both shifts; create passes them only to createMonsterNucleus, not to
	 * the pendulum, mallet or knife builders.
	 */
	public float phShiftX;
	public float phShiftY;

	/**
	 * When null, create attaches no NeParticle and the particle frequency, size and type fields go
	 * unused.
	 */
	public String particle; // name of the particle region the monster generates
	public int particleFreq = 0; // how often the particle is created
	public NeParticleType particleType = NeParticleType.Droppings;
	public float particleSizeX = 10;
	public float particleSizeY = 10;

	



	
	public float shiftX = 0; // shift from map position
	public float shiftY = 0; // shift from map position

	public boolean lightBubble = true;

	public int blinkingTime = 299;
	public boolean canBeKilledByAutomaticAttacking = false;








    /**
     * Sets only the identity, stats, body type and physics scale; every other setting keeps its
     * field default until assigned.
     */
    public NeSetMonster (String name, int attack, int health, NeMonsterType type, float phsx, float phsy) {
        this.name = name;
        this.attack = attack;
        this.health = health;
        this.type = type;
        this.phScaleX = phsx;
        this.phScaleY = phsy;
        this.phShiftX = 0;
        this.phShiftY = 0;
    }

	/**
	 * Static counters shared by every instance; in this code they are only ever incremented,
	 * createCount once per create call and staticCount once per Static monster.
	 */
	static int staticCount = 0, createCount = 0;
	/**
	 * Copies settings onto m, then picks a physics branch by type. A type not listed in any branch
	 * leaves m.nucleus unassigned.
	 */
	public void create(NePlatformerGame game, NeMonster m) {
		
		createCount++;

		// The region is looked up by setname, and only when setname is non-null.
		if (this.setname!=null) m.region = game.getRegion(this.setname);
		
		m.lightBubble = lightBubble;
		m.health = health;

		
		m.attack = attack;
		m.attackTop = attackTop;
		m.attackLegs = attackLegs;
		m.attackDelayed = attackDelayed;
		
		m.canBeKilledByJumpingOn = canBeKilledByJumpingOn;
		m.canBeKilledByAutomaticAttacking = canBeKilledByAutomaticAttacking;
		m.blinkingTime = blinkingTime;
		

		
		// Shifting first matters because every nucleus below is positioned from m's current
		// coordinates.
		m.setX(m.getX()+shiftX);
		m.setY(m.getY()+shiftY);
		
		if (isTransparent) m.properties.add(NeProperty.Transparent);
		if (hitResistant) m.properties.add(NeProperty.HitResistant);
		
		if (particle!=null) {
			m.particle = new NeParticle();
			m.particle.freq = particleFreq;
			m.particle.sizex = particleSizeX;
			m.particle.sizey = particleSizeY;
			m.particle.region = game.getRegion(particle);
			m.particle.type = particleType;
		}

		
		// The body box is the sprite scaled by phScale and centred in it. For example, width 100
		// and phScaleX 0.8 give an offset of (100-80)/2 = 10 and a body width of 80.
		if ((type==NeMonsterType.Static)||(type==NeMonsterType.Dynamic)||(type==NeMonsterType.Kinematic)) {
			// In this case the x offset is not halved, so with width 100 and phScaleX 0.8 the box
			// starts 20 in and its right edge meets the sprite's right edge. The y offset is still
			// centred.
			if ((App.game==Games.Cassy) && ((game.state.level>63)||(game.state.level==23))) {
				m.nucleus = game.elements.world.createMonsterNucleus(
						m.getX()+(m.getWidth()-m.getWidth()*this.phScaleX), 
						m.getY()+(m.getHeight()-m.getHeight()*this.phScaleY)/2, 
						m.getWidth()*this.phScaleX,
						m.getHeight()*this.phScaleY, 
						m.getRotation(), false, this.phShiftX, this.phShiftY);
			} else {
			m.nucleus = game.elements.world.createMonsterNucleus(
					m.getX()+(m.getWidth()-m.getWidth()*this.phScaleX)/2, 
					m.getY()+(m.getHeight()-m.getHeight()*this.phScaleY)/2, 
					m.getWidth()*this.phScaleX,
					m.getHeight()*this.phScaleY, 
					m.getRotation(), false, this.phShiftX, this.phShiftY);
			}
			// Attaches NeElementType.Monster and m to the nucleus, so physics lookups can reach
			// the monster.
			m.nucleus.setData(NeElementType.Monster, 0, m);
			
			// The cast requires createMonsterNucleus to return a NeNucleusWheeledWithTop,
			// otherwise a ClassCastException is thrown. Here followPhysics is false and both body
			// and wheel are static.
			if (type==NeMonsterType.Static) {
				staticCount++;
				m.followPhysics = false;
				m.nucleus.setStatic();
				m.nucleus.body.setType(BodyDef.BodyType.StaticBody);
				((NeNucleusWheeledWithTop)m.nucleus).wheel.setType(BodyDef.BodyType.StaticBody);
			} else if (type==NeMonsterType.Kinematic) {
				m.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
				m.followPhysics = true;
			} else if (type==NeMonsterType.Dynamic) {
				m.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				m.followPhysics = true;
			}
			

		} else if ((type==NeMonsterType.Pendulum)||(type==NeMonsterType.Mallet)) {
			
			// Moves m by half its size before the body is built, so m at (0,0) with size 100x200
			// becomes (50,100).
			m.setX(m.getX()+m.getWidth()/2);
			m.setY(m.getY()+m.getHeight()/2);
			
			if (type==NeMonsterType.Mallet) {
				m.nucleus = createMalletNucleus(game, m.getX()+(m.getWidth()-m.getWidth()*this.phScaleX)/2, m.getY()+(m.getHeight()-m.getHeight()*this.phScaleY)/2, m.getWidth()*this.phScaleX, m.getHeight()*this.phScaleY);
			} else {
				m.nucleus = createPendulumNucleus(game, m.getX()+(m.getWidth()-m.getWidth()*this.phScaleX)/2, m.getY()+(m.getHeight()-m.getHeight()*this.phScaleY)/2, m.getWidth()*this.phScaleX, m.getHeight()*this.phScaleY);
			}
			// The body is dynamic with gravity and the wheel is static with none, so the body
			// swings on the joint around a fixed pivot.
			NeNucleusWheeledWithTop nt = (NeNucleusWheeledWithTop)m.nucleus;
			nt.setData(NeElementType.Monster, 0, m);
			// The wheel is tagged Transparent rather than Monster but still refers to m.
			nt.wheel.setUserData(new NeElementData(NeElementType.Transparent, 0, m));
			m.followPhysics = true;
			nt.body.setType(BodyDef.BodyType.DynamicBody);
			nt.wheel.setType(BodyDef.BodyType.StaticBody);
			nt.body.setGravityScale(1);
			nt.wheel.setGravityScale(0);
			
			// Optional per-monster tuning is read from settings under keys prefixed by name. The
			// gravity value is copied uncast, and corrections is cast to Float.
			if (NePlatformerGame.settings.elementsVariables.containsKey(this.name+":swing:gravity")) {
				m.variables.put("swing:gravity", NePlatformerGame.settings.elementsVariables.get(this.name+":swing:gravity"));
			}
			
			if (NePlatformerGame.settings.elementsVariables.containsKey(this.name+":swing:corrections")) {
				m.variables.put("swing:corrections", (Float)NePlatformerGame.settings.elementsVariables.get(this.name+":swing:corrections"));
			}
			
			// Starting push: 10000*impulse/MaPhys.multiplier, so a configured initialImpulse of 2
			// doubles it to 20000/multiplier.
			float impulse = 1;
			if (NePlatformerGame.settings.elementsVariables.containsKey(this.name+":swing:initialImpulse")) {
				impulse = (Float)NePlatformerGame.settings.elementsVariables.get(this.name+":swing:initialImpulse");
			}
			
			nt.body.applyAngularImpulse(10000f*impulse/MaPhys.multiplier, true);

		}  else if (type==NeMonsterType.Knife) {
			
			// Same half-size move as the pendulum, but with no start impulse; the ReturnsToAngle0
			// property is added instead.
			m.setX(m.getX()+m.getWidth()/2);
			m.setY(m.getY()+m.getHeight()/2);
			
			m.nucleus = createKnifeNucleus(game, m.getX()+(m.getWidth()-m.getWidth()*this.phScaleX)/2, m.getY()+(m.getHeight()-m.getHeight()*this.phScaleY)/2, m.getWidth()*this.phScaleX, m.getHeight()*this.phScaleY);
			NeNucleusWheeledWithTop nt = (NeNucleusWheeledWithTop)m.nucleus;
			nt.setData(NeElementType.Monster, 0, m);
			nt.wheel.setUserData(new NeElementData(NeElementType.Transparent, 0, m));
			m.followPhysics = true;
			nt.body.setType(BodyDef.BodyType.DynamicBody);
			nt.wheel.setType(BodyDef.BodyType.StaticBody);
			m.properties.add(NeProperty.ReturnsToAngle0);


		}  else if (type==NeMonsterType.KnifeStatic) {
			
			m.setX(m.getX()+m.getWidth()/2);
			m.setY(m.getY()+m.getHeight()/2);
			
			m.nucleus = createKnifeNucleus(game, m.getX()+(m.getWidth()-m.getWidth()*this.phScaleX)/2, m.getY()+(m.getHeight()-m.getHeight()*this.phScaleY)/2, m.getWidth()*this.phScaleX, m.getHeight()*this.phScaleY);
			
			NeNucleusWheeledWithTop nt = (NeNucleusWheeledWithTop)m.nucleus;
			// Box2D takes radians, so m's rotation in degrees is converted before the kinematic
			// body is placed. Only this branch rotates a knife body.
			nt.body.setTransform(nt.body.getPosition(), (float)Math.toRadians(m.getRotation()));
			nt.setData(NeElementType.Monster, 0, m);
			nt.wheel.setUserData(new NeElementData(NeElementType.Transparent, 0, m));
			m.followPhysics = true;
			nt.body.setType(BodyDef.BodyType.KinematicBody);
			nt.wheel.setType(BodyDef.BodyType.StaticBody);

		} else if ((type==NeMonsterType.Normal)||
					(type==NeMonsterType.NormalStatic)||
					(type==NeMonsterType.NormalKinematic)||
					(type==NeMonsterType.Flying)||
					(type==NeMonsterType.Hidable)||
					(type==NeMonsterType.HidableAndRollable)||
					(type==NeMonsterType.Ghost)
		) {
			// Normal-group monsters get a centred box from the same formula as the Dynamic branch,
			// without the Cassy variant.
			m.nucleus = game.elements.world.createMonsterNucleus(
					m.getX()+(m.getWidth()-m.getWidth()*this.phScaleX)/2, 
					m.getY()+(m.getHeight()-m.getHeight()*this.phScaleY)/2, 
					m.getWidth()*this.phScaleX,
					m.getHeight()*this.phScaleY, 
					m.getRotation(), false, this.phShiftX, this.phShiftY);
			
			if (type==NeMonsterType.NormalStatic) {
				m.nucleus.setStatic();
			}
			
			m.nucleus.setData(NeElementType.Monster, 0, m);
			m.followPhysics = true;
			
			// Animations come from an atlas named after the monster. The default is "stand", or
			// "fly" for Flying, and it is pushed before scaling is set.
			m.animated = new NeAnimated(m, game.getAnimationAtlas(this.name), this.name);
			m.defaultAnimation = "stand";
			if (type==NeMonsterType.Flying) m.defaultAnimation = "fly";
			m.animated.pushAnimation(m.defaultAnimation, false, true);
			// Scale is relative to a width of 200: width 100 gives 0.5, and a configured
			// animated:scale of 1.2 then makes it 0.6.
			m.animated.animScale=m.getWidth()/200;

			if (NePlatformerGame.settings.elementsVariables.containsKey(this.name+":animated:scale")) {
				m.animated.animScale*=(Float)NePlatformerGame.settings.elementsVariables.get(this.name+":animated:scale");
			}


			
			// The animation is anchored at half the width and a quarter of the height of the
			// monster.
			m.animated.animShiftX=m.getWidth()/2;
			m.animated.animShiftY=m.getHeight()/4;
			m.set(m.getX(), m.getY(), m.getWidth(), m.getHeight(), m.getRotation());

			// The kinematic variant disables the wheel but keeps followPhysics true.
			if (type==NeMonsterType.NormalKinematic) {
				m.nucleus.setKinematic();
				((NeNucleusWheeledWithTop)m.nucleus).disableWheel();
				m.followPhysics = true;
			}
			
			// Unlike the Static branch, NormalStatic keeps followPhysics true and also fixes the
			// animation's rotation.
			if (type==NeMonsterType.NormalStatic) {
				m.nucleus.setStatic();
				m.followPhysics = true;
				m.animated.fixRotationSpecial();
			}
			
		}
	}



	
	/**
	 * Builds a swinging body, a rectangle for a mallet or a diamond otherwise, sized 45% by 15% of
	 * the box and offset up by 0.35*he, with a full-width top fixture. The wheel circle sits
	 * 0.5*he below the given point with radius 0.1*he. For wi=100 and he=200 that is a 45x30 shape
	 * offset by -70 and a wheel of radius 20 at y+100.
	 */
	public NeNucleusWheeledWithTop pendulumCreate(boolean mallet, NePlatformerGame game, float x, float y, float wi, float he) {
		NeNucleusWheeledWithTop n = new NeNucleusWheeledWithTop();

		float diw = 45;
		float dih = 15;
		
		float wi2 = wi/2;
		float he2 = he/2;
		if (mallet) {
			n.body = game.elements.world.phys.addRectangle(x, y, wi*(diw/100f), he*(dih/100f), 1, 0, -he*0.35f, 0);
			n.top = game.elements.world.phys.addRectangleSensor(n.body, 0, -he*0.35f, wi, he2*0.2f);
		} else {
			n.body = game.elements.world.phys.addDiamond(x, y, wi*(diw/100f), he*(dih/100f), 1, 0, -he*0.35f, 0);
			n.top = game.elements.world.phys.addRectangleSensor(n.body, 0, -he*0.35f, wi, he2*0.2f);
			}
		n.body.setFixedRotation(false);
		// The top fixture is created as a sensor and then made solid.
		n.top.setSensor(false);
		
		
		
		n.wheel = game.elements.world.phys.addCircle(x, y + 0.5f*he, 0.1f*he , 1);
		n.wheel.setAngularDamping(0);
		
		
		RevoluteJointDef def = new RevoluteJointDef();
		// The hinge sits at the wheel's centre. The motor and limits are off, so the body swings
		// freely.
		def.initialize(n.body, n.wheel, n.wheel.getWorldCenter());

		def.enableMotor = false;
		def.maxMotorTorque = 100f;
		def.motorSpeed = -1000f;
		def.collideConnected = false;
		def.enableLimit = false;

		n.motor = (RevoluteJoint)MaPhys.world.createJoint(def);
		
		
		
		
		// Four radius-2 sensor circles: left1 and right1 sit 10 outside each side at mid height,
		// while left2 and right2 sit 10 inside each side and 10 beyond -he2.
		n.left1 = game.elements.world.phys.addCircleFixture(n.body, -wi2-10, 0, 2);
		n.right1 = game.elements.world.phys.addCircleFixture(n.body, 10+wi2, 0, 2);
		n.left1.setSensor(true);
		n.right1.setSensor(true);
		n.left2 = game.elements.world.phys.addCircleFixture(n.body, -wi2+10, -he2-10, 2);
		n.right2 = game.elements.world.phys.addCircleFixture(n.body, wi2-10, -he2-10, 2);
		n.left2.setSensor(true);
		n.right2.setSensor(true);
		
		
		// Overrides the mass from the shapes with a fixed 10 and a centre at (0,0.5). With zero
		// angular damping the swing is not slowed by damping.
		MassData md = n.body.getMassData();
		md.mass = 10;
		md.center.set(0, 0.5f);
		n.body.setMassData(md);
		
		n.body.setAngularDamping(0);
		
		
		return n;
	}
	
	/**
	 * Mallet variant: rectangle head.
	 */
	public NeNucleus createMalletNucleus(NePlatformerGame game, float x, float y, float wi, float he) {
		return pendulumCreate(true, game, x, y, wi, he);
	}
	
	
	/**
	 * Pendulum variant: diamond head.
	 */
	public NeNucleus createPendulumNucleus(NePlatformerGame game, float x, float y, float wi, float he) {
		return pendulumCreate(false, game, x, y, wi, he);
	}

	
	/**
	 * Builds a full-width, half-height rectangle hinged at its own centre point to a static wheel
	 * of radius 0.2*he. It has the same four probe sensors as pendulumCreate.
	 */
	public NeNucleus createKnifeNucleus(NePlatformerGame game, float x, float y, float wi, float he) {
		NeNucleusWheeledWithTop n = new NeNucleusWheeledWithTop();

		float dih = 50;
		
		float wi2 = wi/2;
		float he2 = he/2;
		
		n.body = game.elements.world.phys.addRectangle(x, y, wi, he*(dih/100f), 1);
		n.body.setFixedRotation(false);
		// The top fixture is offset by 40% of the half sizes, with width 1.13*wi2 and height
		// 0.1*he.
		n.top = game.elements.world.phys.addRectangleSensor(n.body, -wi2*0.4f, -he2*0.4f, wi2*1.13f, he2*0.2f);
		n.top.setSensor(false);

		n.wheel = game.elements.world.phys.addCircle(x, y, 0.2f*he, 1);
		n.wheel.setAngularDamping(0);


		RevoluteJointDef def = new RevoluteJointDef();
		def.initialize(n.body, n.wheel, n.wheel.getWorldCenter());

		def.enableMotor = false;
		// The motor torque is very large, but enableMotor is false, so it has no effect unless the
		// motor is enabled later.
		def.maxMotorTorque = 100000000f;
		def.motorSpeed = -1000f;
		def.collideConnected = false;

		n.motor = (RevoluteJoint)MaPhys.world.createJoint(def);


		n.left1 = game.elements.world.phys.addCircleFixture(n.body, -wi2-10, 0, 2);
		n.right1 = game.elements.world.phys.addCircleFixture(n.body, 10+wi2, 0, 2);
		n.left1.setSensor(true);
		n.right1.setSensor(true);
		n.left2 = game.elements.world.phys.addCircleFixture(n.body, -wi2+10, -he2-10, 2);
		n.right2 = game.elements.world.phys.addCircleFixture(n.body, wi2-10, -he2-10, 2);
		n.left2.setSensor(true);
		n.right2.setSensor(true);


		// A light fixed mass of 0.15 centred at the origin, combined with angular damping of 5000,
		// strongly resists rotation of the knife.
		MassData md = n.body.getMassData();
		md.mass = 0.15f;
		md.center.set(0, 0f);
		n.body.setMassData(md);

		n.body.setAngularDamping(5000);


		return n;
	}

	
}
