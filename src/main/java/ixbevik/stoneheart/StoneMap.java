/*
 * Holds one board as parallel grids indexed [x][y]: stones in map and item types in backs, aboves,
 * items and backitems. Only map has the extra addx columns, and map and items have the extra addy
 * rows; every grid has below rows.
 */
package ixbevik.stoneheart;

public class StoneMap{
	
	public Stone[][] map;
	public StoneItemType[][] backs;
	public StoneItemType[][] aboves;
	public StoneItemType[][] items;  
	public StoneItemType[][] backitems;
	
	public StoneMap(){
		map = new Stone[StoneState.maxmapx+StoneState.addx][StoneState.maxmapy+StoneState.addy + StoneState.below]; 
		backs  = new StoneItemType[StoneState.maxmapx][StoneState.maxmapy+StoneState.below];
		aboves  = new StoneItemType[StoneState.maxmapx][StoneState.maxmapy+StoneState.below];
		items  = new StoneItemType[StoneState.maxmapx][StoneState.maxmapy+StoneState.addy + StoneState.below];
		backitems  = new StoneItemType[StoneState.maxmapx][StoneState.maxmapy+StoneState.below];
		
	}

	/**
	 * Nulls every cell of every layer and keeps the arrays, so the map can be refilled without
	 * reallocating.
	 */
	public void clear() {
		
		if( map!=null )
		for(int x=0; x<map.length;x++)
			for(int y=0; y<map[x].length;y++)
				map[x][y]=null;
		if( backs!=null )
		for(int x=0; x<backs.length;x++)
			for(int y=0; y<backs[x].length;y++)
				backs[x][y]=null;
		
		if( aboves!=null )
		for(int x=0; x<aboves.length;x++)
			for(int y=0; y<aboves[x].length;y++)
				aboves[x][y]=null;

		if( items!=null )
		for(int x=0; x<items.length;x++)
			for(int y=0; y<items[x].length;y++)
				items[x][y]=null;
		
		if( backitems!=null )
		for(int x=0; x<backitems.length;x++)
			for(int y=0; y<backitems[x].length;y++)
				backitems[x][y]=null;
	}

	/**
	 * Reads any stone column and rows up to maxmapy+addy; a negative row y with -y below `below`
	 * reads from the bottom rows, so y = -1 gives the last row. Any other position returns null.
	 */
	public Stone getFromMapFull(int x, int y) {
		Stone stone=null;
		
		if( x >= 0 && x < StoneState.maxmapx+StoneState.addx && y < StoneState.maxmapy+StoneState.addy){
			if( y <0 && -y <StoneState.below) // mo¿e byæ pod spodem
				stone= map [x][StoneState.maxmapy+StoneState.addy + StoneState.below +y];  
			else
			if( y >=0 )
				stone= map [x][y];  
		}
		
		return stone;
	}
	
	/**
	 * Limited to the playable maxmapx by maxmapy area; anything outside returns null.
	 */
	public Stone getFromMap(int x, int y) {
		if( x >= 0 && y >=0 )
			if( x <StoneState.maxmapx && y <StoneState.maxmapy)
				return map [x][y]; 
		
		return null;
	}
	
	public void logMap() {
		
	}
	
	/**
	 * Setters do no bounds checks, so an index outside the layer's size throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setField(int x, int y, Stone stone) {
		map[x][y]=stone;
	}
	
	public void setItem(int x, int y, StoneItemType item) {
		items[x][y]=item;
	}
	
	public void setBack(int x, int y, StoneItemType back) {
		backs[x][y]=back;
	}
	
	public void setAbove(int x, int y, StoneItemType above){
		aboves[x][y]=above;
	}
	
	public void setBackItem(int x, int y, StoneItemType item) {
		backitems[x][y]=item;
	}

	public boolean hasAbove(int posx, int posy) {
		return ( aboves[posx][posy]!=null);
	}

	
}
