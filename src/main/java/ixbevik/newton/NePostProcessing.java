/*
 * Names the modes that a "pp:" command can pick. None comes first, and the rest follow in
 * case-sensitive alphabetical order, so CRT and CRTSimple precede ColorizeGameboy.
 */
package ixbevik.newton;

/**
 * Post-processing modes (the "pp:" commands).
 */
public enum NePostProcessing{
	None, Bloom, BloomBackground, BloomGreyscale, BloomGreyscaleBackground, BloomSmall, BloomVerySmall,
	BlurBackground, CRT, CRTSimple, ColorizeGameboy, ColorizeGreyscale, Curved, Fire, Greyscale,
	GreyscaleBackground, Lowsaturated, MotionBlurHeavy, MotionBlurLow, MotionBlurNormal, MotionBlurUnreal,
	OldTime, Overblown, Oversaturated, PixelingHigh, PixelingLow, PixelingNormal, PixelingSaturated,
	Shine, SlightBloom, Underwater, Vignette, WaterReflection
}
