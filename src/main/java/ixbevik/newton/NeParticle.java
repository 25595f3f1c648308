/*
 * Spawns short-lived pooled images around an actor and animates them according to the particle
 * type, as dust, drops, splashes or explosion bits. `update` is called each frame; it calls
 * `generate` on frames whose number is a multiple of `freq`. `generate` takes `count` images from
 * the game's image pool and places each near the parent. It attaches parallel scene2d actions
 * whose final sequence returns the image to the pool and removes it from the stage. It then
 * inserts the image into the level group next to the parent.
 */
package ixbevik.newton;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static ixbevik.newton.NeActions.returnToPool;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.Mel;

public class NeParticle
{
    
    public TextureAtlas.AtlasRegion region;
    public TextureAtlas.AtlasRegion region2;
    public NeParticleType type;
    public float sizex;
    public float sizey;
    public int freq; // how often it is generated
    public int count=1; // how many times
    /**
     * When true, each image is inserted just before the parent in the level group, so it is drawn
     * behind the parent; when false it is inserted after and drawn on top.
     */
    public boolean addBefore=true;
    public MaImage parent;

    /**
     * Jitters an image by offsets taken from Mel.rand(-10,10) on each axis; the splash, droppings
     * and Explode branches apply it after placement.
     */
    public void randomStart(MaImage poof)
    {
        poof.setX(poof.getX()+Mel.rand(-10,10));
        poof.setY(poof.getY()+Mel.rand(-10,10));
    }
    
