package ixbevik.newton;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

    /**
     * Static, so it is shared by every game instance.
     */
    public static NeSettings settings = new NeSettings();

    public NePlatformerElements elements;

    /**
     * d1 belongs to the character's fixture and d2 to the other body. Disabling the contact lets
     * the character pass through without a physical response.
     */
    public void characterCommonCollision(NeCharacter character, Contact contact, NeElementData d1, NeElementData d2, Fixture f1, Fixture f2, Manifold manifold) {

        if (d2.type == NeElementType.WallNoSlide) {
            character.idata.touchedEarth = 10;
        } else if (d2.type == NeElementType.WallAutomove) {
            contact.setEnabled(false);
        } else if (d2.type == NeElementType.Coin) {
            if (d2.actor instanceof NeCoin) {
                playSound(NeSoundType.CollectCoin, ((NeCoin) d2.actor).cointype);
                // The queued entry carries only the coin. The immediate call also passes the
                // touching character, whose score coinCollect raises.
                if (elements.characters.size == 1) {
                    addToDo("collect:coin", d2.actor);
                } else {
                    coinCollect((NeCoin) d2.actor, character);
                }
                contact.setEnabled(false);
            }
        } else if (d2.type == NeElementType.CharacterProjectile) {

            contact.setEnabled(false);
        } else

            // character vs Monster Projectile
            if (d2.type == NeElementType.MonsterProjectile || d2.type == NeElementType.MonsterProjectileTransparent) {
                NeProjectile p = (NeProjectile) d2.actor;
                // force -1 marks a projectile that has already hit. Later contacts before its
                // queued removal are disabled instead of hurting again.
                if (p.force > -1 && character.attacked(p, p.force)) {
                    addToDo("character:hurt", character);
                    addToDo("removeProjectile", p);
                    p.force = -1;

                    character.updateLives(this);
                } else {
                    contact.setEnabled(false);
                }
            } else if (d2.type == NeElementType.Object) {
                if (((NeObject) d2.actor).properties.contains(NeProperty.OneWay)) {
                    // One-way objects let the character through while it moves upward and collide
                    // when it falls or rests.
                    if (character.nucleus.body.getLinearVelocity().y > 0) {
                        contact.setEnabled(false);
                    }
                }

                if (((NeObject) d2.actor).properties.contains(NeProperty.NoSlide)) {
                    character.idata.touchedEarth = 10;
                }

                // Wind, WindForce and NoSlide are independent checks, so one object may combine
                // them.
                if (((NeObject) d2.actor).properties.contains(NeProperty.Wind)) {
                    NeObject windObj = (NeObject) d2.actor;
                    float wx = windObj.variables.getFloat("windx", 0);
                    float wy = windObj.variables.getFloat("windy", 0);

                    if (character.nucleus != null && character.nucleus.body != null) {
                        // Each contact moves the velocity halfway toward the wind target. Example:
                        // x velocity 4 with target 1000*wx/multiplier = 10 gives 7, then 8.5.
                        character.nucleus.body.setLinearVelocity((character.nucleus.body.getLinearVelocity().x + (1000f * wx / MaPhys.multiplier)) / 2, (character.nucleus.body.getLinearVelocity().y + (1000f * wy / MaPhys.multiplier)) / 2);
                    }
                    if (character.idata != null) {
                        // Jumps reset to 0 while inside wind.
                        character.idata.jumps = 0;
                        // Sound plays when the counter is 1, 241, 481 and so on, at most once per
                        // 240 calls.
                        if (character.idata.sound % 240 == 1) playSound(NeSoundType.WindForceSmall, character);
                        character.idata.sound++;
                        character.idata.wasSound = true;
                    }
                    contact.setEnabled(false);
                }
                if (((NeObject) d2.actor).properties.contains(NeProperty.WindForce)) {
                    NeObject windObj = (NeObject) d2.actor;
                    float wx = windObj.variables.getFloat("windx", 0);
                    float wy = windObj.variables.getFloat("windy", 0);
                    if (character.nucleus != null && character.nucleus.body != null) {
                        character.nucleus.body.applyForceToCenter(wx / MaPhys.multiplier, wy / MaPhys.multiplier, false);
                    }
                    if (character.idata != null) {
                        if (character.idata.sound % 240 == 1) playSound(NeSoundType.WindForce, character);
                        character.idata.sound++;
                        character.idata.wasSound = true;
                    }
                    contact.setEnabled(false);
                }
                if (((NeObject) d2.actor).properties.contains(NeProperty.Bouncy)) {
                    // The bounce fires only at full opacity, or for InvisibleUntilTouched objects
                    // below 0.9. Setting alpha to 0.9 and fading back to 1 over 10 seconds blocks
                    // a second bounce until the fade ends.
                    if (((NeObject) d2.actor).getColor().a == 1f || (((NeObject) d2.actor).properties.contains(NeProperty.InvisibleUntilTouched) && ((NeObject) d2.actor).getColor().a < 0.9f)) {
                        NeObject obj = (NeObject) d2.actor;
                        Vector2 xy = poolOfVectors.obtain();
                        // "force" must be a non-null Float, or unboxing throws.
                        xy.set(0, ((Float) obj.variables.get("force")) * MaPhys.multiplier);
                        // setAngle keeps only the length, so a negative "force" still pushes along
                        // rotation + 90 degrees. With rotation 0 the push is straight up.
                        xy.setAngle(obj.getRotation() + 90);
                        character.variables.put("bouncex", xy.x);
                        character.variables.put("bouncey", xy.y);

                        addToDo("character:bounce", character);

                        if (((NeObject) d2.actor).properties.contains(NeProperty.InvisibleUntilTouched)) {
                            obj.getColor().a = 0.9f;
                            // Advances existing actions by 100 seconds, so anything still running
                            // completes before the bounce animation is added.
                            obj.act(100);
                            NeCommonAnimations.a((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                            obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));
                        } else {
                            obj.getColor().a = 0.9f;
                            obj.act(100);
                            NeCommonAnimations.a((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                            obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));
                        }
                        poolOfVectors.free(xy);

                    }
                    contact.setEnabled(false);

                } else if (((NeObject) d2.actor).properties.contains(NeProperty.BouncyBallDirectional)) {
                    if (((NeObject) d2.actor).getColor().a == 1f || (((NeObject) d2.actor).properties.contains(NeProperty.InvisibleUntilTouched) && ((NeObject) d2.actor).getColor().a < 0.9f)) {
                        NeObject obj = (NeObject) d2.actor;
                        Vector2 xy = poolOfVectors.obtain();
                        xy.set(0, ((Float) obj.variables.get("force")) * MaPhys.multiplier);
                        xy.setAngle(obj.getRotation() + 90);
                        character.variables.put("bouncex", xy.x);
                        character.variables.put("bouncey", xy.y);

                        addToDo("character:bounce", character);

                        if (((NeObject) d2.actor).properties.contains(NeProperty.InvisibleUntilTouched)) {
                            obj.getColor().a = 0.9f;
                            obj.act(100);
                            NeCommonAnimations.a((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                            obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));
                        } else {
                            obj.getColor().a = 0.9f;
                            obj.act(100);
                            NeCommonAnimations.a((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                            obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));
                        }
                        poolOfVectors.free(xy);

                    }
                    contact.setEnabled(false);
                } else if (((NeObject) d2.actor).properties.contains(NeProperty.BouncyBall)) {

                    if (((NeObject) d2.actor).getColor().a == 1f) {
                        NeObject obj = (NeObject) d2.actor;
                        Vector2 xy = poolOfVectors.obtain();
                        xy.set(0, ((Float) obj.variables.get("force")) * MaPhys.multiplier);

                        Vector2 helper = poolOfVectors.obtain();
                        helper.set(obj.getCenterX() - character.getCenterX(), obj.getCenterY() - character.getCenterY());
                        // Angle points from the ball toward the character, in [-180, 180). A
                        // character directly left of the ball gives -180, which is clamped to
                        // -190, so it is sent left and 10 degrees up. Angles near zero are lifted
                        // to 10 degrees.
                        float angle = (-180f) + helper.angle();
                        if (angle < -165f && angle > -190f) {
                            angle = -190f;
                        }
                        if (angle > -12f && angle < 10f) {
                            angle = 10f;
                        }
                        xy.setAngle(angle);
                        // Ball bounces are scaled by 8 relative to directional bounces.
                        character.variables.put("bouncex", xy.x * 8);
                        character.variables.put("bouncey", xy.y * 8);

                        addToDo("character:bounce:ball", character);

                        obj.getColor().a = 0.9f;
                        obj.act(100);
                        NeCommonAnimations.a((NeCommonAnimations) obj.variables.get("bounceanim"), obj);
                        obj.addAction(Actions.sequence(Actions.alpha(1f, 10f)));

                        poolOfVectors.free(xy);
                        poolOfVectors.free(helper);
                    }
                    contact.setEnabled(false);
                } else if (((NeObject) d2.actor).properties.contains(NeProperty.Attachable)) {
                    // Attaches only with no joint, jointCounter 0 and no flight. Otherwise the
                    // object is passed through.
                    if (character.joint == null && character.jointCounter == 0 && character.idata.inFlight <= 0) {
                        NeObject obj = (NeObject) d2.actor;
                        character.attachedTo = obj;
                        addToDo("character:justAttached", character);
                        if (character.idata != null) {
                            character.idata.jumps = 0;
                            character.idata.jumpsCount = 0;
                            character.idata.touchedEarth = 0;
                        }
                    } else {
                        contact.setEnabled(false);
                    }
                }

                // These checks sit outside the bounce/attach chain, so they disable the contact
                // whatever branch ran above.
                if (((NeObject) d2.actor).properties.contains(NeProperty.Transparent)) {
                    contact.setEnabled(false);
                }
                if (((NeObject) d2.actor).properties.contains(NeProperty.SemiTransparent)) {
                    contact.setEnabled(false);
                }

            }
        // end of Character Vs Object

        if (d2.type == NeElementType.Collectable) {
            if (d2.actor instanceof NeActor) {
                itemCollect((NeActor) d2.actor, character);
                contact.setEnabled(false);
            }
        } else if (d2.type == NeElementType.Monster) {

            // the character's legs landed on the monster's top
            if (d1.type == NeElementType.CharacterLegs
                    && f2 != null
                    && f2.getUserData() != null
                    && ((NeElementData) f2.getUserData()).type == NeElementType.MonsterTop) {
                NeMonster monster = (NeMonster) d2.actor;
                if (monster.state == NeActorState.Invisible) {
                    contact.setEnabled(false);
                    return;
                } else if (monster.attackTop == 0f && monster.canBeKilledByJumpingOn && character.nucleus.body.getLinearVelocity().y < -0.4f) {
                    monsterAttacked((NeMonster) d2.actor, Integer.MIN_VALUE, d2.value, character);
                    addToDo("character:jump", character);
                    return;
                }
            }

            NeMonster monster = (NeMonster) d2.actor;
            // At health exactly -1000, any touch calls monsterAttacked with 1 instead of the
            // normal attack handling.
            if (monster.health == -1000f) {
                monsterAttacked((NeMonster) d2.actor, 1, d2.value, character);
                if (character.nucleus.body.getLinearVelocity().y < -0.4f) addToDo("character:jump", character);
            } else {
                if (!defaultMonsterReaction(contact, character, d2.actor, d2.value)) {
                    // Delayed attack. Example with attackDelayed 3: call 1 loads 3 and returns,
                    // calls 2 to 4 count down to 0, call 4 attacks, and call 5 loads 3 again. That
                    // gives one attack per 4 contacts.
                    if (monster.attackDelayed > 0) {
                        if (monster.attackFrames == 0) {
                            monster.attackFrames = monster.attackDelayed;
                        } else monster.attackFrames--;
                        if (monster.attackFrames != 0) return;
                    }
                    float attack = monster.attack;
                    boolean isTop = false;
                    if (monster.nucleus instanceof NeNucleusWheeledWithTop) {
                        NeNucleusWheeledWithTop nwt = (NeNucleusWheeledWithTop) monster.nucleus;
                        if (nwt.top == f2) {
                            attack = monster.attackTop;
                            isTop = true;
                        }
                    }
                    if (isTop && attack == 0f && character.nucleus != null && character.nucleus.body != null && character.nucleus.body.getLinearVelocity().y < -0.4f) {
                        if (!isTop) monsterAttacked((NeMonster) d2.actor, 1, d2.value, character);
                        else
                            monsterAttacked((NeMonster) d2.actor, Integer.MIN_VALUE, d2.value, character);
                        addToDo("character:jump", character);

                        // Blinking is raised to at least 2, never lowered.
                        if (character.idata.blinking < 2) {
                            character.idata.blinking = 2;
                        }
                    } else {
                        if (isTop) attack = monster.attackTop;
                        // No damage while blinking. updateLives runs even when attacked returns
                        // false.
                        if (attack != 0f && character.isBlinking() == false) {
                            if (character.attacked(monster, attack)) {
                                playSound(NeSoundType.MonsterAttack, monster.getName());
                                addToDo("character:hurt", character);
                            }
                            character.updateLives(this);
                        }
                    }
                }
            }
        } else if (d2.type == NeElementType.MonsterLegs) {
            NeMonster monster = (NeMonster) d2.actor;
            if (monster.health == -1000f) {
                monsterAttacked((NeMonster) d2.actor, 1, d2.value, character);
                if (character.nucleus.body.getLinearVelocity().y < -0.4f) addToDo("character:jump", character);
            } else {
                if (!defaultMonsterReaction(contact, character, d2.actor, d2.value)) {
                    if (monster.health == -1000f) {
                        monsterAttacked((NeMonster) d2.actor, 1, d2.value, character);
                    } else if (monster.attackLegs != 0f) {
                        if (character.attacked(monster, monster.attackLegs)) {
                            addToDo("character:hurt", character);
                            playSound(NeSoundType.MonsterAttack, monster.getName());
                        }
                        character.updateLives(this);
                    }
                }
            }
        } else if (d2.type == NeElementType.Block) {
            characterCollisionBlock(character, contact, d1, d2);
        }
    }

    /**
     * Returns false only when the character is not blinking and no automatic kill applies. While
     * the character is blinking it returns true without touching the contact.
     */
    public boolean defaultMonsterReaction(Contact contact, NeCharacter character, Object actor, int value) {
        boolean handled = true;
        NeMonster monster = (NeMonster) actor;
        if (monster.state == NeActorState.Invisible) {
            contact.setEnabled(false);
        } else if (!character.isBlinking()) {

            if (character.idata.attacking > 0 && monster.canBeKilledByAutomaticAttacking) {
                contact.setEnabled(false);
                monsterAttacked(monster, Integer.MIN_VALUE, value, character);
            } else if (character.idata.droppingDown > 0 && monster.canBeKilledByAutomaticAttacking && monster.canBeKilledByJumpingOn) {
                contact.setEnabled(false);
                monsterAttacked(monster, Integer.MIN_VALUE, value, character);
            } else {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * The pause time is subtracted only when it lies in 0 to 3600000 ms. Example: start 1000, end
     * 61000, paused 5000 gives 55000. The int cast overflows after about 24.8 days.
     */
    public int playTime() {
        if (state.timeEnd == -1) {
            if (state.timePaused >= 0 && state.timePaused <= 3600000) {

                return (int) (System.currentTimeMillis() - state.timeStart - state.timePaused);
            } else {

                return (int) (System.currentTimeMillis() - state.timeStart);
            }
        } else {
            if (state.timePaused >= 0 && state.timePaused <= 3600000) {

                return (int) (state.timeEnd - state.timeStart - state.timePaused);
            } else {

                return (int) (state.timeEnd - state.timeStart);
            }
        }
    }

    public void coinCollect(NeCoin coin, NeCharacter character) {
        Group parent = coin.getParent();
        if (parent != null) {
            if (coin.rotator != null) {
                coin.rotator.remove();
            }
            // Removing and re-adding puts the coin last in its parent, so it draws on top of its
            // siblings while it animates out.
            coin.remove();
            parent.addActor(coin);
        }
        state.score += coin.getValue();
        // The character score gets 100 times the coin value. The state score gets the value
        // itself.
        character.score += coin.getValue() * 100;
        if (coin.cointype == NeCoinType.Doubler) {
            NeCoin c2 = coinFindClosest(coin, 100);
            if (c2 != null) {
                if (c2.cointype == NeCoinType.Normal || c2.cointype == NeCoinType.Flying || c2.cointype == NeCoinType.Timed) {
                    coinSwapTo(c2, NeCoinType.Doubler, settings.coinDoublerTime);
                    // The neighbour grows to this coin's size about its centre. Example: width 20
                    // against 30 moves x by -5 and sets width 30.
                    if (c2.getWidth() < coin.getWidth()) {
                        c2.setX(c2.getX() + (c2.getWidth() - coin.getWidth()) / 2);
                        c2.setY(c2.getY() + (c2.getHeight() - coin.getHeight()) / 2);
                        c2.setWidth(coin.getWidth());
                        c2.setHeight(coin.getHeight());
                        c2.setOriginCenter();
                    }
                }
            }
        } else if (coin.cointype == NeCoinType.King) {
            coinSwapOnScreen(70, NeCoinType.Double, settings.coinKingTime);
        } else if (coin.cointype == NeCoinType.Queen) {
            // Every visible coin within 300 is pulled to the queen's position. Eligible types also
            // turn Double for 40.
            for (NeCoin c2 : elements.coins) {
                if (c2 != coin && c2.nucleus != null && c2.getColor().a > 0 && c2.isVisible() && c2.dstc(coin) < 300) {
                    if (c2.cointype == NeCoinType.Normal || c2.cointype == NeCoinType.Flying || c2.cointype == NeCoinType.Timed) {
                        coinSwapTo(c2, NeCoinType.Double, 40);
                    }
                    c2.addAction(NeActions.moveWithNucleus(coin.getX(), coin.getY(), 15));
                    if (c2.rotator != null)
                        c2.rotator.addAction(NeActions.moveWithNucleus(coin.getX() + coin.getWidth() / 2 - c2.rotator.getWidth() / 2, coin.getY(), 15));
                }
            }
        }
        coin.delete();
        // Removed only after the Queen loop over elements.coins has finished.
        elements.coins.removeValue(coin, false);
    }

    public void itemCollect(NeActor item, NeCharacter character) {
        // The contains check makes collection happen once: a repeat contact with a collected item
        // does nothing.
        if (elements.collectables.contains(item, false)) {
            elements.collectables.removeValue(item, false);
            if (settings.collectablesActions.containsKey(item.getName())) {
                String action = settings.collectablesActions.get(item.getName());
                execute(character, action);
            }
            item.followPhysics = false;
            item.finishActions();
            if (item instanceof NeObject && settings.animatedManuallyRemove.containsKey(item.getName())) {
                NeObject m = (NeObject) item;
                NeManualAnimations anim = settings.animatedManuallyRemove.get(item.getName());
                anim.animate(m);
            } else {
                NeCommonAnimations.collect(item);
            }
        }
    }

    public void coinSwapTo(NeCoin coin, NeCoinType type, int howlong) {
        coin.swapType(type, getRegion(settings.coinElements.get(type)), howlong);
    }

    /**
     * Returns the nearest other coin with a nucleus, or null. The test d < dist + 1 accepts
     * distances just under dist + 1, so 100.5 passes for dist 100. A null thatis matches any type.
     */
    public NeCoin coinFindClosest(NeCoin coin, float dist, NeCoinType thatis) {
        NeCoin lastcoin = null;
        float mindist = dist + 1;
        for (NeCoin c2 : elements.coins) {
            if (c2 != coin && c2.nucleus != null && (thatis == null || c2.cointype == thatis)) {
                float d = c2.dstc(coin);
                if (d < mindist) {
                    mindist = d;
                    lastcoin = c2;
                }
            }
        }
        return lastcoin;
    }

    public NeCoin coinFindClosest(NeCoin coin, float dist) {
        return coinFindClosest(coin, dist, null);
    }

    public void coinSwapOnScreen(float dist, NeCoinType swapto, int howlong) {
        for (int i = 0; i < elements.coins.size; i++) {
            NeCoin coin = elements.coins.get(i);
            if (coin.nucleus != null) {
                // Each on-screen coin swaps itself and its nearest Normal neighbour within dist,
                // even if that neighbour is off screen.
                if (elements.smartcamera.onScreen(coin)) {
                    if (coin.cointype == NeCoinType.Normal || coin.cointype == NeCoinType.Flying || coin.cointype == NeCoinType.Timed) {
                        // swapping
                        coinSwapTo(coin, swapto, howlong);
                    }
                    NeCoin c2 = coinFindClosest(coin, dist, NeCoinType.Normal);
                    if (c2 != null) {
                        if (c2.cointype == NeCoinType.Normal || c2.cointype == NeCoinType.Flying || c2.cointype == NeCoinType.Timed) {
                            // swapping
                            coinSwapTo(c2, swapto, howlong);
                        }
                    }
                }
            }
        }
    }

}
