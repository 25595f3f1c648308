/*
 * Turns a level drawing into game state: text elements set level options such as move count, goal,
 * booster and colour mode on game.cstate, and image elements, told apart by name prefix, place
 * gems, backgrounds, targets, items, blockers, helper lines, stone links and star markers. Each
 * image's x and y become a grid cell with its origin at left/bottom and 83-unit cells. Columns
 * past maxmapx are folded onto sparemap1 or sparemap2 through getMap, getPosx and getMapNr. Items
 * and blockers attach to the stone already in their cell, adding a Random placeholder when the
 * cell is empty, so results depend on the order in which elements arrive.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import ixbevik.libese.App;
import ixbevik.libese.Games;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;
import ixbevik.svg.MaSVGClean;

public class StoneLoader extends MaSVGClean{
	
	StoneGame game;
	
	/**
	 * Copy of game.cstate.map taken at construction; newImage does not use it and resolves its
	 * target map through getMap instead.
	 */
	StoneMap map;
	
	public StoneLoader(StoneGame game){
		super();
		this.game=game;
		// game.cstate must already be set when the loader is built, or this line throws.
		map = game.cstate.map;
	}
	
	/**
	 * Builds an InPlay stone and merges it into the cell: an empty cell takes it, a chest cell
	 * holds it as insidechest, and a Random placeholder adopts its type. The returned object is
	 * the new stone, which the map holds only when the cell was empty.
	 */
	public static Stone addStone(StoneMap map, StoneGame game, int posx, int posy, StoneType type ){
		
		Stone stone= new Stone();stone.posx=posx;stone.posy=posy;stone.type =type;stone.status=StoneStatus.InPlay;
		// The chestnut flag is set even when the stone ends up inside a chest or is dropped.
		if(stone.type ==StoneType.Chestnut ) game.cstate.hasChestnuts =true;
		// A negative row counts back from the end of the column, into the rows below the board:
		// with total height maxmapy+addy+below, row -1 becomes index total-1.
		if(posy<0) posy+=StoneState.maxmapy+StoneState.addy+StoneState.below;	// od Y ode rogu
		if(map.map[posx][posy] == null){
			 map.map[posx][posy] = stone;
		}else{
			// The chest's item becomes NormalStone and the new stone is stored inside it, not in
			// the grid.
			if(map.map[posx][posy].type.isChest()){
				map.map[posx][posy].item=StoneItemType.NormalStone;
				map.map[posx][posy].insidechest= stone; 
			}
				
			// A placeholder keeps its own object and only takes the new type, so later lookups of
			// this cell still see the placeholder.
			if(map.map[posx][posy].type ==StoneType.Random){
				map.map[posx][posy].type =type;
			}
		}
		// Stone types get a Stone blocker and lives from getLives; this changes the returned
		// object, which may be the chest content or a stone that is not in the grid.
		if(stone.type .isStone() ){
			stone.blocker =StoneItemType.Stone;
			stone.lives =stone.type .getLives(stone.blocker);
		}
			
		return stone;
	}

	/**
	 * Folds a column past the main board back to a local column: with maxmapx M, column M+1
	 * becomes 0, and 2M+2 becomes 0 on the second spare map.
	 */
	public int getPosx(int posx){
		if(posx>StoneState.maxmapx){
			posx = posx -StoneState.maxmapx - 1;
			if(posx>StoneState.maxmapx){ // dwie rozdzielone mapy
				posx = posx -StoneState.maxmapx - 1;	
			}
		}
		return posx;
	}
	
	/**
	 * Uses the same thresholds as getPosx and returns 0 for the main board, 1 for the first spare
	 * map and 2 for the second.
	 */
	public int getMapNr(int posx){
		int levnr=0;
		if(posx>StoneState.maxmapx){
			levnr=1;
			posx = posx -StoneState.maxmapx - 1;	
			if(posx>StoneState.maxmapx){ // dwie rozdzielone mapy
				levnr=2;
			}
		}
		return levnr;
	}
	
	/**
	 * Returns the map that owns the column, creating a spare map on first use. Its local posx
	 * changes do not reach the caller, so callers still need getPosx, and they must call both
	 * before folding the column.
	 */
	public StoneMap getMap(int posx){
		StoneMap wheremap=null;
		if(posx>StoneState.maxmapx){
			Logg.list("posx", posx, posx -StoneState.maxmapx - 1);
			posx = posx -StoneState.maxmapx - 1;	
			if(posx>StoneState.maxmapx){ // dwie rozdzielone mapy
				Logg.list("posx2", posx, posx -StoneState.maxmapx - 1);
				posx = posx -StoneState.maxmapx - 1;	
				if(game.cstate.sparemap2==null) game.cstate.sparemap2 = new StoneMap();
				wheremap = game.cstate.sparemap2;
				
			}else{
				if(game.cstate.sparemap1==null) game.cstate.sparemap1= new StoneMap();
				wheremap=game.cstate.sparemap1;
			}
		}else{
			wheremap=game.cstate.map;
		}
		return wheremap;
	}
	
	/**
	 * Drawing coordinates of the grid origin; every cell is 83 units wide and high.
	 */
	static final float left=515.5f;
	static final float bottom=27.5f;
	
	
	@Override
	public void newRect(float x, float y, float width, float height,
			float rotation, HashMap<String, String> attributes) {
		
	}

	@Override
	public void newText(float x, float y, float width, float height,
			float rotation, Color color, HashMap<String, String> attributes) {
		// A missing text attribute yields "", which matches none of the keys below.
		String text = getAttribute(attributes, "text", "");
		if( text.equals("DarkBlue:No")){
			game.cstate.darkblue=false;
		}else if( text.equals("DarkBlue:Yes")){
			game.cstate.darkblue=true;
		};
		

		// Separate chain from the DarkBlue checks; within it at most one key takes effect per
		// text.
		if( text.equals("DarkPink:No")){
			game.cstate.darkpink=false;
		}else if( text.equals("DarkPink:Yes")){
			game.cstate.darkpink=true;
		}else if(text.equals("YellowToGold:Yes")){
			game.cstate.yellowtogold=true;
		}else if( text.startsWith("Moves:")){
			// movesonstart keeps the starting move count alongside the value that play will
			// change.
			game.cstate.moves =Mel.splitValue(text, 10);
			game.cstate.movesonstart=game.cstate.moves;
		}else if( text.startsWith("Magnify:")){
			game.cstate.magnify =Mel.splitValue(text, 10);
		}else if(text.startsWith("Goal:")){
			game.cstate.goal =StoneGoal.valueOf(Mel.splitValue(text));
		}else if(text.startsWith("Booster:")){
			// Expects the form Booster:<name>:<number>; only slot 0 of boosters and boostermax is
			// filled, so a second Booster text overwrites the first.
			String t[]= text.split("\\:");
			game.cstate.boosters[0] =Booster.valueOf(t[1].trim());
			game.cstate.boostermax [0]= Mel.getFloat(t[2].trim());
		}else if(text.startsWith("GhostsStep:No")){
			game.cstate.ghostsStep  =0;
			
		}else if(text.startsWith("Colors:")){
			String t[]= text.split("\\:");
			// "Auto" is stored as -1; any other value goes through Mel.getInt.
			if(t[1].trim().equals("Auto"))
				game.cstate.colors=-1;
			else
				game.cstate.colors=Mel.getInt(t[1],7);
		}
	
	}

	@Override
	public void newPath(Array<Vector2> path, HashMap<String, String> attributes) {
		
	}

	@Override
	public void newImage(float x, float y, float width, float height,
			float rotation, HashMap<String, String> attributes) {
		String name = getAttribute(attributes, "name", "");
		if( name.startsWith("gem-")){

			// Column rounds to the nearest cell: x = 681.5 gives (681.5-515.5)/83 + 0.5 = 2.5, so
			// column 2.
			int posx = (int)( ( x-left)/ 83.0f+0.5f );
			// Row truncates toward zero, so any y from bottom-82 up to bottom+82 gives row 0; row
			// -1 needs y at or below bottom-83.
			int posy = (int)( ( y-bottom)/ 83.0f);	// liczone od do³u
		
			// Images left of the grid origin yield a negative column and are skipped.
			if(posx>=0 ){
				
				
				// Row is wrapped here, so addStone receives a non-negative row and does not wrap
				// it again.
				if(posy<0) posy+=StoneState.maxmapy+StoneState.addy+StoneState.below;	// od Y ode rogu
				StoneMap wheremap = getMap(posx);
				posx=getPosx(posx);
				Stone stone= addStone(wheremap, game, posx, posy, StoneType.get(name));
				String t = getAttribute(attributes, "title", "");
				// A non-empty title registers the stone in game.named, replacing any earlier stone
				// with the same title.
				if(!t.equals("")) game.named.put(t, stone);
				
				// CoinRandom is resolved after placement. A Random placeholder in the map that took
				// the CoinRandom type gets the same chosen coin.
				if(stone.type ==StoneType.CoinRandom) stone.type = StoneType.getRandomCoin(game.cstate);
				if(wheremap.map[posx][posy].type ==StoneType.CoinRandom) wheremap.map[posx][posy].type = stone.type;
			}
		}else if( name.startsWith("back-")){
			int posx = (int)( ( x-left)/ 83.0f+0.5f );
			int posy = (int)( ( y-bottom)/ 83.0f);	// liczone od do³u
			
			if(posx>=0 ){
				StoneItemType blocker = StoneItemType.get(name);
				StoneMap wheremap = getMap(posx);
				posx=getPosx(posx);
				// Backgrounds are not wrapped like stones: a negative row r goes to row
				// maxmapy-r+1, so -1 becomes maxmapy+2.
				if(posy>=0)
					wheremap.setBack(posx, posy ,blocker);	// nie mo¿emy dawaæ bloke przy y --- sk¹d to wzi¹æ?
				else
					wheremap.setBack(posx,StoneState.maxmapy-posy+1, blocker);
			}
		}else if( name.startsWith("target-")){
			int posx = (int)( ( x-left)/ 83.0f+0.5f );
			int posy = (int)( ( y-bottom)/ 83.0f);	// liczone od do³u
			
			if(posx>=0 ){
				
				if(posy<0) posy+=StoneState.maxmapy+StoneState.addy+StoneState.below;	// od Y ode rogu
				String tab[] = name.split("-");
				// The name is split on '-' and the parts after the prefix are read as colour and
				// number, so target-<colour>-<number> is expected.
				int color = getInt(tab[1]);
				int nr = getInt(tab[2]);				
				// The map number is taken from the unfolded column, so it must come before
				// getPosx.
				int levnr =getMapNr(posx);
				posx=getPosx(posx);
				StoneTarget t= new StoneTarget();
				t.nr = nr;
				t.map=levnr;
				t.color=color;
				t.posx= posx;
				t.posy=posy;
				t.used=false;
				game.cstate.targets.add(t);
			}
		}else if( name.startsWith("item-")){
			int posx = (int)( ( x-left)/ 83.0f+0.5f );
			int posy = (int)( ( y-bottom)/ 83.0f);	// liczone od do³u
			if(posx>=0 ){
				
				
				if(posy<0) posy+=StoneState.maxmapy+StoneState.addy+StoneState.below;	// od Y ode rogu
				StoneItemType blocker = StoneItemType.get(name);
				StoneMap wheremap = getMap(posx);
				posx=getPosx(posx);
				// An empty cell gets a Random placeholder so the item has a stone to attach to.
				if(wheremap.map[posx][posy]==null){
					Logg.list("NOTFOUND");
					addStone(wheremap, game, posx, posy, StoneType.Random);			
				}
					
				
				// On a cell that already holds a ghost, another ghost adds one life and any other
				// item is stored as subitem; otherwise the item replaces what was there and lives
				// reset to 0.
				if( wheremap.map[posx][posy].item!=null && 
						wheremap.map[posx][posy].item.isGhost()){	// sa duchy
					if( blocker.isGhost())
						wheremap.map[posx][posy].itemlives++;
					else
						wheremap.map[posx][posy].subitem=blocker;
				}else{
					wheremap.map[posx][posy].item=blocker;
					wheremap.map[posx][posy].itemlives=0;
				}
				// onclick defaults to "0"; a value above 1 sets lives to one less, so onclick 3
				// gives itemlives 2, replacing any count built up above.
				int t=getInt(getAttribute(attributes, "onclick", "0"));
				Logg.list( getAttribute(attributes, "onclick", "0"));
				if( t > 1 ){ 
					if(blocker.isGhost()) game.cstate.ghostsStep=2;
					wheremap.map[posx][posy].itemlives = t-1;
				}
			}
			}else if( name.startsWith("backitem-")){
				int posx = (int)( ( x-left)/ 83.0f+0.5f );
				int posy = (int)( ( y-bottom)/ 83.0f);	// liczone od do³u
				
				if(posx>=0 ){
					StoneItemType blocker = StoneItemType.get(name);
					StoneMap wheremap = getMap(posx);
					posx=getPosx(posx);
					// Same row rule as back- images: negative rows map to maxmapy-r+1.
					if(posy>=0)
						wheremap.setBackItem(posx, posy ,blocker);	// nie mo¿emy dawaæ bloke przy y --- sk¹d to wzi¹æ?
					else
						wheremap.setBackItem(posx,StoneState.maxmapy-posy+1, blocker);
				}
		}else if( name.startsWith("blocker-")){
			int posx = (int)( ( x-left)/ 83.0f+0.5f );
			int posy = (int)( ( y-bottom)/ 83.0f);	// liczone od do³u
	
			
			if(posx>=0 ){
				StoneMap wheremap = getMap(posx);
				posx=getPosx(posx);
				StoneItemType type = StoneItemType.get(name);
				// Under-movable blockers go to the aboves layer with the raw row and need no
				// stone; all other blockers attach to a stone.
				if(type.isUnderMovable()){
					wheremap.setAbove(posx, posy, type);
				}else{
					// getFromMapFull reads negative rows from the bottom rows itself; the row is
					// wrapped only when a placeholder has to be created.
					Stone stone=wheremap.getFromMapFull(posx, posy);
					if(stone==null ){
						if(posy<0) posy+=StoneState.maxmapy+StoneState.addy+StoneState.below;	// od Y ode rogu
						stone= addStone(wheremap, game, posx, posy, StoneType.Random);			
					}
						
					
					// Overblockers go to uberblocker; other blockers go to the stone inside a
					// chest when there is one, else to the stone itself.
					if(type.isOverblocker())
						stone.uberblocker=type;
					else
						if(stone.type.isChest() && stone.insidechest!=null ){	// jakby w chiœcie by³ jakiœ blocker
							stone.insidechest.blocker= type;		// TODO: isStone na chest?
						}else{
							stone.blocker=type;		// TODO: isStone na chest?
						}
				}				
			}
		}else if( name.startsWith("helper-")){
			if(name.equals("helper-waterline")){
				// Helper lines round their row to the nearest cell, unlike stones, and store both
				// the row and its pixel height from Stone.getStoneY.
				int posy = (int)( ( y-bottom)/ 83.0f+0.5f);	// liczone od do³u
				game.cstate.waterlevel=posy;
				game.cstate.waterlevelInPixels =Stone.getStoneY(posy);
				
			}else if(name.equals("helper-cornline")){
				int posy = (int)( ( y-bottom)/ 83.0f+0.5f);	// liczone od do³u
				game.cstate.acornlevel=posy;
				game.cstate.acornlevelInPixels =Stone.getStoneY(posy);
			
			}else if(name.equals("helper-linkU")){
				int posx = (int)( ( x-left)/ 83.0f+0.5f );
				int posy = (int)( ( y-bottom)/ 83.0f );	// liczone od do³u
				// Links use the unfolded cell and game.cstate.getFromMap, and bind only when both
				// the stone and its neighbour in the given direction exist.
				Stone stone2= game.cstate.getFromMap(posx, posy+1) ;
				Stone stone= game.cstate.getFromMap( posx, posy) ;
				if(stone!=null &&  stone2!=null)
				game.bindStones(stone,stone2,'U');
			
			}else if(name.equals("helper-linkD")){
				int posx = (int)( ( x-left)/ 83.0f+0.5f );
				int posy = (int)( ( y-bottom)/ 83.0f );	// liczone od do³u
				Stone stone2= game.cstate.getFromMap(posx, posy-1) ;
				Stone stone= game.cstate.getFromMap( posx, posy) ;
				if(stone!=null &&  stone2!=null)
				game.bindStones(stone,stone2,'D');
				
			}else if(name.equals("helper-linkR")){
				int posx = (int)( ( x-left)/ 83.0f+0.5f );
				int posy = (int)( ( y-bottom)/ 83.0f );	// liczone od do³u
				Stone stone2= game.cstate.getFromMap(posx+1, posy) ;
				Stone stone= game.cstate.getFromMap( posx, posy) ;
				if(stone!=null &&  stone2!=null)
				game.bindStones(stone,stone2,'R');
			
			}else if(name.equals("helper-linkL")){
				int posx = (int)( ( x-left)/ 83.0f+0.5f );
				int posy = (int)( ( y-bottom)/ 83.0f );	// liczone od do³u
				Stone stone2= game.cstate.getFromMap(posx-1, posy) ;
				Stone stone= game.cstate.getFromMap( posx, posy) ;
				if(stone!=null &&  stone2!=null)
				game.bindStones(stone,stone2,'L');
			
			}
			
		}else if( name.startsWith("star-")){
			game.cstate.starring =StoneStarring.UnderStars;
			// Star columns truncate instead of rounding.
			int posx = (int)( ( x-left)/ 83.0f );
			int posy = (int)( ( y-bottom)/ 83.0f);	// liczone od do³u
			// The star count is the number after the five-character "star-" prefix.
			int q=Mel.getInt(name.substring(5));
			// For the listed MagicPotion levels the count drops by one, never below 1: star-1
			// stays 1, star-3 becomes 2.
			if(App.game==Games.MagicPotion){
				if( game.cstate.level==198 || game.cstate.level==201  ||
						game.cstate.level==205 || game.cstate.level==208  ||
						game.cstate.level==209 || game.cstate.level==210  ||
						game.cstate.level==212 || game.cstate.level==220  ||
						game.cstate.level==221 || game.cstate.level==123  ||
						game.cstate.level==224 || game.cstate.level==225  ||
						game.cstate.level==227 || game.cstate.level==228  ||
						game.cstate.level==230 || game.cstate.level==238  ||
						game.cstate.level==240 || game.cstate.level==306  ||
						game.cstate.level==319 || game.cstate.level==322  ||
						game.cstate.level==324 || game.cstate.level==329  ||
						game.cstate.level==330 || game.cstate.level==335  ||
						game.cstate.level==338 || game.cstate.level==340  ||
						game.cstate.level==350 || game.cstate.level==354  ||
						game.cstate.level==357

						){
					q--;
					if(q<=0) q=1;
				}
			}
			Logg.list("STAR["+game.cstate.starSet+"]::", posx,posy,q);
			
			// starSet is the next free slot and advances after each star, so stars fill the arrays
			// in the order they are read.
			game.cstate.starX [game.cstate.starSet ]=posx;
			game.cstate.starY [game.cstate.starSet ]=posy;
			game.cstate.starCount [game.cstate.starSet ++]=q;
			
			
			
		}
		
	}

}