    public void generate(NePlatformerGame game,MaImage parent)
    {
        for (int nr=0;nr<count;nr++)
        {
            // Each image starts a quarter of the parent's width in from its left edge, at the
            // parent's vertical centre.
            MaImage poof=Msi.addImage(game.poolOfImages.obtain(), "", region, parent.getX()+parent.getWidth()/4, parent.getCenterY(), 0, sizex, sizey);
            // When a second region exists, Math.random()>0.5 picks it for roughly half of the
            // images.
            if (region2!=null && Math.random()>0.5) poof.region=region2;
            // An image spawned by an actor whose skeleton is flipped on X gets fx set, so it
            // follows the actor's facing.
            if (parent instanceof NeActor)
            {
                NeActor actor=(NeActor)parent;
                if (actor.animated!=null)
                {
                    if (actor.animated.skeleton!=null && (actor.animated.skeleton.getFlipX()))
                    {
                        poof.fx=true;
                    }
                }
            }
        
            // Default lifetime is 40 action-duration units; the slow variants stretch it to 100 or
            // 120, and later branches overwrite it.
            float time=40;
            if (type==NeParticleType.SlowDroppings) time=100;
            if (type==NeParticleType.SlowSplash) time=120;
        
            // The actions added here run in parallel. Only the sequence ending in returnToPool and
            // removeActor decides when the image is recycled, so its total length is the
            // particle's lifetime.
            if (type==NeParticleType.Droppings || type==NeParticleType.SlowDroppings)
            {
                randomStart(poof);
                poof.addAction(alpha(0f,time));
                poof.addAction(sequence(
                scaleTo(0, 0, time),
                returnToPool(game.poolOfImages),
                removeActor()
                ));
            } else
            if (type==NeParticleType.Splash || type==NeParticleType.SlowSplash)
            {
                randomStart(poof);
                poof.addAction(alpha(0f,time));
                poof.addAction(moveBy(Mel.randF(-100,100),Mel.randF(-100,100),time));
                poof.addAction(sequence(
                scaleTo(0, 0, time),
                returnToPool(game.poolOfImages),
                removeActor()
                ));
            } else
            if (type==NeParticleType.Explode)
            {
                // Explode adds a ±40 offset and then randomStart's ±10, so the start can lie up to
                // 50 away on each axis.
                poof.setX(poof.getX()+Mel.rand(-40,40));
                poof.setY(poof.getY()+Mel.rand(-40,40));
                time=30;
                randomStart(poof);
                poof.addAction(alpha(0f,time));
                poof.addAction(scaleTo(0, 0, time));
                poof.addAction(moveBy(Mel.randF(-120,120),Mel.randF(-120,120),time));
                poof.addAction(sequence(
                rotateBy(Mel.randF(0,180),time),
                returnToPool(game.poolOfImages),
                removeActor()
                ));
            } else
            if (type==NeParticleType.ExplodeEffect)
            {
                time=30;
                // The bounds run from -2w to w, so with a parent 100 wide, x lies between -200 and
                // 100, leaning to the left.
                float x=Mel.randF(-parent.getWidth()*2,parent.getWidth());
                float y=Mel.randF(-parent.getHeight(),parent.getHeight());
                poof.addAction(alpha(0f,time));
                poof.addAction(scaleTo(0, 0, time));
                // The burst movement and rotation take 5 units, then the image waits 30 more.
                // Recycling comes after 35 units, once the 30-unit fade has finished.
                poof.addAction(moveBy(x,y,5f));
                poof.addAction(sequence(
                rotateBy(Mel.randF(0,180),5),
                delay(time),
                returnToPool(game.poolOfImages),
                removeActor()
                ));
            } else 
            if (type==NeParticleType.SmallExplodeEffect)
            {
                time=30;
                float x=Mel.randF(-parent.getWidth()*2,parent.getWidth())*0.5f;
                float y=Mel.randF(-parent.getHeight(),parent.getHeight())*0.2f;
                poof.addAction(alpha(0f,time));
                poof.addAction(scaleTo(0, 0, time));
                poof.addAction(moveBy(x,y,5f));
                poof.addAction(sequence(
                rotateBy(Mel.randF(0,180),5),
                delay(time),
                returnToPool(game.poolOfImages),
                removeActor()
                ));
            } else
            if (type==NeParticleType.DownExplode)
            {
                time=30;
                float x=Mel.randF(-parent.getWidth()*2,parent.getWidth())*0.5f;
                // Both bounds are negative, so the bits always fall. With h=100 the bounds are
                // -100 and -300, scaled by 0.3 to -30 and -90.
                float y=Mel.randF(-parent.getHeight(),-3*parent.getHeight())*0.3f;
                poof.addAction(alpha(0f,time));
                poof.addAction(scaleTo(0, 0, time));
                poof.addAction(moveBy(x,y,5f));
                poof.addAction(sequence(
                rotateBy(Mel.randF(0,180),5),
                delay(time),
                returnToPool(game.poolOfImages),
                removeActor()
                ));
            } else
            if (type==NeParticleType.DownSlowDrop)
            {
                time=80;
                // This horizontal offset is applied at once with setX rather than animated; with
                // w=100 the bounds are -50 and 100, times 0.5 gives -25 to 50.
                float x=Mel.randF(-parent.getWidth()*0.5f,parent.getWidth())*0.5f;
                float y=Mel.randF(-4*parent.getHeight(),-12*parent.getHeight())*0.3f;
                poof.setX(poof.getX()+x);
                poof.addAction(alpha(0f,time));
                // The image keeps full size for the first 40 of its 80 units, then shrinks during
                // the last 40 while it falls and fades.
                poof.addAction(sequence(delay(time/2), scaleTo(0, 0, time/2) ));
                poof.addAction(moveBy(0f,y,time));
                poof.addAction(sequence(
                delay(time),
                returnToPool(game.poolOfImages),
                removeActor()
                ));
            }
        
            // An image is inserted only when the parent is a direct child of grLevel; otherwise it
            // is never put on the stage, so its actions do not run.
            if (game.grLevel.getChildren().contains(parent,false ))
            {
                if (addBefore)
                {
                    game.grLevel.addActorBefore(parent, poof);
                } else
                {
                    game.grLevel.addActorAfter(parent, poof);
                }
            }
        }    
    }
    
    public void update(NePlatformerGame game,MaImage parent)
    {
        // `freq` must not be zero, as int modulo by zero throws. With freq=4 generation happens on
        // frames 0, 4, 8 and so on.
        if (Msi.currentFrame%freq==0)
        {
            generate(game,parent);
        }
    }
    
}
