/*
 * Polls a billing service through string commands sent to app.order, reading each reply with
 * getIAnswer or getSAnswer right after the order. It runs once every 240 frames. When the
 * inventory is loaded it removes ads if noads is owned; otherwise it consumes a pending purchase
 * and credits it to game state.
 */
package ixbevik.stoneheart;

import ixbevik.lib.simple.MsiApp;

public class StoneStore
{
	public static void storeUpdate(StoneGame game, MsiApp app)
	{
		if(game.frame%240l==12)	// the frame StoneGame.update calls this on
		{
			// BILLING [0]===========================================================================	
			app.order("billing:store");
			if(app.getIAnswer()==1)
			{

				// inventory loaded
				{
					app.order("billing:inventoryLoaded");
					if(app.getIAnswer()==1)
					{
						app.order("billing:has:noads");
						if(app.getIAnswer()==1)
						{
							app.order("ads:remove");
						}
					}
					else
					{
						app.order("billing:wasUpdated");

						app.order("billing:consume");
						if(app.getIAnswer()==1)
						{
							String result=app.getSAnswer();
							if(result!=null)
							{
								// noads adds 50 coins directly and saves at once, while the coinsN
								// products go through addCoins.
								if(result.equals("noads"))
								{
									app.order("ads:remove");
									// addCoins takes an index into the price list, not an amount
									game.cstate.coins+=50;
									game.cstate.savePersistent(game);
								}
								else 
								if(result.equals("coins0"))
								{
									game.addCoins(0);
								}
								else if(result.equals("coins1"))
								{
									game.addCoins(1);
								}
								else if(result.equals("coins2"))
								{
									game.addCoins(2);
								}
								else if(result.equals("coins3"))
								{
									game.addCoins(3);
								}
								else if(result.equals("coins4"))
								{
									game.addCoins(4);
								}

							}
						}

					}
				}
			}
		}

	}

}
