/*
 * Drives the paddle's spine animations and its physics bodies. pushAnimation filters requests by
 * paddle size and by a lock. Size and deshooter animations always play, and they lock out other
 * requests until they finish at full alpha. updateAnimation counts down the bonus and shot timers
 * on each step and calls normalise to return the paddle to its default size and leave shooter
 * mode. The main body is a frictionless, non-rotating circle with no gravity, and four bone-linked
 * boxes form the extra bodies.
 */
package ixbevik.brik;

import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimatedBoxes;
import ixbevik.lib.MaPhysScreen;

/**
 * Class responsible for paddle's physics and for animations simulation.
 */
public class BPaddle extends MaPhysAnimatedBoxes {

    static final int maxField = 3600;
    public int bonusCounter = 0;
    public int defaultSize = 0;
    float limitspeed = 60;
    float unstickspeed = 20;
    int size = 0; // -10 means shooter mode
    int hasField = -1;
    boolean lockedUntilFinished = false;
    boolean lockedUntilResize = false;
    /**
     * lastShot cycles from 0 to shotFreq-1 while shooting and is -1 otherwise.
     */
    int lastShot = -1;
    int shotFreq = 45;
    float shotSpeedY = 2f;
    boolean sticky = false;
    boolean startPosition = false;


    @Override
    public void pushAnimation(String name, boolean inQueue, boolean looping) {

        // In shooter mode, standby and move become a queued shooter-move.
        if (size == -10 && (name.equals("standby") || name.equals("move"))) {
            name = "shooter-move";
            inQueue = true;
        }

        // not blocking these animations
        if (name.equals("deshooter") || name.startsWith("size")) {
            // Size changes use a low mix speed and a body update. They set the lock, so later
            // requests are dropped until the animation ends.
            mixspeed = 0.01f;
            lockedUntilFinished = true;
            updateBody = true;
            super.pushAnimation(name, inQueue, looping);
            return;
        }

        // The lock is released only when the current animation has finished and alpha is exactly
        // 1. While it is held, every other request returns at the else branch below.
        if (lockedUntilFinished && this.isAnimationFinished() && this.alpha == 1) {
            lockedUntilFinished = false;
        }

        if (!lockedUntilFinished) {
            updateBody = false;
            mixspeed = 0.1f;
        } else return;

        // bounce
        if (name.equals("bounce")) {
            super.pushAnimation(name, inQueue, false);
            return;
        }

        // shot
        if ((name.equals("shot") || name.equals("shooter-move")) && size == -10) {
            super.pushAnimation(name, inQueue, false);
            return;
        }

        // Any other animation plays only at size 0, and at other sizes the request is ignored.
        if (size == 0) super.pushAnimation(name, inQueue, looping);
    }


    @Override
    public void reloadBonesBoxes() {
        // Index order is left, right, middle, bottom, and getBoneX and getBoneY use these same
        // indexes.
        rebuildArrays(4);

        bones[0] = skeleton.findBone("body-left");
        boxes[0] = (BoundingBoxAttachment) skeleton.getAttachment("ph-left", "ph-left");

        bones[1] = skeleton.findBone("body-right");
        boxes[1] = (BoundingBoxAttachment) skeleton.getAttachment("ph-right", "ph-right");

        bones[2] = skeleton.findBone("body-middle");
        boxes[2] = (BoundingBoxAttachment) skeleton.getAttachment("ph-middle", "ph-middle");

        bones[3] = skeleton.findBone("body-bottom");
        boxes[3] = (BoundingBoxAttachment) skeleton.getAttachment("ph-bottom", "ph-bottom");

        reloadBoneValues();
    }

    @Override
    public float getBoneX(int i) {
        // The bone position is divided by its scale, so x 20 at scale 2 gives 10.
        return bones[i].getX() / bones[i].getScaleX();
    }

    @Override
    public float getBoneY(int i) {
        return bones[i].getY() / bones[i].getScaleY();
    }


    public void normalise() {

        // Shooter size -10 is reset first. The later check then pushes a size animation only when
        // defaultSize is nonzero, for example "size1" for defaultSize 1.
        if (size == -10)
            size = defaultSize;

        if (lastShot >= 0) {
            lastShot = -1;
            this.pushAnimation("deshooter", false, false);
        }
        if (size != 0) {
            size = defaultSize;
            this.pushAnimation("size" + size, false, false);
        }
    }


    @Override
    public void updateAnimation(float animStep, boolean forceCorrect) {

        if (bonusCounter > 0) {
            bonusCounter--;
            // normalise fires when the counter reaches 1, not 0, so a bonusCounter of 3 normalises
            // on the second step.
            if (bonusCounter == 1) {
                this.normalise();
            }
        }

        if (lastShot != -1) {
            // With shotFreq 45, lastShot runs from 0 to 44 and then wraps.
            lastShot++;
            lastShot = lastShot % shotFreq;
        }
        super.updateAnimation(animStep, forceCorrect);
    }


    @Override
    public void rebuildBodySimple(float mass) {
        super.rebuildBodySimple(mass);
        for (int i = 0; i < additionalBodies.length; i++) {
            // Each extra body is tagged with the paddle's type and with the paddle itself.
            additionalBodies[i].setUserData(new BBData(type, this));
        }
    }

    @Override
    public void rebuildMainBody() {
        super.rebuildMainBody();

        // The main body is a circle of radius 10 at the paddle position, tagged with type 13.
        body = MaPhys.addCircle(this.getX(), this.getY(), 10f, 1);
        body.setFixedRotation(true);
        body.setGravityScale(0);
        MaPhysScreen.phys.setFriction(body, 0);
        body.setUserData(new BBData(13, this));
    }
}
