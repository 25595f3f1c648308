package ixbevik.stoneheart;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaStaticImagePool;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Animage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiHorizontalOptions;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.lib.simple.Togg;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;
import ixbevik.newton.NeAnimated;


public class StoneGame extends Msi {


	public static SimpleStats stats;
	public StoneState cstate;	
	protected int EPISODE_COUNT;
	protected MaController controller;


	public Group grGrid;
	public Group grBlinks;
	public MaStaticImagePool poolOfSparks;
	public Animage aniitem;
	
	
    MaImage black[]; 
    MaImage orange[];
    protected MaImage booster[];
    
    boolean selectorreset;
    
    public MsiHorizontalOptions options;
    
    /**
     * coinsfor is indexed 0 to 2 and must hold at least three entries.
     */
    final int coinsfor[];
    
	
	public void showStartLevel(){
		
		
		// The board stops taking touches while the dialog is up.
		grGrid.setTouchable(Touchable.disabled);
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		// interfacetime is 20 only while this screen loads and goes back to 40 after.
		interfacetime = 20;
		loadScreen("interface/start",groups.get(1));interfacetime = 40;
		state.status = MsiStatus.NotStarted;
		
		curIntGroup = groups.get(1);
	
	
		state.timeEnd = -1;
		state.timePaused = 0;
		state.timePauseStarted = -1;
	
		
		reportStart();
		
		
		
		
		// Re-adding both groups puts them last in the stage, so they draw on top with the
		// interface group above the board.
		groups.get(0).remove();
		groups.get(1).remove();
		stage.addActor(groups.get(0));
		stage.addActor(groups.get(1));
		
		
		// Each start of a coin level uses up one bonus. The count never goes below zero and is
		// saved at once.
		if (state.episode=='c') {
			cstate.bonuses--;
			if (cstate.bonuses<0) cstate.bonuses = 0;
			cstate.savePersistent(this);
		}
		
	
		
		MaText info = (MaText) specialElements.get("_info");
		if (info!=null)
		info.setText(gl(cstate.goal.getTextGoal()));
		
	
		
		int status = leveldata.loadLevelStatus(state.episode, state.level);
		if (status>0) {
			for (int i=0;i<status;i++) {
				
				MaImage star = (MaImage) specialElements.get("_startstar"+i);
				if (star!=null) {
					star.region = getRegion("normalstar");
				}
			}
		}

		
		// black, orange and booster must hold at least cstate.boosters.length entries.
		for (int i=0;i<cstate.boosters.length;i++) {
			black[i] = specialImage("_black"+i);
			black[i].finishandhide();
			orange[i] = specialImage("_orange"+i);
			orange[i].finishandhide();
			booster[i] = specialImage("_boost"+i);
			booster[i].finishandhide();
			
		}
		
		
		MaImage magnify = specialImage("_magnify"); 
		magnify.finishandhide();
		// Keeps the layout's X in type before the icon is moved onto the first booster slot.
		magnify.type = (int) magnify.getX();
		MaText magnifyText = specialText("_magnifycount");
		magnifyText.finishandhide();
		magnify.setX(booster[0].getX()); magnifyText.setX( magnify.getX()+magnify.getWidth()*0.45f);
		
		
		

		for (int i=0;i<cstate.allboosters.length;i++) {
			
			MaImage b = specialImage("_booster"+i);
			b.region = getRegion(cstate.allboosters[i].getRegionName());
			b.clearActions();
			b.getColor().a = 0.5f;
			
			MaText t = specialText("_boostercount"+i);
			t.setText(""+cstate.allboosterunlocked[i]);
			
			// boosters that need more colors than the level has are hidden
			if (cstate.allboosters[i]==Booster.Frog && cstate.colors<4||
				cstate.allboosters[i]==Booster.Pearl && cstate.colors<5||	
				cstate.allboosters[i]==Booster.Turtle && cstate.colors<6) {
				specialImage("_tick"+i).hide();
				b.setTouchable(Touchable.disabled);
				b.hide();
				t.hide();
		
				
			} else {
				specialImage("_tick"+i).hide();
			}
			
			if (cstate.allboosters[i]==Booster.None) {
				b.hide();
				specialImage("_tick"+i).hide();
				specialText("_boostercount"+i).hide();
			}
	
		}
		
		if (cstate.allboosters[0]==Booster.None) {
			specialText("_selectboosters").hide();
		}
		
		// A preselected booster that is not among allboosters is cleared to None.
		if (cstate.boosters[0]!=Booster.None) {
			
			boolean was = false;
			
			for (int i=0;i<cstate.allboosters.length;i++) {
				if (cstate.allboosters[i]==cstate.boosters[0]) {
					MaImage b = specialImage("_booster"+i);
					b.region = getRegion(cstate.boosters[0].getRegionName());
					booster[0].type = -1;
					b.getColor().a = 1;  
					specialImage("_tick"+i).show();
					b.setTouchable(Touchable.disabled);
			

					was = true;
				}
			}
			
			if (!was) cstate.boosters[0] = Booster.None;
			
		}
		
		afterLoadingDialog();
		
	}
	
	

	
	public void fillBoosterData() {
	
		initBoosters();
		
		
		for (int i=0;i<cstate.allboosters.length;i++) {
			MaImage b = specialImage("_booster"+i);
			b.region = getRegion(cstate.allboosters[i].getRegionName());
			b.clearActions();
			b.getColor().a = 1;
			
			MaText t = specialText("_boostercount"+i);
			t.setText(""+cstate.allboosterunlocked[i]);
			
			if (cstate.allboosters[i]==Booster.None) {
				b.setTouchable(Touchable.disabled);
				b.getColor().a = 0.3f;
				specialText("_boostercount"+i).hide();
			}
	
		}
	
	
		
		
	}
	
	
	
