/*
 * Turns libGDX controllers, keyboard and on-screen input into named keys and axes, and uses them
 * to drive either a free-moving pointer image or a focus that steps between selectable actors in a
 * scene2d group. Each connected controller is classified by its name and gets a
 * MaControllerMapping with per-type button and axis codes, kept in the mappings array. Reads such
 * as getButton and getAxis ask each mapping in turn and take the first one that reports input.
 * fullupdate is the per-frame entry: it refreshes every mapping, handles Back, and moves the
 * pointer when one is set. Focus moves by flipping the selected flags of MaInImage and MaOption
 * actors and firing "deselect"/"select" through the screen, while frame counters throttle
 * navigation and clicks.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import ixbevik.libese.App;
import ixbevik.libese.Logg;

/**
 * Implements ControllerListener so libGDX reports controllers joining and leaving. The per-input
 * callbacks all return false, so button and axis state is read by polling the mappings rather than
 * from these events.
 */
public class MaController implements ControllerListener {

    /**
     * Compile-time switch for the debug logs under the "test" tag. Only the calls that check it
     * are silenced when it is false; some log calls in the selection code do not check it and
     * always print.
     */
    public static final boolean log = true;

    /**
     * Current focus actor for selectClosest2 and clickSelected2. selectClosest,
     * selectClosestEasier and clickSelected go by the actors' own selected flags instead and
     * neither read nor write this field.
     */
    public Actor selected;

    boolean supportedController = false;

    /**
     * Pointer image. While it is non-null, fullupdate moves it with the direction keys and the
     * first stick, and uses its tip as the touch point when A gives 1.
     */
    public MaImage handArrow = null;
    /**
     * Frame-count threshold for getRepeat, set with setRepeat. With the default of -1, every
     * non-negative value counts as past the wait.
     */
    public int repeatWaitTill = -1;

    /**
     * Period that getRepeat uses once a value is past the wait. It is used as a modulus there, so
     * it must not be zero when a value exceeds repeatWaitTill, or the division throws
     * ArithmeticException.
     */
    public int repeatEach = -1;

    /**
     * One mapping per known input source, in the order added. Positions in this array are the
     * controllerID used by the two-argument getters. A disconnected controller leaves its mapping
     * in place with a null controller, so a later controller of the same type takes that slot
     * back.
     */
    public Array<MaControllerMapping> mappings = new Array<MaControllerMapping>();
    /**
     * Target of the execute and actionHitOption calls made by the selection and click code, and
     * the screen passed to each mapping's update. fullupdate and updateHandArrow act on the screen
     * passed to them instead.
     */
    MaScreen screen = null;
    /**
     * Adds a mapping for each controller already connected at construction; controllers that
     * arrive later come through connected(). Keyboard or on-screen mappings are not added here and
     * need addController(type).
     */
    public MaController(MaScreen s) {
        screen = s;

        Controllers.addListener(this);
        for (Controller c : Controllers.getControllers()) {
            if (log) Gdx.app.log("test", "addController:" + c.getName());
            addController(c);
        }
    }

    /**
     * Both values are compared against the counts that the mappings report, so they share the
     * mappings' unit; the -1 defaults leave repeat active from the first count.
     */
    public void setRepeat(int waitTillRepeat, int repeatEach) {
        repeatWaitTill = waitTillRepeat;
        this.repeatEach = repeatEach;
    }

    /**
     * Values up to repeatWaitTill pass through unchanged. Above it, the value becomes (value %
     * repeatEach) + 1, because % binds tighter than +. With setRepeat(20, 5): 10 stays 10, 23
     * gives 4 and 25 gives 1, so a test for 1 succeeds at the first count and again every 5 counts
     * once past 20. With both fields still -1, any value of 0 or more gives value % -1 + 1 = 1.
     */
    private int getRepeat(int value) {
        if (value > repeatWaitTill) {
            return value % repeatEach+1;
        } else {
            return value;
        }
    }

    /**
     * Tip of the pointer: 50 px right of the image's left edge. When there is no pointer it
     * returns -100, a position off the screen.
     */
    public float getHandArrowX() {
        return handArrow != null ? (handArrow.getX() + 50) : -100;
    }
    /**
     * Top edge of the pointer image, paired with getHandArrowX as the point where a tap lands;
     * -100 when there is no pointer.
     */
    public float getHandArrowY() {
        return handArrow != null ? (handArrow.getY() + handArrow.getHeight()) : -100;
    }

    /**
     * Asks each mapping in order and returns the first value of 0 or more. If no mapping has one,
     * it returns the highest negative value seen, so -1 from one mapping beats -2 from another.
     * With no mappings the result is the -100000000 seed, which fails every check this class makes
     * (>= 1, == 1, == -1).
     */
    public int getButton(MaControllerKey key) {
        int v = -100000000;
        for (MaControllerMapping m : mappings) {
            int button = m.getButton(key);
            if (button > -1) return button;
            else if (button > v) v = button;
        }
        return v;
    }

    /**
     * Same search as getButton, but the first non-negative value goes through getRepeat, so a held
     * button can be made to return 1 periodically. Negative results are returned unchanged.
     */
    public int getButtonWithRepeat(MaControllerKey key) {
        int v = -100000000;
        for (MaControllerMapping m : mappings) {
            int value = m.getButton(key);
            if (value > -1) return getRepeat(value);
            else if (value > v) v = value;
        }
        return v;
    }

    /**
     * The first non-zero result among the mappings, in order, wins. A result of 0 means no mapping
     * reported anything for this key.
     */
    public int getAxisLU(MaControllerKey key) {
        for (MaControllerMapping m : mappings) {
            int axis = m.getAxisLU(key);
            if (axis != 0) return axis;
        }
        return 0;
    }

    /**
     * Same first-non-zero search as getAxisLU, over each mapping's getAxisRD.
     */
    public int getAxisRD(MaControllerKey key) {
        for (MaControllerMapping m : mappings) {
            int axis = m.getAxisRD(key);
            if (axis != 0) return axis;
        }
        return 0;
    }

    /**
     * The first non-zero value wins. With two pads connected, the one earlier in mappings masks
     * the later one whenever both move the same axis.
     */
    public float getAxis(MaControllerKey key) {
        for (MaControllerMapping m : mappings) {
            float axis = m.getAxis(key);
            if (axis != 0) return axis;
        }
        return 0;
    }

    /**
     * Same search over getAxisDead. A mapping that reports 0 here is skipped, so it cannot
     * override another mapping's non-zero reading.
     */
    public float getAxisDead(MaControllerKey key) {
        for (MaControllerMapping m : mappings) {
            float axis = m.getAxisDead(key);
            if (axis != 0) return axis;
        }
        return 0;
    }

    /**
     * First non-zero getAxisClick among the mappings; 0 when none reports a click on this axis.
     */
    public float getAxisClick(MaControllerKey key) {
        for (MaControllerMapping m : mappings) {
            float axisClick = m.getAxisClick(key);
            if (axisClick != 0) return axisClick;
        }
        return 0;
    }

