/*
 * Holds the per-level and lasting state of a tile-grid puzzle game: the stone map with its hidden
 * rows, image layers per cell, goal, moves, stars, boosters and coin counters. The constructor
 * allocates every array and then calls clear(), which resets the level state and writes into those
 * arrays. Grid accessors bounds-check coordinates and map negative y onto hidden rows stored after
 * the visible ones. Level fields go through load/save with the parent's prefs. Coins, bonuses,
 * dates and booster unlocks go through a separate named preferences file via the persistent and
 * booster methods.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Calendar;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.simple.MsiState;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class StoneState extends MsiState
{
	/**
	 * These sizes are read when the constructor sizes the grid arrays, and by every bounds check
	 * and index helper.
	 */
	public static int maxmapx=9;
	public static int maxmapy=9;

	public static int addx=0;
	public static int below=18;		// hidden below
	public static int addy=18;			// hidden above

	public int magnify;
	public boolean darkblue;
	public boolean darkpink;

	public boolean yellowtogold;
	public Array<StoneTarget> targets=new Array<StoneTarget>();
	public StoneMap map;
	public MaInImage grid[][];		// actual elements on grid
	public MaImage gridfire[][];		// for effects
	public MaImage gridbacks[][];
	public MaImage griditems[][];
	public MaImage gridaboves[][];
	public StoneStarring starring;
	public StoneMap sparemap1;
	public StoneMap sparemap2;
	public StoneGoal goal;
	public int goaltotal;			// how much to use in goal progress
	public int goaltotaltemporary;	// how much now (advances to have total)

	public int moves;

	public final boolean usesTotal=true;		// should it use totals?

	public int stars;
	public int possibleMoves;
	public int movesmade;
	public int movesonstart;

	public final int priceAdd5MovesDefault=10;
	public int priceAdd5Moves=priceAdd5MovesDefault;
	public float priceAdd5MovesMultiplier=2f;

	public long lastMoveTime;

	public int daynr;

	public int starX[];
	public int starY[];
	public int starCount[];
	public boolean hasStar[];
	public int starSet;
	public int usedStars;			// just for total stats
	public int keys[];

	public int waterlevel;			// how many layers of water
	public float waterlevelInPixels;
	public int acornlevel;			// how many layers of acorns
	public float acornlevelInPixels;

	public int colors;
	public int numberOfReshuffles;	// how many times was created new map
	public int ghostsStep=1;				// how often put in new ghosts
	public int bonuses;
	public int bonusStarCounter;
	public int bonusLevelCounter;

	public long coins;				// how many coins (PRECIOUS)
	public int[][] heatmap;			// heatmap of the level
	public int day;
	public int year;
	public long bought;				// flag of bought stuff
	public int goalmax;
	public long nextreviewtime;
	public Array<StoneBound> bounds=new Array<StoneBound>();
	public Array<Array<Stone>> boundGroups=new Array<Array<Stone>>();
	public Booster boosters[];		// what boosters does use
	public float boosterlevels[];	// boosters power
	public float boostermax[];		// booster-max power
	public Booster allboosters[];	// what boosters does USER has unlocked
	public float allboostermax[];	// booster maximum power
	public int allboosterunlocked[];// how many levels of each

	public Vector2 mapSelectepisode			// on map instead of picking level pick episode
		= new Vector2(-10000f, 0f);

	public int starDifference;		// indicating stars gained/lost when level was made
	public long lastScreenFrame;	// spare frame for screen effects

	public StoneState()
	{

		starX=new int[3];
		starY=new int[3];
		starCount=new int[3];
		hasStar=new boolean[3];
		starSet=0;
		usedStars=0;
		keys=new int[3];
		waterlevel=0;
		waterlevelInPixels=0f;
		acornlevel=0;
		acornlevelInPixels=0f;
		numberOfReshuffles=0;
		ghostsStep=1;
		bonuses=0;
		bonusStarCounter=0;
		bonusLevelCounter=0;
		coins=200;
		heatmap=null;
		bought=0;
		nextreviewtime=0;

		map=new StoneMap();
		// grid, gridfire, gridaboves and heatmap cover only visible cells, while gridbacks and
		// griditems get below extra rows to hold the hidden area.
		grid=new MaInImage[maxmapx][maxmapy];
		gridfire=new MaImage[maxmapx][maxmapy];
		gridbacks=new MaImage[maxmapx][maxmapy+below];
		griditems=new MaImage[maxmapx][maxmapy+below];
		gridaboves=new MaImage[maxmapx][maxmapy];
		heatmap=new int[maxmapx][maxmapy];
		boosters=new Booster[3];
		boosterlevels=new float[3];
		boostermax=new float[3];
		allboosters=new Booster[5];
		allboostermax=new float[5];
		allboosterunlocked=new int[5];

		ghostsStep=1;

		colors=7;

		// clear() must run last, since it writes into heatmap, boosters, hasStar, starCount, keys
		// and the map arrays set up above.
		clear();
	}

	public Preferences getPrefs()
	{
		Preferences pref = Gdx.app.getPreferences(App.prefix + "prefs");

		return pref;
	}

	public void loadMapPositions()
	{
	}

	public void load(Preferences prefs)
	{
		super.load(prefs);

		moves=App.loadValue(prefs, "moves", moves);

		// goal must already be non-null, because its ordinal is the default when the key is
		// absent; the value is stored as an ordinal, so reordering StoneGoal constants changes
		// which goal loads.
		goal=StoneGoal.values()[App.loadValue(prefs, "goal", goal.ordinal())];
	}

	public static float getMapCenterX()
	{
		// Half of maxmapy stone widths past gridLeft, less 3: with 9 rows and stoneWidth w this is
		// gridLeft+4.5w-3.
		return StoneSetup.gridLeft+StoneState.maxmapy/2f*StoneSetup.stoneWidth-3f;
	}

	public static float getMapCenterY()
	{
		return StoneSetup.gridBottom+StoneState.maxmapy/2f*StoneSetup.stoneHeight-3f;
	}

	public Stone getFromMap(int x, int y)
	{
		// Outside cells read as null, so callers can probe neighbours without their own checks.
		if(x<0 || y<0 || x>=maxmapx || y>=maxmapy) return null;
		return map.map[x][y];
	}

	public boolean isEmpty(int x, int y)
	{
		// Out-of-range cells count as empty, as do null cells and cells of type Empty.
		if(x<0 || y<0 || x>=maxmapx || y>=maxmapy) return true;
		return (map.map[x][y]==null || map.map[x][y].type==StoneType.Empty);
	}

	public MaImage getFireFromMap(int x, int y)
	{
		if(x<0 || y<0 || x>=maxmapx || y>=maxmapy) return null;
		return gridfire[x][y];
	}

	/**
	 * negative y reads the hidden rows below
	 */
	public StoneItemType getBacks(int x, int y)
	{
		if(x<0 || x>=maxmapx || y>=maxmapy) return null;

		StoneItemType backsr=null;
		// y=-1 maps to row maxmapy+below-1, which is 26 with the defaults; only y down to
		// -(below-1), that is -17, is reachable, and lower y gives null.
		if(y<0 && -y<below) backsr=map.backs[x][maxmapy+below+y];
			else
				if(y>=0) backsr=map.backs[x][y];
		return backsr;

	}

	/**
	 * negative y reads the hidden rows below
	 */
	public StoneItemType getBackItems(int x, int y)
	{
		if(x<0 || x>=maxmapx || y>=maxmapy) return null;
		StoneItemType backsr=null;
		if(y<0 && -y<below) backsr=map.backitems[x][maxmapy+below+y];
			else
				if(y>=0) backsr=map.backitems[x][y];
		return backsr;

	}

	/**
	 * with hidden rows below and add rows above
	 */
	public Stone getFromMapFull(int x, int y)
	{
		// Upper limits include addx and addy, and negative y maps past maxmapy+addy instead, so
		// y=-1 reads row 9+18+18-1=44.
		if(x<0 || x>=StoneState.maxmapx+StoneState.addx || y>=StoneState.maxmapy+StoneState.addy) return null;
		Stone r=null;
		if(y<0 && -y<below) r=map.map[x][maxmapy+addy+below+y];
			else
				if(y>=0) r=map.map[x][y];
		return r;

	}

	public Stone getFromMap(int index)
	{
		return getFromMap(getStonePosX(index), getStonePosY(index));
	}

	public static int getStonePosY(int index)
	{
		// Indexes run row by row: index 20 gives x=20%9=2 and y=20/9=2.
		return index/maxmapx;
	}

	public static int getStonePosX(int index)
	{
		return index%maxmapx;
	}

	public void save(Preferences prefs)
	{
		super.save(prefs);

		// Keys and value forms must match load, which reads goal back as an ordinal.
		App.saveValue(prefs, "goal", goal.ordinal());
		App.saveValue(prefs, "moves", moves);
	}

	public boolean insideGridPlusBelow(int posx, int posy)
	{
		// posy may reach maxmapy+below-1, covering the hidden rows stored after the visible ones.
		return posx>=0 && posx<maxmapx && posy>=0 && posy<maxmapy+below;
	}

	public boolean insideGrid(int posx, int posy)
	{
		return posx>=0 && posx<maxmapx && posy>=0 && posy<maxmapy;
	}

	public void clear()
	{
		super.clear();

		hasChestnuts=false;
		targets.clear();
		heatmap[0][0]=-1;
		yellowtogold=false;
		darkblue=false;
		darkpink=false;

		priceAdd5Moves=priceAdd5MovesDefault;
		priceAdd5MovesMultiplier=2f;

		boosters[0]=Booster.None;
		boosters[1]=Booster.None;
		boosters[2]=Booster.None;
		// Fresh zeroed arrays replace the old ones, so references taken before clear() keep the
		// old values.
		boosterlevels=new float[3];
		boostermax=new float[3];

		magnify=3;

		movesmade=0;
		movesonstart=0;
		numberOfReshuffles=0;
		ghostsStep=1;
		goaltotal=0;	// how much to use in goal progress
		goaltotaltemporary=0;	// how much now (advances to have total)
		
		goalmax=0;
		stars=0;
		possibleMoves=0;
		// The move clock restarts at clear time.
		lastMoveTime=Mel.getUnixtime();

		for(int i=0;i<map.map.length;i++)
		{
			for(int j=0;j<map.map[i].length;j++)
			{
				map.map[i][j]=null;
				// The guard limits writes to backs, griditems and backitems to the visible plus
				// hidden-below rows, the height griditems was allocated with.
				if(insideGridPlusBelow(i, j))
				{
					map.backs[i][j]=null;
					griditems[i][j]=null;
					map.backitems[i][j]=null;
				}
				map.items[i][j]=null;
			}
		}

		if(sparemap1!=null) sparemap1=null;
		if(sparemap2!=null) sparemap2=null;

		starSet=0;

		for(int i=0;i<3;i++)
		{
			hasStar[i]=false;
			// starCount resets to -1, not 0, and every star slot is marked as not held.
			starCount[i]=-1;
		}
		keys[0]=0;
		keys[1]=0;
		keys[2]=0;
	}

	public StoneType getTypeFromMap(int posx, int posy)
	{
		Stone r=getFromMap(posx, posy);
		if(r!=null) return r.type;
		return StoneType.Empty;
	}

	public int getAutoColors()
	{
		// max ends as the highest color+1 among cells, and a DarkBlue cell forces 7. If the result
		// is below 4, the count of colored or Random cells picks it instead: max 3 with count 50
		// gives 6, since 50>45 but not >72. The result is also stored in colors.
		int max=0;
		int count=0;
		for(int i=0;i<maxmapx;i++)
		{
			for(int j=0;j<maxmapy;j++)
			{
				Stone t=getFromMap(i, j);
				if(t.type.color+1>max) max=t.type.color+1;

				if(t.type==StoneType.DarkBlue) max=7;

				if(t.type.color>0 || t.type==StoneType.Random) count++;
			}
		}

		if(max<4)
		{
			max=4;
			if(count>27) max=5;
			if(count>45) max=6;
			if(count>72) max=7;
		}

		Logg.list("COLORS:", max);
		colors=max;
		return max;
	}

	public void loadPersistent(StoneGame game)
	{
		Preferences pref=Gdx.app.getPreferences(App.prefix+"prefs");
		// Each stored value is an offset from a fixed constant, and loading applies the inverse,
		// so save then load returns the same number; for coins, bonuses, the counters and
		// usedStars the default makes a missing key leave the field as it was.
		coins=10000789-pref.getLong("ttt", 10000789-coins);
		bonuses=768+pref.getInteger("bbbses", bonuses-768);
		bonusStarCounter=768+pref.getInteger("bbbses2", bonusStarCounter-768);
		bonusLevelCounter=768+pref.getInteger("bbbses3", bonusLevelCounter-768);
		bought=889+pref.getLong("bgh", 889-bought);
		// With no key saved, day, year and daynr come out as 0.
		day=2772+pref.getInteger("dtd", -2772);
		year=2772+pref.getInteger("dty", -2772);
		daynr=2772+pref.getInteger("daynr", -2772);
		usedStars=1007-pref.getInteger("ussss", 1007-usedStars);
		nextreviewtime=pref.getLong("nextreviewtime", nextreviewtime);
	}

	public void savePersistent(StoneGame game)
	{
		Preferences pref=Gdx.app.getPreferences(App.prefix+"prefs");
		pref.putLong("ttt", 10000789-coins);
		pref.putLong("bgh", bought-889);
		pref.putInteger("bbbses", bonuses-768);
		pref.putInteger("bbbses2", bonusStarCounter-768);
		pref.putInteger("bbbses3", bonusLevelCounter-768);
		pref.putInteger("dtd", day-2772);
		pref.putInteger("dty", year-2772);
		pref.putInteger("daynr", daynr-2772);
		pref.putLong("nextreviewtime", nextreviewtime);
		pref.putInteger("ussss", 1007-usedStars);

		// flush writes the puts to storage; without it they may be lost.
		pref.flush();
	}

	public void updateGameDate(StoneGame game)
	{
		Calendar cal=Calendar.getInstance();
		// Only day-of-year and year are taken from the local calendar; daynr is left untouched.
		day=cal.get(Calendar.DAY_OF_YEAR);
		year=cal.get(Calendar.YEAR);
	}

	public void saveBoosters(StoneGame game)
	{
		Preferences pref=Gdx.app.getPreferences(App.prefix+"prefs");
		for(int i=0;i<allboosterunlocked.length;i++)
		{
			// Unlock counts are stored minus 100, and loadBoosters adds 100 back.
			pref.putInteger("abunl"+i, allboosterunlocked[i]-100);
		}
		pref.flush();
	}

	public void loadBoosters(StoneGame game)
	{
		Preferences pref=Gdx.app.getPreferences(App.prefix+"prefs");
		for(int i=0;i<allboosterunlocked.length;i++)
		{
			// A missing key yields -99+100, so each booster defaults to 1.
			allboosterunlocked[i]=100+pref.getInteger("abunl"+i, -99);
		}
	}

	public Stone getRandomFromMap()
	{
		Array<Stone> temp=new Array<Stone>();
		for(int i=0;i<maxmapx;i++)
		{
			for(int j=0;j<maxmapy;j++)
			{
				Stone t=getFromMap(i, j);
				// Only cells with a non-null stone image that report themselves swappable are
				// candidates; with none, the method returns null.
				if(t!=null && t.stone!=null && t.isSwappable(this)) temp.add(t);
			}
		}
		if(temp.size>0)
		{
			// Shuffling and then taking the first entry gives a uniformly random candidate.
			temp.shuffle();
			return temp.get(0); 
		}
		return null;
	}

	public boolean slowScore=false;

	@Override
	public boolean updateScore()
	{
		boolean wasUpdated=false;
		// lastscore is the displayed score catching up to score. It drops at once when score is
		// lower, and otherwise rises by score/100+1 per call (score/1000+1 when slowScore),
		// clamped to score. For example, score 2500 from 0 rises 26 per call and arrives on the
		// 97th call. The method returns true whenever the two differed at the start of the call.
		if(score!=lastscore)
		{
			if(score<lastscore) lastscore=score;
			if(score>lastscore) 
			{
				if(slowScore)
					lastscore+=(int)(score/1000f+1f);
				else
					lastscore+=(int)(score/100f+1f);
				if(lastscore>score) lastscore=score;
			}
			wasUpdated=true;
		}

		return wasUpdated;
	}

	public final int salt=2772;

	public boolean notBlockedAbove(int posx, int posy)
	{
		// No bounds check is made, so posx and posy must be valid indexes into map.aboves.
		return map.aboves[posx][posy]==null;
	}

	public boolean hasChestnuts=false;

}
