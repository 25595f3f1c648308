package ixbevik.newton;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction{

    public static NeSettings settings=new NeSettings();
    public NePlatformerElements elements;


    public int multiplayer;


    @Override
    public void newtonContactBegin(Contact contact){

        Fixture f1=contact.getFixtureA();
        Fixture f2=contact.getFixtureB();
        Body b1=contact.getFixtureA().getBody();
        Body b2=contact.getFixtureB().getBody();
        NeElementData ne1= (NeElementData) b1.getUserData();
        NeElementData ne2= (NeElementData) b2.getUserData();

        // If one is transparent
        if(ne1.type==NeElementType.Transparent || ne2.type==NeElementType.Transparent){
            contact.setEnabled(false);
            return;
        }
        // Detector
        if(ne1.type==NeElementType.Detector){
            detectedContact(ne2, ne1);
            contact.setEnabled(false);
            return;
        }else if(ne2.type==NeElementType.Detector){
            detectedContact(ne1, ne2);
            contact.setEnabled(false);
            return;
        }

        // These are separate ifs, not else-ifs. A character touching a monster runs both handlers.
        if(ne1.type==NeElementType.Character){
            characterContactBegins(ne1, f1, ne2);
        }else if(ne2.type==NeElementType.Character){
            characterContactBegins(ne2, f2, ne1);
        }

        if(ne1.type==NeElementType.Monster){
            monsterContactBegins(ne1, f1, ne2);
        }else if(ne2.type==NeElementType.Monster){
            monsterContactBegins(ne2, f2, ne1);
        }

        if(ne1.type==NeElementType.CharacterLegs){
            characterContactLegsBegins(ne1, f1, ne2, contact);
        }else if(ne2.type==NeElementType.CharacterLegs){
            characterContactLegsBegins(ne2, f1, ne1, contact);
        }


        // ARROW HIT ==============================================================================
        if(ne1.type==NeElementType.Arrow || ne1.type==NeElementType.ArrowDouble || ne1.type==NeElementType.ArrowCurve ||
                ne1.type==NeElementType.ArrowDoubleStop || ne1.type==NeElementType.ArrowEye || ne1.type==NeElementType.ArrowField ||
                ne1.type==NeElementType.ArrowRound ||  ne1.type==NeElementType.ArrowStop || ne1.type==NeElementType.ArrowStopStop ||
                ne1.type==NeElementType.ArrowX2 ||  ne1.type==NeElementType.ArrowX3 || ne1.type==NeElementType.ArrowX4 ||
                ne1.type==NeElementType.ArrowIgnore || ne1.type==NeElementType.ArrowD2 ||  ne1.type==NeElementType.ArrowD3 || ne1.type==NeElementType.ArrowD4){
            arrowContactBegins(ne1, f1, ne2, contact);
        }else if(ne2.type==NeElementType.Arrow || ne2.type==NeElementType.ArrowDouble || ne2.type==NeElementType.ArrowCurve ||
                ne2.type==NeElementType.ArrowDoubleStop || ne2.type==NeElementType.ArrowEye || ne2.type==NeElementType.ArrowField ||
                ne2.type==NeElementType.ArrowRound ||  ne2.type==NeElementType.ArrowStop || ne2.type==NeElementType.ArrowStopStop ||
                ne2.type==NeElementType.ArrowX2 ||  ne2.type==NeElementType.ArrowX3 || ne2.type==NeElementType.ArrowX4 ||
                ne2.type==NeElementType.ArrowIgnore
                 || ne2.type==NeElementType.ArrowD2 ||  ne2.type==NeElementType.ArrowD3 || ne2.type==NeElementType.ArrowD4){
             arrowContactBegins(ne2, f1, ne1, contact);
        }

    }


    public void detectedContact(NeElementData ne1, NeElementData ne2){
    }


    // Arrow touched something, now let's see who and what
    public void arrowContactBegins(NeElementData arrow, Fixture f1, NeElementData victim, Contact contact){

        // Monster sub-fixtures are skipped, so only the monster's main body reacts to arrows.
        if(victim.type==NeElementType.MonsterTop) return;
        if(victim.type==NeElementType.MonsterLegs) return;


        if(victim.actor instanceof NeActorPlus){
            NeActorPlus an=(NeActorPlus) victim.actor;
            if(an.properties.contains(NeProperty.DontFollowArrows)) return;
            if(((NeActor)victim.actor).type==-100 ){ return;}
        }else if(victim.actor instanceof NeActor){
            NeActor an=(NeActor) victim.actor;
            if(an.type==-100 ){ return;}
        }

        // Let's find if this victim is on arrow's Motions list
        NeMotion tmpMotion;

        // The first motion whose actor is the victim handles the hit.
        for(int i=0; i<elements.motions.size; i++){
            tmpMotion=elements.motions.get(i);
            if(tmpMotion.actor==victim.actor){

                // Once an ArrowIgnore hit sets ignoreNext, every later arrow hit on this motion
                // stops here. Nothing in this class clears the flag.
                if(tmpMotion.ignoreNext){ return; }

                // Modifier arrows only change motion settings and return. The heading, arrowType
                // and arrowCount stay as they were.
                if(arrow.type==NeElementType.ArrowEye){
                    tmpMotion.onlyWhenInEyeSight=true;

                    if(arrow.actor instanceof NeWall){
                        NeWall w=(NeWall)arrow.actor;
                        tmpMotion.eyeSightPoint.x=w.x;
                        tmpMotion.eyeSightPoint.y=w.y;
                    }

                    return;
                }else if(arrow.type==NeElementType.ArrowStopStop){
                    tmpMotion.dirArrows.x=0;
                    tmpMotion.dirArrows.y=0;
                    tmpMotion.arrowType=NeElementType.ArrowStopStop;
                    addToDo("stopmovement", tmpMotion.actor);
                    return ;
                }else if(arrow.type==NeElementType.ArrowField){
                    tmpMotion.onlyWhenInField=true;
                    return;
                }else if(arrow.type==NeElementType.ArrowX2){
                    tmpMotion.speedMultiplier=2.00f;
                    return;
                }else if(arrow.type==NeElementType.ArrowX3){
                    tmpMotion.speedMultiplier=3.00f;
                    return;
                }else if(arrow.type==NeElementType.ArrowX4){
                    tmpMotion.speedMultiplier=4.00f;
                    return;
                }else if(arrow.type==NeElementType.ArrowD2){
                    tmpMotion.speedMultiplier=0.5f;
                    return;
                }else if(arrow.type==NeElementType.ArrowD3){
                    tmpMotion.speedMultiplier=0.3333333333333333333333f;
                    return;
                }else if(arrow.type==NeElementType.ArrowD4){
                    tmpMotion.speedMultiplier=0.25f;
                    return;
                }else if(arrow.type==NeElementType.ArrowIgnore){
                    tmpMotion.ignoreNext=true;
                    return;
                }

                tmpMotion.arrowCount=0;

                tmpMotion.arrowType=arrow.type;

                tmpMotion.actor.followPhysics=true;

                Vector2 prevDir=poolOfVectors.obtain();
                prevDir.set(tmpMotion.dirArrows);
                NeWall w=(NeWall) arrow.actor;

                tmpMotion.dirArrows.x=0;
                tmpMotion.dirArrows.y=1;
                // A unit vector along the arrow. setAngle is in degrees from the x axis, so r=0
                // points up (0,1) and r=90 points left (-1,0).
                tmpMotion.dirArrows.setAngle(90+w.r);

                if(arrow.type==NeElementType.ArrowRound){
                    // For round arrows dirArrows holds the wall's centre point, not a direction,
                    // and dirAngle holds the wall's rotation.
                    tmpMotion.dirArrows.x=w.x+w.width/2;
                    tmpMotion.dirArrows.y=w.y+w.height/2;
                    tmpMotion.dirAngle=w.r;
                    return;
                }else
                //Move along the axis
                if(arrow.type==NeElementType.ArrowDouble || arrow.type==NeElementType.ArrowDoubleStop){
                    // Picks which of the two axis directions to keep: 90+r (aDif1) or r (aDif2).
                    // The one nearer the previous heading wins, and a tie keeps r. Vector2.angle()
                    // is in degrees, 0 to 360. Example: previous heading 90 and r=0 give aDif1=0
                    // and aDif2=90, so the heading goes back to 90.
                    float aDif1=Math.abs(tmpMotion.dirArrows.angle() - prevDir.angle());
                    if(aDif1>180){
                        aDif1=(prevDir.angle()+360) - tmpMotion.dirArrows.angle();
                    }


                    tmpMotion.dirArrows.x=0;
                    tmpMotion.dirArrows.y=1;
                    tmpMotion.dirArrows.setAngle((90+w.r)-90);

                    float aDif2=Math.abs(tmpMotion.dirArrows.angle() - prevDir.angle());
                    if(aDif2>180){
                         aDif2=(prevDir.angle()+360) - tmpMotion.dirArrows.angle();
                    }


                    if( aDif2 > aDif1 ){
                        tmpMotion.dirArrows.x=0;
                        tmpMotion.dirArrows.y=1;
                        tmpMotion.dirArrows.setAngle(90+w.r);
                    }


                }


                poolOfVectors.free(prevDir);

                return;
            }
        }

        if(victim.actor instanceof NeCoin){
            addMotion((NeActor)victim.actor, NeMotionType.FollowArrows, 1.0f);
            NeCoin coin=(NeCoin)victim.actor;
            coin.rotator.setVisible(false);
            // The recursive call now finds the motion just added in the loop above, so the
            // recursion stops after one level. Victims that are not coins, collectables or
            // monsters get no motion and are left alone.
            arrowContactBegins(arrow, f1, victim, contact);
            return;
         } else if(victim.type==NeElementType.Collectable){
            addMotion((NeActor)victim.actor, NeMotionType.FollowArrows, 1.0f);
            arrowContactBegins(arrow, f1, victim, contact);
            return;
        }else if(victim.type==NeElementType.Monster ){
                addMotion((NeActor)victim.actor, NeMotionType.FollowArrows, 1.0f);
                arrowContactBegins(arrow, f1, victim, contact);
                return;
        }


    }

    public NeMotion addMotion(NeActor actor, NeMotionType t, float speed){
        NeMotion m=new NeMotion();
        m.actor=actor;
        m.type=t;
        m.speed=1;
        m.init();

        elements.motions.add(m);

        if(actor.nucleus!=null && actor.nucleus.body!=null){
            if(actor.nucleus.body.getType()==BodyDef.BodyType.StaticBody){
                // Queued rather than done here, because this runs from a contact callback while
                // the Box2D world is locked.
                addToDo("nucleus:toKinematic", actor);
            }
        }

        return m;
    }


    // Contact of the character's legs with the level parts
    public void characterContactLegsBegins(NeElementData ne1, Fixture f1, NeElementData ne2, Contact contact) {
        if(NeSettings.version<2 && ne2.type == NeElementType.Object) {

            NeCharacter c = (NeCharacter) ne1.actor;
            if(c.idata==null) return;

            // SemiTransparent objects disable the contact whether or not the character can stand
            // on them, so the character passes through.
            if (ne1.canStandOn(ne2, contact)) {
                if (ne2.type == NeElementType.Object && ne2.actor instanceof NeObject && c.nucleus != null && c.nucleus.body != null && c.idata != null) {
                    if (c.idata.touchedEarth < 0 && c.idata.jumps == 1000) {
                        ((NeObject) ne2.actor).jumpOn(c);
                    } else {
                        ((NeObject) ne2.actor).standOn(c);
                    }
                    if(((NeObject)ne2.actor).properties.contains(NeProperty.SemiTransparent)) contact.setEnabled(false);
                }
            } else {
                if(((NeObject)ne2.actor).properties.contains(NeProperty.SemiTransparent)) contact.setEnabled(false);
            }

        }else if(ne2.type==NeElementType.Exit){
            // Only while in game, so touching the exit again after the level ends does nothing.
            if(state.status==MsiStatus.InGame){
            NeCharacter sr=(NeCharacter) ne1.actor;
            levelExit(sr);
            }

        }else if(ne2.type==NeElementType.Teleport){

            NeObject tport1=(NeObject)ne2.actor;

            int to = tport1.variables.getInt("totarget", -1);
            boolean alpha=tport1.variables.getBoolean("alpha1", false);
            // With alpha1 set, the teleport works only at full opacity.
            if(alpha){
                if(tport1.getColor().a<1) return;
            }


            if(to!=-1) {
                NeObject tport2 = null;

                // The last object whose target matches wins. This can be tport1 itself if its own
                // target equals totarget.
                for(NeObject o : elements.objects){
                    if(o.variables.getInt("target", -1)==to){
                        tport2=o;
                    }
                }

                if(tport2!=null){
                    NeCharacter c=(NeCharacter) ne1.actor;

                    c.variables.put("teleportx", tport2.getCenterX());
                    c.variables.put("teleporty", tport2.getCenterY());
                    // teleportflip is -1 when the target is flipped, 1 when it is not, and 0 when
                    // the target does not flip the character.
                    if(tport2.variables.getBoolean("flips", false)){
                        if(tport2.fx)c.variables.put("teleportflip", -1);
                        else         c.variables.put("teleportflip", 1);
                    }else{
                        c.variables.put("teleportflip", 0);
                    }

                    // The move is queued. The target position travels in teleportx/teleporty.
                    addToDo("character:teleport", c);


                    NeCommonAnimations.a(tport1.variables.getCommonAnimation("teleport", NeCommonAnimations.None), tport1);
                    NePlatformType tpType = (NePlatformType) tport1.variables.get("type");
                    if (tpType == NePlatformType.TeleportDisappear) {

                        // Fields are nulled at once so the nucleus removal is only queued once for
                        // each teleport.
                        addToDo("nucleus:remove", tport1.nucleus);
                        tport1.nucleus = null;
                        addToDo("nucleus:remove", tport2.nucleus);
                        tport2.nucleus = null;
                        tport1.variables.put("used", true);
                        tport2.variables.put("used", true);
                    }
                    NeCommonAnimations.a(tport2.variables.getCommonAnimation("teleport", NeCommonAnimations.RiseShow), tport2);

                }

            }

        }
    }

    public void levelExit(NeCharacter c){

        // Runs at most once per success. It also handles a dead character touching the exit.
        if(state.status!=MsiStatus.FinishedSuccess){
            if(c.isDead==false){

                state.status=MsiStatus.FinishedSuccess;
                // The winner gets +1000 and every character is stopped.
                c.score+=1000;
                updateScore();

                for(NeCharacter cc : this.elements.characters){
                    cc.stop();
                }


                if(c.animated!=null) c.animated.pushAnimation("exit", false, true, 1000);
                addToDo("level:finished", c);

                if(multiplayer>1) {
                    showFinishLevelMultiplayer( );
                }else showFinishLevel();


            }else{
                //This character is dead

                //if you are in multiplayer, then check if every character is dead
                if(multiplayer > 1){
                    // end stays true only when every other character is dead.
                    boolean end=true;
                    for(NeCharacter cc : this.elements.characters){
                        if(cc!=c && cc.isDead==false) end=false;
                    }

                    if(!end){
                        addCharacterBubble(c);
                        // The penalty is clamped at zero: a score of 300 becomes 0.
                        c.score-=500;
                        if(c.score<0) c.score=0;
                        updateScore();
                    }else{
                        state.status=MsiStatus.FinishedFailure;
                        showFailLevel();
                    }


                }else{
                    state.status=MsiStatus.FinishedFailure;
                    showFailLevel();
                }

            }
        }

    }


    /**
     * i indexes elements.characters. That character supplies the position and state to restore.
     * This requires addCharacterBubble to have run first, because follower1/follower2 are read and
     * removed without null checks.
     */
    public void unBubbleCharacter(NeCharacter character, int i){

        if(character.nucleus!=null){

            NeNucleusWheeled neWheeled=(NeNucleusWheeled)character.nucleus;
            NeElementData neData=(NeElementData) neWheeled.body.getUserData();
            NeElementData neDataW=(NeElementData) neWheeled.wheel.getUserData();

            ((NeNucleusWheeled)neWheeled).motor.enableMotor(false);
            ((NeNucleusWheeled)neWheeled).motor.setMaxMotorTorque(100000);
            ((NeNucleusWheeled)neWheeled).motor.setMotorSpeed(0);
            ((NeNucleusWheeled)neWheeled).motor.enableLimit(false);
            neWheeled.body.setGravityScale(1);
            neWheeled.wheel.setGravityScale(1);

            neData.type=NeElementType.Character;
            neDataW.type=NeElementType.CharacterLegs;

            NeCharacter c=elements.characters.get(i);
            if(c!=null){
                character.set(c.getX(), c.getY(), c.getWidth(), c.getHeight(), 0);

                // The new nucleus is built before the old bodies are destroyed. The old value and
                // actor are copied onto it so contact handling still finds this character.
                NeNucleusWheeled nw=(NeNucleusWheeled) createNeCharacterNucleus(c.getX(), c.getY(), character.getWidth(), character.getHeight(), 0);

                int tmpV=neData.value;
                Object tmpO=neData.actor;


                MaPhys.destroyBody( ((NeNucleusWheeled)character.nucleus).body);
                MaPhys.destroyBody( ((NeNucleusWheeled)character.nucleus).wheel);

                character.nucleus=nw;
                character.nucleus.setData(NeElementType.Character, tmpV, tmpO);
                character.nucleus.body.setSleepingAllowed(false);
                ((NeNucleusWheeled)character.nucleus).wheel.setSleepingAllowed(false);

                // Now for his cTouching
                MaPhys.setFrictionAndRestitution(character.nucleus.body, 0, 0);
                // Grip comes from the wheel alone. The body has zero friction and the side
                // fixtures use 0.025.
                MaPhys.setFrictionAndRestitution( ((NeNucleusWheeled)character.nucleus).wheel, 100000f, 0);

                ((NeNucleusWheeled)character.nucleus).left1.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).right1.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).left1.setRestitution(0);
                ((NeNucleusWheeled)character.nucleus).right1.setRestitution(0);

                ((NeNucleusWheeled)character.nucleus).left2.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).right2.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).left2.setRestitution(0);
                ((NeNucleusWheeled)character.nucleus).right2.setRestitution(0);

                ((NeNucleusWheeled)character.nucleus).left3.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).right3.setFriction(0.025f);
                ((NeNucleusWheeled)character.nucleus).left3.setRestitution(0);
                ((NeNucleusWheeled)character.nucleus).right3.setRestitution(0);


                ((NeNucleusWheeled)character.nucleus).leftTouching=false;
                ((NeNucleusWheeled)character.nucleus).rightTouching=false;
                ((NeNucleusWheeled)character.nucleus).leftTouching1=0;
                ((NeNucleusWheeled)character.nucleus).rightTouching1=0;
                ((NeNucleusWheeled)character.nucleus).leftTouching2=0;
                ((NeNucleusWheeled)character.nucleus).rightTouching2=0;
                ((NeNucleusWheeled)character.nucleus).leftTouching3=0;
                ((NeNucleusWheeled)character.nucleus).rightTouching3=0;




                character.idata.state=c.idata.state;
                character.idata.inWater=c.idata.inWater;
                if(character.idata.inWater>0) character.actionSwims();
                character.idata.inQuickSand=c.idata.inQuickSand;
                character.idata.inFlight=c.idata.inFlight;

                character.followPhysics=true;
                character.idata.lives=1;

                NeFollower foa=(NeFollower) character.variables.get("follower1");
                foa.remove();
                foa=(NeFollower) character.variables.get("follower2");
                foa.remove();

                playSound(NeSoundType.UnBubble, character);
                character.animated.currentPriority=0;
                character.animated.pushAnimation("jump", false, true);
                character.idata.bubbled=false;
                character.isDead=false;
                // Starts a blink period of 10 unless one is already running.
                if(character.idata.blinking<2) character.idata.blinking=10;

            }

        }

    }


    public void addCharacterBubble(NeCharacter character) {


        // Without a nucleus only the visuals are added.
        if(character.nucleus != null ) {


            NeElementData neData=(NeElementData) character.nucleus.body.getUserData();
            NeElementData neDataW=(NeElementData) ((NeNucleusWheeled)character.nucleus).wheel.getUserData();


            ((NeNucleusWheeled) character.nucleus).leftTouching = false;
            ((NeNucleusWheeled) character.nucleus).rightTouching = false;
            ((NeNucleusWheeled) character.nucleus).leftTouching1 = 0;
            ((NeNucleusWheeled) character.nucleus).rightTouching1 = 0;
            ((NeNucleusWheeled) character.nucleus).leftTouching2 = 0;
            ((NeNucleusWheeled) character.nucleus).rightTouching2 = 0;
            ((NeNucleusWheeled) character.nucleus).leftTouching3 = 0;
            ((NeNucleusWheeled) character.nucleus).rightTouching3 = 0;
            character.idata.inWater=0;
            character.idata.inQuickSand=0;
            character.idata.inFlight=0;
            // The new type makes the contact handler stop treating these bodies as
            // Character/CharacterLegs.
            neData.type=NeElementType.CharacterBubble;
            neDataW.type=NeElementType.CharacterBubble;
            NeNucleusWheeled neWheeled=(NeNucleusWheeled)character.nucleus;
            // Zero gravity lets the bubbled character float.
            neWheeled.body.setGravityScale(0);
            neWheeled.wheel.setGravityScale(0);
            character.followPhysics=true;
        }



        // Bubble size comes from both sides: a 40x60 character gives wi=60 and a shift of
        // (40-60)*0.5=-10 on x, which centres it.
        float wi=(character.getWidth()  +character.getHeight())*0.60f;
        NeFollower foa= (NeFollower) addImage( new NeFollower(character, 0, 0), settings.monstersBubble, 0,0,0,  wi, wi);
        foa.shiftX=(character.getWidth()-wi)*0.5f;
        foa.shiftY=(character.getHeight()-wi)*0.5f;
        foa.setOriginCenter();
        // The two bubbles pulse in opposite phase between 0.8 and 1.2 scale.
        foa.addAction(forever(sequence(scaleTo(0.8f, 0.8f,100f), scaleTo(1.20f, 1.20f, 100f))));
        character.variables.put("follower1",foa);
        grLevel.addActor(foa);

        foa = (NeFollower) addImage( new NeFollower(character, 0, 0), settings.monstersBubble, 0,0,0,  wi, wi);
        foa.shiftX=(character.getWidth()-wi)*0.5f;
        foa.shiftY=(character.getHeight()-wi)*0.5f;
        foa.setOriginCenter();
        foa.addAction(forever(sequence(scaleTo(1.20f, 1.20f,100f), scaleTo(0.8f, 0.8f, 100f))));
        character.variables.put("follower2",foa);
        grLevel.addActor(foa);

        character.idata.bubbled=true;


    }




}
