package ixbevik.stoneheart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaScreen;
import ixbevik.lib.MaStaticImagePool;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class StoneGame extends Msi {

	public StoneController stonecontroller;
	
	protected StoneMap map;
	
	public Group grGrid;
	
	public long frameScheduledSuccess;
    public int successState;
    public MaImage[] stars;

	public int boosterWaiting;
	
	@Override
	public void action(Object sender, String function, int when) {
        // The prefix tests run in this order, and a name matched by none of them falls through to
        // MaScreen.actionDefault. A new prefix must not shadow an exact name further down.
        if (function.startsWith("stone_")){
            stonecontroller.action(function, sender);
        } else if (function.startsWith("afterflip")){
            app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            app.order("app:restart");
        } else if (function.equals("hideOptions")){
            // The options menu disables grid touches while it is open, so the board ignores taps
            // beneath it. Closing the menu gives touches back to the grid's children only.
            if (controller!=null && grGrid!=null){
                grGrid.setTouchable(Touchable.childrenOnly);
                hideMoveSelector();
            }
        } else if (function.equals("showOptions")){
            if (controller!=null && grGrid!=null){
                grGrid.setTouchable(Touchable.disabled);
                addToDo("select", getSpecialInImage("_showoptions"));
            }
        } else if (function.equals("deselect")){
            if (controller!=null){
                MaInImage image=(MaInImage)sender;
                image.selected=false;
                updateSelector();
            }
        } else if (function.equals("select")){
            if (controller!=null){
                MaInImage image=(MaInImage)sender;
                image.selected=true;
                // The previous selection is cleared first, so at most one image is marked
                // selected.
                if (controller.selected!=null) ((MaInImage)controller.selected).selected=false;
                controller.selected=image;
                selectorreset=true;
                updateSelector();
            }
        } else if (function.startsWith("flipscreen")){
            // Stores the orientation being switched to: vert=1 when the screen is currently wider
            // than tall. After 10 frames "afterflip" resizes again and restarts the app with the
            // new layout.
            if (App.width>App.height){
                Preferences prefs=Gdx.app.getPreferences(App.prefix+"prefs");
                prefs.putInteger("vert", 1);
                prefs.flush();
                app.order("device:flipvertical");
            } else {
                Preferences prefs=Gdx.app.getPreferences(App.prefix+"prefs");
                prefs.putInteger("vert", 0);
                prefs.flush();
                app.order("device:fliphorizontal");
            }
            app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            addToDo("delay:10:afterflip");
        } else if (function.startsWith("facebook")){
            app.openUrl("https://social.example/pages/studio");
            unTouch();
            // one-time reward for following
            Preferences p=cstate.getPrefs();
            // Both social links share the "fgo" key, so the 100-coin reward is paid once in total,
            // not once per network. Any nonzero stored value blocks a second payout.
            int fgo=p.getInteger("fgo", 0);
            if (fgo==0){
                p.putInteger("fgo", -100);
                p.flush();
                cstate.coins+=100;
                cstate.savePersistent(this);
            }
        } else if (function.startsWith("twitter")){
            app.openUrl("https://microblog.example/studio");
            unTouch();
            // one-time reward for following
            Preferences p=cstate.getPrefs();
            int fgo=p.getInteger("fgo", 0);
            if (fgo==0){
                p.putInteger("fgo", -100);
                p.flush();
                cstate.coins+=100;
                cstate.savePersistent(this);
            }
        } else if (function.equals("notonmap")){
            Actor a=(Actor)sender;
            a.remove();
            groups.get(0).addActor(a);
        } else if (function.equals("updateMoves")) {
            updateMoves((Integer)sender);
        } else if (function.equals("magnify")){
            doMagnify();
        } else if (function.equals("closedialogs")){
            hideDialogs();
        } else if (function.equals("skip")){
            // Skip only works in success state 3. It fast-forwards the stage by 100 and brings the
            // scheduled success frame 100 earlier, but never closer than 5 frames from now.
            if (successState==3) { 
                stage.act(100f);
               frameScheduledSuccess-=100;
               if (frameScheduledSuccess<=frame) frameScheduledSuccess=frame+5;
            }
        } else if (function.equals("removeAcorn")){
            // The stone's lives field is read as the removal delay before being overwritten.
            // Reversing these two lines would feed -1000 into the delay.
            Stone stone=(Stone)sender;
            int delay=stone.lives;
            stone.lives=-1000;
            stonecontroller.toremoveInit(delay+1);
            stonecontroller.removeStone(stone, delay);
            
            stonecontroller.toremoveRefresh();
            stonecontroller.reactToMove();
            // Pushes later controller work back by 10 after the removal has been scheduled and the
            // board has reacted.
            stonecontroller.delay+=10;
            stonecontroller.checkPossibleMoves(true);
            updateLevelData(false, false);
        } else if (function.equals("cornline")){
            cornline.add((MaImage)sender);
        } else if (function.equals("clearonload")){
            if (sender instanceof MaInImage) ((MaInImage)sender).load="";
        } else if (function.equals("rateit-rate")){
            Logg.list("RATEIT", function);
            // A review time of -1 is written by every choice except "ask later".
            cstate.nextreviewtime=-1;
            cstate.savePersistent(this);
            openScreen("mainscreen");
            app.openUrl(App.getMarketUrlStart()+"com.example.magicpotion");
            unTouch();
        } else if (function.equals("rateit-normal")){
            cstate.nextreviewtime=-1;
            cstate.savePersistent(this);
            app.openUrl(App.getMarketUrlStart()+"com.example.magicpotion");
            unTouch();
        } else if (function.equals("rateit-asklater")){
            Logg.list("RATEIT", function);
            // ask again in a day
            cstate.nextreviewtime=Mel.getUnixtime()+86400;
            cstate.savePersistent(this);
            openScreen("mainscreen");
        } else if (function.equals("rateit-never")){
            Logg.list("RATEIT", function);
            cstate.nextreviewtime=-1;
            cstate.savePersistent(this);
            openScreen("mainscreen");
        } else if (function.equals("spacebubbles")){
            app.openUrl(App.getMarketUrlStart()+"com.example.spacebubbles");
            Logg.list(App.getMarketUrlStart()+"com.example.spacebubbles");
            unTouch();
        } else if (function.equals("brikextreme")){
            app.openUrl(App.getMarketUrlStart()+"com.example.brickextreme");
            Logg.list(App.getMarketUrlStart()+"com.example.brickextreme");
            unTouch();
        } else if (function.equals("brik")){
            app.openUrl(App.getMarketUrlStart()+"com.example.brik");
            Logg.list(App.getMarketUrlStart()+"com.example.brik");
            unTouch();
        } else if (function.startsWith("lockifunlocked")){
            // Expects "name|level". Level statuses below -1 disable the sender and clear its click
            // action. The "hideifunlocked" branch makes the sender invisible for any status of -1
            // or above.
            String[] parts=function.split("\\|");
            int status=leveldata.loadLevelStatus('l', getInt(parts[1]));
            if (status<-1){
                ((MaInImage)sender).click="";
                ((MaInImage)sender).setTouchable(Touchable.disabled);
            }
        } else if (function.startsWith("blockiflocked")){
            String[] parts=function.split("\\|");
            int status=leveldata.loadLevelStatus('l', getInt(parts[1]));
            if (status<-1) ((MaImage)sender).setTouchable(Touchable.disabled);
        } else if (function.startsWith("hideifunlocked")){
            String[] parts=function.split("\\|");
            int status=leveldata.loadLevelStatus('l', getInt(parts[1]));
            if (status>=-1){
                ((MaImage)sender).clearActions();
                ((MaImage)sender).getColor().a=0f;
            }
        } else if (function.equals("exitlevel")){
            exitLevel();
        } else if (function.equals("exitandretry")){
            app.order("ads:interstitial:show");
            openLevel(state.episode, state.level);
        } else if (function.equals("coinlevel")){
            // With no bonuses the hint shows the levels still needed out of 6. For example, a
            // counter of 4 shows "Solve 2 more levels".
            if (cstate.bonuses<=0){
                MaText t=specialText("_information");
                t.act(1000f);
                t.addSequence(Actions.alpha(1f, 20f), Actions.delay(600f), Actions.alpha(0f, 20f));
                t.setText(gl("Solve ")+(6-cstate.bonusLevelCounter)+gl(" more levels to unlock bonus!"));
            } else {
                int maxcoin=24;
                if (leveldata.loadLevelStatus('l', 30)<=-1) maxcoin=3;
                else if (leveldata.loadLevelStatus('l', 60)<=-1) maxcoin=5;
                else if (leveldata.loadLevelStatus('l', 94)<=-1) maxcoin=14;
                else if (leveldata.loadLevelStatus('l', 301)<=-1) maxcoin=15;
                else if (leveldata.loadLevelStatus('l', 361)<=-1) maxcoin=18;
                else if (leveldata.loadLevelStatus('l', 371)<=-1) maxcoin=22;
                Logg.list("MAXCOINLEVEL", maxcoin);
                openLevel('c', Mel.rand(1, 24));
            }
        } else if (function.equals("play")){
            play((StoneSound)sender);
        } else if (function.startsWith("buybooster")){
            // Expects "buybooster|number|price|count", the format buyBooster writes into its buy
            // buttons. A string with fewer fields throws on the missing index. A price equal to
            // the coin balance is accepted.
            String[] parts=function.split("\\|");
            int number=getInt(parts[1]);
            int price=getInt(parts[2]);
            int count=getInt(parts[3]);
            if (price<=cstate.coins){
                cstate.coins-=price;
                cstate.allboosterunlocked[number]+=count;
                cstate.savePersistent(this);
                cstate.saveBoosters(this);
                // The purchase is saved to both stores first, and only then is the level retried
                // through the to-do queue.
                addToDo("retrylevel");
            } else {
                // Finishing the old sequence first lets repeated taps restart the fade instead of
                // stacking actions.
                specialText("_notenoughcoins0").finishandhide();
                specialText("_notenoughcoins0").addSequence(Actions.alpha(1f, 10f), Actions.delay(120f), Actions.alpha(0f, 10f));
                App.playSound("bzz.ogg");
            }
        } else if (function.startsWith("buycoins")){
            // Expects "buycoins-N" and passes N to storeBuy.
            int option=getInt(function.split("\\-")[1]);
            storeBuy(option);
        } else if (function.equals("topgroup")){
            if (sender instanceof Actor){
                Actor a=(Actor)sender;
                a.remove();
                groups.get(0).addActor(a);
            }
        } else if (function.equals("backfromstorebought")){
            hideStore(true);
        } else if (function.equals("backfromstore")){
            if (round.equals("store")) back();
            else hideStore(false);
        } else if (function.equals("booster0")){
            selectBooster(0);
        } else if (function.equals("booster1")){
            selectBooster(1);
        } else if (function.equals("booster2")){
            selectBooster(2);
        } else if (function.equals("booster3")){
            selectBooster(3);
        } else if (function.equals("booster4")){
            selectBooster(4);
        } else if (function.equals("boost0")){
            tapOnBoost(0);
        } else if (function.equals("boost1")){
            tapOnBoost(1);
        } else if (function.equals("boost2")){
            tapOnBoost(2);
        } else if (function.equals("retrylevel")){
            app.order("ads:interstitial:show");
            // In the store round, a retry reopens the store rather than a level.
            if (round.equals("store")) openScreen("store");
            else openLevel(state.episode, state.level);
        } else if (function.equals("nextlevel")){
            app.order("ads:interstitial:show");
            // The level number advances before opening, so the next level is loaded.
            state.level++;
            openLevel(state.episode, state.level);
        } else if (function.equals("selectlevel")){
            int mapNumber=getChapterFromLevel(state.level);
            Logg.list("map-"+mapNumber);
            addToDo("map-"+mapNumber);
        } else if (function.equals("realstart")){
            hideStartLevel(true);
        } else if (function.equals("start")){
            startRemoveCoins();
            if (!showStartLevelHelp()) hideStartLevel(true);
        } else if (function.equals("movesno")){
            app.order("ads:interstitial:show");
            startRestoreCoins();
            showFailureLevelNext();
            if (controller!=null) addToDo("select", getSpecialInImage("_retry"));
        } else if (function.equals("add5moves")){
            showFailureLevelAdd5Moves();
        } else {
            MaScreen.actionDefault(function, sender);
        }
	}
    
    public MaStaticImagePool poolOfSparks;
    
    /**
     * The magnify count never goes below 0. At 0, a tap only re-clamps the value and shows
     * nothing. Reaching 0 disables and fades out the button.
     */
    public void doMagnify() {
        cstate.magnify--;
        if (cstate.magnify<0) cstate.magnify=0; else {
            stats.intInc("Magnify", 1);
            MaImage magnify=specialImage("_magnify");
            MaText magnifyText=specialText("_magnifycount");
            magnifyText.setText(cstate.magnify);
            if (cstate.magnify==0) {
                magnify.setTouchable(Touchable.disabled);
                MaAnims.FadeOut.once(magnify);
                MaAnims.FadeOut.once(magnifyText);
            }
            for (int star=0; star<3; star++) {
                if (stars[star]!=null){
                    stars[star].finishActions();
                    MaAnims.ScalePulseHide.once(stars[star],10);
                    MaAnims.ScalePulseHide.once(stars[star],60);
                }
            
                for (int x=0; x< StoneState.maxmapx; x++)
                    for (int y=0; y< StoneState.maxmapy; y++){
                        Stone stone=cstate.getFromMapFull(x,y);
                        if (stone!=null && stone.stone!=null && !stone.type.isEmptySpace()){
                            // These are the item kinds highlighted by magnify. Items, subitems and
                            // back items are checked separately, and the back-item list leaves out
                            // NormalStone.
                            if (stone.item.isKey() || stone.item.isButterfly() || stone.item==StoneItemType.Bomb || stone.item==StoneItemType.BombSmall || stone.item==StoneItemType.Sun || stone.item==StoneItemType.Chainsaw || stone.item==StoneItemType.Drop || stone.item==StoneItemType.Ring || stone.item==StoneItemType.NormalStone || stone.item==StoneItemType.Brush) {
                                MaImage e=createItemImage(poolOfSparks.getNext(), stone.item,stone);
                                MaAnims.ScalePulseHide.once(e,10);
                                MaAnims.ScalePulseHide.once(e,60);
                            }
                            if (stone.subitem.isKey() || stone.subitem.isButterfly() || stone.subitem==StoneItemType.Bomb || stone.subitem==StoneItemType.BombSmall || stone.subitem==StoneItemType.Sun || stone.subitem==StoneItemType.Chainsaw || stone.subitem==StoneItemType.Drop || stone.subitem==StoneItemType.Ring || stone.subitem==StoneItemType.NormalStone || stone.subitem==StoneItemType.Brush) {
                                MaImage e=createItemImage(poolOfSparks.getNext(), stone.subitem,stone);
                                // The subitem spark is shifted by 5 and drawn at 90% width so it
                                // stays apart from the item spark on the same cell.
                                e.setX(e.getX()-5);
                                e.setY(e.getY()-5);
                                e.setProportionalWidth(e.getWidth()*0.9f);
                                MaAnims.ScalePulseHide.once(e,10);
                                MaAnims.ScalePulseHide.once(e,60);
                            }
                            StoneItemType type=cstate.getBackItems(x, y);
                            if (type!=null && ( type.isKey() || type.isButterfly() || type==StoneItemType.Bomb || type==StoneItemType.BombSmall || type==StoneItemType.Sun || type==StoneItemType.Chainsaw || type==StoneItemType.Drop || type==StoneItemType.Ring  || type==StoneItemType.Brush)) {
                                MaImage e=createItemImage(poolOfSparks.getNext(), type, stone);
                                MaAnims.ScalePulseHide.once(e,10);
                                MaAnims.ScalePulseHide.once(e,60);
                            }
                        }
                    }
            }
        }
    }
    
    
    protected MaController controller;
    
    
    /**
     * Empty in this class. The shorter play overloads all funnel into it with a default volume of
     * 1.
     */
    public void play(StoneSound soundname, int volhz, float volumemul){
    }
    
    
    public void play(StoneSound soundname) {
        play(soundname, 0, 1f);
    }
    
    public void play(StoneSound soundname, int waited){
        play(soundname, waited, 1f);
    }
    
    public void play(StoneScoreType scoretype, int waited){
        play(scoretype,waited,1f);
    }
    
    public void play(StoneScoreType scoretype, int volhz, float volumemul) {
    }
    
    protected void actionBooster(int i) { }
    
	public StoneState cstate;
    
    /**
     * Redirects the back button so that leaving the store after a purchase goes through
     * hideStore(true).
     */
    public void storeBuy(int x) {
        Logg.list("billing:purchase:coins",x);
        app.order("billing:purchase:coins"+x);
        ((MaInImage)specialImage("_backbutton")).click="backfromstorebought";
    }


    public static SimpleStats stats;
    

    Array<MaImage> cornline;
    
    boolean selectorreset;
    
    
    // DIALOG PART
    
    public void showDialog(String ttitle, String yes, String no, String yesfunction, String nofunction, String ttext, TextureAtlas.AtlasRegion yesprice, TextureAtlas.AtlasRegion timage) {
        // The grid stops taking touches while the dialog is open. A null price or image hides that
        // element instead of keeping an older region.
        grGrid.setTouchable(Touchable.disabled);
        specialText("_dialogtitle").setText(ttitle);
        specialText("_dialogtext").setText(ttext);
        
        MaImage imagei=specialImage("_dialogimage");
        MaImage price=specialImage("_dialogprice");

        if (yesprice!=null) {
            price.region=yesprice;
        }
        else  {
            price.hide(); 
        }
        
        // The width is reapplied after the region changes so the image keeps the new region's
        // proportions.
        if (timage!=null){imagei.region=timage; imagei.setProportionalWidth(imagei.getWidth());}
        else imagei.hide();
        
        specialText("_dialogyes").setText(yes);
        specialText("_dialogno").setText(no);
        
        getSpecialInImage("_dialogyesf").click=yesfunction;
        getSpecialInImage("_dialognof").click=nofunction;
    }
    
    
            ////////////////////////////////////
            // BOOSTERS
            ////////////////////////////////////
    
    public void buyBooster(int extraBooster) {
        // Rebuilds group 1 from the buy-booster layout. In the store round, group 0 is hidden and
        // two store images are removed so they don't show behind it.
        hideDialogs();
    	
        groups.get(1).clear();
        loadScreen("interface/buybooster", groups.get(1));

        if (round.equals("store")){
            groups.get(0).setVisible(false);

            specialImage("_store1").remove();
            specialImage("_store3").remove();
        }
        
        specialText("_dialogtitle").setText(gl(cstate.allboosters[extraBooster].getName()));
        specialText("_dialogtext").setText(gl(cstate.allboosters[extraBooster].getDescription()));

        specialImage("_dialogprice0").region=getRegion("coin"+cstate.allboosters[extraBooster].price(5));
        specialImage("_dialogprice1").region=getRegion("coin"+cstate.allboosters[extraBooster].price(10));
        specialImage("_dialogprice2").region=getRegion("coin"+cstate.allboosters[extraBooster].price(25));
        
        specialImage("_dialogimage").region=getRegion("booster-"+cstate.allboosters[extraBooster].name());
        
        // Each button encodes booster, price and pack size (5, 10 or 25) for the "buybooster"
        // action to parse.
        getSpecialInImage("_buy0").click="buybooster|"+extraBooster+"|"+cstate.allboosters[extraBooster].price(5)+"|"+5;
        getSpecialInImage("_buy1").click="buybooster|"+extraBooster+"|"+cstate.allboosters[extraBooster].price(10)+"|"+10;
        getSpecialInImage("_buy2").click="buybooster|"+extraBooster+"|"+cstate.allboosters[extraBooster].price(25)+"|"+25;
        
        MaText cointext=specialText("_coincount");
        cointext.setText(""+cstate.coins);
        
    }
    
    
    /**
     * Toggles a booster the player owns: if it already sits in a slot, that slot is cleared and
     * its icon dimmed to 0.5 alpha. Otherwise it goes into the first free slot at full alpha. A
     * booster with no units left opens the purchase dialog instead.
     */
    private void selectBooster(int extraBooster) {
        if (cstate.allboosterunlocked[extraBooster]>0) {
            boolean was=false;
            for (int i=0; i<cstate.boosters.length; i++) if (cstate.boosters[i]==cstate.allboosters[extraBooster]) {
                cstate.boosters[i]=Booster.None;
                was=true;
                MaImage b=specialImage("_booster"+extraBooster);
                b.getColor().a=0.5f;
            }
            if (!was) {
                boolean wasselected=false;
                // When every slot is taken, nothing is placed and the icon alpha is left
                // unchanged.
                for (int i=0; i<cstate.boosters.length; i++) if (cstate.boosters[i]==Booster.None) {
                    cstate.boosters[i]=cstate.allboosters[extraBooster];
                    cstate.boostermax[i]=cstate.allboostermax[extraBooster];
                    // A stored maximum of 1 or less means the charge is derived as moves/colors*2,
                    // clamped to 5..20. For example, 30 moves and 5 colors give 12, and 10 moves
                    // and 6 colors give 3, raised to 5. The division is in float, so zero colors
                    // gives infinity, which is cast and clamped to 20.
                    if (cstate.boostermax[i]<=1f){
                        cstate.boostermax[i]=(int)((float)cstate.moves/cstate.colors*2f);
                        if (cstate.boostermax[i]<5) cstate.boostermax[i]=5;
                        if (cstate.boostermax[i]>20) cstate.boostermax[i]=20;
                    }
                    MaImage b=specialImage("_booster"+extraBooster);
                    b.getColor().a=1f;
                    wasselected=true;
                    break;
                }
            } else { 
                // move the remaining boosters to the front slots
                for (int repeat=0; repeat<2; repeat++) {
                    int wasnone=-1;
                    for (int i=0; i<cstate.boosters.length; i++) if (cstate.boosters[i]!=Booster.None && wasnone!=-1){
                        cstate.boosters[wasnone]=cstate.boosters[i];
                        cstate.boosters[i]=Booster.None;
                        break;
                    }else {
                        wasnone=i;
                    }
                }
            }
        	
        }
        else {
        	buyBooster(extraBooster);
        }
    }
    
    
    /**
     * A tap is refused with a buzz while another booster is still pending, or when the slot is
     * empty, not yet fully charged, or the game is not in progress. A boosterWaiting of -1 means
     * no booster is pending.
     */
    private void tapOnBoost(int i) {
        if (boosterWaiting!=-1 || cstate.boosters[i]==Booster.None || cstate.boosterlevels[i]<cstate.boostermax[i] || cstate.status!=MsiStatus.InGame) App.playSound("bzz.ogg");  else {
            stonecontroller.unselectAll();
            boosterWaiting=i;
            // The charge is emptied before the booster acts, so the slot has to refill before it
            // can be used again.
            cstate.boosterlevels[i]=0f;
            animateBlinkBooster(i);
            

            actionBooster(i);
            

            updateBoosterVisibility();
            updateBoosters();
        } 
    }

        
}
