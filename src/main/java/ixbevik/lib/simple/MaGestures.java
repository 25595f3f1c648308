/*
 * Turns raw libGDX pointer input into one pending tap or swipe, and is called once per frame with
 * the game object. A press stores its start point in stage coordinates; while the pointer is held,
 * each frame compares the current point to it, and a release with no swipe can yield a tap. The
 * result stays in gesture until get reads and clears it.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class MaGestures {
    private Vector2 touch1 = new Vector2(Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY);
    private Vector2 touch2 = new Vector2();
    private MaGestureType gesture = MaGestureType.None;
    long touchframe = 0;
    public float settingTapArea = 50;
    public float settingSwipeAreaMin = 50;
    public float settingSwipeAreaMax = 350;
    boolean firstTap = true;

    public MaGestureType get()
    {
        MaGestureType copy = gesture;
        gesture = MaGestureType.None;
        return copy;
    }

    public void touch(Msi game)
    {
        if (Gdx.input.justTouched())
        {
            touchframe = game.frame;
        }

        if (Gdx.input.justTouched()) {
            touch1.set(Gdx.input.getX(),Gdx.input.getY());
            game.stage.screenToStageCoordinates(touch1);
        }
        else
        {
            // touch1.x above -10000 means a press is being tracked; setting -10000 or negative
            // infinity ends tracking, so one press reports at most one gesture. The first tracked
            // release never gives a tap; it only clears firstTap.
            if (!Gdx.input.isTouched() && touch1.x>-10000)
            {
                if (game.touch.dst(touch1) < settingTapArea && !firstTap)
                {
                    gesture = MaGestureType.Tap;
                }
                else
                {
                    firstTap = false;
                }
                touch1.x = -10000;
            }
            else
            {
                if (Gdx.input.isTouched() && touch1.x>-10000)
                {
                    touch2.set(Gdx.input.getX(),Gdx.input.getY());
                    game.stage.screenToStageCoordinates(touch2);
                    float dstx = Math.abs(touch1.x - touch2.x);
                    float dsty = Math.abs(touch1.y - touch2.y);
                    // Example: start (100,100) and now (110,180) give dx 10 and dy 80, a vertical
                    // swipe; since the current y is larger, SwipeUp is reported.
                    if (dstx < settingSwipeAreaMin && dsty > settingSwipeAreaMin && dsty < settingSwipeAreaMax)
                    {
                        if (touch1.y < touch2.y) {
                            gesture = MaGestureType.SwipeUp;
                        } else {
                            gesture = MaGestureType.SwipeDown;
                        }
                        game.wasTouched = false;
                        touch1.x = Float.NEGATIVE_INFINITY;
                    }
                    else if (dsty < settingSwipeAreaMin && dstx > settingSwipeAreaMin && dstx < settingSwipeAreaMax)
                    {
                        if (touch1.x < touch2.x)
                        {
                            gesture = MaGestureType.SwipeRight;
                        }
                        else
                        {
                            gesture = MaGestureType.SwipeLeft;
                        }
                        game.wasTouched = false;
                        touch1.x = Float.NEGATIVE_INFINITY;
                    }
                }
            }
        }
    }
}
