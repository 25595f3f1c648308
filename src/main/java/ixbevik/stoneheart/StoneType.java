/*
 * Enumerates the kinds of cell a gem grid can hold: plain gems and their rune, flower, line and
 * crystal variants, coins, grey stones and crystals, blockers, mushrooms, fish and placeholder
 * states. Each kind carries an integer colour code. That code drives matching in sameColor, the
 * tint from getColor, the lives of Stone blockers in getLives, and the colour-keeping conversions
 * such as getRune and getStone. The is… predicates group constants into families for texture names
 * and gameplay rules. The static pickers use Mel.rand with a StoneState's colour count to choose
 * random gems, flowers and coins.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.graphics.Color;

import ixbevik.libese.Mel;

public enum StoneType {
	
	/**
	 * Codes 0 to 6 are the seven gem colours, and every coloured variant below reuses the code of
	 * its base colour, so RedRune and RedFlower both carry 0.
	 */
	Red(0),
	Orange(1),
	Pink(2),
	Violet(3),
	Yellow(4),
	Green(5),
	Blue(6),
	
	/**
	 * The dark colours borrow the codes of Violet and Pink, so sameColor treats DarkBlue as
	 * matching Violet and DarkPink as matching Pink.
	 */
	DarkBlue(3),
	DarkPink(2),
	
	RedRune(0),
	OrangeRune(1),
	PinkRune(2),
	VioletRune(3),
	YellowRune(4),
	GreenRune(5),
	BlueRune(6),

	RedFlower(0),
	OrangeFlower(1),
	PinkFlower(2),
	VioletFlower(3),
	YellowFlower(4),
	GreenFlower(5),
	BlueFlower(6),

	RedVertical(0),
	OrangeVertical(1),
	PinkVertical(2),
	VioletVertical(3),
	YellowVertical(4),
	GreenVertical(5),
	BlueVertical(6),

	RedHorizontal(0),
	OrangeHorizontal(1),
	PinkHorizontal(2),
	VioletHorizontal(3),
	YellowHorizontal(4),
	GreenHorizontal(5),
	BlueHorizontal(6),
	
	CrystalRed(0),
	CrystalOrange(1),
	CrystalPink(2),
	CrystalViolet(3),
	CrystalYellow(4),
	CrystalGreen(5),
	CrystalBlue(6),
	/**
	 * Code 50 marks coin-like cells; getColor gives them a gold tint, and every getVertical,
	 * getRune, getHorizontal, getFlower and getStone conversion returns them unchanged.
	 */
	CrystalCoin(50),
	
	CoinRandom(50),
	
	Coin0(50),
	Coin(50),
	Coin2(50),
	Coin3(50),
	Coin4(50),
	Coin5(50),
	Coin10(50),
	Coin20(50),

	/**
	 * Grey stones use codes -21 to -26, which getLives turns into 1 to 6 lives for a Stone blocker
	 * via -(color+20).
	 */
	Stone1(-21),
	Stone2(-22),
	Stone3(-23),
	Stone4(-24),
	Stone5(-25),
	Stone6(-26),
	
	/**
	 * The grey crystals count down -23, -22, -21, sharing codes with Stone3, Stone2 and Stone1, so
	 * sameColor matches them with those stones.
	 */
	CrystalGrey(-23),
	CrystalGrey2(-22),
	CrystalGrey3(-21),
	
	CrystalGreyCoin(-23),
	CrystalGreyCoin2(-22),
	CrystalGreyCoin3(-21),

	/**
	 * The three Immediately types share -11, a code that sameColor refuses to match at all.
	 */
	Pinata(-10),
	ImmediatelyExplode(-11),
	ImmediatelyCross(-11),
	ImmediatelyMushroomCloud(-11),
	SuperPinata(-12),
	Bee(-13),
	Chest1(-14),
	Chest2(-15),
	Chest3(-16),
	Ball(-20),
	Ice(-21),
	Acorn(-40),
	Chestnut(-40),
	Steel(-41),
	
	/**
	 * The placeholder states share -1, and because sameColor does not exclude -1, they still match
	 * each other there.
	 */
	Empty(-1),
	Random(-1),
	RandomSpecial(-1),
	RandomFlower(-1),
	Removed(-1),
	
	MushroomA(-30),
	MushroomB(-31),
	MushroomC(-32),
	MushroomD(-33),
	
	MushroomSmall(-34),
	
	FishLeft(-35),
	FishRight(-36),
	SeahorseUp(-35),
	SeahorseDown(-36),
	
	;
	

	/**
	 * Set once by the constructor, but as a non-final field on an enum constant, any later
	 * assignment changes it for every user of that constant.
	 */
	public int color=0;
	StoneType(int ic)
	{
		color=ic;
	}
	
	/**
	 * Builds a new Color on each call from the colour code. Codes 0 to 6 and 50 get fixed RGB
	 * tints, and -22 gets the orange components divided by 765 instead of 255, so it is a third as
	 * bright. Any other code strictly between -30 and -20 gets mid grey, and everything else, such
	 * as -1 or -11, gets white.
	 */
	public Color getColor()
	{
		Color colors;
		switch (color)
		{
		case 0: colors=new Color(1,42f/255f,42f/255f,1); break;			//red
		case 1: colors=new Color(254f/255f,173f/255f,76f/255f,1); break;	//orange
		case 2: colors=new Color(1,173f/255f,227f/255f,1); break;			//pink
		case 3: colors=new Color(147f/255f,122f/255f,1,1); break;			//violet
		case 4: colors=new Color(1,242f/255f,89f/255f,1); break;			//yellow
		case 5: colors=new Color(83f/255f,213f/255f,25f/255f,1); break;		//green
		case 6: colors=new Color(124f/255f,232f/255f,254f/255f,1); break;	//blue
		case 50: colors=new Color(255f/255f,222f/255f,69f/255f,1); break;
		
		// -22 is shared by Stone2, CrystalGrey2 and CrystalGreyCoin2, so all three get this dim
		// orange rather than the grey their neighbours get.
		case -22: colors=new Color(254f/765f,173f/765f,76f/765f,1); break;
		
		// Example: Ice (-21) and Stone5 (-25) fall into the grey range, while Pinata (-10) and
		// Acorn (-40) become white.
		default: 
			if (color<-20 && color >-30)
			colors=new Color(128f/255f,128f/255f,128f/255f,1);						//grey
			else
				colors=new Color(1,1,1,1);									//white
			break;
		}
		
		return colors;
	}
	
	/**
	 * Two types match only when neither is Ball, Steel, Ice, a fish or an acorn, neither carries
	 * the -11 code, and their colour codes are equal. Example: RedRune and RedFlower match (both
	 * 0), DarkBlue and Violet match (both 3), and any two coins match (both 50).
	 */
	public boolean sameColor(StoneType ss)
	{
		return this!=Ball && ss!=Ball && this!=Steel && ss!=Steel && this!=Ice && ss!=Ice && !isFish() && !ss.isFish() && !isAcorn() && !ss.isAcorn()
		&& this.color!=ImmediatelyMushroomCloud.color && ss.color!=ImmediatelyMushroomCloud.color
		&& this.color==ss.color;
	}
	
	/**
	 * Acorns, fish, Steel, chests and coloured crystals count as immortal; grey crystals do not.
	 */
	public boolean isImmortal()
	{
		return isAcorn() || isFish() || this==Steel || isChest() || isCrystalColor();
	}

	public boolean isAcorn() {
		return this==Acorn || this==Chestnut;
	}

	/**
	 * Without a hyphen the first three characters are dropped, so "gemRed" gives Red; with a
	 * hyphen the second segment is used, so "a-Blue-b" gives Blue. valueOf throws
	 * IllegalArgumentException when the extracted text names no constant, and substring throws on
	 * a hyphen-free string shorter than three characters.
	 */
	public static StoneType get(String string) {
		String[] t=string.split("\\-");
		if (t.length<2)
			return StoneType.valueOf(string.substring(3));
		else
			return StoneType.valueOf(t[1]);
	}
	
	/**
	 * The invisible check runs first, so MushroomA, B and D map to "gemInvisible" and only
	 * MushroomC reaches "gemMushroom"; all other types use "gem" plus the constant name, for
	 * example "gemRedRune".
	 */
	public String getImageRegion()
	{
		if (isInvisible()) return "gemInvisible"; 
		else if (isBigMushroom()) return "gemMushroom"; 
		
		return "gem"+name();
	}
	
	/**
	 * Family checks run in a fixed order and the first hit wins; types no check catches fall
	 * through to "mask" plus the constant name, for example "maskRed" or "maskBall".
	 */
	public String getMaskRegion()
	{

		if (isRune()) return "maskRune";
		if (isFlower()) return "maskFlower";
		if (isVertical()) return "maskVertical";
		if (isHorizontal()) return "maskHorizontal";
		if (isStone()) return "maskStone";
		if (isBee()) return "maskRound";
		if (isCoin()) return "maskRound";
		if (isChest()) return "maskChest";
		// This runs before the mushroom line, so MushroomA, B and D get "gemInvisible" and only
		// MushroomC and MushroomSmall reach "maskMushroom".
		if (isInvisible()) return "gemInvisible";
		if (isBigMushroom() || this==MushroomSmall) return "maskMushroom"; 
		if (isCrystal()) return "maskCrystal";
		
		// DarkPink reuses the DarkBlue mask, while DarkBlue itself falls through to
		// "maskDarkBlue".
		if (this==DarkPink) return "maskDarkBlue";
		
		return "mask"+name();
	}

	public boolean isInvisible() {
		return this==MushroomA || this==MushroomB || this==MushroomD;
	}

	public boolean isBigMushroom() {
		return this==MushroomA || this==MushroomB || this==MushroomC || this==MushroomD;
	}

	public boolean isCoin() {
		return this==Coin || this==Coin2 || this==Coin3 || this==Coin4 || this==Coin5 || this==Coin10 || this==Coin20 || this==CoinRandom || this==Coin0;
	}

	public boolean isChest() {
		return this==Chest1 || this==Chest2 || this==Chest3;
	}

	public boolean isRune() {
		return this==RedRune || this==OrangeRune || this==PinkRune || this==VioletRune || this==YellowRune || this==GreenRune || this==BlueRune;
	}
	
	public boolean isFlower() {
		return this==RedFlower || this==OrangeFlower || this==PinkFlower || this==VioletFlower || this==YellowFlower || this==GreenFlower || this==BlueFlower || this==RandomFlower;
	}
	
	public boolean isColor() {
		return this==Red || this==Orange || this==Pink || this==Violet || this==Yellow || this==Green || this==Blue || this==DarkBlue || this==DarkPink;
	}

	public boolean isStone() {
		return this==Stone1||this==Stone2||this==Stone3||this==Stone4||this==Stone5||this==Stone6;
	}
	
	/**
	 * Counts pinatas and coins as normal stones but not runes, flowers or line variants.
	 */
	public boolean isNormalStone() {
		return this==Red||this==Orange||this==Pink||this==Violet||this==Yellow||this==Green||this==Blue||this==DarkBlue||this==DarkPink||this==Pinata||this==SuperPinata||isCoin();
	}
	
	public boolean isImpreviousToLasers() {
		return isCrystalColor() || this==Steel;
	}

	public boolean isBee() {
		return this==Bee;
	}
	
	public boolean isFish() {
		return isFishHorizontal() || isFishVertical();
	}
	public boolean isFishHorizontal() {
		return this==FishLeft || this==FishRight;
	}
	public boolean isFishVertical() {
		return this==SeahorseDown || this==SeahorseUp;
	}
	
	/**
	 * Leaves out Empty, Random, RandomSpecial, Removed and the Immediately types, while
	 * RandomFlower is included through isFlower.
	 */
	public boolean isStoneElement() {
		return this==Red||this==Orange||this==Pink||this==Violet||this==Yellow||this==Green||this==Blue||this==DarkBlue||this==DarkPink||this==Pinata||this==SuperPinata||
				this==Ball || this==Ice|| isAcorn() || isCoin() || this==Steel || isRune() || isFlower() || isHorizontal() || isVertical() || isStone() || isBee() |isChest()||isBigMushroom()
				|| this==MushroomSmall || isFish() || isCrystal();
	}


	public boolean isHorizontal() {
		return this==RedHorizontal || this==OrangeHorizontal || this==PinkHorizontal || this==VioletHorizontal || this==YellowHorizontal || this==GreenHorizontal || this==BlueHorizontal;
	}

	public boolean isVertical() {
		return this==RedVertical || this==OrangeVertical || this==PinkVertical || this==VioletVertical || this==YellowVertical || this==GreenVertical || this==BlueVertical;
	}
	
	public boolean isCrystalColor() {
		return this==CrystalRed || this==CrystalOrange || this==CrystalPink || this==CrystalViolet || this==CrystalYellow || this==CrystalGreen || this==CrystalBlue
				|| this==CrystalCoin;
	}
	
	public boolean isCrystal() {
		return isCrystalColor() || isCrystalGrey();
	}

	/**
	 * Uses the same first-match scheme as getMaskRegion with finer grouping. Grey crystals split
	 * into shadowRound, shadowGrey2 and shadowGrey3 by level, and fish split by direction.
	 * Anything unlisted, such as Red or Acorn, falls through to "shadow" plus its name.
	 */
	public String getShadowRegion() {
		if (isRune()) return "shadowRune"; 
		if (isFlower()) return "shadowFlower"; 
		if (isVertical()) return "shadowVertical"; 
		if (isHorizontal()) return "shadowHorizontal"; 
		if (isStone() || this==Steel) return "shadowBlue";
		if (isFishVertical()) return "shadowVert";
		if (isBee() || this==Ball || isCoin()||this==Ice||isFishHorizontal()||isCrystalColor() || this==CrystalGrey || this==CrystalGreyCoin
				|| this==Chestnut) return "shadowRound"; 
		if (this==CrystalGrey2 || this==CrystalGreyCoin2) return "shadowGrey2"; 
		if (this==CrystalGrey3 || this==CrystalGreyCoin3) return "shadowGrey3"; 
		if (isChest()) return "shadowChest";
		if (isInvisible()) return "gemInvisible";
		if (isBigMushroom() || this==MushroomSmall) return "shadowMushroom"; 
		if (this==DarkPink) return "shadowDarkBlue";
		return "shadow"+name();
	}
	
	/**
	 * Picks a random coloured flower. The count comes from cstate.colors, or from getAutoColors
	 * when that is -1. It drops by one for each enabled dark colour, as there is no dark flower
	 * type. r is then drawn with Mel.rand(0, colors-1) and indexes the order Red, Blue, Yellow,
	 * Green, Pink, Orange, Violet.
	 */
	public static StoneType getRandomFlower(StoneState cstate)
	{
		StoneType st;
		
		int colors=cstate.colors;
		if (colors==-1) colors=cstate.getAutoColors();
		
		if (cstate.darkblue)
			colors--;
		if (cstate.darkpink)
			colors--;
		
		int r=Mel.rand(0, colors-1);
		switch (r)
		{
		// The default shares case 0, so an r outside 0 to 6 yields RedFlower.
		default:
		case 0 : st=StoneType.RedFlower; break;
		case 1 : st=StoneType.BlueFlower; break;
		case 2 : st=StoneType.YellowFlower; break;
		case 3 : st=StoneType.GreenFlower; break;
		case 4 : st=StoneType.PinkFlower; break;
		case 5 : st=StoneType.OrangeFlower; break;
		case 6 : st=StoneType.VioletFlower; break;
		}
		
		return st;
	}
	
	/**
	 * Unlike getRandomFlower, the count is not reduced, so enabled dark colours take over the top
	 * indices of the range rather than being added to it.
	 */
	public static StoneType getRandomColor(StoneState cstate)
	{
		StoneType st = StoneType.Red;
		
		int colors=cstate.colors;
		if (colors==-1) colors=cstate.getAutoColors();
			
			
			// The index-to-colour order depends on which dark colours are on, because the top one
			// or two indices are overwritten below and the order decides which plain colours
			// remain.
			int r=Mel.rand(0, colors-1);
			if (cstate.darkblue && cstate.darkpink)
			switch (r)
			{
			default:
			case 0 : st=StoneType.Red; break;
			case 1 : st=StoneType.Blue; break;
			case 2 : st=StoneType.Yellow; break;
			case 3 : st=StoneType.Green; break;
			case 4 : st=StoneType.Orange; break;
			case 5 : st=StoneType.Pink; break;
			case 6 : st=StoneType.Violet; break;
			}
		else
			if (cstate.darkpink)
				switch (r)
				{
				default:
				case 0 : st=StoneType.Red; break;
				case 1 : st=StoneType.Blue; break;
				case 2 : st=StoneType.Yellow; break;
				case 3 : st=StoneType.Green; break;
				case 4 : st=StoneType.Orange; break;
				case 5 : st=StoneType.Violet; break;
				case 6 : st=StoneType.Pink; break;
				}
			else
			{
				switch (r)
				{
				default:
				case 0 : st=StoneType.Red; break;
				case 1 : st=StoneType.Blue; break;
				case 2 : st=StoneType.Yellow; break;
				case 3 : st=StoneType.Green; break;
				case 4 : st=StoneType.Pink; break;
				case 5 : st=StoneType.Orange; break;
				case 6 : st=StoneType.Violet; break;
				}
			}
			
		// Example with both dark colours and colors=6: r from 0 to 3 gives Red, Blue, Yellow,
		// Green, r=4 (Orange) becomes DarkPink and r=5 (Pink) becomes DarkBlue. With only darkpink
		// and colors=6, r=5 (Violet) becomes DarkPink.
		if (cstate.darkblue && cstate.darkpink)
		{
			if (r==colors-1) st=StoneType.DarkBlue;
			if (r==colors-2) st=StoneType.DarkPink;
		}
		else
		{
			if (cstate.darkblue)
			{
				if (r==colors-1) st=StoneType.DarkBlue;
			}
			else if (cstate.darkpink)
			{
				if (r==colors-1) st=StoneType.DarkPink;
			}
		}
		return st;
	}
	
	/**
	 * Maps an index to a plain gem in the order Red, Blue, Yellow, Green, Pink, Orange, Violet,
	 * the same order getRandomFlower uses; any index outside 0 to 6 gives Violet.
	 */
	public static StoneType getNormal(int r)
	{
		StoneType st;
		switch (r)
		{
		case 0 : st=StoneType.Red; break;
		case 1 : st=StoneType.Blue; break;
		case 2 : st=StoneType.Yellow; break;
		case 3 : st=StoneType.Green; break;
		case 4 : st=StoneType.Pink; break;
		case 5 : st=StoneType.Orange; break;
		case 6 : st=StoneType.Violet; break;
		default: st=StoneType.Violet;
		}
		return st;
	}
	
	/**
	 * The crystal counterpart of getNormal, with the same index order and the same Violet
	 * fallback.
	 */
	public static StoneType getCrystal(int r)
	{
		StoneType st;
		switch (r)
		{
		case 0 : st=StoneType.CrystalRed; break;
		case 1 : st=StoneType.CrystalBlue; break;
		case 2 : st=StoneType.CrystalYellow; break;
		case 3 : st=StoneType.CrystalGreen; break;
		case 4 : st=StoneType.CrystalPink; break;
		case 5 : st=StoneType.CrystalOrange; break;
		case 6 : st=StoneType.CrystalViolet; break;
		default: st=StoneType.CrystalViolet;
		}
		return st;
	}
	
	/**
	 * Follows the colour codes directly, so getNormalOldOrder(r).color equals r for r from 0 to 6;
	 * out-of-range gives Violet.
	 */
	public static StoneType getNormalOldOrder(int r)
	{
		StoneType st;
		switch (r)
		{
		case 0 : st=StoneType.Red; break;
		case 1 : st=StoneType.Orange; break;
		case 2 : st=StoneType.Pink; break;
		case 3 : st=StoneType.Violet; break;
		case 4 : st=StoneType.Yellow; break;
		case 5 : st=StoneType.Green; break;
		case 6 : st=StoneType.Blue; break;
		default: st=StoneType.Violet;
		}
		return st;
	}
	
	/**
	 * Returns the code of the next colour in getNormal's order, wrapping round: Red 0 to Blue 6 to
	 * Yellow 4 to Green 5 to Pink 2 to Orange 1 to Violet 3 to Red 0. Code 3 and any unknown value
	 * keep the initial 0.
	 */
	public static int getNextColor(int r)
	{
		int c=0;
		switch (r)
		{
		case 0 : c=6; break;
		case 1 : c=3; break;
		case 4 : c=5; break;
		case 5 : c=2; break;
		case 2 : c=1; break;
		case 6 : c=4; break;
		}
		return c;
	}

	public boolean isMovable() {
		return !isChest() && !isBigMushroom() && !isFish() && !isBee() && !isCrystal() && this!=Steel;
	}

	/**
	 * Only Removed and Empty are not droppable, and isEmptySpace below is true for Removed alone.
	 */
	public boolean isDroppable() {
		return this!=Removed && this!=Empty;
	}

	public boolean isEmptySpace() {
		return this==Removed;
	}

	/**
	 * Codes 0 to 6 map by colour, -10 (Pinata) gives RedVertical, and 50 returns p unchanged, so
	 * coins stay coins. Every other code gives Removed, for example Ball (-20) or Steel (-41).
	 */
	public static StoneType getVertical(int color, StoneType p) {
		StoneType st;
		switch (color)
		{
		case 0 : st=StoneType.RedVertical; break;
		case 1 : st=StoneType.OrangeVertical; break;
		case 2 : st=StoneType.PinkVertical; break;
		case 3 : st=StoneType.VioletVertical; break;
		case 4 : st=StoneType.YellowVertical; break;
		case 5 : st=StoneType.GreenVertical; break;
		case 6 : st=StoneType.BlueVertical; break;
		case -10 : st=StoneType.RedVertical; break; //pinata
		case 50 : st=p; break;
		default: st=StoneType.Removed; break;
		}
		return st;
	}
	
	public static StoneType getVertical(StoneType sti) {
		return getVertical(sti.color,sti);
	}
	
	/**
	 * The same mapping as getVertical but to runes, including the Pinata and coin cases and the
	 * Removed fallback.
	 */
	public static StoneType getRune(int color, StoneType p) {
		StoneType st;
		switch (color)
		{
		case 0 : st=StoneType.RedRune; break;
		case 1 : st=StoneType.OrangeRune; break;
		case 2 : st=StoneType.PinkRune; break;
		case 3 : st=StoneType.VioletRune; break;
		case 4 : st=StoneType.YellowRune; break;
		case 5 : st=StoneType.GreenRune; break;
		case 6 : st=StoneType.BlueRune; break;
		case -10 : st=StoneType.RedRune; break; //pinata
		case 50 : st=p; break; 
		default: st=StoneType.Removed; break;
		}
		return st;
	}

	public static StoneType getRune(StoneType sti) {
		return getRune(sti.color, sti);
	}
	
	/**
	 * Unlike getVertical and getRune, unknown codes fall back to p rather than Removed, so
	 * getHorizontal(Ball) returns Ball.
	 */
	public static StoneType getHorizontal(int color, StoneType p) {
		StoneType st;
		switch (color)
		{
		case 0 : st=StoneType.RedHorizontal; break;
		case 1 : st=StoneType.OrangeHorizontal; break;
		case 2 : st=StoneType.PinkHorizontal; break;
		case 3 : st=StoneType.VioletHorizontal; break;
		case 4 : st=StoneType.YellowHorizontal; break;
		case 5 : st=StoneType.GreenHorizontal; break;
		case 6 : st=StoneType.BlueHorizontal; break;
		case -10 : st=StoneType.RedHorizontal; break; //pinata
		default: st=p; break;
		}
		return st;
	}

	public static StoneType getHorizontal(StoneType sti) {
		return getHorizontal(sti.color,sti);
	}

	/**
	 * Has no Pinata case, so Pinata and every other code outside 0 to 6 come back as p;
	 * getFlower(RedRune) gives RedFlower.
	 */
	public static StoneType getFlower(int color, StoneType p) {
		StoneType st;
		switch (color)
		{
		case 0 : st=StoneType.RedFlower; break;
		case 1 : st=StoneType.OrangeFlower; break;
		case 2 : st=StoneType.PinkFlower; break;
		case 3 : st=StoneType.VioletFlower; break;
		case 4 : st=StoneType.YellowFlower; break;
		case 5 : st=StoneType.GreenFlower; break;
		case 6 : st=StoneType.BlueFlower; break;
		default: st=p; break;
		}
		return st;
	}

	public static StoneType getFlower(StoneType sti) {
		return getFlower(sti.color,sti);
	}
	
	/**
	 * Reduces a coloured variant to its plain gem, for example BlueHorizontal to Blue, and
	 * DarkBlue to Violet since both use code 3. Code 50 returns p, and every other code, such as
	 * Ball or Steel, becomes Pinata.
	 */
	public static StoneType getStone(int color, StoneType p) {
		StoneType st;
		switch (color)
		{
		case 0 : st=StoneType.Red; break;
		case 1 : st=StoneType.Orange; break;
		case 2 : st=StoneType.Pink; break;
		case 3 : st=StoneType.Violet; break;
		case 4 : st=StoneType.Yellow; break;
		case 5 : st=StoneType.Green; break;
		case 6 : st=StoneType.Blue; break;
		case 50:  st=p;  break;
		default: st=StoneType.Pinata;
		}
		return st;
	}

	public static StoneType getStone(StoneType sti) {
		return getStone(sti.color,sti);
	}

	public boolean isPinata() {
		return this==Pinata;
	}
	public boolean isSuperPinata() {
		return this==SuperPinata;
	}

	/**
	 * Bees, grey stones, all mushrooms and the third-level grey crystals are auto-removable.
	 */
	public boolean isAutoremovable() {
		return isBee() || isStone() || isMushroom() || this==CrystalGrey3 || this==CrystalGreyCoin3;
	}
	
	/**
	 * hitsGrid excludes bees, grey stones and Ice, while hitsBack excludes only bees and grey
	 * stones, so Ice is where the two differ.
	 */
	public boolean hitsGrid() {
		return !isBee() && !isStone() && this!=Ice;
	}
	public boolean hitsBack() {
		return !isBee() && !isStone();
	}

	/**
	 * isFlamableUnderGem is a narrower list than isFlamable, covering only plain, dark and
	 * patterned colour variants, not pinatas, coins or bees.
	 */
	public boolean isFlamable() {
		return !isStone() && this!=Ball && !isFish() && !isChest() && !isCrystal() && !isMushroom() && this!=Steel;
	}
	public boolean isFlamableUnderGem() {
		return isColor()||isVertical()||isHorizontal()||isFlower()||isRune();
	}
	
	/**
	 * The big-mushroom bonus is applied before the switch, so any listed blocker overwrites it and
	 * only the default case keeps the 1000. The chest bonus comes after, so it always adds.
	 * Example: MushroomA with Cloud2 gives 2, and Chest1 with Gem3 gives 1003.
	 */
	public int getLives(StoneItemType blocker) {
		int lives=0;
		if (this==Steel) lives=0;
		if (isBigMushroom()) lives+=1000;
		
		switch (blocker)
		{
		case SuperBlocker: lives=500; break;
		case Blocker: lives=0; break;
		case Blocker2: lives=2; break;
		case Fire1: lives=1; break;
		case Fire2: lives=2; break;
		// Stone3 (-23) gives -(-23+20) = 3, while a plain colour such as Red (0) would give -20.
		case Stone: lives=-(color+20); break;
		case Cloud1: lives=1; break;
		case Cloud2: lives=2; break;
		case Cloud3: lives=3; break;
		case Cloud4: lives=4; break;
		case Cloud5: lives=5; break;
		case Cloud6: lives=6; break;
		case Mushroom1: lives=1; break;
		case Mushroom2: lives=2; break;
		case Mushroom3: lives=3; break;
		case Mushroom4: lives=4; break;
		case Mushroom5: lives=5; break;
		case Mushroom6: lives=6; break;
		case Mushroom7: lives=7; break;
		case Mushroom8: lives=8; break;
		case Mushroom9: lives=9; break;
		case Gem1:  lives=1; break;
		case Gem2:  lives=2; break;
		case Gem3:  lives=3; break;
		case Gem4:  lives=4; break;
		case Gem5:  lives=5; break;
		case Gem6:  lives=6; break;
		case Gem7:  lives=7; break;
		
		default:
			break;
		
		}
		
		if (isChest()) lives+=1000;
		
		return lives;
	}

	public boolean isChangable() {
		return isNormalStone() || isStone() || isRune() || isHorizontal() || isVertical() || this==Ball;
	}

	/**
	 * Draws r with Mel.rand(0, 100) and picks by cumulative thresholds: below 1 Coin20, below 5
	 * Coin10, below 20 Coin5, below 30 Coin4, below 50 Coin3, below 75 Coin2, otherwise Coin.
	 * Example: r=42 first passes at r<50 and gives Coin3.
	 */
	public static StoneType getRandomCoin(StoneState cstate) {
		int r=Mel.rand(0,100);
		return  r<1 ? Coin20 :
				r<5 ? Coin10 :
				r<20 ? Coin5 :
				r<30 ? Coin4 :
				r<50 ? Coin3 :
				r<75 ? Coin2 :
				Coin;
	}

	/**
	 * Coin0, CoinRandom and every non-coin fall out of the switch and return 0.
	 */
	public int coinValue() {
		switch(this)
		{
		case Coin: return 1;
		case Coin2: return 2;
		case Coin3: return 3;
		case Coin4: return 4;
		case Coin5: return 5;
		case Coin10: return 10;
		case Coin20: return 20;
		}
		return 0;
	}
	/**
	 * Raises a coin one denomination, for example Coin5 to Coin10, with Coin20 as the cap; Coin0,
	 * CoinRandom and non-coins are returned as given.
	 */
	public static StoneType boostCoin(StoneType st) {
		switch(st)
		{
		case Coin: return Coin2;
		case Coin2: return Coin3;
		case Coin3: return Coin4;
		case Coin4: return Coin5;
		case Coin5: return Coin10;
		case Coin10: return Coin20;
		case Coin20: return Coin20;
		}
		return st;
	}

	/**
	 * Ice is the only type for which this returns true.
	 */
	public boolean isDestroyedByExplosions() {
		return this==Ice;
	}

	public boolean isMushroom() {
		return isBigMushroom() || this==MushroomSmall;
	}

	public boolean isUnderMovable() {
		return isColor()||isFlower()||isVertical()||isHorizontal()||isRune()||isEmptySpace()||isPinata()||isSuperPinata()||isAcorn()||this==Ball||this==Ice ||
				isFish() || isCoin();
	}

	/**
	 * Covers both plain grey crystals and their coin versions; isCrystalGreyCoin below tests only
	 * the coin subset.
	 */
	public boolean isCrystalGrey() {
		return this==CrystalGrey || this==CrystalGrey2 || this==CrystalGrey3 || this==CrystalGreyCoin || this==CrystalGreyCoin2 || this==CrystalGreyCoin3;
	}

	public boolean isCrystalGreyCoin() {
		return this==CrystalGreyCoin || this==CrystalGreyCoin2 || this==CrystalGreyCoin3;
	}

}
