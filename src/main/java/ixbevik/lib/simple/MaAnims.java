/*
 * Named tween presets for scene2d actors, each built from libGDX alpha, scale, rotate and move
 * actions whose durations are divided by the shared speed factor. A preset's anim call builds one
 * or more action tracks and hands each to a, which wraps it for the requested repeat count, start
 * delay and optional removal before adding it to the actor. Tracks added separately run side by
 * side, so a preset like Spark fades, scales and rotates at once. The instance helpers once,
 * remove, forever, delayed and repeat only fix the delay and times arguments.
 */
package ixbevik.lib.simple;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import ixbevik.lib.MaText;

public enum MaAnims {
    None, AlphaPulse, Blink, FadeIn, FadeOut,Finish,PopUp,PopOut, PopUpToNormal, PopOutToNormal,ExtremePop,Pop,Shake,JumpAndShake,ScaleOut,
    SwipeLeft, SwipeRight, ScalePulse, ScalePulseAndRotate, ScalePulseHide, SwipeReturn,Spark,FlashText;

    /**
     * Divisor for every preset duration: at speed 2 a 16 step lasts 8 and a 32 step lasts 16. It
     * is read when an animation is built, so changing it later does not alter actions already
     * added.
     */
    public static float speed = 1;
    private static float oldspeed = 1;

    /**
     * Keeps only one earlier value: after speed(2) then speed(3), restore sets 2, and a second
     * restore leaves it at 2.
     */
    public static void speed(float _speed) {
        oldspeed = speed;
        speed = _speed;
    }

    public static void restore()
    {
        speed = oldspeed;
    }


    // times: 0 = forever, >1 = repeat, -1 = remove actor afterwards, otherwise once
    public static void a(Actor actor,int times,int delay,Action action)
    {
        // A null actor is ignored; with no delay the action is added bare or wrapped, otherwise it
        // is put in a sequence after delay(delay), so counting and removal start only once the
        // delay has run out.
        if (actor!=null)
        {
            if (delay==0) {
                if (times==0) {
                    actor.addAction(Actions.forever(action));
                }
                else if (times>1)
                {
                    actor.addAction(Actions.repeat(times,action));
                }
                else if (times==-1) {
                    // removeActor runs after the action, so the actor leaves its parent only once
                    // this track is done.
                    actor.addAction(sequence(action,removeActor()));
                }
                else
                {
                    actor.addAction(action);
                }
            } else {
                if (times==0) {
                    actor.addAction(sequence(delay(delay),Actions.forever(action)));
                }
                else if (times>1)
                {
                    actor.addAction(sequence(delay(delay),Actions.repeat(times,action)));
                }
                else {
                    if (times==-1) actor.addAction(sequence(delay(delay),action,removeActor()));
                    else actor.addAction(sequence(delay(delay),action));
                }
            }

        }
    }

    /**
     * Argument order here is delay before times, the reverse of a.
     */
    public static void anim(MaAnims anim, Actor actor,int delay,int times)
    {
        anim.anim(actor,delay,times);
    }

    public void once(Actor actor)
    {
        anim(actor,0,1);
    }

    public void once(Actor actor,int delay)
    {
        anim(actor,delay,1);
    }

    public void remove(Actor actor)
    {
        anim(actor,0,-1);
    }
    public void remove(Actor actor,int delay)
    {
        anim(actor,delay,-1);
    }

    public void forever(Actor actor)
    {
        anim(actor,0,0);
    }
    public void forever(Actor actor,int delay)
    {
        anim(actor,delay,0);
    }

    /**
     * True loops forever after the delay instead of playing a single time.
     */
    public void delayed(Actor actor,int delay,boolean repeat)
    {
        if (repeat)
            anim(actor,delay,0);
        else
            anim(actor,delay,1);
    }

    public void repeat(Actor actor,int times)
    {
        anim(actor,0,times);
    }


