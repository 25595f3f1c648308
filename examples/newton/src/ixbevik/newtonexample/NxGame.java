/*
 * Sets up the platformer engine for the example. setup fills settings once with atlas region names
 * and with what each element name in a level turns into: coins, monsters, blocks, platforms,
 * fields and one collectable. finishedLoading gives the level buttons their looks once the atlas
 * is in. The other overrides hook into play: the character's tuning, help screens loaded into
 * group 1, the end of the run once state.level reaches 2, and shots fired from doHit with the name
 * that setCharacterProjectile stored.
 */
package ixbevik.newtonexample;


import ixbevik.lib.simple.MsiLevelData;
import ixbevik.lib.simple.MsiState;
import ixbevik.libese.App;
import ixbevik.newton.NeBlockOutType;
import ixbevik.newton.NeBlockType;
import ixbevik.newton.NeCharacter;
import ixbevik.newton.NeCoinType;
import ixbevik.newton.NeElementType;
import ixbevik.newton.NeFieldType;
import ixbevik.newton.NeMonsterType;
import ixbevik.newton.NeMotionType;
import ixbevik.newton.NePlatformType;
import ixbevik.newton.NePlatformerGame;
import ixbevik.newton.NeProjectile;
import ixbevik.newton.NeSetBlock;
import ixbevik.newton.NeSetMonster;
import ixbevik.newton.NeSettings;

/**
 * The example game: the settings that give the level's names their parts, the character's
 * tuning, and its shots.
 */
public class NxGame extends NePlatformerGame {

	public NxGame(App app) {
		super(app);
	}

	/**
	 * Runs again on every level unload; the state, loader, assets and settings are made once.
	 */
	@Override
	public void setup() {
		// Without this guard each call would replace state and leveldata with new objects and load
		// the font and atlas again.
		if (state != null) return;
		state = new MsiState();
		leveldata = new MsiLevelData();
		levelloader = new NxLoader(this);
		loadFont("arial-15.fnt");
		loadAtlas("game.atlas");

		// The map keys below are the names levels give their elements; the string values are atlas
		// region names.
		NeSettings s = settings;
		s.elementPoof = "poof";
		s.elementSwimmingPoof = "bubble";
		s.elementFlyingPoof = "poof";
		s.poofSize = 24;
		s.elementLife = "life";
		s.elementLifeWidth = 24;
		s.elementLifeHeight = 24;
		s.elementLifeProp = 1;
		s.livesVisible = NeSettings.NeLivesVisible.FloatingBehindCharacter;
		s.blinkingTime = 90;
		s.monstersBubble = "bubble";
		s.elementArrow = "arrow";
		s.controllerSelected = "selected";
		s.controllerSelectedOn = "keyon";

		s.coinElements.put(NeCoinType.Normal, "coin");
		s.coinElements.put(NeCoinType.Gem1, "gem");
		s.coinElements.put(NeCoinType.Rotator, "rotator");

		// slime can be killed by jumping on it and walks; spiky instead sits and shoots.
		NeSetMonster slime = new NeSetMonster("slime", 1, 0, NeMonsterType.Normal, 0.8f, 0.8f);
		slime.canBeKilledByJumpingOn = true;
		s.monsters.put("slime", slime);
		s.elementsMoving.put("slime", NeMotionType.Walk);
		NeSetMonster spiky = new NeSetMonster("spiky", 1, 100, NeMonsterType.Normal, 0.8f, 0.8f);
		spiky.attackTop = 1;
		s.monsters.put("spiky", spiky);
		s.elementsMoving.put("spiky", NeMotionType.SitAndShoot);
		// Per-element variables use keys of the form name:variable; spiky fires the element "shot"
		// with frequency 120 and delay 60, and its negative x speed sends the shot left.
		s.elementsVariables.put("spiky:projectile", "shot");
		s.elementsVariables.put("spiky:projectile:frequency", 120);
		s.elementsVariables.put("spiky:projectile:delay", 60);
		s.elementsVariables.put("spiky:projectile:speedx", -4f);

		s.elementsBlocks.put("brick", new NeSetBlock(NeBlockType.DownHead, "brick-empty", 1, "", "", NeBlockOutType.RandomlyToCharacter));
		s.elementsBlocks.put("crate", new NeSetBlock(NeBlockType.DownHeadHitable, "crate", 1, "", "destruct"));

		// lift and carpet both follow arrows at speed 2.
		s.elementsPlatforms.put("lift", NePlatformType.BoxStatic);
		s.elementsMoving.put("lift", NeMotionType.FollowArrows);
		s.elementsMovingSpeeds.put("lift", 2f);
		s.elementsPlatforms.put("ledge", NePlatformType.OneWay);
		s.elementsPlatforms.put("spring", NePlatformType.BouncyHalfBall);
		s.elementsVariables.put("spring:force", 15f);
		s.elementsPlatforms.put("cloud", NePlatformType.Cloud);
		s.elementsPlatforms.put("wind", NePlatformType.WindUp);
		s.elementsPlatforms.put("rope", NePlatformType.SimpleRope);
		s.elementsPlatforms.put("carpet", NePlatformType.FlyingCarpet);
		s.elementsMoving.put("carpet", NeMotionType.FollowArrows);
		s.elementsMovingSpeeds.put("carpet", 2f);
		s.elementsPlatforms.put("rock", NePlatformType.StaticDestructableBarrier);
		s.elementsVariables.put("rock:physWidth", 1f);
		s.elementsVariables.put("rock:physHeight", 1f);
		s.elementsPlatforms.put("lever1", NePlatformType.SwitchableOnce);
		s.elementsPlatforms.put("gate", NePlatformType.BoxStatic);
		s.elementsPlatforms.put("bridge", NePlatformType.BoxStatic);
		s.elementsPlatforms.put("door", NePlatformType.ExitInside);
		s.elementsPlatforms.put("tele", NePlatformType.TeleportDisappear);
		// tele:totarget and teletarget:target carry the same value 1, which pairs this teleport
		// with its target.
		s.elementsVariables.put("tele:totarget", 1);
		s.elementsPlatforms.put("teletarget", NePlatformType.TeleportTarget);
		s.elementsVariables.put("teletarget:target", 1);

		s.elementsFields.put("water", NeFieldType.Water);
		s.elementsFields.put("sand", NeFieldType.QuickSand);

		// "shot" here is the same element that spiky fires.
		s.collectablesActions.put("star", "projectile:shot");
	}