    /**
     * True if any mapping reports a low click on this axis. The boolean getters take an OR over
     * all sources rather than the first-wins rule of the value getters.
     */
    public boolean getAxisClickLow(MaControllerKey key) {
        for (MaControllerMapping m : mappings) {
            if (m.getAxisClickLow(key)) return true;
        }
        return false;
    }

    /**
     * OR over all mappings, as in getAxisClickLow, for the high side.
     */
    public boolean getAxisClickHigh(MaControllerKey key) {
        for (MaControllerMapping m : mappings) {
            if (m.getAxisClickHigh(key)) return true;
        }
        return false;
    }

    /**
     * Runs each mapping's getAxisRD value through getRepeat and returns true when the result is 1,
     * so the timing set by setRepeat applies. This low check reads the RD value.
     */
    public boolean getAxisClickLowWithRepeat(MaControllerKey key) {
        for (MaControllerMapping m : mappings) {
            if (getRepeat(m.getAxisRD(key)) == 1) return true;
        }
        return false;
    }

    /**
     * Mirror of getAxisClickLowWithRepeat: reads getAxisLU through getRepeat and returns true on a
     * result of 1.
     */
    public boolean getAxisClickHighWithRepeat(MaControllerKey key) {
        for (MaControllerMapping m : mappings) {
            if (getRepeat(m.getAxisLU(key)) == 1) return true;
        }
        return false;
    }



    /**
     * Reads only the mapping at position controllerID in mappings, without the first-wins search.
     * An index past the end, or a negative one, gives -1.
     */
    public int getButton(MaControllerKey key, int controllerID) {
        int i = 0;
        for (MaControllerMapping m : mappings) {
            if (i == controllerID) return m.getButton(key);
            i++;
        }
        return -1;
    }

    /**
     * Same positional lookup as getButton(key, controllerID). It returns -1 when the index is out
     * of range, which callers cannot tell apart from a -1 that the mapping itself returns.
     */
    public int getAxisLU(MaControllerKey key, int controllerID) {
        int i = 0;
        for (MaControllerMapping m : mappings) {
            if (i == controllerID) return m.getAxisLU(key);
            i++;
        }
        return -1;
    }

    /**
     * Positional lookup on getAxisRD; -1 when the index is out of range.
     */
    public int getAxisRD(MaControllerKey key, int controllerID) {
        int i = 0;
        for (MaControllerMapping m : mappings) {
            if (i == controllerID) return m.getAxisRD(key);
            i++;
        }
        return -1;
    }

    /**
     * Positional lookup like the other two-argument getters, but the out-of-range result is 0, the
     * same as a centred axis.
     */
    public float getAxis(MaControllerKey key, int controllerID) {
        int i = 0;
        for (MaControllerMapping m : mappings) {
            if (i == controllerID) return m.getAxis(key);
            i++;
        }
        return 0;
    }

    /**
     * Adds a mapping with no hardware controller, for sources such as Keyboard or OnScreen.
     * Calling it twice with the same type adds no second mapping: the first one has a null
     * controller, so addController(type, c) reuses it.
     */
    public void addController(MaControllerType type) {
        addController(type, null);
    }

    /**
     * Picks the mapping type from the controller's name through getControllerType.
     */
    public void addController(Controller c) {
        addController(getControllerType(c), c);
    }

    /**
     * Reuses the first mapping of the same type whose controller is null, which is what
     * disconnected() leaves behind, so a pad that drops out and comes back keeps its index.
     * Otherwise it builds a fresh mapping from getControllerMapping and appends it. A freed slot
     * is never taken over by a controller of another type.
     */
    public void addController(MaControllerType type, Controller c) {
        Logg.list("new controller type", type.toString());
        for (MaControllerMapping m : mappings) {
            if (m.controller == null) {
                if (type == m.type) {
                    m.controller = c; return;
                }
            }
        }
        mappings.add(getControllerMapping(type));
        mappings.get(mappings.size-1).controller = c;
    }

    /**
     * Builds the button and axis table for one type. Each addMapping call ties a key to a code and
     * a display label, and the boolean marks axis entries; a fifth argument of -1 is passed only
     * for the up/down axes. Types without a branch here get an empty table. If setGlobalDeadZone
     * has been called, its value replaces the per-type dead zone at the end.
     */
    public MaControllerMapping getControllerMapping(MaControllerType type) {
        MaControllerMapping m = new MaControllerMapping();
        if (log) Gdx.app.log("test", "type:"+type.toString());
        m.type = type;
        // The default for every type. Only the remote and keyboard branches switch this to true.
        m.keyboardBased = false;
        if (type == MaControllerType.OUYAController) {
            m.addMapping(MaControllerKey.X, 99, "U", false);
            m.addMapping(MaControllerKey.Y, 100, "Y", false);
            m.addMapping(MaControllerKey.B, 97, "A", false);
            m.addMapping(MaControllerKey.A, 96, "O", false);
            // Menu, Back and Exit share one code here, so that single button reports all three
            // keys at once.
            m.addMapping(MaControllerKey.Menu, 82, "System", false);
            m.addMapping(MaControllerKey.Back, 82, "System", false);
            m.addMapping(MaControllerKey.Exit, 82, "System", false);

            m.addMapping(MaControllerKey.Left, 21, "DPAD Left", false);
            m.addMapping(MaControllerKey.Right, 22, "DPAD Right", false);
            m.addMapping(MaControllerKey.Up, 19, "DPAD Up", false);
            m.addMapping(MaControllerKey.Down, 20, "DPAD Down", false);

            m.addMapping(MaControllerKey.TriggerL1, 104, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 102, "L2", false);
            m.addMapping(MaControllerKey.TriggerR1, 105, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 103, "R2", false);

            m.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 3, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 4, "Stick 2", true, -1);

            m.deadZone = 0.5f;
        } else if (type == MaControllerType.XBoxController) {
            m.addMapping(MaControllerKey.X, 2, "X", false);
            m.addMapping(MaControllerKey.Y, 3, "Y", false);
            m.addMapping(MaControllerKey.B, 1, "B", false);
            m.addMapping(MaControllerKey.A, 0, "A", false);
            m.addMapping(MaControllerKey.Select, 7, "Start", false);
            m.addMapping(MaControllerKey.Back, 6, "Back", false);
            m.addMapping(MaControllerKey.Exit, 6, "Back", false);

            m.addMapping(MaControllerKey.TriggerL1, 4, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 8, "L2", false);
            m.addMapping(MaControllerKey.TriggerR1, 5, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 9, "R2", false);

            m.addMapping(MaControllerKey.Axis1LR, 1, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 3, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 0, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 2, "Stick 2", true, -1);

            m.deadZone = 0.5f;
        } else if (type == MaControllerType.SteamXBoxController) {
            m.addMapping(MaControllerKey.X, 2, "X", false);
            m.addMapping(MaControllerKey.Y, 3, "Y", false);
            m.addMapping(MaControllerKey.B, 1, "B", false);
            m.addMapping(MaControllerKey.A, 0, "A", false);
            m.addMapping(MaControllerKey.Select, 7, "Start", false);
            m.addMapping(MaControllerKey.Back, 6, "Back", false);
            m.addMapping(MaControllerKey.Exit, 6, "Back", false);

            m.addMapping(MaControllerKey.TriggerL1, 4, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 8, "L2", false);
            m.addMapping(MaControllerKey.TriggerR1, 5, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 9, "R2", false);

            m.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 0, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 1, "Stick 2", true, -1);

