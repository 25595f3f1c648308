package ixbevik.newton;
import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaScreenshot;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction{

    
    public static NeSettings settings = new NeSettings();
    
    public MaController controller;
    
    protected boolean ppOnlyBack =  false;
    
    public NePlatformerElements elements;

    public int multiplayer;
    
    public RayHandler rayHandler;
    protected NePostProcessing postprocessing;

    public boolean prefOnScreen = false;
    public MaControllerSetting[]players;
    
    MaImage selected;
    boolean selectedVisible;
    
    protected boolean wasPaused;
    
    // Handles the named action commands sent by level elements and menus.
    @Override
    public void action(Object e,String fi,int wait)
    {
        
        // Branches are tested top to bottom and the first match returns, so a longer command must
        // come before any shorter prefix of it. "rotatecameraslowly" is checked before
        // "rotatecamera", "help:hide" before "help:", "attach:" before "attach", and exact
        // "collect:coin" before the "collect:coin:" form. Many branches cast e to the type they
        // need without checking, so each command is only valid for the element type it expects.
        if (fi.startsWith("rotatecameraslowly"))
        {
            String [] s = fi.split("\\:");
            elements.smartcamera.rotateslowly(Mel.getFloat(s[1]),Mel.getFloat(s[2]));
            return;
        }
        if (fi.startsWith("hideifmulti"))
        {
            if ((multiplayer>1)&&(e instanceof Actor))
            {
                Actor a = (Actor)e;
                if (a!=null) a.remove();
            }
            return;
        }
        if (fi.equals("hideifnothack"))
        {
            if (e instanceof Actor)
            {
                Actor a = (Actor)e;
                if (a!=null) a.remove();
            }
            return;
        }
        if (fi.startsWith("rotatecamera"))
        {
            String [] s = fi.split("\\:");
            elements.smartcamera.rotate(Mel.getFloat(s[1]));
            return;
        }
        if (fi.equals("flip"))
        {
            ((NeActor)e).animated.skeleton.setFlipX(true);
            return;
        }
        if (fi.equals("startleft"))
        {
            // Only the first motion driving e is reversed and re-flipped.
            for (NeMotion m:elements.motions)
            {
                if (m.actor == e)
                {
                    m.directionX*=-1;
                    m.flipToCharacter(this);
                    break;
                }
            }
            return;
        }
        if (fi.equals("fullscreen"))
        {
                Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
                Gdx.graphics.setFullscreenMode(mode);
                return; 
        }   
        if (fi.startsWith("facebook"))
        {
            app.openUrl("https://www.facebook.com/pages/ExampleStudio/000000000000000");
            unTouch();
            return;
        }
        if (fi.startsWith("twitter"))
        {
            app.openUrl("https://twitter.com/ExampleStudio");
            unTouch();
            return;
        }
        if (fi.startsWith("help:hide"))
        {
            hideHelp(e);
            return;
        }
        if (fi.equals("interstitial"))
        {
            app.order("ads:interstitial:show");
            return;
        }
        if (fi.equals("pause"))
        {
            showPauseLevel();
            return;
        }
        if (fi.equals("rate"))
        {
            String s = getUrlSelf();
            if (!s.equals("")) 
            {
                app.openUrl(getUrlSelf());
                unTouch();
            }
            return;
        }
        if (fi.equals("review-rateit"))
        {
            // Rating, reporting and declining all persist "dontaskforreview"; flush writes it
            // before the page opens.
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            p.putBoolean("dontaskforreview", true);
            p.flush();
            
            app.openUrl(getUrlSelf());
            unTouch();
            reviewClose();
            return;
        }
        if (fi.equals("review-reportaproblem"))
        {
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            p.putBoolean("dontaskforreview", true);
            p.flush();
            
            app.openUrl("http://studio.example/contact");
            unTouch();
            
            reviewClose();
            return;
        }
        if (fi.equals("review-remindmelater"))
        {
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            // Remind-me-later resets the run counter and first-run time to 0 instead of setting
            // "dontaskforreview". The review prompt counts can start again.
            p.putInteger("runs", 0);
            p.putLong("firstRun", 0);
            p.flush();
            
            reviewClose();
            return;
        }
        if (fi.equals("review-nothanks"))
        {
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            p.putBoolean("dontaskforreview", true);
            p.flush();
            
            reviewClose();
            return;
        }
        if (fi.equals("screenshotshare"))
        {
            if (prefOnScreen) hideTouch();
            addToDo("delay:5:screenshot:now:share");
            return;
        }
        if (fi.equals("screenshotsharenoresult"))
        {
            // The pause state is kept in wasPaused so "screenshot:now" can restore the pause
            // screen. The pause screen and touch controls are hidden now, and the capture is
            // queued with a delay so the frame is taken without them.
            wasPaused = (state.status == MsiStatus.Paused);
            
            if (wasPaused) hidePauseLevel();
            
            if (prefOnScreen) hideTouch();
            addToDo("delay:5:screenshot:now:sharenoresult");
            return;
        }
        // The folder is asked for with an order and read back from getSAnswer right away, so
        // nothing may issue another order in between.
        if (fi.equals("screenshot:now"))
        {
            app.order("getFolder:screenshot");
            String folder = app.getSAnswer();

            String path = MaScreenshot.saveScreenshot(folder);

            app.order("putIntoGallery:"+path+":Screenshot:Mini's Magic World Screenshot");
            App.playSound("shutter.ogg");
            app.order(":Screenshot saved in your pictures folder");

            // The pause screen and touch controls hidden by the request are restored only after
            // the file is saved.
            if (wasPaused) showPauseLevel();

            if (prefOnScreen) showTouch();
            return;
        }
        if (fi.equals("screenshot"))
        {
            wasPaused = (state.status == MsiStatus.Paused);
            if (wasPaused) hidePauseLevel();
            
            if (prefOnScreen) hideTouch();
            addToDo("delay:5:screenshot:now");
            
            return;
        }
        if (fi.equals("instantkill"))
        {
            NeMonster m = (NeMonster)e;
            // All three attack values are raised to 1000 before the kill is handled.
            m.attack = 1000;
            m.attackTop= 1000;
            m.attackLegs= 1000;
            actionInstantKill(m);
            return;
        }
        if (fi.equals("nomotion"))
        {
            // The match is only remembered inside the loop and removed after it, so
            // elements.motions is not changed while it is iterated. Only the first motion for e is
            // removed, and its actor's actions are cleared as well.
            NeMotion toRemove = null;
            for (NeMotion m:elements.motions)
            {
                if (m.actor == e) {toRemove = m; break;}
            }
            if (toRemove!=null) 
            {
                elements.motions.removeValue(toRemove, false);
                ((Actor)e).clearActions();
            }
            return;
        }
        if (fi.equals("characters:flipx"))
        {
            for (NeCharacter ch:elements.characters)
            {
                ch.animated.skeleton.setFlipX(true);
            }
            return;
        }
        if (fi.equals("highfriction"))
        {
            if (e instanceof NeWall)
            {
                NeWall wall = (NeWall)e;
                if ((wall.nucleus != null)&&(wall.nucleus.body != null))
                {
                    MaPhys.setFrictionAndRestitution(wall.nucleus.body, 100000000, 1);
                }
            }
            return;
        }
        
        if (fi.equals("activateArrows"))
        {
            for (NeWall wall: elements.walls)
            {
                // Only walls in category 1 are enabled.
                if (wall.category==1)
                {
                    wall.nucleus.setEnabled();
                }
            }
            return;
        }
        if (fi.startsWith("slot"))
        {
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            // Everything after "slot" becomes the game code, so "slot2" stores "2". It is saved as
            // "slot" and the options screen is rebuilt.
            leveldata.gamecode = fi.substring(4);
            p.putString("slot", leveldata.gamecode); 
            p.flush();
            initOptions();
            return;
        }
        if (fi.startsWith("continue"))
        {
            hidePauseLevel();
            return;
        }
        if (fi.startsWith("help:"))
        {
            showHelp(Mel.getInt(fi.split("\\:")[1]),e);
            return;
        }
        if (fi.equals("clear"))
        {
            if (e instanceof NeWall)
            {
                NeWall wall = ((NeWall)e);
                wall.onmouseout="";
                wall.onmouseover="";
            }
            return ;
        }
        if (fi.startsWith("setplayers"))
        {
            // "setplayers3" splits into "" and "3", giving 3 players. hideifmulti acts only when
            // this is above 1.
            multiplayer = Mel.getInt(fi.split("setplayers")[1]);
            return;
        }
        if (fi.startsWith("start:options"))
        {
            // Every player must confirm again when the options screen starts.
            for (MaControllerSetting mcs: players)
            {
                mcs.ready=false;
            }
            return;
        }
        
        
        if (fi.startsWith("sound:"))
        {
            // "sound:name" plays at the default level, and "sound:name:value" passes a float as
            // well.
            String[] s = fi.split("\\:");
            if (s.length>2)
            {
                App.playSound(s[1], Mel.getFloat(s[2]));
            }
            else
            {
                App.playSound(s[1]);
            }
            return;
        }
        if (fi.startsWith("followwall:"))
        {
            String [] s = fi.split("\\:");
            // Both names must resolve. The first must be an NeActor, which gets the motion, and
            // the second must be an NeWall, which it follows.
            if (s.length>2)
            {
                Object e1 = getActionElement(s[1], e);
                Object e2 = getActionElement(s[2], e);
                if ((e1!=null)&&(e2!=null))
                {
                    NeActor a1 = (NeActor)e1;
                    NeMotion m = addMotion(a1,NeMotionType.FollowWall,1);
                    m.rectangle = (NeWall)e2;
                }
            }
            return;
        }
        if (fi.startsWith("followwallrotate:"))
        {
            String [] s = fi.split("\\:");
            if (s.length>2)
            {
                Object e1 = getActionElement(s[1], e);
                Object e2 = getActionElement(s[2], e);
                if ((e1!=null)&&(e2!=null))
                {
                    NeActor a1 = (NeActor)e1;
                    NeMotion m = addMotion(a1,NeMotionType.FollowWallRotate,1);
                    m.rectangle = (NeWall)e2;
                }
            }
            return;
        }
        
        
        
        if (fi.startsWith("move:"))
        {
            
            // Box2D reports the world as locked during a step and its contact callbacks, and
            // bodies must not be changed then. The whole command string and its element are queued
            // with addToDo and replayed later. Every branch that touches bodies or joints does
            // this check before parsing anything.
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String [] s = fi.split("\\:");
            // Defaults are 40, 40 at speed 1. x and y are only read when both are present
            // ("move:name:x:y"), and speed only as a fifth part ("move:name:x:y:speed"). An
            // unknown name does nothing.
            int x = 40;
            int y = 40;
            float speed = 1;
            if (s.length>3)
            {
                 x = Mel.getInt(s[2]);
                 y = Mel.getInt(s[3]);
            }
            if (s.length>4)
            {
                speed = Mel.getFloat(s[4]);
            }
            if (elements.named.containsKey(s[1]))
            {
                Object obj = elements.named.get(s[1]);
                moveElement(obj,x,y,speed);
                
            } 
            return;
        }
        if (fi.startsWith("movegroup:"))
        {
            
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String [] s = fi.split("\\:");
            int x = 40;
            int y = 40;
            float speed = 1;
            if (s.length>3)
            {
                 x = Mel.getInt(s[2]);
                 y = Mel.getInt(s[3]);
            }
            if (s.length>4)
            {
                speed = Mel.getFloat(s[4]);
            }
            // Group members are named by appending 0, 1, 2 ... to the base name, and the walk
            // stops at the first missing index. For example "plat0", "plat1", "plat3" moves only
            // the first two.
            int r = 0;
            while (true)
            {
                if (elements.named.containsKey(s[1]+r))
                {
                    Object obj = elements.named.get(s[1]+r);
                    moveElement(obj,x,y,speed);
                    r++;
                } else break;
            }
            return;
        }
        if (fi.startsWith("tiltgroup:"))
        {
            
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String [] s = fi.split("\\:");
            // All three values are required, in the form "tiltgroup:name:anchor:speed:angle".
            // tiltElement takes them in the order angle, speed, anchor.
            int anchor = Mel.getInt(s[2]);
            float speed = Mel.getFloat(s[3]);
            float angle = Mel.getFloat(s[4]);
            int r = 0;
            while (true)
            {
                if (elements.named.containsKey(s[1]+r))
                {
                    Object obj = elements.named.get(s[1]+r);
                    tiltElement(obj,angle,speed,anchor);
                    r++;
                } else break;
            }
            return;
        }
        if (fi.startsWith("character:unbubble"))
        {
            String[] s = fi.split("\\:");
            unBubbleCharacter((NeCharacter)e,Mel.getInt(s[2]));
            return;
        }
        if (fi.equals("character:death"))
        {
            playSound(NeSoundType.CharacterDeath,e);
            levelExit((NeCharacter)e);
            return;
        }
        if (fi.equals("character:doublejump"))
        {
            playSound(NeSoundType.CollectDoubleJump,e);
            // Every character's second jump impulse becomes the first one; only the collector gets
            // the 500 points.
            for (NeCharacter ch: elements.characters)
            {
                ch.idata.jumpImpulse2=ch.idata.jumpImpulse1;
            }
            ((NeCharacter)e).score+=500;
            updateScore();
            
            return;
        }
        
        
        if (fi.startsWith("addLight"))
        {
            // Lights need the handler created by "pp:darkness". Until it exists, the command is
            // re-queued unchanged.
            if (rayHandler==null)
            {
                addToDo(fi, e);
                return;
            }
            // Form: "addLight:rays:distance:r,g,b,a[:flicker:time:r,g,b,a]". Colour parts are
            // percentages, so 50 becomes 0.5f. Distance and position are divided by
            // MaPhys.multiplier to get physics units. The light starts at the centre of the image
            // e, which must be a MaImage.
            String [] order = fi.split("\\:");
            int rays = getInt(order[1]);
            float distance = getFloat(order[2])/MaPhys.multiplier;
            String [] c = order[3].split(",");
            float c1 = getInt(c[0])/100f;
            float c2 = getInt(c[1])/100f;
            float c3 = getInt(c[2])/100f;
            float c4 = getInt(c[3])/100f;
            MaImage a = (MaImage)e;
            PointLight p = new PointLight(rayHandler,rays,new Color(c1,c2,c3,c4),
            distance,
            (a.getX()+a.getWidth()/2)/MaPhys.multiplier,
            (a.getY()+a.getHeight()/2)/MaPhys.multiplier);
            
            // A light on an actor with a nucleus follows its body, offset by half the actor's
            // size. Anything else gets a static light.
            if ((a instanceof NeActor)&&(((NeActor)a).nucleus!=null))
            {
                p.attachToBody(((NeActor)a).nucleus.body, a.getWidth()/2/MaPhys.multiplier, a.getHeight()/2/MaPhys.multiplier);
            }
            else
            {
                p.setStaticLight(true);
            }
            
        
            p.setXray(true);
            
            if ((order.length>4)&&(order[4].equals("flicker")))
            {
                float time = getFloat(order[5]);
                c = order[6].split(",");
                
                Color col1 = new Color(c1,c2,c3,c4);
                
                c1 = getInt(c[0])/100f;
                c2 = getInt(c[1])/100f;
                c3 = getInt(c[2])/100f;
                c4 = getInt(c[3])/100f;
                
                Color col2 = new Color(c1,c2,c3,c4);
                
                // Flicker alternates between the first and the second colour 10000 times. The
                // first fade adds a random whole number from 0 to 9 to time; for time 5 it lasts 5
                // to 14, and the return fade always lasts 5. The actions run on the image, so
                // removing the image stops the flicker.
                a.addAction(Actions.repeat(10000, Actions.sequence(fadeLightTo.theAction(p, col1, (int)(Math.random()*10)+time),fadeLightTo.theAction(p,col2,time) ))  );

                
            }
            
            return;
        }
        if (fi.equals("pp:darkness"))
        {
            Logg.log("DARKNESS");
            // Ambient light is all zero, so only the added point lights show. Gamma correction and
            // diffuse mode are static RayHandler settings and apply to every handler, not just
            // this one.
            rayHandler = new RayHandler(MaPhys.world);

            rayHandler.setAmbientLight(new Color(0,0,0,0));

            rayHandler.setBlur(false);
            rayHandler.setBlurNum(1);
            rayHandler.setCulling(true);
            RayHandler.setGammaCorrection(true);
            RayHandler.useDiffuseLight(false);
            return;
        }
        if (fi.equals("pp:background"))
        {
            // This only sets the flag; the active effect is not changed here.
            ppOnlyBack = true;
            return;
        }
        if (fi.equals("pp:pixelating:low"))
        {
            postprocessing = NePostProcessing.PixelingLow;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:colorize:gameboy"))
        {
            postprocessing = NePostProcessing.ColorizeGameboy;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:pixelating:normal"))
        {
            postprocessing = NePostProcessing.PixelingNormal;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:pixelating:saturated"))
        {
            postprocessing = NePostProcessing.PixelingSaturated;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:pixelating:high"))
        {
            postprocessing = NePostProcessing.PixelingHigh;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:bloom"))
        {
            postprocessing = NePostProcessing.Bloom;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:smallbloom"))
        {
            postprocessing = NePostProcessing.BloomSmall;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:verysmallbloom"))
        {
            postprocessing = NePostProcessing.BloomVerySmall;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:greyscale"))
        {
            postprocessing = NePostProcessing.Greyscale;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:bloomgreyscale"))
        {
            postprocessing = NePostProcessing.BloomGreyscale;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:oversaturated"))
        {
            postprocessing = NePostProcessing.Oversaturated;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:overblown"))
        {
            postprocessing = NePostProcessing.Overblown;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:lowsaturated"))
        {
            postprocessing = NePostProcessing.Lowsaturated;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:oldtime"))
        {
            // The old-time effect is only applied on TV, desktop, or screens wider than 1900.
            // Elsewhere the current effect stays.
            if ((App.subsystem == MaSystem.TV)||(App.subsystem == MaSystem.Desktop)||(App.realwi>1900))
            {
                postprocessing = NePostProcessing.OldTime;
                ppSetEffect();
            }
            return;
        }
        if (fi.equals("pp:underwater"))
        {
            postprocessing = NePostProcessing.Underwater;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:shine"))
        {
            postprocessing = NePostProcessing.Shine;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:fire"))
        {
            postprocessing = NePostProcessing.Fire;
            ppSetEffect();
            return;
        }
        
        if (fi.equals("pp:bloombackground"))
        {
            postprocessing = NePostProcessing.BloomBackground;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:blurbackground"))
        {
            postprocessing = NePostProcessing.BlurBackground;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:greyscalebackground"))
        {
            postprocessing = NePostProcessing.GreyscaleBackground;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:bloomgreyscalebackground"))
        {
            postprocessing = NePostProcessing.BloomGreyscaleBackground;
            ppSetEffect();
            return;
        }
        
        if (fi.equals("pp:crt"))
        {
            postprocessing = NePostProcessing.CRT;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:crtsimple"))
        {
            postprocessing = NePostProcessing.CRTSimple;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:vignette"))
        {
            postprocessing = NePostProcessing.Vignette;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:waterreflection"))
        {
            postprocessing = NePostProcessing.WaterReflection;
            ppSetEffect();
            return;
        }
        if (fi.equals("pp:curved"))
        {
            postprocessing = NePostProcessing.Curved;
            ppSetEffect();
            return;
        }
        
        // The frame is created once and reused for every selection. It is inserted just before the
        // actor in the same parent, so it draws behind the actor. That parent must be a Group,
        // because it becomes the controller's selecting group.
        if (fi.equals("select"))
        {
            Actor a = (Actor)e;
            // The frame is wi larger than the actor and centred on it. A 100 x 50 actor at 30, 30
            // gets a 120 x 70 frame at 20, 20.
            float wi = 20;
            
            if (selected!=null) selected.remove();
            
            if (selected == null)
            {
                selected = addImage(new MaImage(), settings.controllerSelected, a.getX()-wi/2, a.getY()-wi/2, a.getRotation(), a.getWidth()+wi, a.getHeight()+wi);
            }
            
            selected.clearActions();
            selected.reset();
            
            selected.remove();
            a.getParent().addActorBefore(a, selected);
            
            controller.selectingGroup = (Group)a.getParent();
            selected.setX(a.getX()-wi/2);
            selected.setY(a.getY()-wi/2);
            selected.setRotation(a.getRotation());
            selected.setWidth(a.getWidth()+wi);
            selected.setHeight(a.getHeight()+wi);

            if (!selectedVisible) selected.setVisible(false);
            
            return;
        }
        
       // "pN" applies only while player N's type is 0, and the rest of the string is its value;
       // "p13" means player 1 with 3. players must hold at least four entries.
       if ((fi.startsWith("p1"))&&(players[0].type==0)) 
        { controllerInitSetup(1,Mel.getInt(fi.substring(2)));
          return;
        }
       if ((fi.startsWith("p2"))&&(players[1].type==0)) 
        { controllerInitSetup(2,Mel.getInt(fi.substring(2)));
          return;
        }
       if ((fi.startsWith("p3"))&&(players[2].type==0)) 
        { controllerInitSetup(3,Mel.getInt(fi.substring(2)));
          return;
        }
       if ((fi.startsWith("p4"))&&(players[3].type==0)) 
        { controllerInitSetup(4,Mel.getInt(fi.substring(2)));
          return;
        }
       
        if (fi.equals("player1controller")) 
        {
            // Toggles between -1 and 0; any other type becomes -1. The setting is saved under the
            // player's index and the screen is reopened to show it.
            if (players[0].type==-1) players[0].type=0; else players[0].type=-1;
            players[0].save(0);
            openScreen(round);
            return;
        }
        if (fi.equals("player2controller")) 
        {
            if (players[1].type==-1) players[1].type=0; else players[1].type=-1;
            players[1].save(1);
            openScreen(round);
            return;
        }
        if (fi.equals("player3controller")) 
        {
            if (players[2].type==-1) players[2].type=0; else players[2].type=-1;
            players[2].save(2);
            openScreen(round);
            return;
        }
        if (fi.equals("player4controller")) 
        {
            if (players[3].type==-1) players[3].type=0; else players[3].type=-1;
            players[3].save(3);
            openScreen(round);
            return;
        }
        
        
        
        if (fi.equals("start:level"))
        {
            elements.start(this);
            return;
        }
        
        
        if ((fi.startsWith("loaded:options"))||(fi.startsWith("loaded:selectportrait")))
        {
            initOptions();
            return;
        }
        
        
        if (fi.equals("musictoggle"))
        {
            boolean b = App.isMusicOn;
            b=!b;
            App.setMusic(b);
            // Turning music off also stops the track that is currently playing.
            if ((!App.isMusicOn)&&(app.music!=null)) app.music.stop();
            
            initOptions();
            return;
        }
        if (fi.equals("onscreentoggle"))
        {
            prefOnScreen = !prefOnScreen;
            Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
            p.putBoolean("onScreen", prefOnScreen); 
            p.flush();
        
            initOptions();
            return;
        }
        if (fi.equals("fullscreentoggle"))
        {
            boolean fscreen;
            // The current mode is read back as 1 for fullscreen, and the opposite mode is ordered.
            app.order("getfullscreen");
            if (app.getIAnswer()==1) fscreen = true;
            else                     fscreen = false;

            if (!fscreen) app.order("setfullscreen:true");
            else          app.order("setfullscreen:false");
            
            initOptions();
            return;
        }
        
        if (fi.equals("soundtoggle"))
        {
            boolean b = App.isSoundOn;
            b=!b;
            App.setSound(b);
            
            initOptions();
            return;
        }
        
        
        if (fi.equals("restart")) {restartLevel(); return;}
        if (fi.equals("nextlevel"))
        {
            // The next level opens here only when loadingShow returns false. "delayednextlevel"
            // skips that check.
            if (!loadingShow(fi))
            {
                state.status = MsiStatus.Paused;
                openNextLevel();
            }
            return;
        }
        
        if (fi.equals("delayednextlevel"))
        {
            state.status = MsiStatus.Paused;
            openNextLevel();
            return;
        }
        if (fi.equals("end:level"))
        {
            elements.end();
            return;
        }
        if (fi.equals("h:destructObject"))
        {
            Logg.debug(fi);
            NeObject obj = ((NeObject)e);
            // An active body is what marks the object as not yet destroyed. Deactivating it below
            // makes any repeated "h:destructObject" for the same object a no-op.
            if ((obj.nucleus!=null)&&(obj.nucleus.body!=null)&&(obj.nucleus.body.isActive()))
            {
                Logg.debug("DESTRUCT");
                playSound(NeSoundType.Destruct,obj);
                
                if (obj.nucleus!=null)
                {
                    if (obj.nucleus.body!=null) obj.nucleus.body.setActive(false);
                }
                
                // Particles are generated once; the variable is then set to null so a second pass
                // cannot replay them.
                if (obj.variables.get("particles")!=null)
                {
                    NeParticle p =  (NeParticle)(obj.variables.get("particles"));
                    p.generate(this, obj);
                    obj.variables.put("particles",null);
                }
                
                if (obj.properties.contains(NeProperty.DestructableSurroundingsToo))
                {
                    for (Actor a:grLevel.getChildren())
                    {
                        // Neighbours count when their distance is below (width + height) * 0.625.
                        // A 40 x 40 object reaches 50 units. Only neighbours that are idle
                        // (working 0), still have an active body and have a destructable property
                        // are destroyed.
                        if ((a!=obj)&&(a instanceof NeObject)&&(obj.dstc(a)<(obj.getWidth()+obj.getHeight())*0.625f))
                        {
                            NeObject obj2 = (NeObject)a;
                            if ((((NeObject)obj2).working==0)&&
                                (obj2.nucleus!=null)&&
                                (obj2.nucleus.body!=null)&&
                                (obj2.nucleus.body.isActive())&&
                                 (
                                    (obj2.properties.contains(NeProperty.DestructableHit))||
                                    (obj2.properties.contains(NeProperty.DestructableJumpOn))||
                                    (obj2.properties.contains(NeProperty.DestructableStepOn))
                                 )
                               )
                            {
                                ((NeObject)obj2).destruct();
                            }
                        }
                    }
                }
            }
            return;
        }
        
        if (fi.equals("character:attack")) 
            {
                NeCharacter character = (NeCharacter)e;
                doHit(character,1);
                return;
            }
        if (fi.equals("movewithscroll")) { elements.movingWithScroll.add(e); return;}
        if (fi.equals("h:removeAttachable")) 
            {
                if (elements.attachables.contains((MaImage)e,false)) elements.attachables.removeValue((MaImage)e,false); 
                return;
            }
            
        if (fi.startsWith("normalwall"))
        {
            // An optional second part names another element to retype. Its body user data must be
            // an NeElementData, whose type becomes Wall.
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String[]s =fi.split("\\:");
            if (s.length>1)
            {
                e = getActionElement(s[1],e);
            }
            if (e!=null)
            {
                NeActor a = (NeActor)e;
                if ((a.nucleus!=null)&&(a.nucleus.body!=null))
                {
                    NeElementData data = ((NeElementData)a.nucleus.body.getUserData());
                    data.type = NeElementType.Wall;
                }
            }
            return;
        }
        if (fi.startsWith("deactivate:"))
        {
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            e = getActionElement(fi.split("\\:")[1],e);
            if (e!=null) {actionDeactivate(e);}
            return;
        }
        // Form "topattack:name:value". A non-zero top attack also stops the monster from being
        // killed by jumping on it.
        if (fi.startsWith("topattack:")) // top attack
        {
            String [] s = fi.split("\\:");
            e = getActionElement(s[1],e);
            if ((e!=null)&&(e instanceof NeMonster))
            {
                NeMonster m = ((NeMonster)e);
                m.attackTop = Mel.getFloat(s[2]);
                if (m.attackTop!=0) m.canBeKilledByJumpingOn = false;
            }
            return;
        }
        if (fi.startsWith("music:"))
        {
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            
            String [] s = fi.split("\\:");
            playMusic(s[1]);
            
            // An optional third part sets the start position of the new music.
            if((s.length>2)&&(app.music!=null)) app.music.setPosition(Mel.getFloat(s[2]));
            
            return;
        }
        if (fi.startsWith("activate:"))
        {
            Logg.list(fi);
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            e = getActionElement(fi.split("\\:")[1],e);
            if (e!=null) {actionActivate(e);}
            return;
        }
        // A name that resolves directly must be a MaImage. Otherwise the numbered group name0,
        // name1 ... is used: every member is activated but animated only if it is a MaImage.
        // Appearing activates before animating, while disappearing deactivates first.
        if ((fi.startsWith("appear:"))||(fi.startsWith("app:")))
        {
            
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String[]s =fi.split("\\:");
            e = getActionElement(s[1],e);
            if (e==null)
            {
                int r = 0;
                while (true)
                {
                    if (elements.named.containsKey(s[1]+r))
                    {
                        e = elements.named.get(s[1]+r);
                        if (e instanceof MaImage)
                        {
                            NeCommonAnimations.showunfold(((MaImage)e));
                        }
                        actionActivate(e);
                        r++;
                    } else break;
                }
            }
            else
            {
            NeCommonAnimations.showunfold(((MaImage)e));
            actionActivate(e);
            }
            
            return;
        }
        if ((fi.startsWith("disappear:"))||(fi.equals("dis"))||(fi.startsWith("dis:")))
        {
            // The bare "dis" is rewritten to "dis:this" before the lock check, so a queued copy
            // already carries its target. It also means split always yields at least two parts.
            if (fi.equals("dis")) fi="dis:this";
        
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            String[]s =fi.split("\\:");
            e = getActionElement(s[1],e);
            if (e==null)
            {
                int r = 0;
                while (true)
                {
                    if (elements.named.containsKey(s[1]+r))
                    {
                        e = elements.named.get(s[1]+r);
                        if (e instanceof MaImage)
                        {
                            NeCommonAnimations.hidecollapse(((MaImage)e));
                        }
                        actionDeactivate(e);
                        r++;
                    } else break;
                }
            }
            else
            {
                actionDeactivate(e);
                NeCommonAnimations.hidecollapse(((MaImage)e));
            }
            return;
        }
        // Flying means zero gravity, linear damping 1 and an inactive wheel. "simplifybody" then
        // removes the motor and the wheel, so e must also be an NeActorPlus.
        if (fi.startsWith("makefly"))
        {
                NeActor actor = (NeActor)e;

                if (actor.nucleus!=null)
                {
                    actor.followPhysics = true;
                    actor.nucleus.body.setGravityScale(0);
                    actor.nucleus.body.setLinearDamping(1);
                    if (actor.nucleus instanceof NeNucleusWheeled)
                    {
                        NeNucleusWheeled wheeled = (NeNucleusWheeled)actor.nucleus;
                        wheeled.wheel.setActive(false);
                    }
                }
                action(e, "simplifybody", 0);
                return;
        }
        if (fi.startsWith("simplifybody"))
        {
            NeActorPlus actorplus = (NeActorPlus)e;
          if (actorplus.nucleus instanceof NeNucleusWheeled)
            {
            NeNucleusWheeled wheeled = (NeNucleusWheeled)actorplus.nucleus;
            // The motor joint is destroyed before the wheel body it connects. Both references are
            // nulled, so a second call finds no motor and does nothing.
            if (wheeled.motor!=null)
            {
                MaPhys.destroyJoint(wheeled.motor);
                wheeled.motor = null;
                MaPhys.destroyBody(wheeled.wheel);
                wheeled.wheel = null;
            }
            }
            return;
        }
        if (fi.startsWith("setgravity:"))
        {
            if (MaPhys.world.isLocked()) {addToDo(fi,e); return;}
            
            float i = Mel.getFloat(fi.split("\\:")[1]);
            if (e instanceof NeActor)
            {
                if ((((NeActor)e).nucleus!=null)&&(((NeActor)e).nucleus.body!=null))
                    ((NeActor)e).nucleus.body.setGravityScale(i);
            }
            return;
        }
        
        
        
        if (fi.startsWith("restorecolor"))
        {
            if (e instanceof Actor)
            {
                Actor a = (Actor)e;
                // Only red, green and blue are reset to 1; alpha keeps its current value.
                a.getColor().r = 1;
                a.getColor().g = 1;
                a.getColor().b = 1;
            }
            return;
        }
        if (fi.startsWith("static"))
        {
            if (e instanceof NeActor)
            {
                NeActor a = (NeActor)e;
                if (a.nucleus!=null) a.nucleus.setStatic();
            }
            return;
        }
        if (fi.startsWith("attach:"))
        {
            Logg.log("ATTACH",fi);
            if (e instanceof NeWall)
            {
                NeWall wall = (NeWall)e;
                String[]s =fi.split("\\:");
                
                // The named element must be an Actor; an unknown name leaves the wall unanchored.
                wall.anchor = (Actor)elements.named.get(s[1]);
                if (wall.anchor!=null)
                {
                    wall.setAnchor(wall.anchor);
                    if ((wall.nucleus!=null)&&(wall.nucleus.body!=null))
                        wall.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
                    
                    if (!elements.walls.contains(wall, false)) elements.walls.add(wall);
                }
            }
            return;
        }
        // The anchor is the MaImage nearest to the wall's centre, searched among level children
        // and one level of nested groups. The search starts at width + height, so nothing farther
        // away is picked. Objects whose "onclick" is "notattachable" are skipped.
        if (fi.startsWith("attach"))
        {
            if (e instanceof NeWall)
            {
                NeWall wall = (NeWall)e;
                // attach the wall to the nearest image on the level
                float min = wall.width+wall.height;
                for (Actor a: grLevel.getChildren())
                {
                    if (a instanceof MaImage)
                    {
                        if (a instanceof NeObject)
                        {
                            NeObject obj = (NeObject)a;
                            if (obj.variables.getString("onclick", "").equals("notattachable")) continue;
                        }
                        
                        MaImage im = ((MaImage)a);
                        float d = im.dstc(wall.x+wall.width/2,wall.y+wall.height/2);
                        if (d<min)
                        {
                            wall.anchor = a;
                            min = d;
                        }
                    }
                    else if (a instanceof Group)
                    {
                        for (Actor b: ((Group)a).getChildren())
                        {
                            if (b instanceof MaImage)
                            {
                                if (b instanceof NeObject)
                            {
                            NeObject obj = (NeObject)b;
                            if (obj.variables.getString("onclick", "").equals("notattachable")) continue;
                            }
                            
                                MaImage im = ((MaImage)b);
                                float d = im.dstc(wall.x+wall.width/2,wall.y+wall.height/2);
                                if (d<min)
                                {
                                    wall.anchor = b;
                                    min = d;
                                }
                            }
                        }
                    }
                }
                
                if (wall.anchor!=null)
                {
                    // An attached wall becomes kinematic and is added to elements.walls at most
                    // once.
                    wall.setAnchor(wall.anchor);
                    if ((wall.nucleus!=null)&&(wall.nucleus.body!=null))
                        wall.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
                    
                if (!elements.walls.contains(wall, false)) elements.walls.add(wall);
                }
            }
            return;
        }
        
        if (fi.startsWith("scroll:"))
        {
            String [] s = fi.split("\\:");
            elements.scrollingSpeedX = getFloat(s[1]);
            return;
        }
        if (fi.startsWith("scrolly:"))
        {
            String [] s = fi.split("\\:");
            elements.scrollingSpeedY = getFloat(s[1]);
            
            return;
        }
        if (fi.startsWith("projectile:"))
        {
            setCharacterProjectile(fi.split("\\:")[1],(NeCharacter)e);
            return;
        }
        if (fi.equals("addBubble"))
        {
            actionAddBubble(e);
            return;
        }
        if (fi.equals("collectMonsterStars"))
        {
            if (settings.bubblePrize>0)
            {
                for (int i = 0;i<settings.bubblePrize;i++)
                {
                    // Each prize coin is offset by i * 15 + 2; a prize of 3 gives 2, 17 and 32. e
                    // must be the collecting NeCharacter.
                    coinCreateAndCollect(((Actor)e),i*15+2,((NeCharacter)e));
                }
            }
            return;
        }
        if (fi.equals("removeMonster"))
        {
                NeMonster p = (NeMonster)e;
                if (p.nucleus!=null)
                {
                    p.clearActions();
                    p.followPhysics = false;
                    p.addAction(Actions.sequence(Actions.scaleTo(2, 2, 10),Actions.scaleTo(3,3,10)));
                    p.addAction(Actions.sequence(Actions.color(new Color(1,1,0.5f,0.5f), 11),Actions.alpha(0, 11),Actions.removeActor()));
                    
                    // Both bodies are destroyed straight away, so this needs an unlocked world and
                    // a wheeled nucleus. The fields are nulled and followPhysics is cleared, so
                    // later code sees no nucleus and the actor stops tracking the removed bodies
                    // while it scales and fades out.
                    MaPhys.world.destroyBody(p.nucleus.body);
                    p.nucleus.body = null;
                    MaPhys.world.destroyBody(((NeNucleusWheeled)p.nucleus).wheel);
                    ((NeNucleusWheeled)p.nucleus).wheel = null;
                    p.nucleus = null;
                    
                    if (p.additional!=null)
                    {
                        p.additional.addAction(
                                Actions.sequence(
                                    Actions.scaleTo(0.7f, 0.7f, 10),
                                    Actions.scaleTo(2.5f, 2.5f, 10),
                                    Actions.removeActor())
                                    );
                    }
                }
            return;
        }
        
        if (fi.equals("removeProjectileFast"))
        {
            NeProjectile p = (NeProjectile)e;
            // The removed flag makes this run at most once per projectile. The body is only
            // deactivated here. NeActions.removeBody at the end of the action sequence takes it
            // away together with the actor.
            if ((p.nucleus!=null)&&(p.ignoreCollisions==0)&&(!p.removed))
            {
                p.removed = true;
                p.nucleus.body.setActive(false);
                playSound(NeSoundType.ProjectileRemoveFast,p);
                if (elements.projectiles.contains(p)) elements.projectiles.remove(p);
                
                if (p.constantAngle)
                {
                    p.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 10),Actions.scaleTo(0f,0f,14)));
                    p.addAction(Actions.sequence(Actions.delay(10),Actions.alpha(0, 14),Actions.alpha(0, 11),NeActions.removeBody(),Actions.removeActor()));
                }
                else 
                {
                    p.addAction(Actions.sequence(Actions.delay(10),Actions.scaleTo(0, 0, 14)));
                    p.addAction(Actions.sequence(Actions.delay(10),Actions.alpha(1, 11),Actions.alpha(0, 11),NeActions.removeBody(),Actions.removeActor()));
                }
                
                actionRemoveProjectileFast(p);
            }
            return;
        }
        if (fi.equals("removeProjectileSlow"))
        {
            NeProjectile p = (NeProjectile)e;
            if ((p.nucleus!=null)&&(p.ignoreCollisions==0)&&(!p.removed))
            {
                // The slow variant only fades to half alpha. It then sends "removeProjectileFast"
                // for the same projectile, so the guard there is checked again at that time.
                p.addAction(Actions.sequence(Actions.alpha(0.5f, 10),NeActions.action("removeProjectileFast",p,this)));
            }
            return;
        }
        if (fi.equals("removeProjectile"))
        {
            NeProjectile p = (NeProjectile)e;
            if ((p.nucleus!=null)&&(p.ignoreCollisions==0)&&(!p.removed))
            {
                p.removed = true;
                p.nucleus.body.setActive(false);
                playSound(NeSoundType.ProjectileRemove,p);
                
                if (elements.projectiles.contains(p)) elements.projectiles.remove(p);
                
                if (p.constantAngle)
                {
                    p.addAction(Actions.sequence(Actions.scaleTo(2.5f, 3f, 10),Actions.scaleTo(2.2f, 4, 10)));
                }
                else 
                {
                    p.addAction(Actions.sequence(Actions.scaleTo(2, 2, 10),Actions.scaleTo(3,3,10)));
                }
                
                p.addAction(Actions.sequence(Actions.alpha(1, 11),Actions.alpha(0, 11),Actions.removeActor()));
                // Unlike the fast variant, the body is destroyed immediately and the nucleus
                // dropped. The fade actions then only affect the image.
                MaPhys.world.destroyBody(p.nucleus.body);
                p.nucleus.body = null;
                p.nucleus = null;
            }
            return;
        }
                
        
        
        if (fi.equals("nucleus:toKinematic"))
        {
            NeActor actor = (NeActor)e;
            if ((actor.nucleus!=null)&&(actor.nucleus.body!=null))
            {
                actor.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
            }
            return;
        }
        if (fi.equals("nucleus:toStatic"))
        {
            NeActor actor = (NeActor)e;
            if ((actor.nucleus!=null)&&(actor.nucleus.body!=null))
            {
                actor.nucleus.body.setType(BodyDef.BodyType.StaticBody);
            }
            return;
        }
        if (fi.equals("nucleus:remove"))
        {
            NeNucleus nucleus = (NeNucleus)e;

            if ((nucleus!=null)&&(nucleus.body!=null))
            {
                MaPhys.destroyBody(nucleus.body);
                nucleus.body =null;
            }
            return;
        }
        
        if (fi.equals("character:updateNucleus"))
        {
            NeCharacter nChar = (NeCharacter)e;
            nChar.updateNucleus();
            return;
        }
        if (fi.equals("character:teleport"))
        {
                playSound(NeSoundType.Teleport,e);
                
                NeCharacter character = (NeCharacter)e;
                character.setPos(character.getFloat("teleportx", character.positionX()), character.getFloat("teleporty", character.positionY()));
                justTeleported(character);
                return;
        }
        if (fi.equals("character:justAttached"))
        {
                NeCharacter character = (NeCharacter)e;
                // The spring joint is made only once per attachment. The anchor point and length
                // come from the carrier's "attachedX", "attachedY" and "attachedLength" Float
                // variables, with Y lowered by half the character's height. A missing variable
                // fails on unboxing.
                if (character.joint==null)
                {
                    character.joint = elements.world.phys.joinByDistanceSpringPoint(character.nucleus.body, character.attachedTo.nucleus.body,
                    (Float)character.attachedTo.variables.get("attachedX"),
                    (Float)character.attachedTo.variables.get("attachedY")-character.getHeight()/2,
                    (Float)character.attachedTo.variables.get("attachedLength"),
                    false,50,20.4f);
                }
                return;
        }
            
        if (fi.equals("character:justFlyingCarpet"))
        {
            NeCharacter character = (NeCharacter)e;
                // inFlight guards against setting up the carpet twice. The carpet's own body is
                // deactivated, and the character's body and wheel get flyGravity with zero
                // friction. The carpet is shifted left by a quarter of both widths and down by 0.4
                // of its height.
                if (character.idata.inFlight==0) 
                {
                    character.idata.inFlight=1;
                    
                    character.attachedType = NeAttachableType.StaticSlave;
                    character.setPos(character.attachedTo.getCenterX(), character.getY()+character.getHeight()/4);
                    
                    if ((character.attachedTo.nucleus!=null)&&(character.attachedTo.nucleus.body!=null)) character.attachedTo.nucleus.body.setActive(false);

                    character.nucleus.body.setGravityScale(character.idata.flyGravity);
                    MaPhys.setFrictionAndRestitution(character.nucleus.body, 0, 1f/MaPhys.multiplier);
                    if (character.nucleus instanceof NeNucleusWheeled)
                    {
                        ((NeNucleusWheeled)character.nucleus).wheel.setGravityScale(character.idata.flyGravity);
                        MaPhys.setFrictionAndRestitution(((NeNucleusWheeled)character.nucleus).wheel, 0, 1f/MaPhys.multiplier);
                    }
                    if (character.attachedTo instanceof NeObject)
                    {
                        ((NeObject)character.attachedTo).shiftx.add(-((MaImage)character.attachedTo).getWidth()/4-character.getWidth()/4);
                        ((NeObject)character.attachedTo).shifty.add(-((MaImage)character.attachedTo).getHeight()*(0.4f));
                    }
                    else
                    {
                    character.attachedTo.variables.put("shiftx", -((MaImage)character.attachedTo).getWidth()/4-character.getWidth()/4);
                    character.attachedTo.variables.put("shifty", -((MaImage)character.attachedTo).getHeight()*(0.4f));
                    }
                    
                doStartFlying();
                }
                return;
        }
        
        if (fi.equals("character:updateLives"))
        {
            NeCharacter character = (NeCharacter)e;
            character.updateLives(this);
            return;
        }
        if (fi.equals("character:hurt"))
        {
            actionCharacterHurt(e);
            return;
        }
        
        
        
        if (fi.equals("character:smalljump"))
        {
        NeCharacter character = (NeCharacter)e;
        
        if (character.idata!=null)
        {
            // jumps is forced to 0 so doFirstJump runs as a first jump, then set to 1000
            // afterwards. The bounce branch below follows the same pattern.
            character.idata.jumps = 0;
            if (character.idata.inWater>0)
            {
                character.doFirstJump(0, character.idata.swimJumpImpulse);
            }
            else
            {
                character.doFirstJump(0, character.idata.jumpImpulseSmall);
            }
            
            character.idata.jumps = 1000;
        }
        return;
        }
        if (fi.equals("character:jump"))
        {
                actionCharacterJump(e);
            return;
        }
        if (fi.startsWith("character:bounce"))
        {
        NeCharacter character = (NeCharacter)e;
        
        
        if ((character.idata!=null)&&(character.nucleus!=null)&&(character.nucleus.body!=null))
        {
            // The ball bounce first clears ground contact and lifts the character 2 units, then
            // resyncs the body, before the impulse is applied.
            if (fi.equals("character:bounce:ball"))
            {
            character.idata.touchedEarth = -1;
            character.idata.isTouchingEarth = false;
            character.setY(character.getY()+2);
            character.updateNucleus();
            }
            
            character.idata.jumps = 0;
            // "bouncex" and "bouncey" must be stored as Float in the character's variables; a
            // missing value fails on unboxing.
            float x=((Float)character.variables.get("bouncex"));
            float y=((Float)character.variables.get("bouncey"));
            
            playSound(NeSoundType.Bounce,null);
                    
            character.doFirstJump(x,y);

            // The character is held in forced continuity for 10.
            character.idata.forcedContinuity = 5+5;
            
            character.idata.jumps = 1000;
        }
        return;
        }
        
        

        if (fi.equals("block:prick"))
        {
            NeBlock block = (NeBlock)e;
            block.putout(this);
            return;
        }
        if (fi.equals("collect:coin"))
        {
            NeCoin coin = (NeCoin)e;
            // The exact command credits character 0. "collect:coin:N" credits character N.
            coinCollect(coin,(NeCharacter)elements.characters.get(0));
            
            return;
        }
        if (fi.startsWith("collect:coin"))
        {
            String [] s = fi.split("\\:");
            NeCoin coin = (NeCoin)e;
            coinCollect(coin,(NeCharacter)elements.characters.get(getInt(s[2])));
            return;
        }
        if (fi.equals("life++"))
        {
            // The sound plays for any actor, but lives and score change only for a character with
            // idata.
            playSound(NeSoundType.Life,null);
            NeActor a = (NeActor)e;
            if ((a instanceof NeCharacter)&&(a.idata!=null))
            {
                a.idata.lives++;
                ((NeCharacter)a).updateLives(this);
                NeCharacter a1 = ((NeCharacter)a);
                a1.score+=500;
                updateScore();
            }
            
            return;
        }
            
        
    }
    
}
