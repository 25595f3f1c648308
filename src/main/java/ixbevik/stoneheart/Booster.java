/*
 * Lists the boosters a player can use, each with a display name, a description, a resource region
 * name and a price that depends on a level number.
 */
package ixbevik.stoneheart;

public enum Booster {
	None, Frog, Feather, Pearl, Turtle, Crab;

	public String getRegionName(){
		// The region name is the declared constant name after a prefix; for example, Frog gives
		// "booster-Frog".
		return "booster-"+this.name();
	}

	public String getName(){
		String s="";
		switch (this){
			case Frog: s="Green Frog"; break;
			case Feather: s="Bluebird's Feather"; break;
			case Pearl: s="Pink Oyster"; break;
			case Turtle: s="Orange Turtle"; break;
			case Crab: s="Red Crab"; break;
			default: s="this";
		}
		return s;
	}
	
	public String getDescription(){
		String s="";
		switch (this){
			case Frog: s="Wrecks the stones trying to catch a fly"; break;
			case Feather: s="Makes one stone fly away"; break;
			case Pearl: s="Pulverizes one color"; break;
			case Turtle: s="Eats a horizontal line of stones"; break;
			case Crab: s="Shuffles a large square"; break;
			default: s="this";
		}
		return s;
	}
	
	public int price(int level){
		// Only levels 5, 10 and 25 have a price table. Any other level, and None at every level,
		// costs 5000. For example, Feather at level 10 costs 300 and Frog at level 25 costs 2000.
		int price = 5000;
		if (level == 5){
			switch (this){
						case Feather: price = 150; break;
						case Frog: price = 500; break;
						case Turtle: price = 500; break;
						case Crab: price = 500; break;
						case Pearl: price = 500; break;
			}
		} else if (level == 10){
			switch (this){
						case Feather: price = 300; break;
						case Frog: price = 1000; break;
						case Turtle: price = 1000; break;
						case Crab: price = 1000; break;
						case Pearl: price = 1000; break;
			}
		} else if (level == 25){
			switch (this){
						case Feather: price = 500; break;
						case Frog: price = 2000; break;
						case Turtle: price = 2000; break;
						case Crab: price = 2000; break;
						case Pearl: price = 2000; break;
			}
		}		
		return price;
	}
}
