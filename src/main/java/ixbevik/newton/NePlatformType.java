/*
 * Names the kinds of platforms and objects that a level can build. The constants carry no data, so
 * each kind is known only by its name, which starts with its family (Box, Switchable, Teleport,
 * Wheel, Wind).
 */
package ixbevik.newton;

/**
 * Kinds of platforms and objects NeLevelLoader builds (NeSettings.elementsPlatforms).
 */
public enum NePlatformType{
	/**
	 * Each ...WithSurroundings kind comes right after its plain form.
	 */
	Bouncy, BouncyBall, BouncyBallDirectional, BouncyDestructableBarrier, BouncyDestructableBarrierWithSurroundings,
	/**
	 * VeryBouncy and SlightlyBouncy stay with the Bouncy family instead of taking their
	 * alphabetical place; the other families are sorted by name.
	 */
	BouncyHalfBall, BouncyRotable, VeryBouncy, VeryBouncyRotable, SlightlyBouncy,
	Box, BoxDynamic, BoxDynamicUpright, BoxDynamicUprightCut, BoxStatic, BoxStaticOneWay,
	BoyantRound, Cloud, Cog5, Custom, DestructableBoxVertical,
	ExitDisapear, ExitDown, ExitInside, FlyingCarpet, Hanging, LightFloater, OneWay, RunningAnimal,
	SimpleHandle, SimpleRope,
	StandOnDestructableBarrier, StandOnDestructableBarrierWithSurroundings,
	StaticDestructableBarrier, StaticDestructableBarrierWithSurroundings, StaticFull, StaticRound,
	Switchable, SwitchableByWeight, SwitchableDirectionalTransparent, SwitchableOnce, SwitchableOnceTransparent,
	SwitchableOnceTransparentByObjects, SwitchableTimed, SwitchableTransparent,
	TeleportDisappear, TeleportDown, TeleportRay, TeleportTarget, TriangleStatic,
	Wheel, WheelDynamic, WheelStatic, WheelStaticDestructable, WheelStaticDestructableWithSurroundings, WheelStaticOneWay,
	WindForce, WindRotated, WindUp
}