    public void anim(Actor actor, int delay,int times)
    {

        // Every a call in a case adds its own track with the same times and delay, so ScalePulse
        // repeated 3 times pulses alpha and scale 3 times each, in parallel. None reaches the
        // empty default and adds nothing.
        if (actor!=null)
        switch (this)
        {
            case Spark:
                a(actor,times,delay,sequence(alpha(0.4f, 32 / speed), alpha(1f, 16 / speed), alpha(0, 16 / speed)));
                a(actor, times, delay, sequence(scaleTo(1.05f, 1.05f, 16 / speed), scaleTo(.95f, .95f, 16 / speed)));
                a(actor, times, delay, sequence(rotateBy(45, 16 / speed)));
                break;
            // Advances the actor's actions by a very large delta, so timed actions already on it
            // jump to their end in one step; nothing new is added.
            case Finish:
                if (actor!=null) actor.act(10009);
                break;
            case ScalePulse :
                a(actor,times,delay,sequence(alpha(.9f,16/speed),alpha(1,16/speed)));
                a(actor,times,delay,sequence(scaleTo(1.05f,1.05f,16/speed),scaleTo(.95f,.95f,16/speed)));
                break;
            case ScalePulseAndRotate :
                a(actor,times,delay,sequence(alpha(.9f,16/speed),alpha(1,16/speed)));
                a(actor,times,delay,sequence(scaleTo(1.05f,1.05f,16/speed),scaleTo(.95f,.95f,16/speed)));
                a(actor,times,delay,rotateBy(360,80/speed));
                break;
            case ScalePulseHide :
                a(actor,times,delay,sequence(alpha(.9f,16/speed),alpha(1,16/speed),alpha(0,16/speed)));
                a(actor,times,delay,sequence(scaleTo(1.05f,1.05f,16/speed),scaleTo(.95f,.95f,16/speed)));
                break;
            case Pop :
                a(actor, times, delay, sequence(alpha(.9f, 16 / speed), alpha(1, 16 / speed)));
                a(actor, times, delay, sequence(scaleTo(1.15f, 1.05f, 16 / speed), scaleTo(.95f, .95f, 16 / speed)));
                break;
            case ExtremePop :
                a(actor,times,delay,sequence(alpha(.9f,16/speed),alpha(1,16/speed)));
                a(actor,times,delay,sequence(scaleTo(1.65f,1.65f,16/speed),scaleTo(.95f,.95f,16/speed)));
                break;
            // Move targets are taken from the actor's position now, so each run lifts it 10 units
            // and brings it back to where it stood at call time, e.g. from y 40 to 50 and back to
            // 40.
            case PopUp :
                a(actor,times,delay,sequence(alpha(.9f,16/speed),alpha(1,16/speed)));
                a(actor,times,delay,sequence(scaleTo(1.15f,1.05f,16/speed),scaleTo(.95f,.95f,16/speed)));
                a(actor,times,delay,sequence(moveTo(actor.getX(), actor.getY() + 10, 16/speed),moveTo(actor.getX(),actor.getY(),16/speed)));
                break;
            case PopUpToNormal :
                a(actor,times,delay,sequence(alpha(.9f,16/speed),alpha(1,16/speed)));
                a(actor,times,delay,sequence(scaleTo(1.15f,1.05f,16/speed),scaleTo(.95f,.95f,16/speed),scaleTo(1f,1f,16/speed)));
                a(actor,times,delay,sequence(moveTo(actor.getX(), actor.getY() + 10, 16/speed),moveTo(actor.getX(),actor.getY(),16/speed)));
                break;
            // Ends at alpha 0 and scale 1.15; the ToNormal variant below adds a third scale step
            // back to 1.
            case PopOut :
                a(actor,times,delay,sequence(alpha(.9f,16/speed),alpha(0f,16/speed)));
                a(actor,times,delay,sequence(scaleTo(.95f,.95f,16/speed),scaleTo(1.15f,1.15f,16/speed)));
                a(actor,times,delay,sequence(moveTo(actor.getX(), actor.getY() - 5, 16/speed),moveTo(actor.getX(),actor.getY(),16/speed)));
                break;
            case PopOutToNormal :
                a(actor,times,delay,sequence(alpha(.9f,16/speed),alpha(0f,16/speed)));
                a(actor,times,delay,sequence(scaleTo(.95f,.95f,16/speed),scaleTo(1.15f,1.15f,16/speed),scaleTo(1f,1f,16/speed)));
                a(actor,times,delay,sequence(moveTo(actor.getX(), actor.getY() - 5, 16/speed),moveTo(actor.getX(),actor.getY(),16/speed)));
                break;
            case SwipeReturn:
                a(actor,times,delay,sequence(moveTo(actor.getX(),actor.getY(),32/speed)));
                break;
            // The offset is fixed at call time: an actor at x 200 slides to 100, and every repeat
            // moves to that same 100 rather than 100 further.
            case SwipeLeft :
                a(actor,times,delay,sequence(moveTo(actor.getX() - 100 , actor.getY(), 32 / speed)));
                break;
            case SwipeRight :
                a(actor,times,delay,sequence(moveTo(actor.getX() + 100, actor.getY(), 32 / speed)));
                break;

            case Blink :
                a(actor,times,delay,sequence(alpha(1,32/speed),alpha(0,32/speed)));
                break;
            case ScaleOut :
                a(actor,times,delay,sequence(alpha(.9f,16/speed),alpha(0f,16/speed)));
                a(actor,times,delay,sequence(scaleTo(.95f,.95f,16/speed),scaleTo(1.25f,1.25f,16/speed)));
                break;

            case Shake :
                a(actor,times,delay,
                        sequence(
                        rotateTo(10,8/speed),
                        rotateTo(0,8/speed),
                        rotateTo(-10,8/speed),
                        rotateTo(0,8/speed),
                        rotateTo(10,8/speed),
                        rotateTo(0,8/speed))
                );
                break;

            case JumpAndShake :
                a(actor,times,delay,
                sequence(
                        rotateTo(3,8/speed),
                        rotateTo(0,8/speed),
                        rotateTo(-3,8/speed),
                        rotateTo(0,8/speed),
                        rotateTo(3,8/speed),
                        rotateTo(0,8/speed))
                );
                // Runs beside the rotation track; y bounces to +10, -10, +8, -5, +3 around the
                // call-time y and settles back on it.
                a(actor, times, delay,
                        sequence(
                                moveTo(actor.getX(),actor.getY()+10, 8/speed),
                                moveTo(actor.getX(),actor.getY()-10, 8/speed),
                                moveTo(actor.getX(),actor.getY()+8, 8/speed),
                                moveTo(actor.getX(),actor.getY()-5, 8/speed),
                                moveTo(actor.getX(),actor.getY()+3, 8/speed),
                                moveTo(actor.getX(),actor.getY(), 8/speed)
                        ));

                break;

            case AlphaPulse :
                // Both targets come from the current alpha: at alpha 0.5 it pulses between 0.5 and
                // 0.3, and it stays at 0 if the actor is invisible.
                a(actor,times,delay,sequence(alpha(actor.getColor().a*1f,32/speed),alpha(actor.getColor().a*.6f,32/speed)));
                break;
            case FadeIn :
                a(actor,times,delay,sequence(alpha(1f, 32 / speed)));
                break;
            case FlashText :
                // For MaText the label's own actions are cleared first, dropping any earlier flash
                // still running on it; then the label shows, holds for 300/speed and hides, while
                // the outer actor is faded to full alpha.
                if (actor instanceof MaText)
                {
                    MaText ma = (MaText) actor;
                    ma.label.clearActions();
                    a(ma.label,times,delay,sequence(alpha(1f,16/speed),delay(300/speed),alpha(0f,16/speed)));

                }
                a(actor, times, delay, sequence(alpha(1f, 16 / speed)));
                break;
            case FadeOut :
                a(actor,times,delay,sequence(alpha(0f,32/speed)));
                break;
            default:

        }
    }

    /**
     * If the actor's newest action is a sequence, the delay and action are appended to it, so they
     * start after that sequence's remaining steps; otherwise, or with no actions, a new
     * delay-then-action sequence is added and runs alongside anything already there. A null actor
     * is ignored.
     */
    public static void tryAttaching(Action action, int delayMillisec, Actor obj) {
        if (obj!=null && obj.getActions()!=null && obj.getActions().size>0) {
            Action last = obj.getActions().get(obj.getActions().size - 1);
            if (last instanceof SequenceAction) {
                SequenceAction sa = (SequenceAction) last;
                sa.addAction(Actions.delay(delayMillisec));
                sa.addAction(action);
            }
            else obj.addAction(Actions.sequence(Actions.delay(delayMillisec),action));
        }
        else if (obj!=null) obj.addAction(Actions.sequence(Actions.delay(delayMillisec),action));
    }
}
