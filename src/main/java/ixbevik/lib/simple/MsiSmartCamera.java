/*
 * Moves a libGDX orthographic stage camera toward a target, one call to center per frame. center
 * advances any rotation started by rotateslowly, eases zoom toward targetZoom, and takes the gap
 * to the target less the centerX/centerY offset. It then clamps that gap against cameraBorder,
 * adds a look-ahead driven by the left and right flags, and moves a fraction of the gap. center
 * and push both rebuild area and centerarea around the camera afterward, and onScreen reads area
 * to test visibility. end undoes any accumulated rotation.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;

import ixbevik.lib.MaImage;
import ixbevik.libese.App;
import ixbevik.libese.Games;
import ixbevik.libese.Logg;

/**
 * This class determines how the camera moves around the scene.
 */
public class 
MsiSmartCamera
{
        /**
         * FollowX stops vertical camera motion in center and FollowY stops horizontal motion;
         * FollowNormal moves on both axes.
         */
        public static enum MsiSmartCameraStrategy {
            FollowNormal,
            FollowX,
            FollowY,
        }
        
        /**
         * Optional limit box; while it is null the camera follows the target anywhere.
         */
        public MsiBorder cameraBorder;
	/**
	 * Look-ahead factor in -1..1, ramped by center and multiplied by 300 into a horizontal offset.
	 */
	float cameraDirection = 0;
	/**
	 * area is a box centred on the camera and sized from App.width and App.height; centerarea is
	 * the same box shrunk to 90%, leaving a 5% margin on each side.
	 */
	public Rectangle area = new Rectangle();
	public Rectangle centerarea = new Rectangle();
	public float cameraSpeed = 20;
        public MsiSmartCameraStrategy strategy = MsiSmartCameraStrategy.FollowNormal;
        
        public float firstZoom = -10000; // Original Zoom level for this particular camera
	
 	/**
 	 * Offset subtracted from the target, so the camera comes to rest at the target minus this
 	 * offset.
 	 */
 	public float centerX;
	public float centerY;
	public float moveToX;
	public float moveToY;
	static final float cameraSpeedCentering = 0.01f;
 	static final float cameraSpeedReCentering = 0.01f;
	
	public Stage gameStage;
	        
	/**
	 * Zoom that center eases toward; it only applies while firstZoom is above -1000.
	 */
	public float targetZoom;
        
        /**
         * rotation is the total applied to the camera since the start or the last clear, so
         * clearRotation can undo it; rotationSpeed is the step per call and is zero when idle.
         */
        public float rotation = 0;
        public float rotationTarget = 0;
        public float rotationSpeed = 0;

        /**
         * Scales center's easing; 1 moves a tenth of the horizontal gap per call, and 2 moves a
         * fifth.
         */
        public float speedUpCamera;
        
        
        public void zoom( float from, float to) {
            
        }
        
        public void clearRotation() {
            rotationTarget = 0;
            // Rotating by the negative of the running total returns the camera to its starting
            // angle and sets rotation back to zero.
            rotate( -rotation);
        }
        
        public void rotateslowly( float target, float speed) {
            rotationTarget = target;
            
            // The step's sign points from the current angle toward the target; center does the
            // stepping.
            if ( rotationTarget < rotation) {
                rotationSpeed = -speed;                
            }
            else {
                rotationSpeed = speed;
            }
        }
        
        public void rotate( float rot) {
            ((OrthographicCamera) gameStage.getCamera()).rotate( rot);
            // The camera only receives deltas, so this running total is the one record of its
            // angle.
            rotation = rot + rotation;
        }
        
        public MsiSmartCamera( Stage gameStage) {
            this.gameStage = gameStage;
        
            speedUpCamera = 1.0f;
            // Field initialisers run first, so firstZoom is still -10000 here and this branch is
            // skipped; firstZoom then records the camera's starting zoom.
            if ( firstZoom>-1000) {
                ((OrthographicCamera) gameStage.getCamera()).zoom = firstZoom;
            }
            firstZoom = ((OrthographicCamera) gameStage.getCamera()).zoom;
        }
        
        public void clearPosition() {
            
        }
        
        public void push( float shiftx, float shifty) {
            // Moves the camera without easing; only y is held inside cameraBorder, and x is left
            // unclamped.
            gameStage.getCamera().position.x += shiftx;
            gameStage.getCamera().position.y += shifty;
                    
            if ( cameraBorder!=null)
            {
                if ( gameStage.getCamera().position.y < cameraBorder.y) {
                    gameStage.getCamera().position.y = cameraBorder.y;
                }

                if ( gameStage.getCamera().position.y > cameraBorder.y+cameraBorder.height) {
                    gameStage.getCamera().position.y = cameraBorder.y+cameraBorder.height;
                }
            }

            // Uses the same factor of 1.2 as center's default, so visibility tests match after a
            // push.
            area.width = App.width*1.2f-App.px*2f;
            area.height = App.height*1.2f-App.py*2f;
            area.x = gameStage.getCamera().position.x-area.width/2f;
            area.y = gameStage.getCamera().position.y-area.height/2f;

            centerarea.width = area.width*0.9f;
            centerarea.height = area.height*0.9f;
            centerarea.x = area.x + area.width *0.1f/2f;
            centerarea.y = area.y + area.height*0.1f/2f;
        }
        
	public void center( float targetX, float targetY, boolean left, boolean right)
	{
            center( targetX, targetY, left, right, 1.2f);
	}
        
	public void center( float targetX, float targetY, boolean left, boolean right, float areaWidth)
	{
            // Example: turning from 0 toward 10 at speed 3 gives 3, 6 and 9, then 12, which
            // overshoots and is rotated back to exactly 10 before the turn stops.
            if ( rotationSpeed!=0) {
                rotate( rotationSpeed);
                
                if (rotationSpeed < 0 && rotation < rotationTarget) {
                    rotate( rotationTarget-rotation);
                    rotationSpeed = 0;
                }
                else if ( rotationSpeed>0 && rotation > rotationTarget) {
                    rotate( rotationTarget-rotation);
                    rotationSpeed = 0;
                }
                else if ( rotation ==  rotationTarget) {
                    rotationSpeed = 0;
                }                
            }
            if ( firstZoom>-1000 && targetZoom != ((OrthographicCamera) gameStage.getCamera()).zoom) {
                
                float old = ((OrthographicCamera) gameStage.getCamera()).zoom;
                
                // Each call closes one hundredth of the gap, e.g. zoom 1 toward 2 becomes 1.01,
                // and the zoom snaps to the target once within 0.001.
                if ( targetZoom>old && targetZoom-0.001f>old) {
                    ((OrthographicCamera) gameStage.getCamera()).zoom += (targetZoom-((OrthographicCamera) gameStage.getCamera()).zoom)/100f;
                }
                else if ( targetZoom < old && targetZoom+0.001f<old) {
                    ((OrthographicCamera) gameStage.getCamera()).zoom += (targetZoom-((OrthographicCamera) gameStage.getCamera()).zoom)/100f;
                }
                else {
                    ((OrthographicCamera) gameStage.getCamera()).zoom = targetZoom;
                }
            }
            
            if ( App.game == Games.CatUp) {
                moveToX = (targetX - gameStage.getCamera().position.x-centerX);
                moveToY = (targetY- gameStage.getCamera().position.y-centerY);
            }
            else {
                moveToX = (targetX - gameStage.getCamera().position.x-centerX);
                moveToY = (targetY- gameStage.getCamera().position.y-centerY);                
            }

            if ( cameraBorder!=null) {
                // Past the left or bottom edge the gap becomes the distance from the camera to
                // that edge; past the right or top edge it becomes the distance to that edge less
                // twice the offset.
                if ( targetX-centerX < cameraBorder.x )
                {
                    moveToX = (cameraBorder.x+centerX - gameStage.getCamera().position.x-centerX);
                }		
                if ( targetY-centerY < cameraBorder.y )
                {
                    moveToY = (cameraBorder.y+centerY - gameStage.getCamera().position.y-centerY);
                }
                if ( centerX+targetX > cameraBorder.x+cameraBorder.width )
                {
                    moveToX = (cameraBorder.x-centerX+cameraBorder.width - gameStage.getCamera().position.x-centerX);
                }
                if ( centerY+targetY > cameraBorder.y+cameraBorder.height )
                {
                    moveToY = (cameraBorder.y-centerY+cameraBorder.height - gameStage.getCamera().position.y-centerY);
                }
            }

            if ( left)
            {
                    // The look-ahead grows by 0.01 per call while a direction is held, so it
                    // reaches full strength after 100 calls, and it shrinks back toward zero when
                    // neither is held.
                    cameraDirection -= cameraSpeedReCentering;
                    if ( cameraDirection < -1) cameraDirection = -1;
            }
            else if ( right)
            {
                    cameraDirection += cameraSpeedReCentering;
                    if ( cameraDirection > 1) cameraDirection = 1;
            }
            else
            {
                    if ( cameraDirection > cameraSpeedReCentering)
                    {
                        cameraDirection -= cameraSpeedReCentering;
                    }

                    else if ( cameraDirection < -cameraSpeedReCentering)
                    {
                        cameraDirection += cameraSpeedReCentering;
                    }
                    else
                    {
                        // A value within one step of zero snaps to zero, so the decay cannot swing
                        // back and forth around it.
                        cameraDirection = 0;
                    }
            }

            // At full strength this shifts the aim 300 units sideways; e.g. 50 calls holding right
            // give about 0.5, or 150 units.
            moveToX = moveToX+cameraDirection*300;

            if (strategy==MsiSmartCameraStrategy.FollowX)   moveToY=0;
            if (strategy==MsiSmartCameraStrategy.FollowY)   moveToX=0;
            
            if ( moveToX!=0 || moveToY!=0)
            {
                // Each call moves a tenth of the horizontal gap times speedUpCamera, e.g. a gap of
                // 100 moves 10; vertical motion takes a fifth of the gap, or a fiftieth when
                // App.game is CatUp.
                gameStage.getCamera().position.x += moveToX/(10f/speedUpCamera);
                if ( App.game == Games.CatUp) {
                    gameStage.getCamera().position.y += moveToY/(50f/speedUpCamera);
                }
                else {
                    gameStage.getCamera().position.y += moveToY/(5f/speedUpCamera);
                }
            }

            // areaWidth scales the screen size, less twice App.px or App.py; e.g. a factor of 1.2
            // with width 800 and px 0 gives a box 960 wide centred on the camera.
            area.width = areaWidth*App.width-App.px*2f;
            area.height = areaWidth*App.height-App.py*2f;
            area.x = gameStage.getCamera().position.x-area.width/2f;
            area.y = gameStage.getCamera().position.y-area.height/2f;

            centerarea.width = area.width * 0.9f;
            centerarea.height = area.height * 0.9f;
            centerarea.x = area.x + area.width *0.1f/2f;
            centerarea.y = area.y + area.height*0.1f/2f;

    }
    
    public boolean onScreen( MaImage actor)
    {
        // A null actor counts as off screen; otherwise only the actor's centre point has to lie
        // inside area.
        if ( actor==null)   return false;
        return area.contains(actor.getX()+actor.getWidth()/2f, actor.getY()+actor.getHeight()/2f);
    }
    
    public void end() {
        // Logs and undoes any leftover rotation so the camera ends unrotated.
        if ( rotation!=0) {
            Logg.log( "CLEAR CAMERA ROTATION:", rotation);
            clearRotation();
        }
    }
}