	public void animateBlinkBooster(int i) {
		MaImage spark =  addElement(grBlinks,poolOfSparks.getNext(),"helpwhite",booster[i].getX(),booster[i].getY(),false);
		spark.clonePosition(booster[i]);
		// The spark starts invisible and is shown only by the pulse animation.
		spark.getColor().a  = 0;
		spark.setOriginCenter();
		MaAnims.ScalePulseHide.once(spark);
		
	}
	
	
	public void updateBoosters() {
		// orange stays unfilled until showStartLevel runs, and until then this does nothing.
		if (orange[0]!=null) {
		
		int count = 0;
		for (int i=0;i<cstate.boosters.length;i++) {
			
			if (cstate.boosters[i]!=Booster.None) {
				count++;
			
				// The zero check keeps an unset maximum from dividing by zero; the bar collapses
				// instead. orange[i].type holds the bar's full width.
				if (cstate.boostermax[i]!=0) orange[i].setWidth( (cstate.boosterlevels[i]/cstate.boostermax[i])*orange[i].type); else  orange[i].setWidth(0);
				
				
				if (cstate.boosterlevels[i]>=cstate.boostermax[i]) {
					
					
					orange[i].setWidth(orange[i].type);
						
					// The red channel marks a booster that is already ready. The blink plays only
					// on the first update that finds it full, because r is set to 1 right after.
					if (booster[i].getColor().r!=1) {
						
						animateBlinkBooster(i);
						
					}
					
					booster[i].getColor().r = 1;
					booster[i].getColor().g = 1;
					booster[i].getColor().b = 1;
					booster[i].getColor().a = 1;
					
					MaAnims.FadeOut.once(black[i]);
					orange[i].setWidth(0);
					
				}	
			}
		}
		
		
		
		
		
		MaImage magnify = specialImage("_magnify"); 
		MaText magnifyText = specialText("_magnifycount");
		
		if (cstate.magnify>0) {
			
			
			// The fade starts only while the icon is still partly transparent, so repeated updates
			// do not restart it.
			if (magnify.getColor().a<1) {
				MaAnims.FadeIn.once(magnify);
				MaAnims.FadeIn.once(magnifyText);
			}
			
			
			
			// The magnify icon takes the slot after the active boosters. With three or more
			// active, it sits left of slot 2 by its width plus 15.
			if (count==2) magnify.setX(booster[2].getX());
			else
			if (count==1) magnify.setX(booster[1].getX());
			else 
			if (count==0) magnify.setX(booster[0].getX());
			else magnify.setX(booster[2].getX()-booster[2].getWidth()-15);
			
			magnifyText.setX(magnify.getX()+magnify.getWidth()*0.45f);

			
			
		}
		
		
		
		
		}
		
	}
	
	
	public void showSuccess() {
		
		
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		interfacetime = 20;
			loadScreen("interface/finish-found",groups.get(1));interfacetime = 40;
			state.status = MsiStatus.FinishedSuccess;
			
			curIntGroup = groups.get(1);
		
		
		groups.get(0).remove();
		groups.get(1).remove();
		stage.addActor(groups.get(0));
		stage.addActor(groups.get(1));
		
		state.timeEnd = -1;
		state.timePaused = 0;
		state.timePauseStarted = -1;
		
		
		MaText info = (MaText) specialElements.get("_info");
		if (info!=null) info.setText(gl(cstate.goal.getTextCollected()));
		
		afterLoadingDialog();
		

		startRestoreCoins();
		
	}
	
	
	public void startRemoveCoins() {
	
	
		
	}

	
	public int getLevelCount(int set) {
		
		return 30;
		
	}

	
	public void startRestoreCoins() {
		
		
	
		
	}
	
