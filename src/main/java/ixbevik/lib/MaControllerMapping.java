/*
 * Maps logical MaControllerKey values to button or key codes and to axis codes, and turns raw
 * input from a Controller, the keyboard or on-screen touch images into per-key frame counters.
 * addMapping fills the parallel maps, and update, called once per frame with the screen, advances
 * each button counter through one of three calculators and each axis's two direction counters. The
 * getters then read those counters: a positive value counts frames held, 0 marks the frame of
 * release, and a negative value counts frames since release, floored at -1000. The axis click
 * getters use axisReleased so that a deflection is reported once, until the stick comes back
 * inside the dead zone.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;

public class MaControllerMapping {
    // Controller object
    // For virtual controller this is == null

    public Controller controller;

    /**
     * Threshold for getAxisDead, the click getters and calculateAxisState; a reading must be
     * strictly beyond plus or minus this value to count as deflected, and Java leaves it at 0
     * until it is assigned.
     */
    float deadZone;

    int player;

    /**
     * OnScreen makes update read touch images instead of the controller, unless keyboardBased is
     * set.
     */
    public MaControllerType type;

    float deadZoneAlways = 0.1f;

    // For Keyboard
    public boolean keyboardBased = false;

    // All possible data
    // Button or Key -> code
    HashMap<MaControllerKey, Integer> keys = new HashMap<MaControllerKey, Integer>();

    // For Key -> name
    HashMap<MaControllerKey, String> keyNames = new HashMap<MaControllerKey, String>();

    // For Key -> state
    HashMap<MaControllerKey, Integer> keyState = new HashMap<MaControllerKey, Integer>();

    // Axis -> code
    HashMap<MaControllerKey, Integer> axis = new HashMap<MaControllerKey, Integer>();

    // Axis -> name
    HashMap<MaControllerKey, String> axisNames = new HashMap<MaControllerKey, String>();

    // For Axis -> direction multiplier
    HashMap<MaControllerKey, Float> axisDirection = new HashMap<MaControllerKey, Float>();
    /**
     * True while the axis is at rest and may report a click; the click getters set it to false
     * when they report, and back to true once the axis returns inside the dead zone.
     */
    HashMap<MaControllerKey, Boolean> axisReleased = new HashMap<MaControllerKey, Boolean>();

    /**
     * Counter for negative deflection beyond -deadZone, kept by calculateAxisState with the same
     * counter rules as keyState.
     */
    HashMap<MaControllerKey, Integer> axisStateLU = new HashMap<MaControllerKey, Integer>();
    /**
     * Counter for positive deflection beyond deadZone.
     */
    HashMap<MaControllerKey, Integer> axisStateRD = new HashMap<MaControllerKey, Integer>();

    /**
     * Maps the key with direction 1, so the axis reading is used unchanged.
     */
    public void addMapping(MaControllerKey key, int keyCode, String keyCodeName, boolean isAxis) {
        this.addMapping(key, keyCode, keyCodeName, isAxis, 1f);
    }

    /**
     * isAxis decides which maps get the key; mapping the same key again overwrites its earlier
     * code and name.
     */
    public void addMapping(MaControllerKey key, int keyCode, String keyCodeName, boolean isAxis, float direction) {
        if (isAxis == false) {
            keys.put(key, keyCode);
            keyNames.put(key, keyCodeName);
            // New buttons start at -1, meaning not pressed, so the first press moves them to 1.
            keyState.put(key, -1);
        } else {
            axis.put(key, keyCode);
            axisNames.put(key, keyCodeName);
            axisDirection.put(key, direction);
            // A new axis starts armed, so its first deflection reports a click.
            axisReleased.put(key,true);
        }


    }

    // Returns button state -1 no, 0 just released, 1 going down, n button is pressed down
    public int getButton(MaControllerKey key) {
        // The stored state is returned only when some input source exists; without a controller, a
        // keyboard or the OnScreen type, a mapped key still reads -1, and so does any unmapped
        // key.
        if (controller != null || keyboardBased || type == MaControllerType.OnScreen) {

            if (keyState.containsKey(key)) {
                return keyState.get(key);
            }
        }
        return -1;
    }

    public String getButtonName(MaControllerKey key) {
        // addMapping fills keyState and keyNames together, so this check decides the name lookup;
        // axis-only or unmapped keys give an empty string.
        if (keyState.containsKey(key)) {
            return keyNames.get(key);
        }
        return "";
    }

    /**
     * Returns 0 when there is no controller or before calculateAxisState has stored a value for
     * the key.
     */
    public int getAxisLU(MaControllerKey key) {

        if (controller != null && axisStateLU.containsKey(key)) {
            return axisStateLU.get(key);
        }
        return 0;
    }

    public int getAxisRD(MaControllerKey key) {

        if (controller != null && axisStateRD.containsKey(key)) {
            return axisStateRD.get(key);
        }
        return 0;
    }

    /**
     * Strict bounds: with deadZone 0.2, a reading of 0.15 becomes 0 while -0.3 is returned as
     * -0.3.
     */
    public float getAxisDead(MaControllerKey key) {
        float ax = this.getAxis(key);
        if (ax < deadZone && ax > -deadZone) {
            ax = 0;
        }
        return ax;
    }

    /**
     * Returns the reading only on the first frame it leaves the dead zone after rest, and 0
     * otherwise: at rest the flag is re-armed, the first deflection returns the value and disarms
     * it, and later frames out of the zone return 0.
     */
    public float getAxisClick(MaControllerKey key) {

        float ax = this.getAxis(key);

        if (ax < deadZone && ax > -deadZone) {
            if (this.axisReleased != null) {
                 if (this.axisReleased.containsKey(key) && !this.axisReleased.get(key)) {
                     this.axisReleased.put(key, true);

                 }
            }
            ax = 0;


        } else if (this.axisReleased != null && this.axisReleased.containsKey(key) && this.axisReleased.get(key)) {
            this.axisReleased.put(key, false);


        } else {
            ax = 0;
        }

        return ax;
    }

    /**
     * Reports only a negative deflection. The flag is shared with getAxisClick and
     * getAxisClickHigh, so on the frame the stick leaves the zone, whichever of them is called
     * first and sees its direction takes the click. At -0.5, getAxisClickHigh returns false
     * without disarming, so a later getAxisClickLow still returns true.
     */
    public boolean getAxisClickLow(MaControllerKey key) {

        float ax = this.getAxis(key);
        if (ax < deadZone && ax > -deadZone) {
            if (this.axisReleased != null) {
                 if (this.axisReleased.containsKey(key) && !this.axisReleased.get(key)) {
                     this.axisReleased.put(key, true);

                 }
            }
            return false;

        } else if (ax < 0 && this.axisReleased != null && this.axisReleased.containsKey(key) && this.axisReleased.get(key)) {
            this.axisReleased.put(key, false);
            return true;


        }

        return false;
    }

    /**
     * Mirror of getAxisClickLow for positive deflection.
     */
    public boolean getAxisClickHigh(MaControllerKey key) {

        float ax = this.getAxis(key);
        if (ax < deadZone && ax > -deadZone) {
            if (this.axisReleased != null) {
                if (this.axisReleased.containsKey(key) && !this.axisReleased.get(key)) {
                    this.axisReleased.put(key, true);

                }
            }
            return false;

        } else if (ax > 0 && this.axisReleased != null && this.axisReleased.containsKey(key) && this.axisReleased.get(key)) {
            this.axisReleased.put(key, false);
            return true;


        }

        return false;
    }

    /**
     * The raw reading is multiplied by the stored direction, so a direction of -1 turns 0.7 into
     * -0.7; without a controller or an axis mapping it returns 0.
     */
    public float getAxis(MaControllerKey key) {

        if (controller != null && axis.containsKey(key)) {
            float ax = controller.getAxis(axis.get(key));

            return (axisDirection.get(key) * ax);
        }

        return 0f;
    }

    // Updates axis state -1 no, 0 just released, 1 going down, n axis is held

    public void calculateAxisState(MaControllerKey key) {
        if (controller != null) {
            float ax = getAxis(key);
            // A key with no entry yet reads 0 here, so a first deflected frame gives 1 and a first
            // idle frame gives -1.
            int state = getAxisRD(key);
            if (ax > deadZone) {
                if (state < 0) {
                    state = 1;
                } else {
                    state++;
                }
                axisStateRD.put(key, state);
            } else {
                if (state > 0) {
                    state = 0;
                } else {
                    state--;
                }
                if (state < -1000) {
                    state = -1000; // keep the counter bounded
                }
                axisStateRD.put(key, state);
            }

            state = getAxisLU(key);
            if (ax < -deadZone) {
                if (state < 0) {
                    state = 1;
                } else {
                    state++;
                }
                axisStateLU.put(key, state);
            } else {
                if (state > 0) {
                    state = 0;
                } else {
                    state--;
                }
                if (state < -1000) {
                    state = -1000; // keep the counter bounded
                }
                axisStateLU.put(key, state);

            }


        }
    }

    // Updates button state -1 no, 0 just released, 1 going down, n button is pressed down
    public void calculateButtonState(MaControllerKey key) {
        if (controller != null) {
            int state = getButton(key);
            // update calls this only for keys in the keys map, so the unboxed code is present; the
            // controller's button state for that code decides whether the key is pressed.
            if (controller.getButton(keys.get(key))) {
                if (state < 0) {
                    state = 1;
                } else {
                    state++;
                }
                keyState.put(key, state);
            } else {
                if (state > 0) {
                    state = 0;
                } else {
                    state--;
                }
                if (state < -1000) {
                    state = -1000; // keep the counter bounded
                }
                keyState.put(key, state);

            }
        }
    }

    public void calculateButtonStateTouch(MaControllerKey key) {
        }

    /**
     * Uses the same counter rules as calculateButtonState, but reads the stored code as a libGDX
     * keycode and needs no controller.
     */
    public void calculateButtonStateKey(MaControllerKey key) {
            int state = getButton(key);
             if (Gdx.input.isKeyPressed(keys.get(key))) {
                    if (state < 0) {
                        state = 1;
                    } else {
                        state++;
                    }
                    keyState.put(key, state);
                }
             else {
                    if (state > 0 ) {
                        state = 0;
                    }
                    else {
                        state--;
                    }
                    if (state < -1000){
                        state = -1000;
                      }
             keyState.put(key, state);

             }

        }

    /**
     * For OnScreen, continuous buttons are reset first and then marked again under fingers 0 to 2,
     * so calculateOnScreenState sees full alpha only on buttons touched this frame or kept by a
     * persistent finger.
     */
    public void update(MaScreen screen) {
        if (type == MaControllerType.OnScreen) {
            clearTouchButtonStates(screen);
            // Multitouch: first three fingers
            contTouched(0, screen);
            contTouched(1, screen);
            contTouched(2, screen);
        }

        for (MaControllerKey key : keys.keySet()) {
            // keyboardBased takes priority over OnScreen; every other case reads the controller.
            if (keyboardBased) {
                calculateButtonStateKey(key);
            }
            else {
                if (type == MaControllerType.OnScreen)
                   calculateOnScreenState(screen, key);
                else calculateButtonState(key);
            }
        }
        // Axes are advanced on every update, and calculateAxisState does nothing when there is no
        // controller.
        for (MaControllerKey key : axis.keySet()) {
            calculateAxisState(key);
        }
    }

    /**
     * The mapping's name also serves as the key into screen.specialElements; the button counts as
     * pressed only while that actor's alpha is exactly 1, the value contTouched sets and
     * clearTouchButtonStates resets to 0.5.
     */
    public void calculateOnScreenState(MaScreen screen, MaControllerKey key) {
        int state = getButton(key);
        if (screen.specialElements.containsKey(keyNames.get(key))
                && screen.specialElements.get(keyNames.get(key)).getColor().a == 1) {
            if (state < 0) {
                state = 1;
            } else {
                state++;
            }
            keyState.put(key, state);
        } else {
            if (state > 0) {
                state = 0;
            } else {
                state--;
            }
            if (state < -1000) {
                state = -1000; // keep the counter bounded
            }
            keyState.put(key, state);

        }
    }

    public void clearTouchButtonStates(MaScreen screen) { // Used for both: kb/mouse and touches
        // Only MaInImage actors are reset, to half-transparent white. Persistent ones are reset
        // only once the finger recorded for them is no longer down, so they keep their state while
        // that finger stays on the screen.
        for (Actor b : screen.specialElements.values()) {
            if (b instanceof MaInImage) {
                if (((MaInImage) b).continuousButtonPersistent) {
                    if (Gdx.input.isTouched(((MaInImage) b).continuousFinger) == false) {
                        b.getColor().a = 0.5f;
                        b.getColor().r = 1;
                        b.getColor().g = 1;
                        b.getColor().b = 1;
                    }
                } else {
                    if (((MaInImage) b).continuousButton) {
                        b.getColor().a = 0.5f;
                        b.getColor().r = 1;
                        b.getColor().g = 1;
                        b.getColor().b = 1;
                    }
                }
            }
        }

    }

    /**
     * screen.touch is reused as a scratch vector to turn finger f's screen position into stage
     * coordinates before the hit test, which asks only for touchable actors.
     */
    public void contTouched(int f, MaScreen screen) {
        if (Gdx.input.isTouched(f)) {
            screen.touch.set(Gdx.input.getX(f), Gdx.input.getY(f));
            screen.stage.screenToStageCoordinates(screen.touch);
            Actor clicked = screen.stage.hit(screen.touch.x, screen.touch.y, true);
            if (clicked != null) {
                if (clicked instanceof MaInImage) {
                    // A hit continuous button records the finger and is set to alpha 1 with a
                    // green tint, which calculateOnScreenState reads as pressed.
                    if (((MaInImage) clicked).continuousButton) {
                        ((MaInImage) clicked).continuousFinger = f;
                        clicked.getColor().a = 1f;
                        clicked.getColor().r = 0.9f;
                        clicked.getColor().g = 1;
                        clicked.getColor().b = 0.9f;
                    }
                }
            }
        }
    }




}
