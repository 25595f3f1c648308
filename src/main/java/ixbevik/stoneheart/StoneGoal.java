/*
 * Lists level goals, each with three fixed English messages: the goal prompt, the success line and
 * the failure line, each chosen by a switch on the constant. Auto gives an empty string from all
 * three. The four nut goals form one group through isNut, which isNutAbove and isNutBelow split by
 * the side of the line they ask for.
 */
package ixbevik.stoneheart;

public enum StoneGoal
{
	Auto, Flowers, Bees, Rings, Chests, Sand, Fire, Coins, AcornsAbove, AcornsBelow, ChestnutAbove, ChestnutBelow, Ghosts;

	/**
	 * Always equals isNutAbove() || isNutBelow(), since the four constants here are exactly those
	 * two pairs.
	 */
	public boolean isNut()
	{
		return this == StoneGoal.AcornsAbove || this == StoneGoal.AcornsBelow || this == StoneGoal.ChestnutAbove || this == StoneGoal.ChestnutBelow;
	}

	public boolean isNutAbove()
	{
		return this == StoneGoal.AcornsAbove || this == StoneGoal.ChestnutAbove;
	}

	public boolean isNutBelow()
	{
		return this == StoneGoal.AcornsBelow || this == StoneGoal.ChestnutBelow;
	}



	public String getTextGoal()
	{
		// The empty start value is what comes back for any constant without a case; Auto also sets
		// it explicitly.
		String s = "";
		switch (this)
		{
			case Auto:
				s = "";
				break;
			case Flowers:
				s = "Collect All Flowers!";
				break;
			case Bees:
				s = "Free All Bees";
				break;
			case Rings:
				s = "Find All Rings";
				break;
			case Chests:
				s = "Open All Chests";
				break;
			case Sand:
				s = "Gather All Sand";
				break;
			case Fire:
				s = "Put Out All Fires";
				break;
			case Coins:
				s = "Collect as many coins as you can!";
				break;
			case AcornsAbove:
				s = "Bring all acorns above the line!";
				break;
			case AcornsBelow:
				s = "Bring all acorns below the line!";
				break;
			case ChestnutAbove:
				// The Chestnut goals ask for both acorns and chestnuts, while the Acorns goals ask
				// for acorns only.
				s = "Bring all acorns and chestnuts above the line!";
				break;
			case ChestnutBelow:
				s = "Bring all acorns and chestnuts below the line!";
				break;
			case Ghosts:
				s = "Scare off all the Ghosts!";
				break;
		}
		return s;
	}



	/**
	 * The Above and Below variants share one message, because it does not mention the line.
	 */
	public String getTextCollected()
	{
		String s = "";
		switch (this)
		{
			case Auto:
				s = "";
				break;
			case Flowers:
				s = "All Flowers gathered!";
				break;
			case Bees:
				s = "All Bees are free!";
				break;
			case Rings:
				s = "All Rings are yours!";
				break;
			case Chests:
				s = "All Chests are opened!";
				break;
			case Sand:
				s = "All Sand gathered!";
				break;
			case Fire:
				s = "All Fires put out!";
				break;
			case Coins:
				s = "All Coins collected!";
				break;
			case AcornsAbove:
				s = "All Acorns collected!";
				break;
			case AcornsBelow:
				s = "All Acorns collected!";
				break;
			case ChestnutAbove:
				s = "All Acorns and Chestnuts collected!";
				break;
			case ChestnutBelow:
				s = "All Acorns and Chestnuts collected!";
				break;
			case Ghosts:
				s = "All Ghosts are gone!";
				break;
		}
		return s;
	}

	/**
	 * As with the success messages, each Above and Below pair shares one failure line.
	 */
	public String getTextFailed()
	{
		String s = "";
		switch (this)
		{
			case Auto:
				s = "";
				break;
			case Flowers:
				s = "You haven't gathered all of the Flowers!";
				break;
			case Bees:
				s = "You haven't freed all of the Bees!";
				break;
			case Rings:
				s = "You haven't found all of the Rings!";
				break;
			case Chests:
				s = "You haven't opened all of the Chests!";
				break;
			case Sand:
				s = "You haven't gathered all of the Sand!";
				break;
			case Fire:
				s = "You haven't put out all of the Fires!";
				break;
			case Coins:
				s = "You haven't collected all of the Coins!";
				break;
			case AcornsAbove:
				s = "You haven't collected all of the Acorns!";
				break;
			case AcornsBelow:
				s = "You haven't collected all of the Acorns!";
				break;
			case ChestnutAbove:
				s = "You haven't collected all of the Acorns and Chestnuts!";
				break;
			case ChestnutBelow:
				s = "You haven't collected all of the Acorns and Chestnuts!";
				break;
			case Ghosts:
				s = "You haven't scared off the Ghosts!";
				break;
		}
		return s;
	}
}