	/**
	 * Walks the cumulative level counts. With 30 levels per episode, level 45 passes 30 and stops
	 * at 60, giving chapter 2. A level beyond all episodes, or an EPISODE_COUNT of 0, gives 1.
	 */
	private int getChapterFromLevel(int level) {
	
		int lev = 0;
		
		for (int i=0;i<EPISODE_COUNT;i++) {
			lev+=getLevelCount(i+1);
			if (level<=lev)  return i+1;
		}
		
		return 1;
		
		
	}
	
	
	public String getLevelName(int level , int episode, boolean full) {
		
		return leveldata.getLevelName(state.level, state.episode, true);
		
	}
	
	
	public void actionAnimateText(MaText text) {
		
	}
	
	public void actionAnimateTextBonus(MaText text) {
		
	}
	
	
	public void afterLoadingDialog() {
		MaText info = (MaText) specialElements.get("_levelname");
		if (info!=null) info.setText(getLevelName(state.level, state.episode,true));
			
		
		MaText coinUnlocked = (MaText) specialElements.get("_coinunlocked");
		if (coinUnlocked!=null) coinUnlocked.hide(); 
		
				
			MaImage item = (MaImage) specialElements.get("_item");
			if (item!=null) {
				
				String goal = "goal-"+cstate.goal.name();
				Group parent = item.getParent();
				
			
				// replace the static goal image with an animated one
				if (parent!=null) {
					item.remove();
					
					
					Animage newItem = (Animage) addElement(parent, new Animage(), goal,(int)item.getX(),(int)item.getY(),false);
					newItem.setRotation(0);
					newItem.setHeight(item.getHeight());
					newItem.setWidth(item.getWidth());
					newItem.setOriginCenter();
					
					newItem.animated = new NeAnimated(newItem,getAnimationAtlas(goal),goal);
				
					newItem.animated.animScale = 1;
				
					newItem.animated.animShiftX = item.getWidth()*0.7f;
					newItem.animated.animShiftY = item.getHeight()*0.1f;
					newItem.animated.pushAnimation("idle", false, true);
					
					parent.addActor(newItem);
					
				
			
					// Only one animated goal image is kept; the previous one is removed.
					if (aniitem!=null) aniitem.remove();
					aniitem = newItem;
					
				// Dropping "_item" stops a later call on this screen from replacing it again.
				specialElements.remove("_item");
				}
				
				 
			}
			
	
			
			MaText endtext = specialText("_endtext");
			
			if (endtext!=null) {
				
				if (state.episode=='c') {
					
					
					// Thresholds run from highest to lowest, so the first match wins. With goalmax
					// 20 and goaltotal 15, 16 is not reached but 15 is, giving "SPOOKY!". Below 5%
					// the text is left as loaded.
					if (cstate.goaltotal>=cstate.goalmax) endtext.setText(gl("ENCHANTING!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.80f) endtext.setText(gl("MAGICAL!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.75f) endtext.setText(gl("SPOOKY!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.50f) endtext.setText(gl("Great!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.30f) endtext.setText(gl("Nice!"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.10f) endtext.setText(gl("OK"));
					else	if (cstate.goaltotal>=cstate.goalmax*0.05f) endtext.setText(gl("Could be better"));
					
					actionAnimateTextBonus(endtext);
					
				} else {
				
					actionAnimateText(endtext);
				
					if (cstate.stars==0) endtext.setText(gl("Could be better"));
					else if (cstate.stars==1) endtext.setText(gl("Nice!"));
					else if (cstate.stars==2) endtext.setText(gl("Magical!"));
					else if (cstate.stars==3) endtext.setText(gl("Enchanting!"));
					else endtext.setText(gl("OK"));
				}
				
			}	
		
			
			if (state.episode=='c'){
				
				MaText t = specialText("_coinratio");
				if (t!=null) t.setText(cstate.goaltotal);
				
			}
			
			
			if (controller!=null) {
				controller.selectingGroup = groups.get(1);
				
				updateSelector();
				
			}
			
	}
	
	@Override
	public void updateScore() {
		
		// Redraws only when the score changed, or when it is zero so that the first value is
		// shown. The %,d grouping follows the default locale.
		if (state.lastupdated!=state.lastscore || state.lastscore==0) if (specialElements.containsKey("_score")) {
			MaInText text =  (MaInText) specialElements.get("_score");
			
			text.setText(""+String.format("%,d", state.lastscore));
			
			state.lastupdated = state.lastscore;
			
			Togg.log(0,"updateScore"+state.lastscore);
			
			}
		
	}
	
	
	public void checkUnlockedCoinLevel() {
		
	
	}
	
	public void showFinishLevel() {
		
		grGrid.setTouchable(Touchable.disabled);
		
		if (aniitem!=null) aniitem.remove();
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		interfacetime = 20;
		
		if (state.episode=='c') {
			
			loadScreen("interface/coinlevel",groups.get(1));
		
		} else {
			
			loadScreen("interface/finish",groups.get(1));
			
			// checkUnlockedCoinLevel may raise bonuses. If the count did not grow, the bonus
			// button and text are hidden.
			int bonuses = cstate.bonuses;
			checkUnlockedCoinLevel();
			if (bonuses>=cstate.bonuses) {
				specialImage("_bonusbutton").hide();
				specialText("_bonustext").hide();
			}			
			
		}
			
		interfacetime = 40;
		curIntGroup = groups.get(1);
	
	
		state.timeEnd = -1;
		state.timePaused = 0;
		state.timePauseStarted = -1;
		
		
		MaText t = specialText("_scoretext");
		if (t!=null) t.setText(gl("Score:")+" "+Mel.addZeroDots(cstate.score));
		
		t = specialText("_highscoretext");
		if (t!=null) t.setText(gl("Highscore:")+" "+Mel.addZeroDots(leveldata.loadLevelHighscore(state.level, state.episode)));
		
		
		afterLoadingDialog();

		
	}
	
	
	/**
	 * The value rises 0.1 per ten levels of episode 'l': levels 0 to 9 give 0.2 and 80 up give 1.
	 * Every other episode gives 0.
	 */
	public float getLevelStarValue(char episode, int level) {
		
		if (episode=='c') return 0;
		
		if (episode=='l') {
			if (level<10) {
				return 0.2f;
			} else
			if (level<20) {
				return 0.3f;
			} else
			if (level<30) {
				return 0.4f;
			} else
			if (level<40) {
				return 0.5f;
			} else
			if (level<50) {
				return 0.6f;
			} else
			if (level<60) {
				return 0.7f;
			} else
			if (level<70) {
				return 0.8f;
			} else
			if (level<80) {
				return 0.9f;
			} else
			if (level<90) {
				return 1;
			} else
			return 1;
		} else {
	
				return 0;
		
			
		}
		
	};
		
	
	
	public void storeRefreshData() {
		
		
		if (specialText("_amount0")!=null) {
		
			
			coinsGetPrices();
			MaText t = specialText("_amount0");
			t.setText(String.format("%,d",coinsfor[0]));
			t = specialText("_amount1");
			t.setText(String.format("%,d",coinsfor[1]));
			t = specialText("_amount2");
			t.setText(String.format("%,d",coinsfor[2]));
			
			

			specialText("_price0").setText("$2");
			specialText("_price1").setText("$5");
			specialText("_price2").setText("$6");
	
		
		}
		
	}
	
	public void coinsGetPrices() {

		coinsfor[0] = 2000;
		coinsfor[1] = 20000;
		coinsfor[2] = 22000;
		
		
	}
	
	/**
	 * i indexes coinsfor. The coins are saved immediately.
	 */
	public void addCoins(int i) {
		
		coinsGetPrices();
		
		cstate.coins+=coinsfor[i];
		
		cstate.savePersistent(this);
		
		
		
	}
	
	/**
	 * From the store round this only goes back. Otherwise the failure dialog is rebuilt, and
	 * without a purchase it moves on to the retry options.
	 */
	public void hideStore(boolean bought) {
		
		if (round.equals("store")) {
			back();
		} else 
		if (!bought) {
			hideDialogs();
			showFailureLevel();

			showFailureLevelNext();
		} else {
			hideDialogs();
			showFailureLevel();
		}
		
		
		
	}
	
	public void showFailureLevelAdd5Moves() {

		
		grGrid.setTouchable(Touchable.disabled);
		
		// The check lets a purchase through when coins are one short. With a price of 10 and 9
		// coins, 9+1 is not below 10, so the purchase goes ahead, coins drop to -1 and are clamped
		// to 0 below.
		if (cstate.coins+1<cstate.priceAdd5Moves) {
			
			app.order("billing:store");
			if (app.getIAnswer()==0) {
				
				app.order(":In-app purchases not active.");
				
			} else {

				hideDialogs();
				groups.get(1).clear();
				loadScreen("interface/coinstore",groups.get(1));
				storeRefreshData();
				
			}
			
		} else {
		
			
			cstate.coins -=cstate.priceAdd5Moves;
			if (cstate.coins<0) cstate.coins = 0;
			
			cstate.savePersistent(this);
			
			
			// Moves are set to 5, not added.
			cstate.moves = 5;
			

			// each purchase raises the price of the next one
			if (cstate.priceAdd5Moves==10) {
				cstate.priceAdd5Moves = 20; 
			} else
			if (cstate.priceAdd5Moves==20) {
				cstate.priceAdd5Moves = 30; 
			} else
				if (cstate.priceAdd5Moves==30) {
					cstate.priceAdd5Moves = 50; 
				} else	
			if (cstate.priceAdd5Moves==50) {
				cstate.priceAdd5Moves = 100; 
			} else
			if (cstate.priceAdd5Moves==100) {
				cstate.priceAdd5Moves = 200; 
			} else
			if (cstate.priceAdd5Moves==200) {
				cstate.priceAdd5Moves = 500; 
			} else
			if (cstate.priceAdd5Moves==500) {
				cstate.priceAdd5Moves = 1000; 
			} else
			if (cstate.priceAdd5Moves==1000) {
				cstate.priceAdd5Moves = 2000; 
			} else
			if (cstate.priceAdd5Moves==2000) {
				cstate.priceAdd5Moves = 5000; 
			} else
				cstate.priceAdd5Moves = 5000; 
			
			// By here the price has moved one step along 10, 20, 30, 50, 100, 200, 500, 1000,
			// 2000, 5000. Any value off that ladder, 5000 included, becomes 5000.
			state.status = MsiStatus.InGame;
			updateLevelData(false,false);

			hideDialogs();
			
		}	
	}
	
	public void showFailureLevelNext() {
		
		grGrid.setTouchable(Touchable.disabled);
		
		MaText t =specialText("_bettertime");
		// Fades back in the retry controls that showFailureLevel hid.
		t.addAction(Actions.alpha(1,10));
		
		t =specialText("_retrytext");
		t.addAction(Actions.alpha(1,10));
		
		MaImage i =specialImage("_retry");
		i.addAction(Actions.alpha(1,10));
		i =specialImage("_backbutton");
		i.addAction(Actions.alpha(1,10));
		
		
		
		
		specialText("_movestexta").hide();
		specialText("_movestextb").hide();
		
		specialText("_textyes").hide();
		specialText("_textno").hide();
		
		specialImage("_moves1").hide();
		specialImage("_buttonyes").hide();
		specialImage("_buttonno").hide();
		
		
		
		
		// A total of at least goalmax-1 counts as a near miss. With goalmax 20, a total of 19
		// plays the close sound and 18 plays the plain one.
		if (cstate.goaltotal>cstate.goalmax-2) {
			play(StoneSound.DisappointmentClose);
		} else {
			play(StoneSound.Disappointment);
		}
		
		stats.intInc("Failure", 1);
		
		
	}
	
	
	
	public void showFailureLevel() {
		
		grGrid.setTouchable(Touchable.disabled);
		
		if (aniitem!=null) aniitem.remove();
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();

		reportFailure();
		
		
		
		interfacetime = 20;
		if (state.episode=='c') {
			play(StoneSound.Win1);
			loadScreen("interface/coinlevel",groups.get(1));
		} else {
			play(StoneSound.Fail1);
			loadScreen("interface/failure",groups.get(1));
	
		
		}
		interfacetime = 40;
		groups.get(0).setVisible(false);
		state.status = MsiStatus.NotStarted;
		curIntGroup = groups.get(1);
	
	
		state.timeEnd = -1;
		state.timePaused = 0;
		state.timePauseStarted = -1;
		
		
		MaText t =specialText("_bettertime");
		if (t!=null) t.hide();
		
		t =specialText("_retrytext");
		if (t!=null) t.hide();
		
		MaImage  i =specialImage("_retry");
		if (t!=null) i.hide();
		
		i =specialImage("_backbutton");
		if (t!=null) i.hide();
		
		
		
		i =specialImage("_moves1");

		if (i!=null)
		i.region = getRegion("coin"+cstate.priceAdd5Moves);
		
		
		
		afterLoadingDialog();

		
		// An answer of 0 means billing is not active. A player who cannot afford moves then goes
		// straight to the retry options.
		app.order("billing:store");
		if (app.getIAnswer()==0)
			if (cstate.coins+1<cstate.priceAdd5Moves)
				showFailureLevelNext();
		
		
		
		
	}

	
	
	
	public void hideDialogs() {
		
		// Acts only in the "level" round.
		if (round.equals("level")) {
			groups.get(0).setVisible(true);
			makeGroupUntouchable(groups.get(1));
			groups.get(1).addAction(Actions.alpha(0,10));
			curIntGroup = groups.get(0);
	
			if (aniitem!=null)  MaAnims.FadeOut.remove(aniitem);
			
			hideMoveSelector();
			options.hideOptions();
			
			
		}
		
	}
	
	
	
	
	public void hideMoveSelector() {
		
		Logg.list("hideMoveSelector", grGrid.getTouchable());
		
		grGrid.setTouchable(Touchable.childrenOnly);
		if (controller!=null) {

			float mindistance = 10000;

			// select the swappable stone closest to the grid center
			MaInImage center =  cstate.grid[StoneState.maxmapx/2][StoneState.maxmapy/2];
			MaInImage target = null;
			
			for (int x=0;x<StoneState.maxmapx;x++) {
				for (int y=0;y<StoneState.maxmapy;y++) {
					
						Stone stone = cstate.getFromMapFull(x, y);
					
						if (stone!=null && stone.isSwappable(cstate))	{
							
							MaInImage in = cstate.grid[x][y];
						
							float d = in.dstc(center);
							if (d<mindistance) {
								mindistance = d;
								
								target = in;
								
							}			
						
					}
					
					
					
				}
			}
			
			// When no stone can be swapped, selection falls back to the options button.
			if (target==null)
				target = getSpecialInImage("_showoptions");
			
			
			selectorreset = true;
			
			addToDo("select", target);

			Logg.list("SELECTED:", target.click);
		}
	
	}

	
}