            m.deadZone = 0.5f;
        } else if (type == MaControllerType.JessTech) {
            m.addMapping(MaControllerKey.X, 190, "2", false);
            m.addMapping(MaControllerKey.Y, 191, "3", false);
            m.addMapping(MaControllerKey.B, 189, "4", false);
            m.addMapping(MaControllerKey.A, 188, "1", false);
            m.addMapping(MaControllerKey.Select, 197, "Back", false);
            m.addMapping(MaControllerKey.Back, 197, "Back", false);
            m.addMapping(MaControllerKey.Exit, 197, "Back", false);

            m.addMapping(MaControllerKey.TriggerL1, 192, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 193, "L2", false);
            m.addMapping(MaControllerKey.TriggerR1, 194, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 195, "R2", false);

            m.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 2, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 3, "Stick 2", true, -1);

            m.deadZone = 0.8f;
            m.deadZoneAlways = 0.1f;
        } else if (type == MaControllerType.GSGamepad) {
            m.addMapping(MaControllerKey.X, 99, "4", false);
            m.addMapping(MaControllerKey.Y, 199, "1", false);
            m.addMapping(MaControllerKey.B, 97, "2", false);
            m.addMapping(MaControllerKey.A, 96, "3", false);
            m.addMapping(MaControllerKey.Select, 197, "Back", false);
            m.addMapping(MaControllerKey.Back, 197, "Back", false);
            m.addMapping(MaControllerKey.Exit, 197, "Back", false);

            m.addMapping(MaControllerKey.TriggerL1, 192, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 193, "L2", false);
            m.addMapping(MaControllerKey.TriggerR1, 194, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 195, "R2", false);

            m.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 2, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 3, "Stick 2", true, -1);

            m.deadZone = 0.8f;
        } else if (type == MaControllerType.FireTVController) {
            m.addMapping(MaControllerKey.X, 99, "X", false);
            m.addMapping(MaControllerKey.Y, 100, "Y", false);
            m.addMapping(MaControllerKey.B, 97, "B", false);
            m.addMapping(MaControllerKey.A, 96, "A", false);
            m.addMapping(MaControllerKey.Select, 82, "Select", false);
            m.addMapping(MaControllerKey.Back, 4, "Back", false);
            m.addMapping(MaControllerKey.Menu, 82, "Menu", false);

            m.addMapping(MaControllerKey.Left, 21, "DPAD Left", false);
            m.addMapping(MaControllerKey.Right, 22, "DPAD Right", false);
            m.addMapping(MaControllerKey.Up, 19, "DPAD Up", false);
            m.addMapping(MaControllerKey.Down, 20, "DPAD Down", false);

            m.addMapping(MaControllerKey.AxisDpadLR, 6, "DPAD", true);
            m.addMapping(MaControllerKey.AxisDpadUD, 7, "DPAD", true, -1);

            m.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 5, "L2", true);
            m.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 4, "R2", true);

            m.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 11, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 14, "Stick 2", true, -1);

            m.deadZone = 0.4f;
        } else if (type == MaControllerType.FireTVRemote) {
            m.addMapping(MaControllerKey.X, 99, "X", false);
            m.addMapping(MaControllerKey.Y, 100, "Y", false);
            m.addMapping(MaControllerKey.B, 82, "Menu", false);
            m.addMapping(MaControllerKey.A, 23, "Center", false);
            m.addMapping(MaControllerKey.Select, 109, "Select", false);
            m.addMapping(MaControllerKey.Back, 4, "Back", false);
            m.addMapping(MaControllerKey.Menu, 82, "Menu", false);

            m.addMapping(MaControllerKey.Left, 21, "DPAD Left", false);
            m.addMapping(MaControllerKey.Right, 22, "DPAD Right", false);
            m.addMapping(MaControllerKey.Up, 19, "DPAD Up", false);
            m.addMapping(MaControllerKey.Down, 20, "DPAD Down", false);

            m.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
            m.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);

            m.deadZone = 0.8f;
            m.keyboardBased = true;
        } else if (type == MaControllerType.FireTVRemoteHorizontal) {
            m.addMapping(MaControllerKey.X, 99, "X", false);
            m.addMapping(MaControllerKey.Y, 100, "Y", false);
            m.addMapping(MaControllerKey.B, 82, "Menu", false);
            m.addMapping(MaControllerKey.A, 90, "A", false);
            m.addMapping(MaControllerKey.Select, 109, "Select", false);
            m.addMapping(MaControllerKey.Back, 4, "Back", false);
            m.addMapping(MaControllerKey.Menu, 23, "DPAD Center", false);

            m.addMapping(MaControllerKey.Left, 19, "DPAD Up", false);
            m.addMapping(MaControllerKey.Right, 20, "DPAD Down", false);
            m.addMapping(MaControllerKey.Up, 22, "DPAD Right", false);
            m.addMapping(MaControllerKey.Down, 21, "DPAD Left", false);

            m.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
            m.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);

            m.deadZone = 0.8f;
            m.keyboardBased = true;
        } else if (type == MaControllerType.AndroidTVRemote) {
            m.addMapping(MaControllerKey.X, 99, "X", false);
            m.addMapping(MaControllerKey.Y, 100, "Y", false);
            m.addMapping(MaControllerKey.B, 85, "B", false);
            m.addMapping(MaControllerKey.A, 23, "A", false);
            m.addMapping(MaControllerKey.Select, 109, "Select", false);
            m.addMapping(MaControllerKey.Back, 4, "Back", false);
            m.addMapping(MaControllerKey.Exit, 82, "Exit", false);

            m.addMapping(MaControllerKey.Left, 21, "DPAD Left", false);
            m.addMapping(MaControllerKey.Right, 22, "DPAD Right", false);
            m.addMapping(MaControllerKey.Up, 19, "DPAD Up", false);
            m.addMapping(MaControllerKey.Down, 20, "DPAD Down", false);

            m.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
            m.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);

            m.deadZone = 0.8f;
            m.keyboardBased = true;
        } else if (type == MaControllerType.Generic || type == MaControllerType.AsusTVController || type == MaControllerType.AndroidTVController) {
            m.addMapping(MaControllerKey.X, 99, "X", false);
            m.addMapping(MaControllerKey.Y, 100, "Y", false);
            m.addMapping(MaControllerKey.B, 97, "B", false);
            m.addMapping(MaControllerKey.A, 96, "A", false);
            m.addMapping(MaControllerKey.Select, 109, "Select", false);
            m.addMapping(MaControllerKey.Back, 4, "Back", false);
            m.addMapping(MaControllerKey.Menu, 82, "Exit", false);

            m.addMapping(MaControllerKey.Left, 21, "Left", false);
            m.addMapping(MaControllerKey.Right, 22, "Right", false);
            m.addMapping(MaControllerKey.Up, 19, "Up", false);
            m.addMapping(MaControllerKey.Down, 20, "Down", false);
            m.addMapping(MaControllerKey.AxisDpadLR, 8, "DPAD", true);
            m.addMapping(MaControllerKey.AxisDpadUD, 9, "DPAD", true, -1);

            m.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 6, "L2", true);
            m.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 4, "R2", true);


            m.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 11, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 14, "Stick 2", true, -1);

            m.deadZone = 0.6f;
            m.keyboardBased = false;
        } else if (type == MaControllerType.LenovoGamePad) {
            m.addMapping(MaControllerKey.X, 99, "X", false);
            m.addMapping(MaControllerKey.Y, 100, "Y", false);
            m.addMapping(MaControllerKey.B, 97, "B", false);
            m.addMapping(MaControllerKey.A, 96, "A", false);
            m.addMapping(MaControllerKey.Select, 109, "Select", false);
            m.addMapping(MaControllerKey.Back, 4, "Back", false);
            m.addMapping(MaControllerKey.Menu, 108, "Exit", false);

            m.addMapping(MaControllerKey.Left, 21, "Left", false);
            m.addMapping(MaControllerKey.Right, 22, "Right", false);
            m.addMapping(MaControllerKey.Up, 19, "Up", false);
            m.addMapping(MaControllerKey.Down, 20, "Down", false);
            m.addMapping(MaControllerKey.AxisDpadLR, 6, "DPAD", true);
            m.addMapping(MaControllerKey.AxisDpadUD, 7, "DPAD", true, -1);

            m.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 104, "L2", true);
            m.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 105, "R2", true);


            m.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 2, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 3, "Stick 2", true, -1);

            m.deadZone = 0.6f;
            m.keyboardBased = false;
        } else if (type == MaControllerType.ShieldOriginal) {
            m.addMapping(MaControllerKey.X, 99, "X", false);
            m.addMapping(MaControllerKey.Y, 100, "Y", false);
            m.addMapping(MaControllerKey.B, 97, "B", false);
            m.addMapping(MaControllerKey.A, 96, "A", false);
            m.addMapping(MaControllerKey.Select, 109, "Select", false);
            m.addMapping(MaControllerKey.Back, 4, "Back", false);
            m.addMapping(MaControllerKey.Menu, 82, "Exit", false);

            m.addMapping(MaControllerKey.Left, 21, "Left", false);
            m.addMapping(MaControllerKey.Right, 22, "Right", false);
            m.addMapping(MaControllerKey.Up, 19, "Up", false);
            m.addMapping(MaControllerKey.Down, 20, "Down", false);
            m.addMapping(MaControllerKey.AxisDpadLR, 8, "DPAD", true);
            m.addMapping(MaControllerKey.AxisDpadUD, 9, "DPAD", true, -1);

            m.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 3, "L2", true);
            m.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 7, "R2", true);


            m.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 4, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 5, "Stick 2", true, -1);

            m.deadZone = 0.6f;
            m.keyboardBased = false;
        } else if (type == MaControllerType.ShieldController) {
            m.addMapping(MaControllerKey.X, 99, "X", false);
            m.addMapping(MaControllerKey.Y, 100, "Y", false);
            m.addMapping(MaControllerKey.B, 97, "B", false);
            m.addMapping(MaControllerKey.A, 96, "A", false);
            m.addMapping(MaControllerKey.Select, 109, "Select", false);
            m.addMapping(MaControllerKey.Back, 4, "Back", false);
            m.addMapping(MaControllerKey.Menu, 82, "Exit", false);

            m.addMapping(MaControllerKey.Left, 21, "Left", false);
            m.addMapping(MaControllerKey.Right, 22, "Right", false);
            m.addMapping(MaControllerKey.Up, 19, "Up", false);
            m.addMapping(MaControllerKey.Down, 20, "Down", false);
            m.addMapping(MaControllerKey.AxisDpadLR, 8, "DPAD", true);
            m.addMapping(MaControllerKey.AxisDpadUD, 9, "DPAD", true, -1);

            m.addMapping(MaControllerKey.TriggerL1, 102, "L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 7, "L2", true);
            m.addMapping(MaControllerKey.TriggerR1, 103, "R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 5, "R2", true);


            m.addMapping(MaControllerKey.Axis1LR, 0, "Stick 1", true);
            m.addMapping(MaControllerKey.Axis2LR, 2, "Stick 2", true);

            m.addMapping(MaControllerKey.Axis1UD, 1, "Stick 1", true, -1);
            m.addMapping(MaControllerKey.Axis2UD, 3, "Stick 2", true, -1);

            m.deadZone = 0.6f;
            m.keyboardBased = false;
        } else if (type == MaControllerType.OnScreen) {
            m.addMapping(MaControllerKey.X, 99, "_X", false);
            m.addMapping(MaControllerKey.Y, 100, "_Y", false);
            m.addMapping(MaControllerKey.B, 97, "_B", false);
            m.addMapping(MaControllerKey.A, 23, "_A", false);
            m.addMapping(MaControllerKey.Select, 109, "_Select", false);
            m.addMapping(MaControllerKey.Back, 4, "_Back", false);
            m.addMapping(MaControllerKey.Exit, 82, "_Exit", false);

            m.addMapping(MaControllerKey.Left, 21, "_Left", false);
            m.addMapping(MaControllerKey.Right, 22, "_Right", false);
            m.addMapping(MaControllerKey.Up, 19, "_Up", false);
            m.addMapping(MaControllerKey.Down, 20, "_Down", false);

            m.addMapping(MaControllerKey.TriggerL1, 102, "_L1", false);
            m.addMapping(MaControllerKey.TriggerL2, 104, "_L2", false);
            m.addMapping(MaControllerKey.TriggerR1, 103, "_R1", false);
            m.addMapping(MaControllerKey.TriggerR2, 105, "_R2", false);


            m.addMapping(MaControllerKey.Stick1, 23, "_Stick", false);
            m.deadZone = 0.8f;
            m.keyboardBased = false;
        } else if (type == MaControllerType.Keyboard) {
            m.addMapping(MaControllerKey.X, 29, "A", false);
            m.addMapping(MaControllerKey.Y, 47, "S", false);
            m.addMapping(MaControllerKey.B, 32, "D", false);
            m.addMapping(MaControllerKey.A, 34, "F", false);
            m.addMapping(MaControllerKey.Select, 62, "Space", false);
            m.addMapping(MaControllerKey.Back, Keys.ESCAPE, "Esc", false);
            m.addMapping(MaControllerKey.Exit, 253, "F10", false);


            m.addMapping(MaControllerKey.Left, 21, "_Left", false);
            m.addMapping(MaControllerKey.Right, 22, "_Right", false);
            m.addMapping(MaControllerKey.Up, 19, "_Up", false);
            m.addMapping(MaControllerKey.Down, 20, "_Down", false);

            m.addMapping(MaControllerKey.TriggerL1, 45, "Q", false);
            m.addMapping(MaControllerKey.TriggerL2, 8, "1", false);
            m.addMapping(MaControllerKey.TriggerR1, 51, "W", false);
            m.addMapping(MaControllerKey.TriggerR2, 9, "2", false);

            m.deadZone = 0.8f;
            m.keyboardBased = true;
        }
        // A value of -1 means setGlobalDeadZone was never called (or was called with -1), so the
        // per-type dead zone stays.
        if (globalDeadZone != -1) m.deadZone = globalDeadZone;
        return m;
    }



    /**
     * Classifies by substring of the reported name, case-sensitively, testing in order so that the
     * first match wins: a name containing both "OUYA" and "Amazon" counts as an OUYA pad. The five
     * Xbox spellings are needed because contains() does not ignore case. The NVIDIA test with
     * "v01.01" must come before the plain NVIDIA test, or ShieldOriginal could never be returned.
     */
    public MaControllerType getControllerType(Controller controller) {

        if (controller.getName().contains("OUYA")) {
            return MaControllerType.OUYAController;
        } else if (
                controller.getName().contains("XBOX") ||
                controller.getName().contains("Xbox") ||
                controller.getName().contains("xbox") ||
                controller.getName().contains("XBox") ||
                controller.getName().contains("X-Box")
        ) {
            return MaControllerType.SteamXBoxController;
        } else if (controller.getName().contains("Jess Tech")){
            return MaControllerType.JessTech;
        } else if (controller.getName().contains("GS gamepad")){
            return MaControllerType.GSGamepad;
        } else if (controller.getName().contains("Amazon")){
            return MaControllerType.FireTVController;    
        } else if (controller.getName().contains("NVIDIA") && controller.getName().contains("v01.01")){
            return MaControllerType.ShieldOriginal;
        } else if (controller.getName().contains("NVIDIA")){
            return MaControllerType.ShieldController;    
        } else if (controller.getName().contains("Lenovo")) {
            return MaControllerType.LenovoGamePad;    
        } else {
            return MaControllerType.Generic;
        }
    }

    /**
     * Moves the pointer with held direction buttons, then either taps at its tip or steers it with
     * the first stick. step starts at 1 and grows with each held direction's button value. It is
     * not reset between directions, so holding two directions adds both amounts. When the pointer
     * reaches the screen margin (App.px or App.py from an edge), it is clamped there and the same
     * step is passed to the screen as a moveMap action instead.
     */
    public void updateHandArrow(MaScreen game) {
        float step = 1;
        if (getButton(MaControllerKey.Left) >=1 && handArrow != null) {
            // Example with a Left value of 5: step = 1 + 0.5, and the extra +1 below for values
            // over 2 makes 2.5 px this frame. Right has no such bonus, so a value of 5 there moves
            // 1.5 px.
            step += getButton(MaControllerKey.Left) / 10f;
            if (getButton(MaControllerKey.Left) > 2) step += 1;
            handArrow.setX(handArrow.getX() - step);
            // Clamping keeps the pointer inside the left margin; the same step then scrolls the
            // map left by that amount.
            if (handArrow.getX() < App.px) {
                handArrow.setX(App.px);
                game.executeXYAction("moveMap", -step, 0);
            }
        }
        if (getButton(MaControllerKey.Right) >=1 && handArrow != null) {
            step += getButton(MaControllerKey.Right) / 10f;
            handArrow.setX(handArrow.getX() + step);
            // The right limit subtracts the pointer's width so the whole image stays on screen;
            // the top limit below does the same with its height.
            if (handArrow.getX() > App.width - App.px - handArrow.getWidth()) {
                handArrow.setX(App.width - App.px - handArrow.getWidth());
                game.executeXYAction("moveMap", step, 0);
            }
        }
        if (getButton(MaControllerKey.Up) >=1 && handArrow != null) {
            step += getButton(MaControllerKey.Up) / 10f;
            handArrow.setY(handArrow.getY() + step);
            if (handArrow.getY() > App.height - App.py - handArrow.getHeight()) {
                handArrow.setY(App.height - App.py - handArrow.getHeight());
                game.executeXYAction("moveMap", 0, step);
            }
        }
        if (getButton(MaControllerKey.Down) >=1 && handArrow != null) {
            step += getButton(MaControllerKey.Down) / 10f;
            handArrow.setY(handArrow.getY() - step);
            if (handArrow.getY() < App.py) {
                handArrow.setY(App.py);
                game.executeXYAction("moveMap", 0, -step);
            }

        }

        // Only an A value of exactly 1 taps; larger values do not. The touch point is the pointer
        // tip from getHandArrowX and getHandArrowY.
        if (getButton(MaControllerKey.A)==1) {
            game.touch.set(getHandArrowX(), getHandArrowY());
            game.interfaceTouchedReact();
        } else {

            // Stick steering runs only in frames without a tap and scales the stick value by step
            // * 8, so full deflection with no direction button moves 8 px. Edge overflow scrolls
            // the map by step * 4, a fixed amount rather than the overshoot. This needs handArrow
            // to be non-null, and fullupdate only calls this method when it is.
            if (getAxis(MaControllerKey.Axis1LR) != 0) {
                handArrow.setX(handArrow.getX() + getAxis(MaControllerKey.Axis1LR) * step * 8);
                if (handArrow.getX() < App.px) {
                    handArrow.setX(App.px);
                    game.executeXYAction("moveMap", -step * 4, 0);
                }
                if (handArrow.getX() > App.width - App.px - handArrow.getWidth()) {
                    handArrow.setX(App.width - App.px - handArrow.getWidth());
                    game.executeXYAction("moveMap", +step * 4, 0);
                }
            }
            if (getAxis(MaControllerKey.Axis1UD) != 0) {
                // The UD value is subtracted, so a positive Axis1UD reading lowers the pointer's
                // Y.
                handArrow.setY(handArrow.getY() - getAxis(MaControllerKey.Axis1UD) * step * 8);
                if (handArrow.getY() > App.height - App.py - handArrow.getHeight()) {
                    handArrow.setY(App.height - App.py - handArrow.getHeight());
                    game.executeXYAction("moveMap", 0, step * 4);
                }
                if (handArrow.getY() < App.py) {
                    handArrow.setY(App.py);
                    game.executeXYAction("moveMap", 0, -step * 4);
                }
            }
        }
    }

    /**
     * Group whose children the selection and click code search. fullupdate fills it from
     * game.curIntGroup only while it is null, so once it is set, that method does not pick up
     * later changes to curIntGroup.
     */
    public Group selectingGroup = null;

    /**
     * Frames to wait after a navigation step or a click before the next one is accepted. It is 20
     * by default, but fullupdate sets it to 1 on each call.
     */
    public int nonClickablePeriod = 20;
    /**
     * Frame numbers from which the next navigation step (notClickableYet) and the next click
     * (notSelectableYet) may run; the starting value of 0 lets the first of each through at once.
     */
    long notClickableYet = 0;
    long notSelectableYet = 0;

    /**
     * Per-frame entry. It calls update() before any reads, takes the Back action when
     * getButton(Back) returns -1, and otherwise moves the pointer if there is one. Back takes
     * priority, so the pointer is not moved in a frame where Back gives -1.
     */
    public void fullupdate(MaScreen game) {
        update();
        nonClickablePeriod = 1;
        if (selectingGroup == null) {
            selectingGroup = game.curIntGroup;
        }

        if (getButton(MaControllerKey.Back) == -1) {
            game.back();
        } else if (handArrow != null) {
            updateHandArrow(game);
        } else if (handArrow != null) {
            if (
                    getButton(MaControllerKey.Left) == 1 ||
                    getAxisClickLow(MaControllerKey.Axis1LR) ||
                    getAxisClickLow(MaControllerKey.AxisDpadLR)
            ) {
                selectClosest(game.frame, -1, 0);
            } else if (
                    getButton(MaControllerKey.Right) == 1 ||
                    getAxisClickHigh(MaControllerKey.Axis1LR) ||
                    getAxisClickHigh(MaControllerKey.AxisDpadLR)
            ) {
                selectClosest(game.frame, +1, 0);
            } else if (
                    getButton(MaControllerKey.Up) == 1 ||
                    getAxisClickLow(MaControllerKey.Axis1UD) ||
                    getAxisClickLow(MaControllerKey.AxisDpadUD)
            ) {
                selectClosest(game.frame, 0, +1);
            } else if (
                    getButton(MaControllerKey.Down) == 1 ||
                    getAxisClickHigh(MaControllerKey.Axis1UD)  ||
                    getAxisClickHigh(MaControllerKey.AxisDpadUD)
            ) {
                selectClosest(game.frame, 0, -1);
            } else if (getButton(MaControllerKey.A) == 1) {
                clickSelected(game.frame);
            }

        }
    }

    /**
     * Passes the screen given to the constructor to each mapping's update, in mappings order.
     */
    public void update() {
        for (MaControllerMapping m : mappings) {
            m.update(screen);
        }
    }

    /**
     * Returning false leaves the event unhandled for any other listener; this class reads input by
     * polling the mappings instead.
     */
    @Override
    public boolean accelerometerMoved(Controller controller,
                                      int accelerometerIndex, Vector3 value) {
        return false;
    }

    /**
     * Axis and button events are likewise ignored; their values come from the mappings through
     * update().
     */
    @Override
    public boolean axisMoved(Controller controller, int axisIndex, float value) {
        return false;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonIndex) {
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonIndex) {
        return false;
    }

    /**
     * A null controller is ignored. Otherwise the pad joins through addController(Controller),
     * reusing a freed slot of its type if there is one.
     */
    @Override
    public void connected(Controller controller) {
        if (controller==null) return;
        Logg.list("new controller:", controller.getName());
        addController(controller);
    }

    /**
     * Only clears the controller reference. The mapping stays in mappings, so the indices used by
     * the two-argument getters do not shift and a reconnect can reuse it. The match is by
     * reference, while a reconnect is matched by type, so a new Controller object for the same pad
     * still finds its slot.
     */
    @Override
    public void disconnected(Controller controller) {
        for (MaControllerMapping m : mappings) {
            if (m.controller == controller) m.controller = null;
        }

    }

    @Override
    public boolean povMoved(Controller controller, int povIndex,
                            PovDirection value) {
        return false;
    }

    @Override
    public boolean xSliderMoved(Controller controller, int sliderIndex,
                                boolean value) {
        return false;
    }

    @Override
    public boolean ySliderMoved(Controller controller, int sliderIndex,
                                boolean value) {
        return false;
    }

    /**
     * Depth-first search for the first MaInImage or MaOption whose selected flag is set,
     * descending into nested groups in child order; null when none is flagged. An actor matched as
     * MaInImage or MaOption is not searched as a group.
     */
    public Actor selectClosest2Find(Group gr) {
        for (Actor a : gr.getChildren()) {
            if (a instanceof MaInImage) {
                MaInImage i = (MaInImage) a;
                if (i.selected) {
                    return i;
                }
            } else if (a instanceof MaOption) {
                MaOption i = (MaOption) a;
                if (i.selected) {
                    return i;
                }
            } else if (a instanceof Group) {
                Group g = (Group) a;
                Actor e = selectClosest2Find(g);
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Clicks the stored selected actor, gated by notSelectableYet: with frame 100 and
     * nonClickablePeriod 20, the next click is accepted from frame 120. The gate advances even
     * when nothing fires, for example when selected is null or its flag was cleared elsewhere.
     */
    public void clickSelected2(long frame) {
        if (selectingGroup != null) {
            if (notSelectableYet <= frame) {
                notSelectableYet = nonClickablePeriod+ frame;

                // An MaInImage runs its own click action through the screen, and an MaOption goes
                // to actionHitOption. In both cases the actor's flag must still be set.
                if (selected instanceof MaInImage) {
                    MaInImage i = (MaInImage) selected;
                    if (i.selected) {
                        screen.execute(selected, i.click);
                    }
                } else if (selected instanceof MaOption) {
                    MaOption i = (MaOption) selected;
                    if (i.selected) {
                        screen.actionHitOption(i);
                    }
                }

            }
        }
    }

    /**
     * Search state shared between selectClosest2 and findInGroup2: the best candidate, its
     * distance, and the number of candidates that passed the visibility checks. selectClosest2
     * resets them before each scan; selectClosest and selectClosestEasier use local variables with
     * the same names instead.
     */
    Actor mina = null;
    float mindst = 1000000;
    int count = 0;
    float minimalDistance = 10.0f;

    /**
     * Tests one actor as the next focus target from point (the centre of the current actor e) in
     * direction (x, y), and records it in mina and mindst if it is nearer than the best so far.
     * MaInImage candidates must be unselected, touchable, visible with alpha above 0, and either
     * parentless or inside a parent that is enabled or childrenOnly. MaOption candidates must be
     * unselected, visible, non-transparent and Touchable.enabled, with no parent check. Other
     * actor types are ignored.
     */
    public void findInGroup2(Actor a, Vector2 point, Actor e, int x, int y) {
        // Minimum offset along the direction of travel: a quarter of the current actor's width,
        // used for both horizontal and vertical moves. A width of 200 gives 50.
        float theminimum = e.getWidth()/4;
        if (a instanceof MaInImage) {
            MaInImage i = (MaInImage) a;
            if (!i.selected) {
                if (i.isTouchable() && (i.getParent() == null || i.getParent().getTouchable() == Touchable.childrenOnly || i.getParent().getTouchable() == Touchable.enabled )) {
                    if (i.getColor().a > 0 && i.isVisible()) {
                        count++;
                        // candidates not lying in the requested direction are skipped
                        boolean wrong45 = false;
                        // Moving right (x > 0), a candidate needs its X beyond the centre point
                        // and different from the current actor's X; the other three lines mirror
                        // this for left, up and down. With x and y both 0, nothing is excluded.
                        if (x > 0 && (i.getX()<=point.x || i.getX()==e.getX()) ) wrong45=true;
                        if (x < 0 && (i.getX()>=point.x || i.getX()==e.getX()) ) wrong45=true;
                        if (y > 0 && (i.getY()<=point.y || i.getY()==e.getY()) ) wrong45=true;
                        if (y < 0 && (i.getY()>=point.y || i.getY()==e.getY()) ) wrong45=true;
                        if (!wrong45) {
                            float dst = i.dst(point);

                            // The candidate's dstcx for point.x (when moving horizontally) and its
                            // dstcy for point.y (when moving vertically) must each be at least
                            // theminimum; a direction of 0 on an axis skips that axis's test. Only
                            // MaInImage candidates get this test.
                            float dstcx = i.dstcx(point.x);
                            float dstcy = i.dstcy(point.y);
                            if (!((y>0 && dstcy<theminimum) || (y<0 && dstcy<theminimum)) && !((x>0 && dstcx<theminimum) || (x<0 && dstcx<theminimum))) {
                                if (dst < mindst) {
                                    mindst = dst;
                                    mina = i;
                                }
                            }
                        }
                    }
                }

            }
        } else if (a instanceof MaOption) {
            MaOption i = (MaOption) a;
            if (!i.selected) {
                if (i.isTouchable()) {
                    if (i.getColor().a > 0 && i.isVisible()) {
                        // MaOption candidates need Touchable.enabled. childrenOnly, which
                        // qualifies an image's parent above, does not qualify an option.
                        if (i.getTouchable() == Touchable.enabled) {
                            count++;
                            boolean wrong45 = false;
                            if (x > 0 && (i.getX()<=point.x || i.getX()==e.getX()) ) wrong45=true;
                            if (x < 0 && (i.getX()>=point.x || i.getX()==e.getX()) ) wrong45=true;
                            if (y > 0 && (i.getY()<=point.y || i.getY()==e.getY()) ) wrong45=true;
                            if (y < 0 && (i.getY()>=point.y || i.getY()==e.getY()) ) wrong45=true;
                            if (!wrong45) {
                                float dst = i.dst(point);
                                if (dst < mindst) {
                                    mindst = dst;
                                    mina = i;
                                }
                            }
                        }
                    }
                }


            }
        }
    }

    /**
     * Moves focus from the stored selected actor (or, if there is none, the first flagged actor
     * that selectClosest2Find returns) to the nearest qualifying actor in direction (x, y).
     * Candidates are the group's direct children and the children of its direct child groups, one
     * level down only. The frame gate advances before anything else, so a step that finds no
     * target still blocks the next one for nonClickablePeriod frames.
     */
    public void selectClosest2(long frame, int x, int y) {
        if (selectingGroup != null) {
            if (notClickableYet <= frame) {
                notClickableYet = nonClickablePeriod+ frame;

                // e keeps the old focus for the deselect call and the flag reset below.
                Actor e = selected;
                if (selected==null) {
                    e = selectClosest2Find(selectingGroup);
                    selected = e;
                }
                if (selected==null) {
                    Gdx.app.log("test", "enull");
                    return;
                }
                // The search starts at the centre of the current actor. selectClosest instead
                // shifts the point to the edge that faces the move.
                Vector2 point = new Vector2(selected.getX() + selected.getWidth()/2, selected.getY() + selected.getHeight()/2);

                // The shared fields still hold the previous scan's result, so they must be cleared
                // before findInGroup2 compares against them.
                mina = null; mindst = 1000000; count = 0;
                for (Actor a:selectingGroup.getChildren()) {
                    if (a instanceof Group) {
                        for (Actor b:((Group) a).getChildren()) {
                            findInGroup2(b, point, e, x, y);
                        }
                    } else {
                        findInGroup2(a, point, e, x,y);
                    }
                }

                // Flags move first, then the screen hears deselect for the old actor and select
                // for the new one, and the field is updated last. When no candidate passes,
                // nothing changes except the frame gate.
                if (mina != null) {
                    if (e instanceof MaInImage) {
                        MaInImage i = (MaInImage) e;
                        i.selected = false;
                    }
                    if (e instanceof MaOption) {
                        MaOption i = (MaOption) e;
                        i.selected = false;
                    }
                    if (mina instanceof MaInImage) {
                        MaInImage i = (MaInImage) mina;
                        i.selected = true;
                    }
                    if (mina instanceof MaOption) {
                        MaOption i = (MaOption) mina;
                        i.selected = true;
                    }
                    screen.execute(e, "deselect");
                    screen.execute(mina, "select");
                    selected = mina;
                }



            }

        }
    }


    /**
     * Edge-based variant that works from the actors' own selected flags. It reads only direct
     * children of selectingGroup, finds the first flagged one, and moves the flag to the nearest
     * enabled, unselected child in direction (x, y). If no child qualifies, it hands over to
     * selectClosestEasier with the candidate count, which relaxes the search. The frame gate works
     * as in selectClosest2.
     */
    public void selectClosest(long frame, int x, int y) {
        if (selectingGroup != null) {
            if (notClickableYet <= frame) {
                notClickableYet = nonClickablePeriod+ frame;

                Actor e = null, first = null;
                // The starting point is the first flagged child. If none is flagged, nothing
                // moves: the first enabled visible child becomes the selection.
                for (Actor a:selectingGroup.getChildren()) {
                    // The fallback child must be an MaInImage or MaOption that is enabled,
                    // non-transparent and visible. The flagged child is found without any
                    // touchable or visibility test.
                    if (first == null && (a instanceof MaInImage || a instanceof MaOption) && a.getTouchable() == Touchable.enabled && a.getColor().a > 0 && a.isVisible()) first = a;
                    if (a instanceof MaInImage) {
                        MaInImage i = (MaInImage) a;
                        if (i.selected == true) {
                            e = i;
                            break;
                        }
                    } else if (a instanceof MaOption) {
                        MaOption i = (MaOption) a;
                        if (i.selected == true) {
                            e = i;
                            break;
                        }
                    }
                }

                if (e==null) {
                    if (log) Gdx.app.log("test", "enull");
                    // Only the flag and a select action are set. Nothing is deselected because
                    // nothing was flagged, and no point search happens on this step.
                    if (first instanceof MaInImage) ((MaInImage) first).selected = true;
                    if (first instanceof MaOption) ((MaOption) first).selected = true;
                    if (first != null) screen.execute(first, "select");
                    return;
                }
                // The point is the middle of the edge that faces the move. For e at x 100, width
                // 60, y 40, height 20, with x = +1 and y = 0, it is (160, 50), so candidates must
                // start to the right of 160. Diagonal input moves the point to a corner.
                Vector2 point = new Vector2(e.getX() + e.getWidth()/2 + x*e.getWidth()/2, e.getY() + e.getHeight()/2 + y*e.getHeight()/2);

                Actor mina = null;
                float mindst = 1000000;
                // Counts enabled, unselected children before the direction filter, so
                // selectClosestEasier knows whether exactly one other candidate exists.
                int count = 0;
                for (Actor a:selectingGroup.getChildren()) {
                    if (a instanceof MaInImage) {
                        MaInImage i = (MaInImage) a;
                        if (i.selected == false) {
                            if (i.getTouchable() == Touchable.enabled) {
                                count++;

                                // The same filter as in findInGroup2, but measured against the
                                // edge point. No visibility or alpha check is made on candidates
                                // here.
                                if (x>0 && (i.getX()<=point.x || i.getX()==e.getX()) ) continue;
                                if (x<0 && (i.getX()>=point.x || i.getX()==e.getX()) ) continue;
                                if (y>0 && (i.getY()<=point.y || i.getY()==e.getY()) ) continue;
                                if (y<0 && (i.getY()>=point.y || i.getY()==e.getY()) ) continue;

                                if (i.dst(point) < mindst) {
                                    mindst = i.dst(point);
                                    mina = i;
                                }
                            }
                        }
                    } else if (a instanceof MaOption) {
                        MaOption i = (MaOption) a;
                        if (i.selected == false) {
                            if (i.getTouchable() == Touchable.enabled) {
                                count++;

                                if (x>0 && (i.getX()<=point.x || i.getX()==e.getX()) ) continue;
                                if (x<0 && (i.getX()>=point.x || i.getX()==e.getX()) ) continue;
                                if (y>0 && (i.getY()<=point.y || i.getY()==e.getY()) ) continue;
                                if (y<0 && (i.getY()>=point.y || i.getY()==e.getY()) ) continue;

                                if (i.dst(point) < mindst) {
                                    mindst = i.dst(point);
                                    mina = i;
                                }
                            }
                        }
                    }
                }

                // Same flag swap and select/deselect actions as in selectClosest2; this method
                // does not change the selected field.
                if (mina != null) {
                    if (e instanceof MaInImage) {
                        MaInImage i = (MaInImage) e;
                        i.selected = false;
                    }
                    if (e instanceof MaOption) {
                        MaOption i = (MaOption) e;
                        i.selected = false;
                    }
                    if (mina instanceof MaInImage) {
                        MaInImage i = (MaInImage) mina;
                        i.selected = true;
                    }
                    if (mina instanceof MaOption) {
                        MaOption i = (MaOption) mina;
                        i.selected = true;
                    }
                    screen.execute(e, "deselect");
                    screen.execute(mina, "select");
                } else {
                    // No candidate lies beyond the edge, so the search is retried with a point
                    // nearer the centre.
                    Gdx.app.log("test", "minanull1");
                    selectClosestEasier(e, frame, x, y, count);
                }



            }

        }
    }

    /**
     * Second attempt after selectClosest finds nothing. The point moves only a quarter of the size
     * toward the edge, so in the earlier example (x 100, width 60, x = +1) it sits at 145 instead
     * of 160, and candidates starting between 145 and 160 now qualify. This method does not check
     * the frame gate itself, because selectClosest has already advanced it.
     */
    public void selectClosestEasier(Actor e, long frame, int x, int y, int count) {
        Vector2 point = new Vector2(e.getX() + e.getWidth()/2 + x*e.getWidth()/4, e.getY() + e.getHeight()/2 + y*e.getHeight()/4);

        Actor mina = null;
        float mindst = 1000000;
        for (Actor a:selectingGroup.getChildren()) {

            if (a instanceof MaInImage) {
                MaInImage i = (MaInImage) a;
                if (i.selected == false) {
                    if (i.getTouchable() == Touchable.enabled) {
                        // With exactly one other enabled, unselected child, that child is taken
                        // whatever its direction, so a single alternative can always be reached.
                        // count comes from selectClosest's scan of the same children under the
                        // same conditions.
                        if (count==1) {
                            mindst = i.dst(point);
                            mina = i;
                        } else {

                            if (x > 0 && (i.getX() <= point.x || i.getX() == e.getX())) continue;
                            if (x < 0 && (i.getX() >= point.x || i.getX() == e.getX())) continue;
                            if (y > 0 && (i.getY() <= point.y || i.getY() == e.getY())) continue;
                            if (y < 0 && (i.getY() >= point.y || i.getY() == e.getY())) continue;

                            if (i.dst(point) < mindst) {
                                mindst = i.dst(point);
                                mina = i;
                            }
                        }
                    }
                }
            } else if (a instanceof MaOption) {
                MaOption i = (MaOption) a;
                if (i.selected == false) {
                    if (i.getTouchable() == Touchable.enabled) {
                        if (count==1) {
                            mindst = i.dst(point);
                            mina = i;
                        } else {

                            if (x > 0 && (i.getX() <= point.x || i.getX() == e.getX())) continue;
                            if (x < 0 && (i.getX() >= point.x || i.getX() == e.getX())) continue;
                            if (y > 0 && (i.getY() <= point.y || i.getY() == e.getY())) continue;
                            if (y < 0 && (i.getY() >= point.y || i.getY() == e.getY())) continue;

                            if (i.dst(point) < mindst) {
                                mindst = i.dst(point);
                                mina = i;
                            }
                        }
                    }
                }
            }
        }
        // The flag swap and actions match selectClosest; when even this search finds nothing, it
        // only logs and the old focus stays.
        if (mina != null) {
            if (e instanceof MaInImage) {
                MaInImage i = (MaInImage) e;
                i.selected = false;
            }
            if (e instanceof MaOption) {
                MaOption i = (MaOption) e;
                i.selected = false;
            }
            if (mina instanceof MaInImage) {
                MaInImage i = (MaInImage) mina;
                i.selected = true;
            }
            if (mina instanceof MaOption) {
                MaOption i = (MaOption) mina;
                i.selected = true;
            }
            screen.execute(e, "deselect");
            screen.execute(mina, "select");
        } else {
            Gdx.app.log("test", "minanull2");
        }
    }

    /**
     * Walks the children by index and fires the first flagged MaInImage (its click action through
     * the screen) or MaOption (actionHitOption), then stops scanning this group. Nested groups are
     * searched recursively, but a hit inside one does not stop the parent's loop, so a later
     * flagged actor in the parent can fire in the same call.
     */
    public void clickSelectedInGroup(Group gr) {
        int count = gr.getChildren().size;
        for (int j=0; j < count; j++) {
            Actor a = gr.getChildren().get(j);
            if (a instanceof MaInImage) {
                MaInImage i = (MaInImage) a;

                if (i.selected) {
                    screen.execute(a, i.click);
                    break;
                }
            } else if (a instanceof MaOption) {
                MaOption i = (MaOption) a;
                if (i.selected) {
                    screen.actionHitOption(i);
                    break;
                }
            } else if (a instanceof Group) {
                clickSelectedInGroup((Group)a);
            }
        }
    }

    /**
     * Gate as in clickSelected2: the click runs only once frame has reached notSelectableYet,
     * which then becomes frame + nonClickablePeriod. With the period of 1 that fullupdate sets,
     * clicks in consecutive frames are both accepted.
     */
    public void clickSelected(long frame) {
        if (selectingGroup != null) {
            if (notSelectableYet <= frame) {
                notSelectableYet = nonClickablePeriod+ frame;
                clickSelectedInGroup(selectingGroup);
            }
        }
    }

    /**
     * A value of -1 means unset; any other value overrides the per-type dead zones in
     * getControllerMapping.
     */
    float globalDeadZone = -1;

    /**
     * Applies at once to existing mappings, and to mappings built later through the field. Passing
     * -1 writes -1 into the existing mappings but leaves later ones at their type default, because
     * -1 also means unset.
     */
    public void setGlobalDeadZone(float deadZone) {
        globalDeadZone = deadZone;
        for (MaControllerMapping m:mappings) {
            if (m != null) m.deadZone = globalDeadZone;
        }

    }

}
