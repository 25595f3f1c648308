/*
 * Holds one board piece: its type, its layered blocker and item state, its grid position and the
 * images drawn for it. Grid coordinates become pixels through StoneSetup and a single cell index
 * through StoneState.maxmapx. update() copies the main image's transform onto the overlay images
 * so they follow it. Only type, status and position go through save and load. Swap and fall checks
 * combine type, blocker, uberblocker and the StoneState map.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.Preferences;

import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Animage;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSaveable;

public class Stone implements MaSaveable {
    public StoneType type;
    public StoneItemType blocker = StoneItemType.None;
    public StoneItemType uberblocker = StoneItemType.None;
    public StoneItemType item = StoneItemType.None;
    public StoneItemType subitem = StoneItemType.None;
    public StoneStatus status;
    public StoneItemType olditem = StoneItemType.None;
    public Stone insidechest = null;
    public int lives = 0;
    public int posx;
    public int posy;
    public StoneType oldtype;
    public boolean isProtected = false;
    public boolean isSpent = false;
    public boolean isUsed = false;
    public boolean moved;
    public boolean hasAMove = false;
    public int explosionForce = 0;
    public int boundGroup = -1;
    public long lastHit = 0;
    public Animage itemimage;
    public int itemlives = 0;
    public Animage stone;
    public MaImage shadow;
    public MaImage mask;
    public MaImage above;
    public MaImage below;

    /**
     * Call this after the stone image moves or scales. It does nothing while the stone has no
     * image.
     */
    public void update() {
        if (this.stone != null) {
            if (this.mask != null) {
                this.mask.setX(this.stone.getX());
                this.mask.setY(this.stone.getY());
                this.mask.setRotation(this.stone.getRotation());
                this.mask.setScaleX(this.stone.getScaleX());
                this.mask.setScaleY(this.stone.getScaleY());

            }

            if (this.shadow != null) {
                this.shadow.setRotation(this.stone.getRotation());
                this.shadow.setScaleX(this.stone.getScaleX());
                this.shadow.setScaleY(this.stone.getScaleY());
            }

            // The above overlay follows the stone only when the blocker is not under-movable. Fire
            // blockers keep their own scale rather than the stone's.
            if (this.above != null && this.blocker!=null &&!this.blocker.isUnderMovable()) {
                this.above.setX(this.stone.getX());
                this.above.setY(this.stone.getY());
                if (this.blocker!=null && !this.blocker.isFire()){
                    this.above.setScaleX(this.stone.getScaleX());
                    this.above.setScaleY(this.stone.getScaleY());
                }
            }
            if (this.below != null) {
                this.below.setX(this.stone.getX());
                this.below.setY(this.stone.getY());
                this.below.setScaleX(this.stone.getScaleX());
                this.below.setScaleY(this.stone.getScaleY());
            }
            // the item image only follows the stone while it isn't animating on its own
            if (this.itemimage != null && this.itemimage.getActions().size == 0) {
                this.itemimage.setX(this.stone.getX());
                this.itemimage.setY(this.stone.getY());
                this.itemimage.setScaleX(this.stone.getScaleX());
                this.itemimage.setScaleY(this.stone.getScaleY());
            }
            // A Blocker2 with no lives left is removed here, so clearing it depends on update
            // running.
            if (this.stone != null && this.blocker == StoneItemType.Blocker2 && this.lives == 0) {
                this.blocker = StoneItemType.None;
            }
        }
    }

    public int getStoneNumber() {
        return Stone.getStoneNumber(this.posx, this.posy);
    }

    public static int getStoneNumber(int x, int y) {
        // Cells are numbered row by row. For example, with maxmapx 9, x 2 and y 3 give 9*3+2 = 29.
        return StoneState.maxmapx * y + x;
    }

    public static float getShadowX(int posx) {
        return Stone.getStoneX(posx);
    }

    public static float getShadowY(int posy) {
        // The shadow sits at the stone's x and 8 pixels below its y.
        return Stone.getStoneY(posy) - 8;
    }

    @Override
    public void save(Preferences prefs, String prefix) {
        // Type and status are stored by enum ordinal, so reordering StoneType or StoneStatus
        // changes what older saves load as.
        App.saveValue(prefs, prefix + "type", this.type.ordinal());
        App.saveValue(prefs, prefix + "status", this.status.ordinal());
        App.saveValue(prefs, prefix + "posx", this.posx);
        App.saveValue(prefs, prefix + "posy", this.posy);
    }

    @Override
    public void load(Preferences prefs, String prefix) {
        // The current values serve as defaults, so type and status must be set before load is
        // called. Otherwise the ordinal() call throws a NullPointerException.
        this.type = StoneType.values()[(int) App.loadValue(prefs, prefix + "type", this.type.ordinal())];
        this.status = StoneStatus.values()[(int) App.loadValue(prefs, prefix + "status", this.status.ordinal())];
        this.posx = (int) App.loadValue(prefs, prefix + "posx", this.posx);
        this.posy = (int) App.loadValue(prefs, prefix + "posy", this.posy);
    }

    public int getX() {
        // Adding 0.5 before the int cast rounds positive positions to the nearest pixel, and then
        // 3 is subtracted. getStoneX gives the same value for the same column.
        return (int) (StoneSetup.gridLeft + this.posx * StoneSetup.stoneWidth + 0.5f) - 3;
    }

    public int getY() {
        return (int) (StoneSetup.gridBottom + this.posy * StoneSetup.stoneHeight + 0.5f) - 3;
    }

    public static float getStoneX(int x) {
        return (int) (StoneSetup.gridLeft + x * StoneSetup.stoneWidth + 0.5f) - 3;
    }

    public static float getStoneY(int y) {
        return (int) (StoneSetup.gridBottom + y * StoneSetup.stoneHeight + 0.5f) - 3;
    }

    public static boolean haveSwappablePosition(int sp1, int sp2) {
        // This is true only for orthogonal neighbours one cell apart. For example, (2,3) and (3,3)
        // give distx -1 and disty 0, so the result is true. The diagonal pair (2,3) and (3,4)
        // gives false.
        int distx = StoneState.getStonePosX(sp1) - StoneState.getStonePosX(sp2);
        int disty = StoneState.getStonePosY(sp1) - StoneState.getStonePosY(sp2);
        return ((distx == -1 || distx == 1) && (disty == 0)) || ((disty == -1 || disty == 1) && (distx == 0));
    }

    public boolean hasTransparentBlocker() {
        // A null blocker or uberblocker counts as transparent.
        return (this.uberblocker == null || this.uberblocker.isTransparent()) &&
                (this.blocker == null || this.blocker != null && this.blocker.isTransparent());
    }

    public boolean isSwappable(StoneState cstate) {
        // The stone must be a visible, movable stone element and must not be a Chestnut or carry a
        // Hornet item. If it has a blocker, that blocker must allow moving at the current lives
        // and the uberblocker must be None. Nothing may block it from above.
        return this.type.isStoneElement() && this.type.isMovable() && this.stone != null && this.item != StoneItemType.Hornet && this.type != StoneType.Chestnut && (this.blocker == null || this.blocker != null && this.blocker.canBeMoved(this.lives) && this.uberblocker == StoneItemType.None) && cstate.notBlockedAbove(this.posx, this.posy);
    }

    public void changeToHorizontal() {
        // A Pinata first reverts to its previous type, so the horizontal variant is derived from
        // that type rather than from Pinata.
        if (this.type == StoneType.Pinata) this.type = this.oldtype;
        this.type = StoneType.getHorizontal(this.type);
    }

    public void changeToVertical() {
        if (this.type == StoneType.Pinata) this.type = this.oldtype;
        this.type = StoneType.getVertical(this.type);
    }

    public void changeToRune() {
        if (this.type == StoneType.Pinata) this.type = this.oldtype;
        this.type = StoneType.getRune(this.type);
    }

    public void changeToPinata() {
        this.type = StoneType.Pinata;
        // Turning into a Pinata also drops a Stone blocker; any other blocker stays.
        if (this.blocker == StoneItemType.Stone) this.blocker = StoneItemType.None;
    }

    public void changeToSuperPinata() {
        this.type = StoneType.SuperPinata;
    }

    public void reinit() {
        this.moved = false;
        this.isProtected = false;
        this.isSpent = false;
        this.isUsed = false;
        this.explosionForce = 0;
    }

    public boolean sameColor(Stone s) {

        // Both stones need transparent blockers, and the result is false when the other stone is a
        // Pinata.
        return this.type.sameColor(s.type) && s.hasTransparentBlocker() && this.hasTransparentBlocker() && s.type != StoneType.Pinata;
    }

    public int getNr() {
        return StoneState.maxmapx * this.posy + this.posx;
    }

    public boolean isVisible() {
        return this.stone != null;
    }

    public boolean isMovable(StoneGame stonegame, int realy, int fallDirection) {
        boolean result = false;
        // Inside the grid, a stone that has something above it on the map stays put unless its
        // type is under-movable. In that case the method only logs and returns false.
        if (stonegame.cstate.insideGrid(this.posx, this.posy) && stonegame.cstate.map.hasAbove(this.posx, this.posy) && !this.type.isUnderMovable()) {
            Logg.list("UNDERMOVABLEbelow", this.type);
        } else {
            if (this.type.isAcorn()) {
                // an acorn only moves if the stone in its falling direction can move too
                Stone stonebelow = stonegame.cstate.getFromMapFull(this.posx, realy + fallDirection);
                if (stonebelow == null || !stonebelow.isMovable(stonegame, realy + fallDirection, fallDirection)) {
                    return result;
                }
            }
            // blocker must be non-null here; the default None satisfies that.
            if (this.blocker.isMovable() && this.type.isMovable() && this.uberblocker == StoneItemType.None) {
                result = true;
            }
        }
        return result;
    }

    public void fixPosition() {
        // Snaps both images back to the grid cell, so stone and shadow must both be non-null.
        this.stone.setX(this.getX());
        this.stone.setY(this.getY());
        this.shadow.setX(getShadowX(this.posx));
        this.shadow.setY(getShadowY(this.posy));
    }


}
