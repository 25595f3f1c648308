package ixbevik.stoneheart;

/**
 * Grid origin and cell size. These match the constants in StoneLoader, so change both together.
 */
public class StoneSetup {

	// pozycja wi¹zania
	public static float gridBottom=27.5f;
	public static float gridLeft=515.5f;
	
	// rozmiar klocka
	public static float stoneWidth=83.0f;
	public static float stoneHeight=83.0f;
	
	// miejsce drop
	public static int dropX = 0;
	public static int dropY = -1;   // szuka od do³u
	
}