	/**
	 * With the atlas in: the level buttons' looks, then the main screen.
	 */
	@Override
	public void finishedLoading() {
		// The first two regions are null and four slots share level-done, so only open and locked
		// levels look different from done ones.
		leveldata.setLevelRegions(null, null, getRegion("level-done"), getRegion("level-done"), getRegion("level-done"),
				getRegion("level-done"), getRegion("level-open"), getRegion("level-locked"));
		leveldata.fontscale = 5;
		// This comes last, so leveldata already has its regions and font scale when the engine
		// finishes.
		defaultFinishLoading();
	}

	/**
	 * A character a little quicker and higher-jumping than the engine's default, with three
	 * lives and the wall jump.
	 */
	@Override
	public void setupCharacter(String name, NeCharacter character, int player) {
		character.idata.limitSpeed = 15;
		character.idata.lives = 3;
		character.idata.wallBounce = true;
	}

	/**
	 * The help screen of that number over the level, until updateHelp takes it away.
	 */
	@Override
	public void showHelp(int help, Object e) {
		// A help value of zero or less means no help is showing, so group 1 has its actions
		// stopped, is made opaque again and emptied before interface/help<n> loads into it; while
		// help is showing, only super is told.
		if (this.help <= 0) {
			groups.get(1).clearActions();
			groups.get(1).getColor().a = 1;
			groups.get(1).clear();
			loadScreen("interface/help" + help, groups.get(1));
		}
		super.showHelp(help, e);
	}

	@Override
	public void updateTime() {
		// Only the help update runs here; the engine's own updateTime is not called.
		updateHelp();
	}

	/**
	 * After the last level, the main screen.
	 */
	@Override
	public void openNextLevel() {
		if (state.level < 2) super.openNextLevel();
		else openScreen("mainscreen");
	}

	/**
	 * "selectlevel" (queued when the finish dialog is tapped away) opens the main screen, which
	 * holds the level buttons.
	 */
	@Override
	public void action(Object e, String fi, int wait) {
		if (fi.equals("selectlevel")) openScreen("mainscreen");
		else super.action(e, fi, wait);
	}

	@Override
	public void setCharacterProjectile(String name, NeCharacter who) {
		// doHit reads both of these fields.
		who.idata.shoots = true;
		who.idata.shotName = name;
	}

	/**
	 * A character that shoots fires its shot (the way it faces).
	 */
	@Override
	public void doHit(NeCharacter character, int kind) {
		// Only hit kind 1 fires, and only once setCharacterProjectile has set shoots.
		if (character.idata.shoots && kind == 1) {
			NeProjectile shot = createProjectile(character.idata.shotName, character, 30, 24, 8, 0, 60, NeElementType.CharacterProjectile, 60,
					15, character.getWidth() / 2 - 15, false, 1, 0, 0);
			// The shot is initialised, then added to the level group so it is drawn, and to the
			// projectiles list with the level's other projectiles.
			shot.force = 1;
			shot.init();
			grLevel.addActor(shot);
			elements.projectiles.add(shot);
		}
	}
}
