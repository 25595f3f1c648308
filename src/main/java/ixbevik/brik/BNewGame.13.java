package ixbevik.brik;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhysAnimated;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.App;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

    /**
     * Shared across screens because it is static. Holds up to 300 free trail images, starting with
     * room for 16.
     */
    static Pool<MaImage> pool = new Pool<MaImage>(16, 300) {
        @Override
        protected MaImage newObject() {
            return new MaImage();
        }
    };
    /**
     * Up to 100 free falling bonuses and gems are kept for reuse.
     */
    static Pool<BBonus> poolBonus = new Pool<BBonus>(16, 100) {
        @Override
        protected BBonus newObject() {
            return new BBonus();
        }
    };
    Group grGame = new Group();
    Group grShadow = new Group();

    BState state = new BState();

    Array<BBonus> bonuses = new Array<BBonus>(); // list of bonuses in the air
    Array<BBrick> bricks = new Array<BBrick>();
    Array<BBrick> followers = new Array<BBrick>();
    Array<MaPhysAnimated> animable = new Array<MaPhysAnimated>();
    Array<BGhost> ghosts = new Array<BGhost>();
    int bonusMultiplier;
    long lastBonusFrame;
    TextureAtlas atlas2;

    public void addStar(MaImage brick) {
        // A star brick with timeout 1600. starsDropped limits hitBrick to three star drops.
        BBrick b = addBrick(brick.getX(), brick.getY(), 0, 51, 51, "star", "", 1600, "");
        state.starsDropped++;
        b.addAction(Actions.moveBy(0, -1000, 200.0f));
    }
    
    public void addBonus(MaImage brick, char letter) {
        BBonus e = (BBonus)addElement(grGame, getPoolBonus(),"falling-"+letter, (int)brick.getX(), (int)brick.getY(), false);
        e.letter = letter;

        e.setWidth(66.5f);
        e.setHeight(49.75874f);
        e.setOriginX(e.getWidth()/2);
        e.setOriginY(e.getHeight()/2);

        for (int i=0;i<6;i++){
            e.trails[i] = addElement(grShadow, getSafePoolImage(),"light", e.getX(), e.getY(), false);

            // Each trail fades after a delay and goes back to the shared image pool before it is
            // removed from the shadow group.
            e.trails[i].addAction( Actions.sequence(
                Actions.delay(1000.0f),
                Actions.alpha(0,100.0f),
                BActions.returnToPool(e.trails[i], pool),
                Actions.removeActor()
            ));
        }   
        
        // Falls 2000 units, then the body is switched off so a fading bonus stops colliding, then
        // it is handed back to poolBonus before leaving the group.
        e.addAction( Actions.sequence(
            Actions.moveBy(0,-2000,1000.0f),
            MaActions.setBodyActive(false, e),
            Actions.alpha(0,100.0f),
            BActions.returnToPool(e,poolBonus),
            Actions.removeActor()
        ));
        
        e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1,0.5f,30.0f),Actions.scaleTo(1,1,30.0f),Actions.scaleTo(1,0.5f,30.0f),Actions.scaleTo(1,1,30.0f))));
        // The body is rebuilt after the size is set so it matches the new size. Fixed rotation
        // keeps the squash-animated bonus upright.
        e.rebuildBody(1.0f);
        e.body.setFixedRotation(true);

        e.update(true, frame);        
        bonuses.add(e);
        embodied.add(e); // add as embodied
    }

    /**
     * Maps gem type to value: 1 to 2, 2 to 3, 3 to 5, any other to 1. addGem maps a value back to
     * a type the same way.
     */
    public int getGemValue(int type){
        int i = 1;
        switch(type){
            case 1: i=2; break;
            case 2: i=3; break;
            case 3: i=5; break;
            default: i=1; break;
        }
        return i;
    }
    
    public void dropGem(int type, BBrick brick){
        // maxGems is a budget that each drop spends by the gem's value, so it can end below zero.
        // For example, 2 left and a type 3 drop leaves -3, after which no gems drop. With a
        // positive bonusMultiplier, only the sign of maxGems decides.
        if (state.maxGems*bonusMultiplier >= 0){
         
            int value = getGemValue(type);
            state.maxGems -= value;
            
            BBonus e = (BBonus)addElement(grGame, getPoolBonus(),"saffire"+type, (int)brick.getX(), (int)brick.getY(), false);
            e.type = type;
            // The letter is the type's single digit, '0' to '3' for the types addGem passes.
            e.letter = (""+type).charAt(0);

            e.setWidth(35);
            e.setHeight(47);
            e.setOriginX(e.getWidth()/2);
            e.setOriginY(e.getHeight()/2);

            for (int i=0;i<6;i++){
                e.trails[i] = addElement(grShadow, getSafePoolImage(),"light", e.getX(), e.getY(), false);    
                e.trails[i].addAction( Actions.sequence(
                    Actions.delay(1000.0f),
                    Actions.alpha(0,100.0f),
                    BActions.returnToPool(e.trails[i], pool),
                    Actions.removeActor()
                ));
            }

            e.addAction( Actions.sequence(
                Actions.moveBy(0,-2000,1000.0f),
                MaActions.setBodyActive(false, e),
                Actions.alpha(0,100.0f),
                BActions.returnToPool(e,poolBonus),
                Actions.removeActor()
            ));
            e.addAction(Actions.forever(Actions.rotateBy(359.0f, 250.0f)));
            
            e.rebuildBody(1.0f);

            e.update(true, frame);
            bonuses.add(e);
            embodied.add(e); // add as embodied
        }
    }
    
    /**
     * Builds a brick from level data and registers it in bricks and embodied. onclick must not be
     * null, and its first character becomes the drop letter when it is not blank. A timeout of 0
     * leaves counter and delay as BBrick set them.
     */
    public BBrick addBrick(float xxx, float yyy, float rr, float width, float height, String name, String strategy, int timeout, String onclick) {
        BBrick e = (BBrick)addElement(grGame,new BBrick(), name, (int)xxx, (int)yyy,false);

        e.setRotation(rr);
        e.setWidth(width);
        e.setHeight(height);
        e.setOriginCenter();

        e.getStrategy(strategy);
        if (onclick.trim().length() > 0){
            e.drop = onclick.charAt(0);
        }

        if (timeout!=0){
            e.counter = 0;
            e.delay = timeout;
        }  
        e.type = BBrick.getBrickType(name);

        // A flipper keeps its rotation in strategySpeed. At -180 it is shifted right by 76% of its
        // width, and strategyDirection records the resulting x.
        if (name.equals("flipper")){
            e.strategySpeed = e.getRotation();
            followers.add(e);
            if (e.strategySpeed == -180){
                e.setX(e.getX()+e.getWidth()*0.76f);
            }
            e.strategyDirection = e.getX();
        } else
        if (name.equals("swirl")){
            e.addAction(Actions.forever(Actions.rotateBy(-360.0f, 180.0f)));
            BLevelLoader ll = new BLevelLoader(this);
            int arena = state.arenaCurrent;
            int mgems = state.maxGems;
            state.arenaCurrent = -1;
            ll.load("levels/"+state.episode +""+ state.level +"b"+".svg");
            state.arenaCurrent = arena;
            state.maxGems = mgems*2;
            
        } else
        if (name.startsWith("secondpaddle")){
            followers.add(e);
            e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.10f, 1.10f, 150.0f),Actions.scaleTo(1, 1, 150.0f))));
            if (name.equals("secondpaddle3")){
                e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx+10, (int)yyy-10,false);
            } else{
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow", (int)xxx+10, (int)yyy-10,false);
            }
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
        } else
        if (name.equals("star")){
            e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359.0f, 360.0f)) ));

            e.shadow = addElement(grShadow, new MaImage(),"starback", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();

            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(359.0f, 360.0f))));            
            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.25f, 1.25f, 20.0f),
                                                                Actions.scaleTo(1.65f, 1.65f, 20.0f))));      

        } else
        if (name.startsWith("brik-bonus-")){
            e.getColor().a=1;

            e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            // The bonus brick gets a square shadow 30% of the brick's width.
            e.shadow.setWidth(width * 0.3f);
            e.shadow.setHeight(width * 0.3f);
            e.shadow.setOriginCenter();

            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.5f,1.5f, 40.0f),Actions.scaleTo(1.0f, 1.0f, 40.0f))));            

        } else
        if (name.equals("rocker") || name.equals("rocker2")){
            e.getColor().a=1;
            
            if (name.equals("rocker2")){
                e.getColor().r=0.5f;
                e.getColor().g=0.5f;
                e.getColor().b=0.5f;
            }

            e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359.0f, 360.0f))));

            e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();

            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20.0f),
                                                                Actions.scaleTo(1.0f, 1.00f, 20.0f))));    

        } else
        // transparent objects
        if (name.startsWith("brik-white")) {
            e.getColor().a = 0.5f;
        } else        
        // rotating bubbles
        if (name.startsWith("brik-bubble-")){
            e.getColor().a=1;
            // Types -108 and -109 pulse instead of spinning. They are also left out of lineFull
            // below.
            if (e.type == -109 || e.type ==-108){
                e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20.0f),Actions.scaleTo(1.0f, 1.00f, 20.0f))));
            } else {
                e.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-359.0f, 1800.0f))));
            }
            e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();

            e.shadow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 20.0f),
                                                                Actions.scaleTo(1.0f, 1.00f, 20.0f))));    
        } else
        if (e.type == -200) {
            e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx, (int)yyy,false);
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);
            e.shadow.setOriginCenter();
            
            e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 20.0f),
                                                                Actions.scaleTo(1.0f, 1.00f, 20.0f))));        } else        

        if (!e.isWithShadow()){
            e.shadow = null;
        } else{

            if (e.isTriangle()){
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow-t", (int)xxx+10, (int)yyy-10,false);
            } else
            if (e.isRoundR()){
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow-r", (int)xxx+10, (int)yyy-10,false);
            } else
            if (e.isRoundRR()){
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow-rr", (int)xxx+10, (int)yyy-10,false);
            } else            
            if (e.isRound()){
                e.shadow = addElement(grShadow, new MaImage(),"ball-shadow", (int)xxx+10, (int)yyy-10,false);
            } else{
                e.shadow = addElement(grShadow, new MaImage(),"brik-shadow", (int)xxx+10, (int)yyy-10,false);
            }
            e.shadow.setRotation(rr);
            e.shadow.setWidth(width);
            e.shadow.setHeight(height);

        } 
        
        // Type -13 dims its shadow, so a -13 brick must have got a shadow above.
        if (e.type == -13){
            e.shadow.getColor().a = 0.2f;
        }
        
        // The body is rebuilt only after size, rotation and position are final.
        e.rebuildBody(1.0f); 

        embodied.add(e); // add as embodied

        bricks.add(e);
        // init and the strategy run only after the brick is in bricks and embodied.
        e.init();
        e.activateStrategy(this);

        // lineFull counts breakable bricks except types -108 and -109. Types -101 and -110 add one
        // more on top of any count from this check.
        if (e.type != -108 && e.type != -109 && e.isBreakable()){
            state.lineFull ++ ;
        }

        if (e.type == -101){
            state.lineFull++;
        } else
        if (e.type == -110){
            state.lineFull++;
        }

        return e;
    }
    
    /**
     * Every ghost spawns at x = App.width - 100, y = 1250, and linked segments are spaced 30 units
     * apart along x. Types 4 and 6 have no segments, and type 4 always uses strategy 3.
     */
    public void addGhost(int type, int delay, int strategy, int algorithm, int length){
        BGhost ghost;

        if (type == 4){
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost"+type,App.width - 100.0f, 1250,false);
            ghost = gh;
            gh.length = 0;
            gh.algorithm = -1;
            
            ghost.setWidth(60);
            ghost.setHeight(60);        
            ghost.create(atlas2, frame, type, delay, 3);
            
            embodied.add(ghost); // add as embodied
            
        } else
        if (type == 6){
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost"+type,App.width - 100.0f, 1250,false);
            ghost = gh;
            gh.length = 0;
            gh.algorithm = -1;
            
            ghost.setWidth(60);
            ghost.setHeight(60);        
            ghost.create(atlas2, frame, type, delay, strategy);
            
            embodied.add(ghost); // add as embodied
        } else
        if (type == 7){
            // Type 7 uses the type 5 bubble image and one linked segment.
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost" + 5 + "-bubble",App.width - 100.0f, 1250,false);
            ghost = gh;
            gh.length = 1;
            gh.algorithm = 2;
            ghost.setWidth(65);
            ghost.setHeight(65);        
            ghost.create(atlas2, frame, type, delay, 3);
            embodied.add(ghost); // add as embodied

            ghost.counter = 0;
            if (gh.length > 0){
                for (int z=0;z<gh.length;z++){
                    MaPhysImage i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost" + 7,(z*30)+(App.width - 100.0f), 1250,false);
                    i.setWidth(65);
                    i.setHeight(65);
                    gh.link(i);
                    embodied.add(i); 
                }
            }            
        } else   
        if (type == 5){
            state.hasBombGhosts = true;
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost" + type + "-bubble",App.width - 100.0f, 1250,false);
            ghost = gh;
            // Two segments, mine first then light. The reverse after linking puts the light first
            // in linked.
            gh.length = 2;
            gh.algorithm = 2;
            ghost.setWidth(60);
            ghost.setHeight(60);        
            ghost.create(atlas2, frame, type, delay, 3);
            embodied.add(ghost); // add as embodied

            ghost.counter = 0;
            if (gh.length > 0){
                for (int z=0;z<gh.length;z++){
                    MaPhysImage i;
                    if (z == 0){
                        i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost" + type + "-mine",(z*30)+(App.width - 100.0f), 1250,false);
                    } else{
                        i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost" + type + "-light",(z*30)+(App.width - 100.0f), 1250,false);
                    }
                    i.setWidth(60);
                    i.setHeight(60);
                    gh.link(i);
                    embodied.add(i); 
                }
                gh.linked.reverse();
            }
        } else if (type == 3){
            BGhostAlgorithmic gh = (BGhostAlgorithmic) addElement(grGame, new BGhostAlgorithmic(), "ghost"+type,App.width - 100.0f, 1250,false);
            ghost = gh;
            // Length and algorithm come from the caller, and a length of 0 or less links nothing.
            // Each segment swaps draw order with the head.
            gh.length = length;
            gh.algorithm = algorithm;
            
            ghost.create(atlas2, frame, type, delay, strategy);
            embodied.add(ghost); // add as embodied
            
            if (gh.length>0){
                for (int z=0;z<gh.length;z++){
                    MaPhysImage i = (MaPhysImage) addElement(grGame, new MaPhysImage(), "ghost"+type,(z*30)+(App.width - 100.0f), 1250,false);
                    grGame.swapActor(gh,i);
                    gh.link(i);
                    embodied.add(i); // add as embodied
                }     
                gh.linked.reverse();
            }
        }
        else{
            ghost = (BGhost) addElement(grGame, new BGhost(), "ghost"+type,App.width - 100.0f, 1250,false);
            ghost.create(atlas2, frame, type, delay, strategy);
            embodied.add(ghost); // add as embodied
            // Only plain BGhost instances are added to animable.
            animable.add(ghost); //can be animated
        }
        
        // Set for every ghost type before it joins ghosts.
        ghost.readyToTeleport = true;
        ghosts.add(ghost); // also to the ghosts array
    }    

    public void addGem(BBrick brick){
        int value = brick.getGemValue();
        // A gem value of 0 drops nothing. Negative values fall through to type 0.
        if (value != 0){
            if (value >= 5){
                dropGem(3, brick);
            } else if (value >=3){
                dropGem(2, brick);
            } else if (value >=2){
                dropGem(1, brick);
            } else{    
                dropGem(0, brick);
            }
        }
    }
        
    /**
     * The multiplier falls back to 1 unless _bonusinfo exists and at least two -121 bricks are
     * present, in which case it equals their count.
     */
    public void countBonuses(){
        bonusMultiplier = 1;
        if (specialElements.containsKey("_bonusinfo")){
            MaInText i = (MaInText) specialElements.get("_bonusinfo");
            int count = 0;
            for (BBrick b: bricks){
                if (b.type == -121){
                    count++;
                } else 
                if (b.type == -120){
                }
            }

            if (count <= 1){
                i.label.setText("");            
                bonusMultiplier = 1;
            } else{
                i.label.setText("BONUS x"+count+"!");
                bonusMultiplier = count;
                // The jiggle below moves to positions taken from getX/getY when it is built and
                // ends back at that spot. Its steps total 135 time units, so act(1000) first
                // finishes any jiggle still running and the new one starts from the resting
                // position, not from a mid-jiggle offset.
                i.act(1000.0f);
                
                i.addAction( 
                Actions.sequence(
                    Actions.moveTo(i.getX(), i.getY()+10, 20.0f),
                    Actions.moveTo(i.getX(), i.getY()-10, 15.0f),
                    Actions.moveTo(i.getX(), i.getY()+10, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()+5, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()-5, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()+5, 10.0f),                
                    Actions.moveTo(i.getX(), i.getY()+5, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()-5, 10.0f),
                    Actions.moveTo(i.getX(), i.getY()+5, 10.0f),                                
                    Actions.moveTo(i.getX(), i.getY(), 20.0f)
                ));    
            }
        }
    }

    public void hitBrick(BBrick brick, BBall ball) {
        // A hit counts only without a ball or when the ball is not stuck to a paddle.
        if (ball == null || ball.stickedPaddle == null){
            brick.life--;

            // A green channel of exactly 0 costs 5 more life per hit.
            if (brick.getColor().g == 0){
                brick.life-=5;
            }

            // Types -120 and -121 swap on every hit instead of breaking. -121 with life 1 drops to
            // 0, turns into -120 with life 0, and the next hit takes it to -1 and back to -121
            // with life 1. A -121 brick with a green channel of 0 drops to -5, matches neither
            // branch and is removed below.
            if (brick.type == -120 && brick.life <0){
                brick.type = -121;
                brick.life = 1;
                brick.region = getRegion(BBrick.getBrickTypeName(brick.type));
                countBonuses();
            } else if (brick.type == -121 && brick.life >=0){
                brick.type = -120;
                brick.life = 0;
                brick.region = getRegion(BBrick.getBrickTypeName(brick.type));
                countBonuses();
            }
            else{

                if (brick.life < 0){
                    if (brick.drop != ' '){
                        addToDo("dropBonus",brick);
                    }
                    else
                    if (brick.dropsGem()){
                        addToDo("dropGem",brick);
                    }
                    else    
                        if (state.arenaLevels != null && state.starsDropped < 3 && brick.counter > -1000 && 
                        (Math.random() < 0.01f || state.arenaCurrent == state.arenaLevels.length-1)){
                            addToDo("dropStar",brick);
                        }
                    else
                    if (state.mode == 0 && state.extremeMode && Math.random() < state.bonusProbability*2 && !state.noLimit && brick.counter > -1000 && frame-lastBonusFrame > 10){
                        addToDo("dropBonus",brick);
                        lastBonusFrame = frame;  
                    } else
                    if (state.mode == 1 && state.extremeMode  && Math.random() < state.bonusProbability && !state.noLimit && brick.counter > -1000&& frame-lastBonusFrame > 10){
                        addToDo("dropBonus",brick);
                        lastBonusFrame = frame;   
                    } else
                    if (Math.random() < state.bonusProbability && brick.canHaveBonus() && !state.noLimit && brick.counter > -1000&& frame-lastBonusFrame > 10){
                        addToDo("dropBonus",brick);
                        lastBonusFrame = frame;
                    } else 
                    if (Math.random() < state.gemProbability && brick.counter > -1000){
                        addToDo("dropGem",brick);
                    }
                    removeBrick(brick, false);
                    if (ball != null){
                        // pointBoost grows by 0.1 per destroyed brick. From about the fifth break,
                        // each break adds the boost rounded to the nearest integer, e.g. 0.5 gives
                        // 1 and 1.5 gives 2.
                        ball.pointBoost+=0.1f;
                        if (ball.pointBoost >= 0.5f){
                            updateScore(((int)(ball.pointBoost+0.5f)),0,false);
                        }
                    }
                }        
                else
                if (brick.type == -13){
                    brick.getColor().a = 0;
                    brick.counter = 0;
                    brick.delay = 360.0f;
                    animateRubbish(brick, 20, 0, 5);
                } else{
                    updateCracks(brick);
                    animateShine(brick, 30, 0);
                }
            }
        }
    }
}
