/*
 * Attaches looping scene2d action chains (scale, rotation, alpha, colour, region swaps, circular
 * motion) to an NeActorPlus, with the effect picked by the if/else chain in animate on the enum
 * constant. Several cases hand off to NeCommonAnimations or also animate the child images of an
 * NeObject. Those cases cast main to NeObject, so they need an NeObject and fail with a
 * ClassCastException otherwise. frameNumber pairs with Frames4Normal, which cycles through the
 * four regions stored as region0 to region3 in the actor's variables.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.ActionMoveCircular;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.libese.Mel;

public enum NeManualAnimations {
	Static, Collect, DiamondRotate, Squeeze, SqueezeLeft, SqueezeRight, HorizontalSqueeze, HorizontalSqueezeWithSwirl, ScalePulse, SwirlRotate, VaporWithBubbles, FireWithBubbles, SimpleBush, SimpleRound, SimpleRound2, SimpleGrass, SimpleSway, SimplePulse, SimplePulseLR, SimpleLamp, PulsingLight, ForeverPulse, RandomFlashes, AlphaPulse, AspectPulse, SimpleButterfly, SimpleFish, Leaves, Frames4Normal, RotateFast, MaterialWindUpDown, CloudMovement, StarPulse; 
	
	/**
	 * Scratch vector used only by VaporWithBubbles to rotate offsets; as an enum field it is one
	 * instance per constant, overwritten on every call.
	 */
	Vector2 helper = new Vector2(0, 0);
	
	/**
	 * 
	 * @return 0 means static
	 */
	public int frameNumber() {
		// Only Frames4Normal reports frames; every other constant returns 0.
		if (this == Frames4Normal) return 4;
		else
		return 0;
	}
	
	public void animate(NeActorPlus main) {
		if (this == Frames4Normal) {
			// Each region shows for 8, so one full cycle of four regions takes 32.
			int delay = 8;
			// The four regions are read and cast once, when the chain is built, so later changes
			// to the variables map do not reach this loop; the random 1 to 30 start delay keeps
			// copies of the same object out of step.
			main.addAction(Actions.sequence(
					
					Actions.sequence(
							Actions.delay(Mel.rand(1, 30),
									Actions.forever(
											Actions.sequence(
													MaActions.swapRegion((TextureRegion)main.variables.get("region0")), Actions.delay(delay),
													MaActions.swapRegion((TextureRegion)main.variables.get("region1")), Actions.delay(delay),
													MaActions.swapRegion((TextureRegion)main.variables.get("region2")), Actions.delay(delay),
													MaActions.swapRegion((TextureRegion)main.variables.get("region3")), Actions.delay(delay)
											)
									)
							)
					)
				)
			);		
		} else
		if (this == NeManualAnimations.MaterialWindUpDown) {
			// Origin at the top edge, so the vertical stretch from 1 to 1.1 grows downward while
			// the top stays fixed.
			main.setOriginY(main.getHeight());
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.scaleTo(1, 1, 64f), Actions.scaleTo(1, 1.1f, 64f)))));
		} else
		if (this == NeManualAnimations.RotateFast) {
			// One full clockwise turn every 180, repeated forever.
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.rotateBy(-360f, 180f)))));
			main.followPhysicsRotation = false;
		} else
		if (this == NeManualAnimations.PulsingLight) {
			// The alpha loop and the scale loop below run side by side on the same actor; both
			// take 64 per leg, so they stay in phase.
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.alpha(0.1f, 64f), Actions.alpha(0.25f, 64f)))));
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.scaleTo(1f, 1f, 64f), Actions.scaleTo(1.2f, 1.2f, 64f) )) ));
		} else
		if (this == NeManualAnimations.RandomFlashes) {
			// The five random gaps of 50 to 200 are drawn once here, so the same flash rhythm
			// repeats on every loop; each flash fades in over 5 and out over 5.
			main.addAction(Actions.sequence(
					Actions.forever(
					Actions.sequence(
							Actions.alpha(0f),
							Actions.delay(0+Mel.rand(50, 200)),  Actions.alpha(1f, 5), Actions.alpha(0f, 5),
							Actions.delay(0+Mel.rand(50, 200)),  Actions.alpha(1f, 5), Actions.alpha(0f, 5),
							Actions.delay(0+Mel.rand(50, 200)),  Actions.alpha(1f, 5), Actions.alpha(0f, 5),
							Actions.delay(0+Mel.rand(50, 200)),  Actions.alpha(1f, 5), Actions.alpha(0f, 5),
							Actions.delay(0+Mel.rand(50, 200)),  Actions.alpha(1f, 5), Actions.alpha(0f, 5)
							)
						)
					)
				);
			// Advancing once applies the instant alpha(0) straight away, so the actor is hidden
			// before it is first drawn.
			main.act(1);
		} else
		if (this == NeManualAnimations.CloudMovement) {
			// The random 0 to 50 is added only to the first leg, so clouds start out of step but
			// keep a fixed period afterwards; the alpha loop below is offset the same way.
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.scaleTo(1f, 1f,
																							 Mel.rand(0, 50)+164f),
																							  Actions.scaleTo(1.2f, 1.2f, 164f)))));
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.alpha(1f,
																				 Mel.rand(0, 50)+50f),
																				 Actions.alpha(0.9f, 400f),
																				 Actions.alpha(0.95f, 50f)
																				 
					))));
		} else
		if (this == NeManualAnimations.SimpleLamp) {
			// Pivot at the top so the lamp swings like a hanging object.
			main.setOriginY(main.getHeight());
			// Each swing lasts 16/0.13, about 123; the targets are 4 degrees either side of the
			// rotation captured now, not of the live rotation.
			float speed = 0.13f;
			main.addAction(Actions.sequence(Actions.sequence(Actions.delay(Mel.rand(1, 30),
								Actions.forever(Actions.sequence(Actions.rotateTo(main.getRotation()-4, 16f/speed, Interpolation.pow2Out),
														 Actions.rotateTo(main.getRotation()+4, 16f/speed, Interpolation.pow2Out))
				)))));
		} else
		if (this == NeManualAnimations.AlphaPulse) {
			NeCommonAnimations.alphapulse(main, 1, 0);
		} else
		if (this == NeManualAnimations.Collect) {
			NeCommonAnimations.collect(main);
			// The same collect effect is applied to every child image as well.
			for (MaImage im : ((NeObject)main).images) { NeCommonAnimations.collect(im); }
		} else
		if (this == NeManualAnimations.DiamondRotate) {
			NeCommonAnimations.rotatex(main);
			int i=0;
			for (MaImage im : ((NeObject)main).images) {
				// i++ runs on every pass, so only the first image gets the half pulse.
				if (i==0) NeCommonAnimations.halfpulse(im); i++;
			}
		} else
		if (this == NeManualAnimations.StarPulse) {
			// The star breathes between 0.7 and 0.95 while spinning one full turn every 120; its
			// images pulse alpha and scale on their own loops.
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.scaleTo(0.7f, 0.7f, 30f), Actions.scaleTo(0.95f, 0.95f, 30f)))));
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.rotateBy(-360f, 120f)))));
			for (MaImage im : ((NeObject)main).images) {			
				im.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 16f), Actions.alpha(0.1f, 16f)))));
				im.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 30f), Actions.scaleTo(1.5f, 1.5f, 30f)))));				
			}
		} else
		if (this == NeManualAnimations.ForeverPulse) {
			// Origin at the bottom edge so the pulse grows upward.
			main.setOriginY(0);
			main.addSequence(Actions.forever(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 30f), Actions.scaleTo(1.05f, 1.05f, 30f))));
			main.addSequence(Actions.forever(Actions.sequence(Actions.alpha(0.3f, 30f), Actions.alpha(0.5f, 30f))));
		}
		
		else
		
		if (this == NeManualAnimations.ScalePulse) {
			NeCommonAnimations.collect(main);
			// The main actor gets the collect effect while each image gets a scale pulse instead.
			for (MaImage im : ((NeObject)main).images) { NeCommonAnimations.scalepulse(im); }
		} else
		if (this == NeManualAnimations.SimplePulse) {
			NeCommonAnimations.simplepulse(main);
		} else
		if (this == NeManualAnimations.SimplePulseLR) {
			NeCommonAnimations.simplepulselr(main);
		} else
		if (this == NeManualAnimations.AspectPulse) {
			NeCommonAnimations.aspectpulse(main);
		} else
		if (this == NeManualAnimations.SwirlRotate) {
			NeCommonAnimations.scalepulse(main);
			int i=0;
			// Null slots in images are skipped; every other image gets the half pulse.
			for (MaImage im : ((NeObject)main).images) { 
				if (im!=null) 
					NeCommonAnimations.halfpulse(im); 
				i++;
			}
		} else

		if (this == NeManualAnimations.VaporWithBubbles) {
			((NeObject)main).positionAccordingly = false;
			// Body flickers between 0.9 and 0.5 alpha and wobbles in scale while the bubbles below
			// rise.
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.alpha(0.9f, 26f), Actions.alpha(0.5f, 26f)))));
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.scaleTo(1f, 1.15f, 56f), Actions.scaleTo(0.95f, 0.85f, 56f)))));
			int i=0;
			for (MaImage im : ((NeObject)main).images) {
				if (im!=null) {
					float speed = 0.2f;
					// A delay of 20 to 400 per bubble, drawn once, keeps the bubbles from rising
					// together.
					int rand = Mel.rand(20, 400);
					// Bubbles start invisible so nothing shows during the start delay.
					im.getColor().a = 0;
					if (main.getRotation() == 0) {
						// The start position is captured now; the zero-length moveTo snaps back to
						// it on each loop, then the bubble rises 0.8 of the parent height over
						// 32/0.2 = 160.
						im.addAction(Actions.sequence(Actions.delay(rand), Actions.forever(Actions.sequence(Actions.moveTo(im.getX(), im.getY(), 0), Actions.moveTo(im.getX(), im.getY()+main.getHeight()*0.8f, 32/speed)))));
					} else {
						// rotate the bubble's start position and its path with the parent
						helper.set(im.getCenterX()-main.getCenterX(), im.getCenterY()-main.getCenterY());
						// The bubble's offset from the parent centre is rotated with the parent so
						// it starts from the matching spot.
						helper.rotate(main.getRotation());
						im.setCenterX(helper.x+main.getCenterX());
						im.setCenterY(helper.y+main.getCenterY());
						
						// The rise vector is turned the same way; at rotation 90 the rise (0,
						// 0.8h) becomes (-0.8h, 0), so bubbles travel left.
						helper.set(0, main.getHeight()*0.8f); helper.rotate(main.getRotation());
						im.addAction(Actions.sequence(Actions.delay(rand), Actions.forever(Actions.sequence(Actions.moveTo(im.getX(), im.getY(), 0), Actions.moveTo(im.getX()+helper.x, im.getY()+helper.y, 32/speed)))));
												
					}
					// Grows in over 40, holds for 120, shrinks over 40: a 200 cycle with speed
					// 0.2.
					im.addAction(Actions.sequence(Actions.delay(rand), Actions.forever(Actions.sequence(Actions.scaleTo(0, 0, 0), Actions.scaleTo(1, 1, 8/speed), Actions.scaleTo(1, 1, 24/speed), Actions.scaleTo(0, 0, 8/speed)))));
					// Alpha swings between 0.9 and 0.4 over 80 per leg.
					im.addAction(Actions.sequence(Actions.delay(rand), Actions.forever(Actions.sequence(Actions.alpha(0.9f, 16/speed), Actions.alpha(0.4f, 16/speed)))));				
				} 
				i++;
			}
		} else
			
			
		if (this == NeManualAnimations.FireWithBubbles) {
			((NeObject)main).positionAccordingly = false;
			
			// Tint swings from red at 0.9 alpha back to white over 56 each way.
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(
					Actions.color(new Color(1, 0, 0, 0.9f), 56f),
					Actions.color(new Color(1, 1, 1, 1), 56f)
					))));
			
			main.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.scaleTo(1f, 1.15f, 56f), Actions.scaleTo(0.95f, 0.85f, 56f)))));
			
			int i=0;
			for (MaImage im : ((NeObject)main).images) {
				
				if (im!=null) {
					float speed = 0.2f;
					int rand = Mel.rand(20, 400);
					im.getColor().a = 0;
					// Unlike the vapour, fire bubbles start one parent height above their position
					// and rise to 1.8 heights, so they appear above the flame.
					im.addAction(Actions.sequence(Actions.delay(rand), Actions.forever(Actions.sequence(Actions.moveTo(im.getX(), im.getY()+main.getHeight(), 0), Actions.moveTo(im.getX(), im.getY()+main.getHeight()*1.8f, 32/speed)))));
					im.addAction(Actions.sequence(Actions.delay(rand), Actions.forever(Actions.sequence(Actions.scaleTo(0, 0, 0), Actions.scaleTo(1, 1, 8/speed), Actions.scaleTo(1, 1, 24/speed), Actions.scaleTo(0, 0, 8/speed)))));
					im.addAction(Actions.sequence(Actions.delay(rand), Actions.forever(Actions.sequence(Actions.alpha(0.1f, 16/speed), Actions.alpha(0.6f, 16/speed)))));				
				} 
				i++;
			}
		} else
		if (this == NeManualAnimations.SimpleBush) {
			// Scale pulses 5 percent either way, 16/0.33, about 48, per leg.
			float speed = 0.33f;
			// scale pulse
			main.addAction(Actions.sequence(Actions.forever(
						Actions.sequence(
								Actions.scaleTo(1.05f, 1.05f, 16/speed),
								Actions.scaleTo(0.95f, 0.95f, 16/speed)
								)
						)
				));
			
		} else
		if (this == NeManualAnimations.SimpleRound) {
			// Combines a scale pulse from 1.05 down to 0.85 with the rotation sway below.
			float speed = 0.33f;
			// scale pulse
			main.addAction(Actions.sequence(Actions.forever(
						Actions.sequence(
								Actions.scaleTo(1.05f, 1.05f, 16/speed),
								Actions.scaleTo(0.85f, 0.85f, 16/speed)
								)
						)
				));
			
			// Sways 10 degrees either side of the rotation captured at build time.
			main.addAction(Actions.sequence(Actions.sequence(Actions.delay(Mel.rand(1, 30),
					Actions.forever(Actions.sequence(
						Actions.rotateTo(main.getRotation()-10, 16f/speed, Interpolation.pow2Out),
						Actions.rotateTo(main.getRotation()+10, 16f/speed, Interpolation.pow2Out)
					))
			)
			)));
			
			
		} else			
		if (this == NeManualAnimations.SimpleRound2) {
			// Same sway as SimpleRound but without the scale pulse.
			float speed = 0.33f;
			main.addAction(Actions.sequence(Actions.sequence(Actions.delay(Mel.rand(1, 30),
					Actions.forever(Actions.sequence(
						Actions.rotateTo(main.getRotation()-10, 16f/speed, Interpolation.pow2Out),
						Actions.rotateTo(main.getRotation()+10, 16f/speed, Interpolation.pow2Out)
					))
			)
			)));

		} else
		if (this == NeManualAnimations.SimpleGrass) {
			//see pivot in y
			main.setOriginY(0);
			// Pivot at the base so grass bends from the root; each swing takes 16/0.23, about 70.
			float speed = 0.23f;
			main.addAction(Actions.sequence(Actions.sequence(Actions.delay(Mel.rand(1, 30),
					Actions.forever(Actions.sequence(
						Actions.rotateTo(main.getRotation()-10, 16f/speed, Interpolation.pow2Out),
						Actions.rotateTo(main.getRotation()+10, 16f/speed, Interpolation.pow2Out)
					))
			)
			)));

		} else
		if (this == NeManualAnimations.SimpleSway) {
			// Slower, smaller sway: 4 degrees over about 123 per leg.
			float speed = 0.13f;
			main.addAction(Actions.sequence(Actions.sequence(Actions.delay(Mel.rand(1, 30),
					Actions.forever(Actions.sequence(
						Actions.rotateTo(main.getRotation()-4, 16f/speed, Interpolation.pow2Out),
						Actions.rotateTo(main.getRotation()+4, 16f/speed, Interpolation.pow2Out)
					))
			)
			)));
		} else
		if (this == NeManualAnimations.SimpleButterfly) {
			// Wings flap by squeezing width to half and back, about 25 per leg.
			float speed = 0.63f;
			main.addAction(Actions.sequence(Actions.delay(Mel.rand(1, 30),
					Actions.forever(Actions.sequence(
						Actions.scaleTo(0.5f, 1f, 16/speed, Interpolation.pow2Out),
						Actions.scaleTo(1, 1, 16/speed, Interpolation.pow2Out)
					))
			)
			));	
			
			// The circle is centred on the position captured now, with a radius of 0.6 of the
			// width.
			main.addAction(Actions.sequence(Actions.delay(Mel.rand(1, 30),
				Actions.forever(
						ActionMoveCircular.actionCircle(main.getCenterX(), main.getCenterY(), main.getWidth()*0.6f, 1f, false, 360f)
					
			)
			)));
			
		} else
		if (this == NeManualAnimations.SimpleFish) {
			// Vertical squeeze to 0.8 and back, about 70 per leg.
			float speed = 0.23f;
			main.addAction(Actions.sequence(Actions.sequence(Actions.delay(Mel.rand(1, 30),
					Actions.forever(Actions.sequence(
						Actions.scaleTo(1f, 0.8f, 16/speed, Interpolation.pow2Out),
						Actions.scaleTo(1, 1f, 16/speed, Interpolation.pow2Out)
					))
			)
			)));	
		} else
		if (this == NeManualAnimations.HorizontalSqueeze) {
			// Width squeezes to 0.6 and back, about 18 per leg.
			float speed = 0.9f;
			main.addAction(Actions.sequence(Actions.forever(
						Actions.sequence(
								Actions.scaleTo(0.6f, 1f, 16/speed),
								Actions.scaleTo(1f, 1f, 16/speed)
								)
						)
				));
			
		} else			
			
		if (this == NeManualAnimations.Squeeze) {
			// Uniform squeeze between 0.8 and 1.1.
			float speed = 0.9f;
			main.addAction(Actions.sequence(Actions.forever(
						Actions.sequence(
								Actions.scaleTo(0.8f, 0.8f, 16/speed),
								Actions.scaleTo(1.1f, 1.1f,  16/speed)
								)
						)
				));
			

		} else
		if (this == NeManualAnimations.SqueezeLeft) {
			// The origin goes to the edge the squeeze anchors on, which swaps sides when fx is
			// set; SqueezeRight below uses the opposite edges.
			if (main.fx)
			main.setOriginX(main.getWidth());
			else
			main.setOriginX(0);	
			float speed = 0.9f;
			main.addAction(Actions.sequence(Actions.forever(
						Actions.sequence(
								Actions.scaleTo(0.7f, 1f, 16/speed),
								Actions.scaleTo(1.2f, 1f,  16/speed)
								)
						)
				));
			
		} else
		if (this == NeManualAnimations.SqueezeRight) {
			if (!main.fx)
			main.setOriginX(main.getWidth());
			else
			main.setOriginX(0);
			
			float speed = 0.9f;
			main.addAction(Actions.sequence(Actions.forever(
						Actions.sequence(
								Actions.scaleTo(0.7f, 1f, 16/speed),
								Actions.scaleTo(1.2f, 1f,  16/speed)
								)
						)
				));
			
		} else
		if (this == NeManualAnimations.HorizontalSqueezeWithSwirl) {
			// Reuses the HorizontalSqueeze branch on the main actor, then adds a half pulse to
			// each non-null image.
			NeManualAnimations.HorizontalSqueeze.animate(main);
			for (MaImage im : ((NeObject)main).images) {
				if (im != null)
				NeCommonAnimations.halfpulse(im); 
			}
		}
	}

}
