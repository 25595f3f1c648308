/*
 * Holds one level's runtime state: the NeWorld physics world, a smart camera, and lists of walls,
 * characters, monsters, coins, blocks, motions and projectiles. `start` must run first; it stores
 * the game, builds the camera and creates the world if needed. After that, `update` runs once per
 * frame: it steps physics, scrolls the camera border, re-centres the camera, and then updates the
 * entities. The add and create methods build walls and characters as physics nuclei in the world
 * and register them in these lists. `end` and `dispose` destroy the world and set it to null, so a
 * later `start` builds a fresh one.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.HashSet;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.MaGestures;
import ixbevik.lib.simple.MsiSmartCamera;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.Games;
import ixbevik.libese.TimeLogger;

public class NePlatformerElements
{
    
    public NeWorld world;
    public Array<Vector2> synchro=new Array<Vector2>();

    public MsiSmartCamera smartcamera;
    
    /**
     * Set to the most recently added character; the camera follows it when the level has one
     * character or none.
     */
    NeActor centerOn; 
    public NeActor exit;
    /**
     * Sum of living characters' distances to the exit, recomputed in updateCamera as the
     * denominator of the camera weights.
     */
    float exitDistance;
    int exitNr;
    
    NePlatformerGame game;
    public MaGestures gestures;
    
    /**
     * Each scroll step moves the camera border by twice these speeds along that axis; zero
     * disables scrolling there.
     */
    float scrollingSpeedX=0;
    float scrollingSpeedY=0;
    public NeStatData stats=new NeStatData();
    
    public Array<NeWall> walls=new Array<NeWall>();
    public Array<NePlace> places=new Array<NePlace>();
    public Array<MaImage> attachables=new Array<MaImage>();
    public Array<Rectangle> borders=new Array<Rectangle>();
    
    public Array<NeCharacter> characters=new Array<NeCharacter>();
    public Array<NeMonster> monsters=new Array<NeMonster>();
    public Array<NeActor> special=new Array<NeActor>();
    public Array<NeCoin> coins=new Array<NeCoin>();
    
    public Array<NeMotion> motions=new Array<NeMotion>();
    public Array<NeBlock> blocks=new Array<NeBlock>();
    public Array<NeActor> collectables=new Array<NeActor>();
    public Array<NeObject> objects=new Array<NeObject>();
    
    public HashSet<NeProjectile> projectiles=new HashSet<NeProjectile>();
    
    public HashMap<String,Object> named=new HashMap<String,Object>();
    /**
     * Returns the stored value, or null when the name is absent.
     */
    public Object getNamed(String name){if (named.containsKey(name)) return named.get(name); else return null;}
    public boolean hasNamed(String name){return named.containsKey(name);}
    
    /**
     * Default physics step used when the game is Cassy; one difficulty and episode combination
     * swaps in 1/45.
     */
    static final float animStep=1f/60;
    
    public Array<Object> movingWithScroll=new Array<Object>(); // objects moved along with the scrolling camera
    
    public HashMap<String,MaImage> anchors=new HashMap<String,MaImage>(); // place in-relation-with objects ie. areas around the level
    
    public boolean automaticSmartCamera=true;
    public Vector2 commonCenter=new Vector2(0,0);
    
    public float standardZoom=0.9f;

    public void dispose()
    {
        // The world is set to null after destroy so that a second dispose or end call does
        // nothing.
        if (world != null)
        {
            world.destroy();
            world = null;
        }
    }
    
    public void draw(){if (world != null) world.draw();}
    
    public void start(NePlatformerGame g)
    {            
        // A new camera is made on every start, and the world is only created when none exists.
        smartcamera=new MsiSmartCamera(g.stGame);
        
        game=g;
        if (world == null)
        {
            world = new NeWorld();
        }        
        world.gravity = -40;
        world.init(0, game, 50);              
    }
    
    public void end()
    {
        if (smartcamera!=null)
            smartcamera.end();
        smartcamera=null;        
        
        if (world != null)
        {
            world.destroy();
            world = null;
        }        
            
    }
    
    public boolean doesLevelHaveCollectable(String name)
    {
        // Linear scan that skips unnamed collectables; a null name argument never matches, so it
        // returns false.
        for (int i=0;i<collectables.size;i++)
        if (collectables.get(i).getName()!=null)
        if (collectables.get(i).getName().equals(name))
        {
            return true;
        }
        
        return false;
    }

    public void putInBlock(NeBlock block, NeActor what)
    {
        putInBlock(block,what,false);
    }
    
    public void putInBlock(NeBlock block, NeActor what,boolean faraway)
    {
        // Coins are marked unseen. When faraway, their current position is stored as
        // originalPosition before the lift below moves them.
        if (what instanceof NeCoin)
        {    
            NeCoin coin=(NeCoin)what;
            if (faraway) coin.originalPosition=new Vector2( coin.getX(), coin.getY() );
            coin.firstseen=false;
        }

        block.putin(what,faraway);
        // The actor is hidden and its physics body deactivated, so it neither shows nor collides
        // while inside the block.
        what.setVisible(false);
        if (what instanceof NeCoin) ((NeCoin) what).rotator.setVisible(false);
        
        if (what.nucleus!=null)
        if (what.nucleus.body!=null)
        {
            what.nucleus.body.setActive(false);
        }
        // It is lifted by 80% of the block's height before updateNucleus, so the body is moved to
        // the new position too.
        what.setY(what.getY() + block.getHeight()*0.8f);    
        what.updateNucleus();
        // The actor and the block swap places in grLevel's child order, so the actor takes the
        // block's drawing slot.
        game.grLevel.swapActor(block, what);            
    }
    
    public void putInBlock(NeActor what)
    {
        for (NeBlock block:blocks)
        {
            // The catch radius is 90% of the block width, for example 90 for a 100-wide block,
            // unless the block sets its own positive distance. Only the first block in range is
            // used.
            float distance=block.getWidth()*0.9f;
            if (block.distance>0) distance=block.distance;
            if (what.dstc(block)<distance)
            {               
                putInBlock(block, what);
                break;
            }
        }
    }

    public void scroll()
    {
        // Moving x forward while shrinking the width by the same amount keeps the border's right
        // edge, x+width, fixed. Scrolling stops once the width reaches 1 or less.
        if (scrollingSpeedX!=0 && smartcamera.cameraBorder.width>1)
        {
            smartcamera.cameraBorder.x += scrollingSpeedX*2;
            smartcamera.cameraBorder.width -= scrollingSpeedX*2;      
            
            // While the border's x is less than 640 past the camera area's left edge, it moves an
            // extra 8×speed per update. With speed 1 that makes 10 per update instead of 2.
            if (smartcamera.cameraBorder.x < smartcamera.area.x + 640)
            {    
                smartcamera.cameraBorder.x += scrollingSpeedX*8;
                smartcamera.cameraBorder.width -= scrollingSpeedX*8;      
            }            
            for (NeCharacter c:characters)
            {
                
                // The kill line is the border's x minus half the screen width. With a border x of
                // 1000 and screen width 800 the line is 600. A character 50 wide at x=440 has
                // 440+150=590<600 and loses a life. At x=620 it is only pushed, as 620-50=570<600.
                if (c.getX()+c.getWidth()*3 < smartcamera.cameraBorder.x - App.width*0.5f)
                {
                    c.loseLife(1);
                    c.updateLives(game);
                } else
                if (c.getX()-c.getWidth() < smartcamera.cameraBorder.x - App.width*0.5f)
                {
                    if (c.nucleus!=null && c.followPhysics)
                    {
                        // Physics-driven characters are pushed by a force scaled by
                        // MaPhys.multiplier; other characters are moved directly by the same
                        // 2×speed as the border.
                        c.nucleus.body.applyForceToCenter(scrollingSpeedX*40000/MaPhys.multiplier, 0,true);                    
                    } else
                    c.setX( c.getX()+scrollingSpeedX * 2  );                    
                }
            }
            
            for (Object o:movingWithScroll)
            {
                // The NeWall test comes first and the NeActor test before the MaImage one, so an
                // object matching more than one type takes the earlier path.
                if (o instanceof NeWall)
                {
                    NeWall wall=(NeWall)o;
                    if (wall.nucleus!=null)
                    {
                        wall.x += scrollingSpeedX*2;
                        // Wall x and y hold the corner in pixels, while the body transform needs
                        // the centre in physics units, hence adding half the size and dividing by
                        // MaPhys.multiplier.
                        wall.nucleus.body.setTransform((wall.x+wall.width/2)/MaPhys.multiplier,
                                (    wall.y+wall.height/2)/MaPhys.multiplier,wall.r);
                    }
                } else
                if (o instanceof NeActor)
                {
                    NeActor wall=(NeActor) o;
                    if (wall.nucleus!=null && wall.followPhysics)
                    {
                        // Physics-following actors are moved with setPos rather than setX.
                        wall.setPos( wall.getX()+scrollingSpeedX*2, wall.getY() );
                    } else
                    wall.setX(wall.getX()+scrollingSpeedX*2);
                } else
                if (o instanceof MaImage)
                {
                    MaImage wall=(MaImage) o;
                    wall.setX(wall.getX()+scrollingSpeedX*2);                
                }
            }
        }
        
        // Vertical scrolling repeats the horizontal rules, with 400 as the catch-up margin and
        // screen height in place of width.
        if (scrollingSpeedY!=0 && smartcamera.cameraBorder.height>1)
        {
            smartcamera.cameraBorder.y += scrollingSpeedY*2;
            smartcamera.cameraBorder.height -= scrollingSpeedY*2;        
            
            if (smartcamera.cameraBorder.y < smartcamera.area.y + 400)
            {    
                smartcamera.cameraBorder.y += scrollingSpeedY*8;
                smartcamera.cameraBorder.height -= scrollingSpeedY*8;      
            }            
            
            for (NeCharacter c:characters)
            {
                if (c.getY()+c.getHeight()*3 < smartcamera.cameraBorder.y - App.height*0.5f)
                {
                    c.loseLife(1);
                    c.updateLives(game);
                } else
                if (c.getY()-c.getHeight() < smartcamera.cameraBorder.y - App.height*0.5f)
                {
                    if (c.nucleus!=null && c.followPhysics)
                    {
                        c.nucleus.body.applyForceToCenter(0,scrollingSpeedY*40000/MaPhys.multiplier,true);                    
                    } else
                    c.setY( c.getY()+scrollingSpeedY * 2  );                    
                    
                }
            }
            for (Object o:movingWithScroll)
            {
                if (o instanceof NeWall)
                {
                    NeWall wall=(NeWall)o;
                    if (wall.nucleus!=null)
                    {
                        wall.y += scrollingSpeedY*2;
                        wall.nucleus.body.setTransform((wall.x+wall.width/2)/MaPhys.multiplier,
                                (    wall.y+wall.height/2)/MaPhys.multiplier,wall.r);                        
                    }
                } else
                if (o instanceof NeActor)
                {
                    NeActor wall=(NeActor)o;
                    if (wall.nucleus!=null && wall.followPhysics)
                    {
                        wall.setPos( wall.getX(), scrollingSpeedY*2+wall.getY() );
                    } else
                    wall.setY(wall.getY()+scrollingSpeedY*2);
                } else
                if (o instanceof MaImage)
                {
                    MaImage wall=(MaImage)o;
                    wall.setY(wall.getY()+scrollingSpeedY*2);
                }                
            }
            
        }    
    }
    
    public void update()
    {    
        // Nothing runs before start has stored the game and created the world.
        if (game==null || world==null) return;

        if (App.game==Games.Cassy)
        {
            if (game.state.difficulty==1 && (game.state.episode=='l' || game.state.episode=='b'))
            {
               world.phTime=1f/45;
            } else
                world.phTime=animStep;        
        }
               
        // Order matters: physics first, then scroll and camera react to the new positions, and
        // entity logic runs last.
        world.update();
        TimeLogger.gatherLog("afterPhysics");
        scroll();
        updateCamera();
       
        for (NeCoin coin:coins) coin.update(game);        
        for (NeCharacter character:characters) game.addPoof(character);
        // Motions stay frozen until the game status leaves NotStarted.
        if (game.state.status!=MsiStatus.NotStarted)        
        for (int i=0;i<motions.size;i++)
        {    
            motions.get(i).update(game);
        }
        
        for (NeWall wall:walls) wall.update();
        for (NeMonster monster:monsters) monster.update(game); 
        for (NeProjectile projectile:projectiles) projectile.update(game);
    }
    
    public void updateCamera()
    {
        if (smartcamera!=null)
        {
            // firstZoom values at or below -1000 mean no first zoom is set. Otherwise the target
            // is firstZoom scaled by standardZoom, for example 1.0×0.9=0.9.
            if (smartcamera.firstZoom>-1000) smartcamera.targetZoom=smartcamera.firstZoom*standardZoom;
    
            if (characters.size>1)
            {
                exitDistance=0;
                for (int i=0;i<characters.size;i++)
                {
                    NeCharacter ch=characters.get(i);
                    if (ch!=null)
                    {
                        // Living characters only add to the exit distance when an exit exists.
                        // Otherwise, and for dead ones, a character outside the camera area gets a
                        // velocity of 5×bubbledSpeed back toward the area.
                        if (!ch.isDead && exit!=null) exitDistance+= exit.dst(ch);
                        else
                        {
                            if (!smartcamera.area.contains(ch.getX(),ch.getY()))
                            {
                                float x=0,y=0;
                                if (ch.getX()>smartcamera.area.x+smartcamera.area.width) x=-ch.idata.bubbledSpeed*5;
                                if (ch.getX()<smartcamera.area.x) x=ch.idata.bubbledSpeed*5;
                                if (ch.getY()>smartcamera.area.y+smartcamera.area.height) y=-ch.idata.bubbledSpeed*5;
                                if (ch.getY()<smartcamera.area.y) y=ch.idata.bubbledSpeed*5;
                                ch.nucleus.body.setLinearVelocity(x,y);
                            }
                        }
                    }
                }
                // With no exit or no living character the sum stays 0, and commonCenter keeps its
                // previous value.
                if (exitDistance!=0)
                {
                    commonCenter.x=0; commonCenter.y=0;
                    for (int i=0;i<characters.size;i++)
                    {
                        NeCharacter ch=characters.get(i);
                        if (!ch.isDead)
                        {
                            // Weights are distance divided by total distance, so the character
                            // farther from the exit pulls the camera more. With distances 300 and
                            // 100 the weights are 0.75 and 0.25.
                            commonCenter.x+= ch.centerX()*(exit.dst(ch)/exitDistance);
                            commonCenter.y+= ch.centerY()*(exit.dst(ch)/exitDistance);
                        }
                    }
                }
    
                if (automaticSmartCamera)
                    smartcamera.center(commonCenter.x,commonCenter.y,false,false);
            } else
            {
                if  (centerOn!=null)
                if (automaticSmartCamera)
                    smartcamera.center(centerOn.centerX(), centerOn.centerY(),false,false);
            }  
    
              
            
                if (game.postprocessing==NePostProcessing.PixelingNormal || game.postprocessing==NePostProcessing.PixelingSaturated)
                {    
                   // Snaps the camera to the nearest multiple of 4 for positive values: 10 becomes
                   // 12 and 9 becomes 8. The int cast truncates toward zero, so -9 becomes -4.
                   game.stage.getCamera().position.x=(  (int)( game.stage.getCamera().position.x/4 +0.5f )  )*4;
                   game.stage.getCamera().position.y=(  (int)( game.stage.getCamera().position.y/4 +0.5f )  )*4;        
                }
                if ( game.postprocessing==NePostProcessing.PixelingHigh)
                {    
                   game.stage.getCamera().position.x=(  (int)( game.stage.getCamera().position.x/8 +0.5f )  )*8;
                   game.stage.getCamera().position.y=(  (int)( game.stage.getCamera().position.y/8 +0.5f )  )*8;        
                }   
            
                       
      
            
            // Children of the level group lying wholly outside the camera area are not drawn.
            game.grLevel.setCullingArea(smartcamera.area);
        }
    }
    
    public NeMotion getMotion(NeActor actor)
    {
        // Matches by identity and returns the first motion for the actor, or null.
        for (NeMotion motion:motions)
            if (motion.actor==actor) return motion;
        return null;
    }
    
    public NeWall addWall(String name,NeWall wall,float r,NeElementType type,int value,float ax,float ay)
    {
        wall = createWall(wall,wall.x,wall.y,wall.width,wall.height,r,type,value,ax,ay);
        // Walls with an empty name still get a physics body but are left out of walls, so update
        // never calls their update.
        if (!name.equals(""))
        {
            walls.add(wall);            
        }
        return wall;
    }    
    
    public NeWall addWall(String name,NeWall wall,float r,NeElementType type,int value)
    {
        wall = createWall(wall,wall.x,wall.y,wall.width,wall.height,r,type,value);
        
        if (!name.equals(""))
        {
            walls.add(wall);
        }
        return wall;
    }
    
    public NeWall createWall(NeWall wall,float x,float y,float width,float height,float r,NeElementType type,int value,float ax,float ay)
    {
        // The ax and ay values go to the shifted rectangle factory; the other overload uses the
        // plain one.
        wall.nucleus = world.createRectangleNucleusShifted(x, y,  width, height,r,ax,ay);
        
        wall.type = type;
        
        // These two types become sensor fixtures, which report contacts but do not block movement.
        if (wall.type == NeElementType.PlaceHidden || wall.type==NeElementType.ActionBarrier)
        {
            Array<Fixture> fl=wall.nucleus.body.getFixtureList();
            for (Fixture fixture:fl)
            {
                fixture.setSensor(true);
            }
        }
        wall.r = r;
        wall.nucleus.setData(type, value, wall);
        
        // Walls default to full friction and no bounce.
        MaPhys.setFrictionAndRestitution(wall.nucleus.body, 1f, 0f);
        
        return wall;
    } 
    
    public NeWall createWall(NeWall wall,float x,float y,float width,float height,float r,NeElementType type,int value)
    {
        wall.nucleus = world.createRectangleNucleus(x, y,  width, height,r);
        
        wall.type = type;
        
        if (wall.type == NeElementType.PlaceHidden || wall.type==NeElementType.ActionBarrier)
        {
            Array<Fixture> fl=wall.nucleus.body.getFixtureList();
            for (Fixture fixture:fl)
            {
                fixture.setSensor(true);
            }
        }

        wall.r = r;
        wall.nucleus.setData(type, value, wall);
        
        MaPhys.setFrictionAndRestitution(wall.nucleus.body, 1f, 0f);
        
        // Slippery walls then override the friction to 0.
        if (wall.type==NeElementType.WallSlippery)
        {
            MaPhys.setFrictionAndRestitution(wall.nucleus.body, 0f, 0f);            
        }
                
        return wall;
    }     
    
    public void addCharacter(String name,float xxx,float yyy,float width,float height,float rr,int nr)
    {
        NeCharacter character = createCharacter(name, xxx, yyy,width,height,rr,nr);
        // The nucleus data value is the character's index in characters, taken before the add, so
        // the first character gets 0.
        character.nucleus.setData(NeElementType.Character, characters.size,character);
        characters.add(character);
        game.grLevel.addActor(character);
        centerOn=character;
      
            
        // The nucleus is cast to NeNucleusWheeled here, so createNeCharacterNucleus must return
        // that type. The main body gets zero friction and the wheel a very high friction, while
        // the side fixtures keep a small 0.025.
        character.nucleus.body.setSleepingAllowed(false);
        ((NeNucleusWheeled) character.nucleus).wheel.setSleepingAllowed(false);      
        MaPhys.setFrictionAndRestitution(character.nucleus.body, 0f, 0f);
        MaPhys.setFrictionAndRestitution(((NeNucleusWheeled) character.nucleus).wheel, 100000f, 0f);
        ((NeNucleusWheeled) character.nucleus).left1.setFriction(0.025f);
        ((NeNucleusWheeled) character.nucleus).right1.setFriction(0.025f);          
        ((NeNucleusWheeled) character.nucleus).left1.setRestitution(0f);    
        ((NeNucleusWheeled) character.nucleus).right1.setRestitution(0f);        
        ((NeNucleusWheeled) character.nucleus).left2.setFriction(0.025f);
        ((NeNucleusWheeled) character.nucleus).right2.setFriction(0.025f);       
        ((NeNucleusWheeled) character.nucleus).left2.setRestitution(0f);    
        ((NeNucleusWheeled) character.nucleus).right2.setRestitution(0f);      

        // Default setup runs before the per-character setup; idata is then cleared and the lives
        // display updated.
        game.setupCharacterDefault(name, character);            
        game.setupCharacter(name, character,nr);
        character.idata.clear();        
        
        character.updateLives(game);

    }

     
    public NeCharacter createCharacter(String name, float xxx, float yyy,float width,float height,float rr,int nr)
    {
        NeCharacter character=new NeCharacter();
        character.nucleus = game.createNeCharacterNucleus(xxx, yyy,width,height,rr);
        
        character.nucleus.body.setSleepingAllowed(false);
        
        // The animation scale is width/200, so a 100-wide character draws at 0.5, shifted by half
        // its width.
        character.animated=new NeAnimated( character,game.getAnimationAtlas( game.selectCharacter(name, nr) ),game.selectCharacter(name, nr));
        String skin=game.selectCharacterSkin(name, nr);
        // A skin named "default" leaves the animation's current skin in place.
        if (!skin.equals("default")) character.animated.setSkin(skin);
        character.animated.pushAnimation("stand", false, true);
        
        character.animated.animScale=width/200f;
        character.animated.animShiftX=width/2f;
            
        character.set(xxx, yyy, width,height,rr);
        
        return character;
    }    
    
}
