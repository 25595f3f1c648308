/*
 * Schedules scene2d actions on the three actors of a Stone (stone, shadow and mask) for each named
 * animation. animate(Stone, int) handles single-stone effects whose targets come from the stone's
 * grid cell, through Stone.getStoneX/Y and getShadowX/Y applied to posx/posy. animate(Stone,
 * Stone, int) handles appearing, finishing and two-stone swaps, and hands Drop and SimpleRemove to
 * the single-stone form. MaAnims holds a shared speed, and every branch that calls MaAnims.speed
 * calls MaAnims.restore right after its MaAnims calls. Both forms return at once on a null source,
 * and constants without a case in a form do nothing there.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.simple.MaAnims;
import ixbevik.libese.Logg;

public enum StoneAnimation
{
	PopUp,
	/**
	 * FadeIn animation leaves no blinks or anything
	 */
	FadeIn,
	SwapTry,
	SwapReal,
	SwapRealFinish,
	FinishAll,
	SimpleRemove,
	/**
	 * Just make it fall with a fixed duration
	 */
	Drop,
	Dancing,
	DancingSquish,
	Shine,
	SlowShine,
	RepeatedShine,
	MoveToPositionSimple,
	MoveToPositionTransportHorizontal,
	MoveToPositionTransportVertical,
	/*
	 * MoveToPosition is single stone moving to position but without needing to know previous position
	 */
	MoveToPosition, SimpleHide, JustShow;


	/**
	 * Each action chain starts with Actions.delay(delay), so nothing visible happens until delay
	 * has passed. PopUp, FadeIn, JustShow, FinishAll and the three swap constants have no case
	 * here and are ignored.
	 */
	public void animate(Stone src, int delay)
	{
		if (src == null) return;
		switch (this)
		{
			case Drop:
				// Despite its name, dist is the moveTo duration and not a distance; stone and
				// shadow share it, so they arrive together.
				float dist = 20;
				Vector2 vdst = new Vector2(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy));
				src.stone.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(vdst.x, vdst.y, dist)));
				src.shadow.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy), dist)));
				break;
			case SimpleRemove:
			case SimpleHide:
				// Acting the mask with a delta of 1000 runs all of its timed actions forward in
				// one step, which completes any with less than that left.
				if (src.mask != null) src.mask.act(1000);
				// If either the shadow or the stone is missing, neither of them is faded.
				if (src.shadow != null && src.stone != null)
				{
					MaAnims.FadeOut.once(src.shadow, delay);
					MaAnims.FadeOut.once(src.stone, delay);

				}
				break;
			// The rotation wobble (10 to -10) and the scale pulse (1 to 0.95) are added as
			// separate actions, so they run side by side; both are forever and never end on their
			// own.
			case Dancing:
				src.stone.addAction(
						Actions.sequence(Actions.delay(delay),
						Actions.forever(Actions.sequence(Actions.rotateTo(10, 100), Actions.rotateTo(-10, 100)))));
				src.stone.addAction(
						Actions.sequence(Actions.delay(delay),
						Actions.forever(Actions.sequence(Actions.scaleTo(1, 1, 100), Actions.scaleTo(0.95f, 0.95f, 100)))));
				break;
			// Same as Dancing, except the y scale drops to 0.85 while x drops to 0.95, which
			// squashes the stone on each beat.
			case DancingSquish:
				src.stone.addAction(
						Actions.sequence(Actions.delay(delay),
						Actions.forever(Actions.sequence(Actions.rotateTo(10, 100), Actions.rotateTo(-10, 100)))));
				src.stone.addAction(
						Actions.sequence(Actions.delay(delay),
						Actions.forever(Actions.sequence(Actions.scaleTo(1, 1, 100), Actions.scaleTo(0.95f, 0.85f, 100)))));
				break;
			case Shine:
				// The double speed covers only this one blink of the mask.
				MaAnims.speed(2f);
				MaAnims.Blink.once(src.mask, delay);
				MaAnims.restore();
				break;
			case RepeatedShine:
				// RepeatedShine and SlowShine ignore delay and start at once: 5 blinks at speed
				// 0.8 here, and 3 at speed 0.3 below.
				MaAnims.speed(0.8f);
				MaAnims.Blink.repeat(src.mask, 5);
				MaAnims.restore();
				break;
			case SlowShine:
				MaAnims.speed(0.3f);
				MaAnims.Blink.repeat(src.mask, 3);
				MaAnims.restore();
				break;
			case MoveToPosition:
				// With no stone actor, the case logs and schedules nothing.
				if (src.stone == null)
				{
					Logg.list("wrong");
					break;
				}
				// MoveToPosition is MoveToPositionSimple plus a double-speed blink of the mask.
				MaAnims.ScalePulse.once(src.stone, delay);
				MaAnims.speed(2f);
				MaAnims.Blink.once(src.mask, delay);
				MaAnims.restore();

				// Stone and shadow take the same delay and duration, so the shadow stays under the
				// stone during the move.
				src.stone.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy), 10)));
				src.shadow.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy), 10)));
				break;
			case MoveToPositionSimple:
				if (src.stone == null)
				{
					Logg.list("wrong");
					break;
				}
				MaAnims.ScalePulse.once(src.stone, delay);
				src.stone.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy), 10)));
				src.shadow.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy), 10)));
				break;
			case MoveToPositionTransportHorizontal:
				if (src.stone == null)
				{
					Logg.list("wrong");
					break;
				}
				MaAnims.ScalePulse.once(src.stone, delay);
				// Wrap-around move: when the target x is right of the current x, the stone slides
				// 83 left, jumps with zero duration to 83 right of the target, then slides in.
				// Example: x 100, target 300 gives 17, then 383, then 300.
				if (Stone.getStoneX(src.posx) > src.stone.getX())
				{
					Logg.list("left");
					src.stone.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.moveTo(src.stone.getX() - 83, Stone.getStoneY(src.posy), 10),
							Actions.moveTo(Stone.getStoneX(src.posx) + 83, Stone.getStoneY(src.posy), 0),
							Actions.moveTo(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy), 10)));
					// This fade runs alongside the move: alpha falls to 0.5 during the first 10
					// and returns to 1 during the next 10, matching the two timed moves.
					src.stone.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.alpha(0.5f, 10), Actions.alpha(1f, 10)
							));

					// The shadow follows the same three steps, starting from its own x and using
					// the shadow coordinates; it gets no fade.
					src.shadow.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.moveTo(src.shadow.getX() - 83, Stone.getShadowY(src.posy), 10),
							Actions.moveTo(Stone.getShadowX(src.posx) + 83, Stone.getShadowY(src.posy), 0),
							Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy), 10)));
				} else
				{
					// Mirror of the branch above, which equal x values also take: slide 83 right,
					// jump to 83 left of the target, then slide in.
					src.stone.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.moveTo(src.stone.getX() + 83, Stone.getStoneY(src.posy), 10),
							Actions.moveTo(Stone.getStoneX(src.posx) - 83, Stone.getStoneY(src.posy), 0),
							Actions.moveTo(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy), 10)));
					src.stone.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.alpha(0.5f, 10), Actions.alpha(1f, 10)
							));

					src.shadow.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.moveTo(src.shadow.getX() + 83, Stone.getShadowY(src.posy), 10),
							Actions.moveTo(Stone.getShadowX(src.posx) - 83, Stone.getShadowY(src.posy), 0),
							Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy), 10)));
				}
				break;
			case MoveToPositionTransportVertical:
				if (src.stone == null)
				{
					Logg.list("wrong");
					break;
				}
				MaAnims.ScalePulse.once(src.stone, delay);
				// Vertical version of the wrap-around: a target y above the current y makes the
				// stone leave downward by 83 and come back from 83 above the target.
				if (Stone.getStoneY(src.posy) > src.stone.getY())
				{
					src.stone.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.moveTo(Stone.getStoneX(src.posx), src.stone.getY() - 83, 10),
							Actions.moveTo(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy) + 83, 0),
							Actions.moveTo(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy), 10)));
					src.stone.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.alpha(0.5f, 10), Actions.alpha(1f, 10)
							));
					src.shadow.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.moveTo(Stone.getShadowX(src.posx), src.shadow.getY() - 83, 10),
							Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy) + 83, 0),
							Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy), 10)));
				} else
				{
					src.stone.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.moveTo(Stone.getStoneX(src.posx), src.stone.getY() + 83, 10),
							Actions.moveTo(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy) - 83, 0),
							Actions.moveTo(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy), 10)));
					src.stone.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.alpha(0.5f, 10), Actions.alpha(1f, 10)
							));
					src.shadow.addAction(
							Actions.sequence(Actions.delay(delay),
							Actions.moveTo(Stone.getShadowX(src.posx), src.shadow.getY() + 83, 10),
							Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy) - 83, 0),
							Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy), 10)));
				}
				break;
		}
	}


	/**
	 * Uses a delay of 0.
	 */
	public void animate(Stone src, Stone dst)
	{
		animate(src, dst, 0);
	}

	/**
	 * dst is read only by the swap cases, and each of them does nothing when dst is null.
	 */
	public void animate(Stone src, Stone dst, int delay)
	{
		if (src == null) return;
		switch (this)
		{
			case SimpleRemove:
			case Drop:
				animate(src, delay);
				break;
			case FadeIn:
				// Stone and shadow are hidden before their fade-in is scheduled; the mask is left
				// as it is.
				src.stone.hide();
				src.shadow.hide();
				MaAnims.FadeIn.once(src.stone, delay);
				MaAnims.FadeIn.once(src.shadow, delay);
				break;
			case PopUp:
				src.stone.hide();
				src.shadow.hide();
				MaAnims.PopUp.once(src.stone, delay);
				MaAnims.FadeIn.once(src.shadow, delay);
				MaAnims.speed(2f);
				// The blink starts later for a mask with a higher y: delay 0 and mask y 300 give 0
				// + 20 + 15 = 35, with the cast dropping any fraction.
				MaAnims.Blink.once(src.mask, (int) (delay + 20 + src.mask.getY() / 20f));
				MaAnims.restore();
				break;
			case JustShow:
				src.stone.hide();
				src.shadow.hide();
				// Unlike FadeIn, the mask is hidden too, and nothing here shows it again.
				src.mask.hide();
				MaAnims.FadeIn.once(src.stone, delay);
				MaAnims.FadeIn.once(src.shadow, delay);
				break;
			case FinishAll:
				// Runs MaAnims.Finish on all three actors with no delay.
				MaAnims.Finish.once(src.stone);
				MaAnims.Finish.once(src.mask);
				MaAnims.Finish.once(src.shadow);
				break;
			case SwapTry:
				if (dst != null)
				{
					MaAnims.ScalePulse.once(src.stone, delay);
					MaAnims.ScalePulse.once(dst.stone, delay);
					MaAnims.speed(2f);
					MaAnims.Blink.once(src.mask, delay);
					// The second stone blinks 12 after the first, so the two blinks are staggered.
					MaAnims.Blink.once(dst.mask, delay + 12);
					MaAnims.restore();
					// Each actor moves to the other's position, waits 10, then moves back, so the
					// stones end where they began after delay + 30. All positions are read now,
					// while the actions are being built, so each move uses the starting spots.
					src.stone.addAction(
							Actions.sequence(
							Actions.delay(delay),
							Actions.moveTo(dst.stone.getX(), dst.stone.getY(), 10),
							Actions.delay(10),
							Actions.moveTo(src.stone.getX(), src.stone.getY(), 10)));
					dst.stone.addAction(
							Actions.sequence(
							Actions.delay(delay),
							Actions.moveTo(src.stone.getX(), src.stone.getY(), 10),
							Actions.delay(10),
							Actions.moveTo(dst.stone.getX(), dst.stone.getY(), 10)));
					src.shadow.addAction(
							Actions.sequence(
							Actions.delay(delay),
							Actions.moveTo(dst.shadow.getX(), dst.shadow.getY(), 10),
							Actions.delay(10),
							Actions.moveTo(src.shadow.getX(), src.shadow.getY(), 10)));
					dst.shadow.addAction(
							Actions.sequence(
							Actions.delay(delay),
							Actions.moveTo(src.shadow.getX(), src.shadow.getY(), 10),
							Actions.delay(10),
							Actions.moveTo(dst.shadow.getX(), dst.shadow.getY(), 10)));
				}
				break;
			case MoveToPosition:
				// do nothing here
				break;
			// Same exchange as SwapTry, but with no return leg, so the two stones end on each
			// other's former spots.
			case SwapReal:
				if (dst != null)
				{
					MaAnims.ScalePulse.once(src.stone, delay);
					MaAnims.ScalePulse.once(dst.stone, delay);
					MaAnims.speed(2f);
					MaAnims.Blink.once(src.mask, delay);
					MaAnims.Blink.once(dst.mask, delay + 12);
					MaAnims.restore();
					src.stone.addAction(
							Actions.sequence(
							Actions.delay(delay),
							Actions.moveTo(dst.stone.getX(), dst.stone.getY(), 10)));
					dst.stone.addAction(
							Actions.sequence(
							Actions.delay(delay),
							Actions.moveTo(src.stone.getX(), src.stone.getY(), 10)));
					src.shadow.addAction(
							Actions.sequence(
							Actions.delay(delay),
							Actions.moveTo(dst.shadow.getX(), dst.shadow.getY(), 10)));
					dst.shadow.addAction(
							Actions.sequence(
							Actions.delay(delay),
							Actions.moveTo(src.shadow.getX(), src.shadow.getY(), 10)));
				}
				break;
			case SwapRealFinish:
				if (dst != null)
				{
					MaAnims.ScalePulse.once(src.stone, delay);
					MaAnims.ScalePulse.once(dst.stone, delay);
					MaAnims.speed(2f);
					MaAnims.Blink.once(src.mask, delay);
					MaAnims.Blink.once(dst.mask, delay + 12);
					MaAnims.restore();
					// Targets come from each stone's own posx/posy rather than from the other
					// actor, so each stone ends on the cell its grid position names.
					src.stone.addAction(
							Actions.sequence(
							Actions.delay(delay),
							Actions.moveTo(Stone.getStoneX(src.posx), Stone.getStoneY(src.posy), 10)));
					dst.stone.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(Stone.getStoneX(dst.posx), Stone.getStoneY(dst.posy), 10)));
					src.shadow.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(Stone.getShadowX(src.posx), Stone.getShadowY(src.posy), 10)));
					dst.shadow.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(Stone.getShadowX(dst.posx), Stone.getShadowY(dst.posy), 10)));
				}
				break;
		}
	}


}
