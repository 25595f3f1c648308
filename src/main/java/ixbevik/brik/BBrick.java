/*
 * Models one level piece (coloured brick, stone, bubble, star, rocker, flipper, paddle, swirl,
 * crystal or ball) as an image with a Box2D body, its behaviour chosen by the integer type code.
 * getBrickType and getBrickTypeName map level names to codes and back, and init derives life and
 * tint from the code. rebuildBody builds the body shape for the code, and physPredate and
 * physUpdate move positions between actor and body. getStrategy parses a movement string into the
 * strategy fields, which activateStrategy turns into forever-running scene2d actions. update runs
 * per frame for countdowns, shadows and fades, and save, load and delete persist or release the
 * piece, its body, shadow and additions.
 */
package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.ActionMoveCircular;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.App;
import ixbevik.libese.Mel;
import ixbevik.svg.MaSVG;

public class BBrick extends MaPhysImage
	{
	/**
	 * Hit points set per type by init and restored by load; numberOfCracks derives the crack count
	 * from it for stones and the heavy brick.
	 */
	int life;
	/**
	 * Both receive the scale passed to rebuildBody and are saved and loaded with the piece.
	 */
	float sX,sY;

	/**
	 * Tint filled in by init's colour switch; types with no case there keep the default white.
	 */
	Color brickColor = new Color (1,1,1,1);

	/**
	 * update only copies the transform to the additions for the heavy type while this is positive.
	 */
	int cracks = 0;
	/**
	 * Movement code from getStrategy: 0 means none, and activateStrategy handles the ranges 1-10
	 * ellipses, 11-20 waves, 21-30 and 31-40 orbits round a centre element, 41-45 orbits keeping
	 * rotation, 46-50 shakes and 51-55 move-and-pulse.
	 */
	int strategy = 0;
	/**
	 * Multiplier on action durations; for the red ball init sets it to 60 and update uses it as
	 * the maximum speed.
	 */
	float strategySpeed = 1;
	/**
	 * Direction passed to the ellipse actions; for the swirl update uses it as a per-frame
	 * countdown, and for the flipper save also writes it under "x".
	 */
	float strategyDirection = 1;

	/**
	 * Length in frames of the timed fade in update; 0 turns the fade off.
	 */
	float delay = 0;

	/**
	 * Frames counted toward delay by update; for the two portal types it is instead counted down
	 * to 0.
	 */
	int counter = 0;
	/**
	 * Stored and restored by save and load; starts as a space.
	 */
	public char drop=' ';

	/**
	 * Separate image that update keeps next to this piece each frame and delete removes from the
	 * stage.
	 */
	MaImage shadow;
	/**
	 * Scratch vector reused for every shadow placement so no new vector is made per frame.
	 */
	Vector2 shadowVector = new Vector2(0,0);

	/**
	 * Overlay images for the heavy brick that update moves with it and delete removes.
	 */
	Array <MaImage> additions = new Array();


	/**
	 * At exactly 90 or -90 degrees the visible box has width and height swapped about the centre,
	 * so the bottom is centre y minus half the width. Example: width 100, height 40, y 0 gives
	 * centre 20 and bottom 0-50+20 = -30. Other angles use the unrotated box.
	 */
	public float getSimpleBottom()
		{
		if (getRotation()==90  || getRotation()==-90)
			{
			return getY()-getWidth()/2f+getHeight()/2f;
			}
		return getY();
		}

	/**
	 * Same swap as getSimpleBottom: with width 100, height 40, y 0 at 90 degrees the top is
	 * 0+40+50-20 = 70, the centre 20 plus half the width.
	 */
	public float getSimpleTop()
		{
		if (getRotation()==90 || getRotation()==-90)
			{
			return getY()+getHeight()+getWidth()/2f-getHeight()/2f;
			}
		return getY()+getHeight();
		}

	/**
	 * The edge is inset by 2 units. Example: width 100, height 40, x 0 at 90 degrees gives centre
	 * 50 and left 0-20+50+2 = 32.
	 */
	public float getSimpleLeft()
		{
		if (getRotation()==90 || getRotation()==-90)
			{
			return getX()-getHeight()/2f+getWidth()/2f+2;
			}
		return getX()+2;
		}

	/**
	 * Mirrors getSimpleLeft with a 2-unit inset: the same box gives 0+20+50-2 = 68, so the
	 * horizontal extent is 4 units narrower than the box.
	 */
	public float getSimpleRight()
		{
		if (getRotation()==90 || getRotation()==-90)
			{
			return getX()+getHeight()/2f+getWidth()/2f-2;
			}
		return getX()+getWidth()-2;
		}


	/**
	 * Turns the strategy code into actions added to this actor. getX, getY and rotation are read
	 * once here and the moves target those fixed values, so the piece must be at its final place
	 * and the strategy fields set (by getStrategy or load) before calling; calling twice stacks a
	 * second set of forever-actions.
	 */
	public void activateStrategy(BNewGame game)
		{
		if (strategy==0) return;
		// The switch picks the two ellipse radii and the speed value for each code; codes outside
		// 1-10 keep the defaults.
		if (strategy>=1 && strategy<=10)
			{
			// simple movement in different circles
			float r1 = 10;
			float r2 = 10;
			int speed = 360;

			switch (strategy)
				{
				case 1:
					r1=10;
					r2=10;
					speed=360;
					break;

				case 2:
					r1=25;
					r2=25;
					speed=360;
					break;

				case 3:
					r1=50;
					r2=50;
					speed=360;
					break;

				case 4:
					r1=100;
					r2=50;
					speed=360;
					break;

				case 5:
					r1=50;
					r2=100;
					speed=360;
					break;

				case 6:
					r1=150;
					r2=150;
					speed=360;
					break;

				case 7:
					r1=200;
					r2=200;
					speed=450;
					break;

				case 8:
					r1=300;
					r2=300;
					speed=600;
					break;

				case 9:
					r1=50;
					r2=300;
					speed=500;
					break;

				case 10:
					r1=300;
					r2=50;
					speed=500;
					break;
				}

			// The cast truncates: with strategySpeed 1.5 and code 4 the speed becomes 540, and a
			// very small multiplier can drive it to 0.
			speed=(int)(speed*strategySpeed);

			// The ellipse is anchored at the current position, so the piece circles around where
			// it stood when this ran.
			addAction(Actions.forever(ActionMoveCircular.actionEllipse(getX(),getY(),r1,r2,strategyDirection,true,speed)     ));

			}
		else if (strategy>=46 && strategy<=50)
			{
			// simple shake on place
			int speed = 360;

			speed=(int)(speed*strategySpeed);

			// The scale pulse and the sideways sweep are separate forever-actions, so they run in
			// parallel and each repeats on its own.
			if (strategy==46)
				{
				// speed/8 is integer division of the scaled value, so with strategySpeed 1 each
				// scale step lasts 45 seconds and each move in the next action 90.
				addAction(Actions.forever(Actions.sequence(
					Actions.scaleTo(1.3f, 1.3f, speed/8),
					Actions.scaleTo(1.1f, 1.1f, speed/8))));
				// moveTo targets are absolute, so the first step goes from the start to 20 left,
				// then the piece swings between x-20 and x+20 round its starting point.
				addAction(Actions.forever(Actions.sequence(
						Actions.moveTo(getX()-20, getY(), speed / 4), // left
						Actions.moveTo(getX()+20, getY(), speed / 4), // right
						Actions.moveTo(getX()-20, getY(), speed / 4), // left
						Actions.moveTo(getX()+20, getY(), speed / 4) // right
					)));
				}
			else if (strategy==47)
				{
				// A zig-zag round the start: left, down-right, left, up-right, with short first
				// and last legs so the loop closes at the same point.
				addAction(Actions.forever(Actions.sequence(
						Actions.moveTo(getX()-10, getY(), speed / 8), // left
						Actions.moveTo(getX()+10, getY()-10, speed / 4), // bottom-right
						Actions.moveTo(getX()-10, getY(), speed / 4), // left
						Actions.moveTo(getX()+10, getY()+10, speed / 4), // top-right
						Actions.moveTo(getX()-10, getY(), speed / 8) // left
					)));
				}
			else if (strategy==48)
				{
				// Mirror image of code 47: starting to the right and dipping to the upper-left and
				// lower-left.
				addAction(Actions.forever(Actions.sequence(
						Actions.moveTo(getX()+10, getY(), speed / 8), // right
						Actions.moveTo(getX()-10, getY()+10, speed / 4), // top-left
						Actions.moveTo(getX()+10, getY(), speed / 4), // right
						Actions.moveTo(getX()-10, getY()-10, speed / 4), // bottom-left
						Actions.moveTo(getX()+10, getY(), speed / 8) // right
					)));
				}


			}
			else if (strategy>=11 && strategy<=20)
			{
			// waves
			int speed = 360;

			// Same truncating scale as the circle branch; 360 with strategySpeed 1 gives 45-second
			// scale steps.
			speed=(int)(speed*strategySpeed);

			switch (strategy)
				{
				case 11:
					// Code 11 pulses between 1.1 and 0.6 scale while sweeping 20 units either
					// side, with half-length first and last legs so the sweep starts and ends at
					// x-10.
					addAction(Actions.forever(Actions.sequence(
						Actions.scaleTo(1.1f, 1.1f, speed/8),
						Actions.scaleTo(0.6f, 0.6f, speed/8))));
					addAction(Actions.forever(Actions.sequence(
						Actions.moveTo(getX()-10, getY(), speed / 8), // left
						Actions.moveTo(getX()+20, getY(), speed / 4), // right
						Actions.moveTo(getX()-20, getY(), speed / 4), // left
						Actions.moveTo(getX()+20, getY(), speed / 4), // right
						Actions.moveTo(getX()-10, getY(), speed / 8) // left
					)));

					break;

			}


			}
		else if (strategy>=21 && strategy<=30)
			{
			// center element
			if (game.specialElements.containsKey("_center"+(strategy-20)))
				{
				MaImage i = (MaImage) game.specialElements.get("_center"+(strategy-20));
				// The radius comes from i.dstc(this), read once, so later moves of the centre
				// element do not change the orbit size.
				float r =  i.dstc(this);
				float speed = 500*strategySpeed;
				// For this range the current rotation in radians is passed where other branches
				// pass strategyDirection.
				addAction(Actions.forever(ActionMoveCircular.actionEllipse(i.getCenterX(),i.getCenterY(),r,r,(float) Math.toRadians(getRotation()),true,speed)));

				}
			else
				{
				Gdx.app.log("test","No center element:_center"+(strategy-20));
				}
			}
		else if (strategy>=31 && strategy<=40)
			{
			// rotating object
			if (game.specialElements.containsKey("_center"+(strategy-30)))
				{
				MaImage i = (MaImage) game.specialElements.get("_center"+(strategy-30));
				float r =  i.dstc(this);
				float speed = 500*strategySpeed;
				addAction(Actions.forever(ActionMoveCircular.actionEllipse(i.getX()-i.getWidth()/8,i.getY()+i.getHeight()/4,r,r,strategyDirection,true,speed)));

				}
			else
				{
				Gdx.app.log("test","No center element:_center"+(strategy-30));
				}
			}
		else if (strategy>=41 && strategy<=45)
			{
			// orbit around the center element, passing the current rotation
			if (game.specialElements.containsKey("_center"+(strategy-40)))
				{
				MaImage i = (MaImage) game.specialElements.get("_center"+(strategy-40));
				// The radius here is measured between the two actors' centres. Example: brick
				// centre (100,100) and element centre (100,40) give r = 60, and the ellipse anchor
				// becomes the element's x and y each minus 15.
				Vector2 v = new Vector2(getX()+getWidth()/2f,getY()+getHeight()/2f);
				float r =  v.dst(i.getX()+i.getWidth()/2f,i.getY()+i.getHeight()/2f);
				Gdx.app.log("test","r:"+r+" ix:"+i.getX());
				float speed = 500*strategySpeed;
				// The extra last argument hands the current rotation to the ellipse action, unlike
				// the other orbit branches.
				addAction(Actions.forever(ActionMoveCircular.actionEllipse(i.getX()-0.25f*r,i.getY()-0.25f*r,r,r,strategyDirection,true,speed,getRotation())));

				}
			else
				{
				Gdx.app.log("test","No center element:_center"+(strategy-40));
				}
			}
		else if (strategy>=51 && strategy<=55)
			{
			// move to the center element and back while pulsing
			if (game.specialElements.containsKey("_center"+(strategy-50)))
				{
				// Codes 51-55 shuttle between the element's centre and the starting position while
				// pulsing scale between 1.1 and 0.9.
				MaImage i = (MaImage) game.specialElements.get("_center"+(strategy-50));
				Vector2 v = new Vector2(i.getX()+i.getWidth()/2f,i.getY()+i.getHeight()/2f);

				// Both sequences use speed/2 for every step, so the move and the pulse have the
				// same period and stay in step; with strategySpeed 1 each step is 50 seconds.
				float speed = 100*strategySpeed;
				addAction(Actions.forever(Actions.sequence(
					Actions.moveTo(v.x-getWidth()/2,v.y-getHeight()/2,speed/2f),
					Actions.moveTo(getX(),getY(),speed/2f)
				)));
				addAction(Actions.forever(Actions.sequence(
					Actions.scaleTo(1.1f,1.1f,speed/2f),
					Actions.scaleTo(0.9f,0.9f,speed/2f)
				)));

				}
			else
				{
				Gdx.app.log("test","No center element:_center"+(strategy-50));
				}
			}
		}



	/**
	 * Called once per frame with a frame number; all countdowns below are counted in calls, not in
	 * seconds.
	 */
	public void update(long frame)
		{
		// The portal counter is only counted down here and stops at 0.
		if ((type==-19 || type==-20) && counter>0) counter--;

		// The swirl counts strategyDirection down by one per call and reactivates its body once it
		// reaches 1 or less. Example: 4 becomes 3, 2, 1, so the body is active again on the third
		// call.
		if (type==-134 && strategyDirection>1)
			{
			strategyDirection-=1;
			if (strategyDirection<=1 && body!=null) body.setActive(true);
			}

		if (shadow!=null)
			{
			// The star's shadow sits exactly on the star.
			if (type==-100)
				{
				shadow.setX(getX());
				shadow.setY(getY());
				}
			else if (type==-120 || type==-121)
				{
				// For the bonus types a vector of half the width is turned to rotation+90.
				// Example: width 40 at rotation 0 gives (0,20), so the shadow sits at x+20, y+28.
				shadowVector.x=getWidth()*0.5f;
				shadowVector.y=0;

				shadowVector.rotate(getRotation()+90);
				shadow.setX(getX()+shadowVector.x+getWidth()*0.5f);
				shadow.setY(getY()+shadowVector.y+getWidth()*0.2f);
				}
			else if (type==-130)
				{
				// The flipper and all other types use a fixed (10,-10) offset and copy origin and
				// rotation so the shadow turns with the piece.
				shadowVector.x=10;
				shadowVector.y=-10;
				shadow.setOriginX(getOriginX());
				shadow.setOriginY(getOriginY());
				shadow.setRotation(getRotation());
				shadow.setX(getX()+shadowVector.x);
				shadow.setY(getY()+shadowVector.y);
				}
			else
				{
				shadowVector.x=10;
				shadowVector.y=-10;
				shadow.setOrigin(getOriginX(),getOriginY());
				shadow.setRotation(getRotation());
				shadow.setX(getX()+shadowVector.x);
				shadow.setY(getY()+shadowVector.y);
				}

			}
		// Once the heavy brick has cracks, every addition takes on its position, origin and
		// rotation so the overlays follow the moving body.
		if (type==-12 && cracks>0 && additions.size>0) // heavy OBJECT
			{
			for (int i=0;i<additions.size;i++)
				{
				MaImage im = additions.get(i);
				im.setX(getX());
				im.setY(getY());
				im.setOriginX(getOriginX());
				im.setOriginY(getOriginY());
				im.setRotation(getRotation());
				}
			}
		// For the red ball, once every 30 frames (when frame%30 is 4) the velocity is rescaled to
		// length strategySpeed if faster. Example: (90,120) has length 150; with 60 it becomes
		// (36,48).
		if (type==-200 && body!=null && frame%30==4)
			{
			// BALL
			if (body.getLinearVelocity().len()>strategySpeed) body.setLinearVelocity( (body.getLinearVelocity().x*strategySpeed)/body.getLinearVelocity().len(), (body.getLinearVelocity().y*strategySpeed)/body.getLinearVelocity().len());
			// Then, with about 30% chance, the velocity is cut to a third.
			if (Math.random()>0.7f) body.setLinearVelocity(body.getLinearVelocity().x*0.33f,body.getLinearVelocity().y*0.33f);
			}


		// The timed fade runs only while delay is set and counter has not passed it; counter is
		// incremented after this check, so the last step runs with counter one above the previous
		// value.
		if (delay==0 || counter>delay) return;
		counter++;

		if (type==-13)
			{
			// The restoring brick fades in over the last 60 frames before delay. Example: delay
			// 300, counter 270 gives alpha (270-240)/60 = 0.5. At delay it becomes fully opaque
			// and delay is set to 0, which stops this code.
			if (counter>=delay)
				{
				getColor().a=1;
				delay=0;
				}
			else if (counter>(delay-60))
				{
				float v = (counter-(delay-60f));
				getColor().a=v/60f;
				}
			if (counter<delay)
				{

				}
			}
		else if (type==-100)
			{
			// The star fades out with its shadow over the last 300 frames. Example: delay 600,
			// counter 450 gives alpha 150/300 = 0.5. Its delay is not reset, so once counter
			// passes delay the early return stops the fade.
			if (counter>=delay)
				{
				getColor().a=0;
				if (shadow!=null) shadow.getColor().a=0;
				}
			else if (counter>(delay-300))
				{
				getColor().a=(delay-counter)/300f;
				if (shadow!=null) shadow.getColor().a=(delay-counter)/300f;
				}
			if (counter<delay)
				{
				// Scale is 1.5 minus the elapsed fraction, capped at 1, so the star keeps full
				// size for the first half and then shrinks. Example: delay 600, counter 450 gives
				// 0.75.
				float s = 1.5f - counter/(float)delay;
				if (s>1) s=1;
				setScaleX(s); setScaleY(s);
				}
			}
		}

	/**
	 * Parses "name", "name:speed" or "name:speed:direction". Example: "circles3:1.5:-1" sets
	 * strategy 4, strategySpeed 1.5 and strategyDirection -1. Without a suffix the earlier speed
	 * and direction remain, and parts beyond the third are ignored.
	 */
	public void getStrategy(String strategyName)
		{
		String name = strategyName;
		String t[] = name.split("\\:");

		if (t.length>2)
			{
			name = t[0];
			strategySpeed = MaSVG.getFloat(t[1]);
			strategyDirection = Mel.getInt(t[2]);
			}
		else if (t.length>1)
			{
			name= t[0];
			strategySpeed = MaSVG.getFloat(t[1]);
			}


		// The numbers here must fall in the ranges activateStrategy tests; an unknown name sets 0,
		// so no movement is added.
		if (name.equals("circles0")) strategy=1;
		else if (name.equals("circles1")) strategy=2;
		else if (name.equals("circles2")) strategy = 3;
		else if (name.equals("circles3")) strategy = 4;
		else if (name.equals("circles4")) strategy = 5;
		else if (name.equals("circles5")) strategy = 6;
		else if (name.equals("circles6")) strategy = 7;
		else if (name.equals("circles7")) strategy = 8;
		else if (name.equals("circles8")) strategy = 9;
		else if (name.equals("circles9")) strategy = 10;

		else if (name.equals("waves1")) strategy = 11;
		else if (name.equals("waves2")) strategy = 12;
		else if (name.equals("waves3")) strategy = 13;


		else if (name.equals("center1")) strategy = 21;
		else if (name.equals("center2")) strategy = 22;
		else if (name.equals("center3")) strategy = 23;
		else if (name.equals("center4")) strategy = 24;

		else if (name.equals("center1rotate")) strategy = 31;
		else if (name.equals("center2rotate")) strategy = 32;
		else if (name.equals("center3rotate")) strategy = 33;
		else if (name.equals("center4rotate")) strategy = 34;
		else if (name.equals("center5rotate")) strategy = 35;

		else if (name.equals("1rotate")) strategy = 41;
		else if (name.equals("2rotate")) strategy = 42;
		else if (name.equals("3rotate")) strategy = 43;
		else if (name.equals("4rotate")) strategy = 44;
		else if (name.equals("5rotate")) strategy = 45;

		else if (name.equals("shake1")) strategy = 46;
		else if (name.equals("shake2")) strategy = 47;
		else if (name.equals("shake3")) strategy = 48;
		else if (name.equals("shake4")) strategy = 49;
		else if (name.equals("shake5")) strategy = 50;


		else if (name.equals("scale1rotate")) strategy = 51;
		else if (name.equals("scale2rotate")) strategy = 52;
		else if (name.equals("scale3rotate")) strategy = 53;
		else if (name.equals("scale4rotate")) strategy = 54;
		else if (name.equals("scale5rotate")) strategy = 55;
		else strategy=0;

		}
	/**
	 * Gem count per type. The default 1 remains only for the cases that break at once (greens and
	 * two bubbles), and unlisted types give 0; the off brick gives -5.
	 */
	public int getGemValue()
		{
		int i=1;
		switch (type)
			{
			case -1: // green
			case -21: // green
			case -31: // green
			case -41: // green
			case -106: // bubble redyellow
			case -107: // bubble greenblue
				break;

			case -2: // blue
			case -22: // blue
			case -32: // blue
			case -42: // blue
				i = 2;
				break;
			case -3: // violet
			case -23: // violet
			case -33: // violet
			case -43: // violet
				i = 3;
				break;
			case -4: // red
			case -24: // red
			case -34: // red
			case -44: // red
				i = 4;
				break;
			case -5: // orange
			case -25: // orange
			case -35: // orange
			case -45: // orange
				i = 5;
				break;
			case -6: // yellow
			case -26: // yellow
			case -36: // yellow
			case -46: // yellow
				i = 8;
				break;
			case -7: // gold
			case -27: // gold
			case -37: // gold
			case -47: // gold
			case -100: // star
			case -108: // bubble gold 1
				i=0;
				break;
			case -8: // stone
			case -9:
			case -10:
			case -11:
			case -12: // heavy
			case -13: // restoring
				i = 0;
				break;
			case -14: // deepblue
			case -15: // deepgreen
				i = 5;
				break;
			case -16: // off
				i = -5;
				break;
			case -17: // brik-explode
				i = 15;
				break;
			case -18: // down
				i = 25;
				break;
			case -109: // bubble gold 2
				i = 5;
				break;
			case -150: // metal
				i = 100;
				break;
			case -105: // bubble green
				i = 5;
				break;
			case -104: // bubble blue
				i = 6;
				break;
			case -103: // bubble orange
				i = 7;
				break;
			case -102: // bubble red
				i = 8;
				break;
			case -154:
				i = 6;
				break;
			case -155:
				i = 6;
				break;
			case -175: // white
				i=0;
				break;

			default:
				i=0;
			}
		return i;
		}

	/**
	 * Gold types are excluded first from the basic bricks -1 to -12 (without -7), the round shapes
	 * and the triangles. The -101 to -110 range and the deep and crystal 3/4 codes are added after
	 * that test. Example: -37 is round but gold, so it is not breakable.
	 */
	public boolean isBreakable()
		{
		return (((!isGold() &&
		  (((type<=-1 && type>=-12) && type!=-7) || isRound() || isTriangle()) )
		  || (type<=-101 && type>=-110)|| type==-15 || type==-14 || type==-154 || type==-155));
		}

	/**
	 * For stones and the heavy brick this is the starting life from init minus the current life.
	 * Example: stone3 starts at 3, so life 2 after one hit gives 1 crack. Other types give 0.
	 */
	public int numberOfCracks()
		{
		return type==-8 ? 1-life : type==-9 ? 2-life : type==-10 ? 3-life : type==-11 ? 4-life : type==-12 ? 2-life : 0;
		}

	/**
	 * False only for codes -16 to -20 (off, explode, down and the two portals).
	 */
	public boolean isWithShadow()
		{
		return type<-20 || type>-16; // hasShadow!
		}


	/**
	 * Codes -21 to -29; the same decade pattern defines the two round families below.
	 */
	public boolean isTriangle()
		{
		return type<=-21 && type>-30;
		}
	public boolean isRoundR()
		{
		return type<=-31 && type>-40;
		}
	public boolean isRoundRR()
		{
		return type<=-41 && type>-50;
		}

	/**
	 * Covers both round families and the code -50, plus the two crystal buttons, so those buttons
	 * get life 1 from init before the gold check.
	 */
	public boolean isRound()
		{
		return (type<=-31 && type>=-50)|| (type==-153 || type==-156);
		}
	/**
	 * Only the red ball and lower codes count as movable; rebuildBody does not make these static.
	 */
	public boolean isMovable()
		{
		return (type<=-200);
		}
	public boolean isGold()
		{
		return type==-7 || type==-27 || type==-37 || type==-47 || type==-150 || type==-151 || type==-152 || type==-153 || type==-156 || type==-19 || type==-20;
		}
	public boolean isBubble()
		{
		return type<=-102 && type>=-109;
		}
	public boolean isCrystalic()
		{
		return type<=-152 && type>=-156;
		}



	/**
	 * Sets life and tint from type, so type must be set first. Life starts at 0, round shapes get
	 * 1, then the else-if chain may overwrite it. Example: -31 matches no later case and keeps 1,
	 * while gold -37 gets 10000.
	 */
	public void init()
		{
		life = 0;
		if (isRound()) life=1;
		if (isGold()) life=10000;
		else if (type==-8) life = 1;
		else if (type==-9) life = 2;
		else if (type==-10) life = 3;
		else if (type==-11) life = 4;
		else if (type==-12) life = 2;
		else if (type==-13) life = 1000;
		else if (type==-1000) life = 1000000;
		else if (type==-101) life = 6;
		else if (type==-110) life = 3;
		else if (type==-107 || type==-106) life = 1;
		else if (type==-108 || type==-109) life = 0;
		else if (type==-200)
			{
			// The ball also gets its maximum speed of 60, which update applies every 30 frames.
			life = 1000000;
			strategySpeed=60;
			}
		else if (type==-130 || type==-150) life = 1000000;
		else if (type==-151 || type==-152 || type==-153 || type==-156) life = 1000000;

		// Crystal 3 and 4 are set to 0 after the chain, regardless of what it gave.
		if (type==-154 || type==-155) life=0;

		// Only r, g and b are written; alpha stays as it was, and types with no case keep their
		// earlier tint.
		switch (type)
			{
			case -155: // crystal 4
				brickColor.r=255f/256f;
				brickColor.g=44f/255f;
				brickColor.b=167f/255f;
				break;
			case -154: // crystal 3
				brickColor.r=80f/256f;
				brickColor.g=187f/255f;
				brickColor.b=247f/255f;
				break;
			case -150: // metal
				brickColor.r=200f/256f;
				brickColor.g=200f/255f;
				brickColor.b=200f/255f;
				break;

			case -1: // green
			case -21: // green
			case -31: // green
			case -41: // green
			case -108: // bonus
			case -105:	// green bubble
				brickColor.r=155f/256f;
				brickColor.g=255f/255f;
				brickColor.b=0;
				break;

			case -2: // blue
			case -22: // blue
			case -32: // blue
			case -42: // blue
			case -104: // blue bubble
				brickColor.r=0;
				brickColor.g=205f/255f;
				brickColor.b=255f/255f;
				break;

			case -3: // violet
			case -23: // violet
			case -33: // violet
			case -43: // violet
				brickColor.r=254f/256f;
				brickColor.g=0;
				brickColor.b=255f/255f;
				break;
			case -4: // red
			case -24: // red
			case -34: // red
			case -44: // red
			case -106: // red
			case -102: // red
			case -101: // special
				brickColor.r=255f/256f;
				brickColor.g=0;
				brickColor.b=27f/255f;
				break;
			case -5: // orange
			case -25: // orange
			case -35: // orange
			case -45: // orange
				brickColor.r=255f/256f;
				brickColor.g=126f/255f;
				brickColor.b=0;
				break;
			case -6: // yellow
			case -26: // yellow
			case -36: // yellow
			case -46: // yellow
			case -103: // yellow bubble
				brickColor.r=255f/256f;
				brickColor.g=204f/255f;
				brickColor.b=0;
				break;
			case -100: // star
				brickColor.r=252f/256f;
				brickColor.g=204f/255f;
				brickColor.b=1f/255f;
				break;
			case -7: // gold
			case -27: // gold
			case -37: // gold
			case -47: // gold
				brickColor.r=235f/256f;
				brickColor.g=217f/255f;
				brickColor.b=75f/255f;
				break;

			case -8: // stone
			case -9: // stone
			case -10: // stone
			case -11: // stone
				brickColor.r=229f/256f;
				brickColor.g=229f/255f;
				brickColor.b=229f/255f;
				break;
			case -12: // heavy!
				brickColor.r=195f/256f;
				brickColor.g=195f/255f;
				brickColor.b=195f/255f;
				break;
			case -13: // restoring
				brickColor.r=0;
				brickColor.g=255f/255f;
				brickColor.b=229f/255f;
				break;
			case -14: // deepblue
				brickColor.r=65f/256f;
				brickColor.g=39f/255f;
				brickColor.b=255f/255f;
				break;
			case -15: // deepgreen
				brickColor.r=135f/256f;
				brickColor.g=225f/255f;
				brickColor.b=0;
				break;
			case -16: // brik-off
				brickColor.r=255f/256f;
				brickColor.g=126f/255f;
				brickColor.b=0;
				break;
			case -17: // brik-explode
				brickColor.r=255f/256f;
				brickColor.g=255f/255f;
				brickColor.b=0;
				break;
			case -18: // brik-down
				brickColor.r=240f/256f;
				brickColor.g=255f/255f;
				brickColor.b=86f/255f;
				break;
			case -19: // brik-portalenter
				brickColor.r=86f/256f;
				brickColor.g=255f/255f;
				brickColor.b=251f/255f;
				break;
			case -20: // brik-portalexit
				brickColor.r=255f/256f;
				brickColor.g=0;
				brickColor.b=0;
				break;
			}
		}

	/**
	 * Non-gold colours (-1 to -6) in each of the four shape families, plus the deep and crystal
	 * 3/4 codes.
	 */
	public boolean canHaveBonus()
		{
		return (
			  ((type>=-6 && type<=-1) || (type>=-26 && type<=-21) || (type>=-36 && type<=-31) || (type>=-46 && type<=-41))
				|| type==-15 || type==-14 || type==-154 || type==-155);
		}

	/**
	 * Score per type, higher for the triangle and round families of the same colour; unlisted
	 * types give 0, and the off and white bricks give negative points (-5 and -15).
	 */
	public int getPointsValue()
		{
		int i=1;
		switch (type)
			{
			case -1: // green
			case -2: // blue
			case -21: // green
			case -22: // blue
			case -23: // violet
			case -105: // bubble
				i=1;
				break;
			case -3: // violet
				i = 2;
				break;
			case -4: // red
				i = 3;
				break;
			case -5: // orange
			case -6: // yellow
				i = 4;
				break;
			case -7: // gold
				i = 5;
				break;
			case -24: // red
			case -25: // orange
				i = 2;
				break;
			case -26: // yellow
				i = 3;
				break;
			case -27: // gold
				i = 4;
				break;
			case -31: // green
			case -32: // blue
				i = 2;
				break;
			case -33: // violet
				i = 3;
				break;
			case -34: // red
				i = 4;
				break;
			case -35: // orange
			case -36: // yellow
				i = 5;
				break;
			case -37: // gold
				i = 6;
				break;
			case -41: // green
			case -42: // blue
				i = 2;
				break;
			case -43: // violet
				i = 3;
				break;
			case -44: // red
				i = 4;
				break;
			case -45: // orange
				i = 5;
				break;
			case -46: // yellow
				i = 6;
				break;
			case -47: // gold
				i = 7;
				break;
			case -106: // bubble redyellow
				i = 10;
				break;
			case -107: // bubble greenblue
				i = 5;
				break;
			case -101: // rocker
				i = 5;
				break;
			case -102: // bubble red
				i = 4;
				break;
			case -103: // bubble orange
				i = 3;
				break;
			case -104: // bubble blue
				i = 2;
				break;
			case -108: // gold 1
				i = 10;
				break;
			case -109: // gold 2
				i = 20;
				break;
			case -20:
			case -19: // portal
				i = 0;
				break;
			case -100: // star
				i = 0;
				break;
			case -17: // brik-explode
				i = 15;
				break;
			case -18: // down
				i = 20;
				break;
			case -16: // off
				i = -5;
				break;
			case -150: // metal
				i = 25;
				break;
			case -15: // deepgreen
			case -14:
				i = 3;
				break;
			case -13: // restoring
				i = 0;
				break;
			case -12: // heavy
				i = 6;
				break;
			case -11: // stone 4
				i = 5;
				break;
			case -10: // stone 3
				i = 4;
				break;
			case -9: // stone 2
				i = 3;
				break;
			case -8: // stone 1
				i = 2;
				break;
			case -175: // white
				i=-15;
				break;
			case -154: // crystal
				i=4;
				break;
			case -155: // crystal
				i=5;
				break;

			default:
				i=0;
			}
		return i;
		}
	/**
	 * Maps a level name to its type code; the starting value is overwritten on every path, and an
	 * unknown name gives 0.
	 */
	public static int getBrickType(String name)
		{
		int ii=-154;
		if (name.equals("brik-green")) ii=-1;
		else if (name.equals("brik-blue")) ii=-2;
		else if (name.equals("brik-violet")) ii=-3;
		else if (name.equals("brik-red")) ii=-4;
		else if (name.equals("brik-orange")) ii=-5;
		else if (name.equals("brik-yellow")) ii=-6;
		else if (name.equals("brik-gold")) ii=-7;

		else if (name.equals("brik-green-t")) ii=-21;
		else if (name.equals("brik-blue-t")) ii=-22;
		else if (name.equals("brik-violet-t")) ii=-23;
		else if (name.equals("brik-red-t")) ii=-24;
		else if (name.equals("brik-orange-t")) ii=-25;
		else if (name.equals("brik-yellow-t")) ii=-26;
		else if (name.equals("brik-gold-t")) ii=-27;

		else if (name.equals("brik-green-r")) ii=-31;
		else if (name.equals("brik-blue-r")) ii=-32;
		else if (name.equals("brik-violet-r")) ii=-33;
		else if (name.equals("brik-red-r")) ii=-34;
		else if (name.equals("brik-orange-r")) ii=-35;
		else if (name.equals("brik-yellow-r")) ii=-36;
		else if (name.equals("brik-gold-r")) ii=-37;

		else if (name.equals("brik-green-rr")) ii=-41;
		else if (name.equals("brik-blue-rr")) ii=-42;
		else if (name.equals("brik-violet-rr")) ii=-43;
		else if (name.equals("brik-red-rr")) ii=-44;
		else if (name.equals("brik-orange-rr")) ii=-45;
		else if (name.equals("brik-yellow-rr")) ii=-46;
		else if (name.equals("brik-gold-rr")) ii=-47;

		else if (name.equals("brik-stone")) ii=-8;
		else if (name.equals("brik-stone2")) ii=-9;
		else if (name.equals("brik-stone3")) ii=-10;
		else if (name.equals("brik-stone4")) ii=-11;
		else if (name.equals("brik-heavy")) ii=-12;
		else if (name.equals("brik-restoring")) ii=-13;
		else if (name.equals("brik-deepblue")) ii=-14;
		else if (name.equals("brik-deepgreen")) ii=-15;
		else if (name.equals("brik-off")) ii=-16;
		else if (name.equals("brik-explode")) ii=-17;
		else if (name.equals("brik-down")) ii=-18;
		else if (name.equals("brik-portalenter")) ii=-19;
		else if (name.equals("brik-portalexit")) ii=-20;

		else if (name.equals("star")) ii=-100;
		else if (name.equals("rocker")) ii=-101;
		else if (name.equals("brik-bubble-red")) ii=-102;
		else if (name.equals("brik-bubble-orange")) ii=-103;
		else if (name.equals("brik-bubble-blue")) ii=-104;
		else if (name.equals("brik-bubble-green")) ii=-105;
		else if (name.equals("brik-bubble-redyellow")) ii=-106;
		else if (name.equals("brik-bubble-greenblue")) ii=-107;
		else if (name.equals("brik-bubble-gold1")) ii=-108;
		else if (name.equals("brik-bubble-gold2")) ii=-109;
		else if (name.equals("rocker2")) ii=-110;

		else if (name.equals("brik-bonus-off")) ii=-120;
		else if (name.equals("brik-bonus-on")) ii=-121;

		else if (name.equals("flipper")) ii=-130;
		else if (name.equals("secondpaddle")) ii=-131;
		else if (name.equals("secondpaddle2")) ii=-132;
		else if (name.equals("secondpaddle3")) ii=-133;

		else if (name.equals("swirl")) ii=-134;

		else if (name.equals("brik-metal")) ii=-150;
		else if (name.equals("brik-crystal1")) ii=-151;
		else if (name.equals("brik-crystal2")) ii=-152;
		else if (name.equals("brik-crystalbutton")) ii=-153;
		else if (name.equals("brik-crystal3")) ii=-154;
		else if (name.equals("brik-crystal4")) ii=-155;
		else if (name.equals("brik-crystalbutton2")) ii=-156;
		else if (name.equals("brik-crystal3")) ii=-154;
		else if (name.equals("brik-crystal4")) ii=-155;
		else if (name.equals("brik-crystalbutton2")) ii=-156;

		else if (name.equals("brik-white")) ii=-175;
		else if (name.equals("brik-redball")) ii=-200;

		else ii=0;
		return (ii);
		}
	/**
	 * Lists types that can never be broken, among them the star, metal, the ball, the portals and
	 * the crystal buttons.
	 */
	public boolean isUnbreakable()
		{
		return (type==-18 || type==-153 || type==-156 || type==-100 || type==-200 || type==-150 || type==-19 || type==-20);
		}


	/**
	 * Inverse of getBrickType; an unknown code gives the empty string.
	 */
	public static String getBrickTypeName(int t)
		{
		String ii;
		switch (t)
			{
			case -200: ii="brik-redball"; break;
			case -175: ii="brik-white"; break;
			case -1: ii="brik-green"; break;
			case -2: ii="brik-blue"; break;
			case -3: ii="brik-violet"; break;
			case -4: ii="brik-red"; break;
			case -5: ii="brik-orange"; break;
			case -6: ii="brik-yellow"; break;
			case -7: ii="brik-gold"; break;

			case -21: ii="brik-green-t"; break;
			case -22: ii="brik-blue-t"; break;
			case -23: ii="brik-violet-t"; break;
			case -24: ii="brik-red-t"; break;
			case -25: ii="brik-orange-t"; break;
			case -26: ii="brik-yellow-t"; break;
			case -27: ii="brik-gold-t"; break;

			case -31: ii="brik-green-r"; break;
			case -32: ii="brik-blue-r"; break;
			case -33: ii="brik-violet-r"; break;
			case -34: ii="brik-red-r"; break;
			case -35: ii="brik-orange-r"; break;
			case -36: ii="brik-yellow-r"; break;
			case -37: ii="brik-gold-r"; break;

			case -41: ii="brik-green-rr"; break;
			case -42: ii="brik-blue-rr"; break;
			case -43: ii="brik-violet-rr"; break;
			case -44: ii="brik-red-rr"; break;
			case -45: ii="brik-orange-rr"; break;
			case -46: ii="brik-yellow-rr"; break;
			case -47: ii="brik-gold-rr"; break;

			case -8: ii="brik-stone"; break;
			case -9: ii="brik-stone2"; break;
			case -10: ii="brik-stone3"; break;
			case -11: ii="brik-stone4"; break;
			case -12: ii="brik-heavy"; break;
			case -13: ii="brik-restoring"; break;
			case -14: ii="brik-deepblue"; break;
			case -15: ii="brik-deepgreen"; break;
			case -16: ii="brik-off"; break;
			case -17: ii="brik-explode"; break;
			case -18: ii="brik-down"; break;
			case -19: ii="brik-portalenter"; break;
			case -20: ii="brik-portalexit"; break;

			case -100: ii="star"; break;
			case -101: ii="rocker"; break;
			case -102: ii="brik-bubble-red"; break;
			case -103: ii="brik-bubble-orange"; break;
			case -104: ii="brik-bubble-blue"; break;
			case -105: ii="brik-bubble-green"; break;
			case -106: ii="brik-bubble-redyellow"; break;
			case -107: ii="brik-bubble-greenblue"; break;
			case -108: ii="brik-bubble-gold1"; break;
			case -109: ii="brik-bubble-gold2"; break;
			case -110: ii="rocker2"; break;

			case -120: ii="brik-bonus-off"; break;
			case -121: ii="brik-bonus-on"; break;

			case -130: ii="flipper"; break;
			case -131: ii="secondpaddle"; break;
			case -132: ii="secondpaddle2"; break;
			case -133: ii="secondpaddle3"; break;

			case -134: ii="swirl"; break;

			case -155: ii="brik-crystal4"; break;
			case -150: ii="brik-metal"; break;
			case -151: ii="brik-crystal1"; break;
			case -152: ii="brik-crystal2"; break;
			case -153: ii="brik-crystalbutton"; break;
			case -154: ii="brik-crystal3"; break;
			case -156: ii="brik-crystalbutton2"; break;

			default: ii=""; break;
			}
		return (ii);
		}

	@Override
	public void rebuildBody(float scale)
		{
		// Any earlier body is destroyed first, so calling this again replaces the body instead of
		// adding a second one.
		if (body!=null) MaPhys.destroyBody(body);

		sX=scale;
		sY=scale;

		setScale(sX);
		setScale(sY);

		// The body centre is the actor's corner plus half its scaled size.
		float x = getX()+(getWidth()*scale)/2f;
		float y = getY()+(getHeight()*scale)/2f;

		if (type==getBrickType("star")) // STAR
			{
			// The star collides as a circle of a third of its width, smaller than its image.
			float r = getWidth()/3f;
			body = MaPhys.addCircle(x,y,r,1);
			body.setFixedRotation(true);
			}
		else if (type==getBrickType("rocker") || type==getBrickType("rocker2")) // ROCKER
			{
			float r = getWidth()*0.3f;
			body = MaPhys.addCircle(x,y,r,1);
			body.setFixedRotation(true);
			// Rockers are dynamic circles of 0.3 width that do not spin.
			body.setType(BodyDef.BodyType.DynamicBody);
			}
		else if (type==getBrickType("flipper")) // FLIPPER FLIPPER FLIPPER!
			{
			Vector2[] vertices = new Vector2[7];
			float wi = getRealWidth()*scale*0.5f;
			float he = getRealHeight()*scale*0.5f;

			// The flipper polygon is shifted by ox, 0.39 of the real width, and shX is set to -ox,
			// which physPredate adds and physUpdate subtracts from the actor position.
			float ox = getRealWidth()*0.78f/2f;

			shX=-ox;
			vertices[0] = new Vector2(-wi+ox,0);
			vertices[1] = new Vector2(-wi*0.78f+ox,he);
			vertices[2] = new Vector2(0.8f*wi+ox,0.5f*he);
			vertices[3] = new Vector2(wi+ox,0);
			vertices[4] = new Vector2(0.8f*wi+ox,-he*0.2f);
			vertices[5] = new Vector2(-wi*0.8f+ox,-he*0.8f);
			vertices[6] = new Vector2(-wi+ox,-he);
			body = MaPhysScreen.phys.addPolygon(vertices,  x+wi,y+he);
			body.setFixedRotation(false);
			// Kinematic and marked as a bullet; the later type switch leaves this type unchanged.
			body.setType(BodyDef.BodyType.KinematicBody);
			body.setBullet(true);
			}
		else if (isBubble())
			{
			float r = getWidth()*0.5f;
			body = MaPhys.addCircle(x,y,r,1);
			body.setFixedRotation(true);
			}
		else if (type==getBrickType("brik-redball")) // big ball
			{
			float r = getWidth()*0.5f;
			body = MaPhys.addCircle(x,y,r,1);
			body.setFixedRotation(false);
			}
		else if (type==getBrickType("swirl")) // swirl - body
			{
			float r = getWidth()*0.5f;
			body = MaPhys.addCircle(x,y,r,1);
			body.setFixedRotation(true);
			}
		else if (type==getBrickType("brik-bonus-on") || type==getBrickType("brik-bonus-off")) // bonus - body
			{
			float r = getWidth()*0.2f;

			// The bonus body is a circle of 0.2 width, offset by half the width toward
			// rotation+90. Example: width 40 at rotation 0 sets shX 0 and shY 20.
			Vector2 v = new Vector2(0,getWidth()*0.5f);
			v.setAngle(getRotation()+90);
			shX=v.x;
			shY=v.y;
			body = MaPhys.addCircle(x,y,r,1);
			body.setFixedRotation(false);
			}
		else if (isTriangle()) // TRIANGLE
			{
			Vector2[] vertices = new Vector2[3];
			float wi = getRealWidth()*scale;
			float he = getRealHeight()*scale;

			// A right triangle with corners at top-left, top-right and bottom-left.
			vertices[0] = new Vector2(-wi*0.5f,he*0.5f);
			vertices[1] = new Vector2(wi*0.5f,he*0.5f);
			vertices[2] = new Vector2(-wi*0.5f,-he*0.5f);

			body = MaPhysScreen.phys.addPolygon(vertices,  0.5f*wi+x,0.5f*he+y);
			body.setFixedRotation(true);
			}
		else if (isRoundR()) // ROUND
			{
			// Six points tracing the round-shaped outline, in half-extents of the scaled real
			// size.
			Vector2[] vertices = new Vector2[6];
			float wi = getRealWidth()*scale*0.5f;
			float he = getRealHeight()*scale*0.5f;

			vertices[0] = new Vector2(-wi,he);

			vertices[1] = new Vector2(-wi*0.5f,0.8f*he);

			vertices[2] = new Vector2(0.5f*wi,0.5f*he);
			vertices[3] = new Vector2(wi,0f*he);

			vertices[4] = new Vector2(0f*wi,-he);

			vertices[5] = new Vector2(-wi,-he*0.5f);
			body = MaPhysScreen.phys.addPolygon(vertices,  x+wi,y+he);
			body.setFixedRotation(true);
			}
		else if (isRoundRR()) // ROUND 2
			{
			Vector2[] vertices = new Vector2[6];
			float wi = getRealWidth()*scale*0.5f;
			float he = getRealHeight()*scale*0.5f;

			vertices[0] = new Vector2(-wi,he);

			vertices[1] = new Vector2(0.3f*wi,he);

			vertices[2] = new Vector2(wi,-he*0f);
			vertices[3] = new Vector2(0f*wi,-he);

			vertices[4] = new Vector2(-wi*0.5f,-he*0.5f);
			vertices[5] = new Vector2(-wi,0.4f*he);
			body = MaPhysScreen.phys.addPolygon(vertices,  x+wi,y+he);
			body.setFixedRotation(true);
			}
		else if (type==-133) // secondpaddle3 - body
			{
			float r = getWidth()*0.5f;
			body = MaPhys.addCircle(x,y,r,1);
			body.setFixedRotation(false);
			}
				else if (type==-19 || type==-20) // portal
			{
			float r = getWidth()*0.1f;

			body = MaPhys.addCircle(x,y,r,1);
			body.setFixedRotation(true);
			Gdx.app.log("test","t:"+type);
			}
		else
			{
			// Every other type becomes a rectangle at 90% of the image size.
			body = MaPhysScreen.phys.addRectangle(x,y,getWidth()*0.9f,getHeight()*0.9f,1);
			body.setFixedRotation(true);
			}
		// Every body is given zero gravity and zero friction.
		body.setGravityScale(0);
		MaPhysScreen.phys.setFriction(body, 0);

		// The heavy brick becomes dynamic and rotating, with strong damping so a hit pushes it a
		// little and it stops soon after.
		if (type==-12) // heavy OBJECT
			{
			body.setFixedRotation(false);
			body.setType(BodyDef.BodyType.DynamicBody);
			Gdx.app.log("test","yep");
			MaPhys.setFrictionAndRestitution(body, 0.1f, 0.1f);
			body.setLinearDamping(10f);
			body.setAngularDamping(10f);
			}
		else if (!isMovable() && type!=-130 && type!=-131 && type!=-132 && type!=-133) body.setType(BodyDef.BodyType.StaticBody);
		else if (type==-131 || type==-132 || type==-133) body.setType(BodyDef.BodyType.KinematicBody);
		// Bodies start asleep and may sleep; the user data carries the type and this brick so the
		// body can be traced back to it.
		body.setSleepingAllowed(true);
		body.setAwake(false);
		body.setUserData(new BBData(type,this));
		}

	@Override
	public void load( Preferences p, String prefix)
		{
		// The current field values act as defaults for keys that are absent.
		super.load(p, prefix);

		sX = (float) App.loadValue(p, prefix, "sX", sX);
		sY = (float) App.loadValue(p, prefix, "sY", sY);
		life = (int) App.loadValue(p, prefix, "life", life);
		strategy = (int) App.loadValue(p, prefix, "strategy", strategy);
		strategySpeed = (float) App.loadValue(p, prefix, "strategySpeed", strategySpeed);
		strategyDirection = (float) App.loadValue(p, prefix, "strategyDirection", strategyDirection);
		delay = (float) App.loadValue(p, prefix, "delay", delay);
		drop = (char) App.loadValue(p, prefix, "drop", drop);
		counter = (int) App.loadValue(p, prefix, "counter", counter);

		// The body is rebuilt at scale 1 unless the save marked it removed or actBody is false;
		// otherwise delete drops the body and takes the actor off the stage. With no saved
		// "removed" key, a piece without a body counts as removed.
		boolean actBody = (boolean) App.loadValue(p, prefix, "actBody", true);
		boolean removed = (boolean) App.loadValue(p, prefix, "removed", (body == null));


		if (!removed && actBody) rebuildBody(1);
		else delete();
		}

	/**
	 * After this body is null, so physUpdate and physPredate skip it and save records it as
	 * removed.
	 */
	public void delete()
		{
		MaPhys.destroyBody(body);
		body = null;
		if (shadow!=null)
			{
			shadow.remove();
			shadow=null;
			}
		if (additions.size>0)
			{
			for (int i = 0; i < additions.size; i++)
				{
				additions.get(i).remove();
				}
			additions.clear();
			}

		remove();
		}

	@Override
	public void save( Preferences p, String prefix)
		{
		// Writes the same keys that load reads, with "removed" taken from whether the body still
		// exists.
		super.save(p, prefix);

		App.saveValue(p, prefix, "sX", sX);
		App.saveValue(p, prefix, "sY", sY);
		App.saveValue(p, prefix, "life", life);
		App.saveValue(p, prefix, "strategy", strategy);
		App.saveValue(p, prefix, "strategySpeed", strategySpeed);
		App.saveValue(p, prefix, "strategyDirection", strategyDirection);
		// flipper: strategy values are also written under the "x" and "rot" keys
		if (type==-130)
			{
			App.saveValue(p, prefix, "x", strategyDirection);
			App.saveValue(p, prefix, "rot", strategySpeed);
			}
		App.saveValue(p, prefix, "delay", delay);
		App.saveValue(p, prefix, "drop", drop);
		App.saveValue(p, prefix, "counter", counter);
		App.saveValue(p, prefix, "removed", (body == null));
		}

	/**
	 * Copies the body to the actor: body position times multiplier, minus half the size and
	 * shX/shY, and the angle in degrees. Example: multiplier 100, body (2,3), size 40x20 and zero
	 * offset give x 180, y 290. The flipper, missing or inactive bodies and fully transparent
	 * actors are skipped.
	 */
	@Override
	public void physUpdate(float multiplier)
		{
		if (type==-130 || body==null || !body.isActive() || getColor().a<=0) return;

		Vector2 v = body.getPosition();
		setX(v.x*multiplier-getWidth()/2f-shX);
		setY(v.y*multiplier-getHeight()/2f-shY);
		setRotation((float)Math.toDegrees(body.getAngle()));
		}

	/**
	 * The inverse of physUpdate, placing the body at (actor centre plus shX/shY) divided by
	 * multiplier. The flipper keeps the body's own angle, while every other type takes the actor's
	 * rotation in radians.
	 */
	@Override
	public void physPredate(float multiplier)
		{
		if (type==-130)
			{
			if (body==null || !body.isActive() || getColor().a<=0) return;
			body.setTransform((getX()+getWidth()/2f+shX) / multiplier,(getY()+getHeight()/2f+shY) / multiplier,body.getAngle());
			}
		else
			{
			if (body==null || !body.isActive() || getColor().a<=0) return;
			body.setTransform((getX()+getWidth()/2f+shX) / multiplier,(getY()+getHeight()/2f+shY) / multiplier,(float) Math.toRadians(getRotation()));
			}
		}

	public boolean isStar()
		{
		return type==-100;
		}

	public boolean dropsGem()
		{
		return type==-109;
		}

	/**
	 * 1 for each breakable type except the two gold bubbles, plus one more for both rockers.
	 * Example: -101 is in the breakable range, so it gives 2, while -108 gives 0.
	 */
	public int contributes()
		{
		int r=0;
		if (type!=-108 && type!=-109 && isBreakable()) r++;
		if (type==-101) r++;
		else if (type==-110) r++;
		return r;
		}
	}
