package ixbevik.newton;

import box2dLight.Light;
import box2dLight.RayHandler;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.HashSet;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerMapping;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.libese.TimeLogger;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

	public static NeSettings settings = new NeSettings();
	public MaController controller;
	public NePlatformerElements elements;
	public int multiplayer;
	public int help;
	public RayHandler rayHandler;

	protected NePostProcessing postprocessing;

	public boolean prefOnScreen;

	public int waitingForButton = 0;
	public int waitingForButtonPlayer = 0;
	public int waitingForButtonNr = 0;
	public int waitingForButtonCounter;
	public MaControllerSetting[] players;

	@Override
	public void render()
	{
		if(pause>0)
		{
			this.renderClear();
		}
		else
		{
			TimeLogger.timeLog("beforeRender");
			if(round.equals("level"))
			{
				if(postprocessing!=NePostProcessing.None)
				{
					// Post-processing draws the whole level itself, so this early return also
					// skips super.render, elements and the ray handler.
					this.renderPP();
					TimeLogger.timeLog("afterRender");
					return;
				}
	
			}
			super.render();
			if(elements!=null)
				elements.draw();


			if(rayHandler!=null)
			{
				if(state.status!=MsiStatus.Paused)
				{
					// Matrix4.scale changes the camera's combined matrix in place, turning physics
					// units into the pixel space the lights draw in; anything reading combined
					// later this frame sees the scaled matrix.
					rayHandler.setCombinedMatrix(stGame.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
					rayHandler.updateAndRender();
				}
			}
			TimeLogger.timeLog("afterRender");
		}
	}

	/**
	 * Type 0 players keep their controllerNumber, and only their non-onscreen bindings are marked
	 * as taken. Every other player is reset to -1, and then only type -1 players are filled. Each
	 * pass gives a still-unassigned player the first free mapping under looser rules.
	 */
	public void autoControllerNumbers()
	{
		HashSet<Integer> used = new HashSet<>();
		// first check custom
		int i;
		int j;
		for(i=0; i<multiplayer; i++)
		{
			if(players[i].type ==0) {
				for(j=0; j<players[i].map.size; j++)
				{
					if(players[i].map.get(j).type!=0)
					{
						// Guards against a saved binding whose controller index is beyond the
						// current mapping list.
						if(controller.mappings.size>players[i].map.get(j).controllerNumber)
						{
							if(controller.mappings.get(players[i].map.get(j).controllerNumber).type!=MaControllerType.OnScreen)
							{
								used.add(players[i].map.get(j).controllerNumber);
							}
						}
					}
				}
			}
			else
			{
				players[i].controllerNumber = -1;
			}
		}

		for(i=0; i<multiplayer; i++)
		{
			// First choice is a real gamepad: no on-screen, keyboard or TV-remote mappings.
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if(m.type!=MaControllerType.OnScreen
							&& m.type!=MaControllerType.Keyboard
							&& m.type!=MaControllerType.AndroidTVRemote
							&& m.type!=MaControllerType.FireTVRemote
							)
					{
						if(!used.contains(j))
						{
							used.add(j);
							players[i].controllerNumber = j;
							break;
						}
					}
				}
			}
		}

		for(i=0; i<multiplayer; i++)
		{
			// Second choice allows the keyboard only on desktop and on-screen controls only on
			// phones and tablets.
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if ( (m.type!=MaControllerType.Keyboard || App.subsystem == MaSystem.Desktop)
							&& (m.type!=MaControllerType.OnScreen || App.subsystem == MaSystem.PhoneTablet)
							)
					{
						if(!used.contains(j))
						{
							used.add(j);
							players[i].controllerNumber = j;
							break;
						}
					}
				}
			}
		}

		for(i=0; i<multiplayer; i++)
		{
			// Last resort takes any free mapping; a player left at -1 here means there were more
			// players than mappings.
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if(!used.contains(j))
					{
						used.add(j);
						players[i].controllerNumber = j;
						break;
					}

				}
			}
		}
		for(i=0; i<multiplayer; i++)
		{
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if(!used.contains(j))
					{
						used.add(j);
						players[i].controllerNumber = j;
						break;
					}

				}
			}
		}
		for(i=0; i<multiplayer; i++)
		{
			if(players[i].type == -1 && players[i].controllerNumber==-1) {
				for(j=0; j<controller.mappings.size; j++)
				{
					MaControllerMapping m = controller.mappings.get(j);
					if(!used.contains(j))
					{
						used.add(j);
						players[i].controllerNumber = j;
						break;
					}

				}
			}
		}
	}
	public void initOptions()
	{
		autoControllerNumbers();

		if(multiplayer==1)
		{
			hideZone("zone2");
			hideZone("zone3");
			hideZone("zone4");
		} else
		if(multiplayer==2)
		{
			hideZone("zone3");
			hideZone("zone4");
		} else
		if(multiplayer==3)
		{
			hideZone("zone4");
		} else
		if(multiplayer==4)
		{
		}

		for(int i = 0; i<multiplayer; i++)
		{
			if(specialElements.containsKey("_autocontroller" + (i+1)))
			{
				if(players[i].controllerNumber==-1) {
					((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("controller: --");
				}
				else
				{
					((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("controller: " + (players[i].controllerNumber + 1));
				}
				if(players[i].type!=-1)
				{
					((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("");
				}
			}
		}

		MaImage musictoggle = (MaImage)specialElements.get("_musictoggle");
		if(musictoggle!=null)
		{
			// Sound and on-screen toggles are assumed present whenever the music toggle is.
			MaImage soundtoggle = (MaImage)specialElements.get("_soundtoggle");
			MaImage onscreentoggle = (MaImage)specialElements.get("_onscreentoggle");
			MaImage fullscreentoggle = (MaImage)specialElements.get("_fullscreentoggle");

			if(App.isMusicOn)
				musictoggle.region = getRegion(settings.toggleOn);
			else
				musictoggle.region = getRegion(settings.toggleOff);

			if(App.isSoundOn)
				soundtoggle.region = getRegion(settings.toggleOn);
			else
				soundtoggle.region = getRegion(settings.toggleOff);

			if(prefOnScreen)
				onscreentoggle.region = getRegion(settings.toggleOn);
			else
				onscreentoggle.region = getRegion(settings.toggleOff);

			// The order has to be sent before getIAnswer, which reads its reply.
			app.order("getfullscreen");
			if(fullscreentoggle!=null)
				if(app.getIAnswer()==1)
					fullscreentoggle.region = getRegion(settings.toggleOn);
				else
					fullscreentoggle.region = getRegion(settings.toggleOff);
		}

		if(App.system!=MaSystem.iOS)
		{
			MaText text = (MaText)specialElements.get("_con1");
			if(text!=null) {
				if (controller == null || controller.mappings == null || controller.mappings.size == 0)
					text.setText("No connected controllers.");
				else {
					if (controller.mappings.size > 0) text.setText("1:" + controller.mappings.get(0).type.toString());
					else text.setText("");
				}
				// Once _con1 exists, _con2 to _con4 are assumed present; only _con5 and _con6 are
				// checked.
				text = (MaText) specialElements.get("_con2");
				if (controller == null || controller.mappings == null || controller.mappings.size == 0)
					text.setText("");
				else {
					if (controller.mappings.size > 1) text.setText("2:" + controller.mappings.get(1).type.toString());
					else text.setText("");
				}
				text = (MaText) specialElements.get("_con3");
				if (controller == null || controller.mappings == null || controller.mappings.size == 0)
					text.setText("");
				else {
					if (controller.mappings.size > 2) text.setText("3:" + controller.mappings.get(2).type.toString());
					else text.setText("");
				}
				text = (MaText) specialElements.get("_con4");
				if (controller == null || controller.mappings == null || controller.mappings.size == 0)
					text.setText("");
				else {
					if (controller.mappings.size > 3) text.setText("4:" + controller.mappings.get(3).type.toString());
					else text.setText("");
				}
				if (specialElements.containsKey("_con5")) {
					text = (MaText) specialElements.get("_con5");
					if (controller == null || controller.mappings == null || controller.mappings.size == 0)
						text.setText("");
					else {
						if (controller.mappings.size > 4)
							text.setText("5:" + controller.mappings.get(4).type.toString());
						else text.setText("");
					}
				}
				if (specialElements.containsKey("_con6")) {
					text = (MaText) specialElements.get("_con6");
					if (controller == null || controller.mappings == null || controller.mappings.size == 0)
						text.setText("");
					else {
						if (controller.mappings.size > 5)
							text.setText("6:" + controller.mappings.get(5).type.toString());
						else text.setText("");
					}
				}
			}
			// This walks all players, not just multiplayer. A missing type label returns from the
			// whole method, so later players are not labelled.
			for(int i = 0; i<players.length; i++)
			{
				text = (MaText) specialElements.get("_p" + (i+1) + "type");
				if(!specialElements.containsKey("_p" + (i+1) + "type")) return;
				if(players[i].type==-2) text.setText("Off");
				else if(players[i].type==-1) text.setText("Auto");
				else
				{
					text.setText("Custom");
					players[i].create(7);
					MaText text1 = (MaText) specialElements.get("_p" + (i+1) + "0");
					if(!specialElements.containsKey("_p" + (i+1) + "0")) return;
					text1.setText(players[i].map.get(0).getKeyNameFull());
					MaText text2 = (MaText) specialElements.get("_p" + (i+1) + "1");
					text2.setText(players[i].map.get(1).getKeyNameFull());
					MaText text3 = (MaText) specialElements.get("_p" + (i+1) + "2");
					text3.setText(players[i].map.get(2).getKeyNameFull());
					MaText text4 = (MaText) specialElements.get("_p" + (i+1) + "3");
					text4.setText(players[i].map.get(3).getKeyNameFull());
					MaText text5 = (MaText) specialElements.get("_p" + (i+1) + "4");
					text5.setText(players[i].map.get(4).getKeyNameFull());
					MaText text6 = (MaText) specialElements.get("_p" + (i+1) + "5");
					text6.setText(players[i].map.get(5).getKeyNameFull());
				}
			}
		}
	}

	public void controllerInitSetupFound()
	{
		waitingForButtonCounter = 0;
		waitingForButton = 0;
		for(int i = 0; i<players.length; i++)
			players[i].save(i);
		openScreen(round);
		// Rebinding chains through slots 0 to 5, which match the six labels shown in initOptions.
		// waitingForButton was just cleared, so the next call passes its guard.
		if(waitingForButtonNr<5) controllerInitSetup(waitingForButtonPlayer, waitingForButtonNr+1);
	}
	public void controllerInitSetup(int player, int nr)
	{
		// Ignores a new request while one button capture is still pending.
		if(waitingForButton > 0) return;
		waitingForButton = 6;
		waitingForButtonPlayer = player;
		waitingForButtonNr = nr;

		String back= "_p" + player + nr+"b";
		MaImage image = ((MaImage)specialElements.get(back));
		image.region = getRegion(settings.controllerSelectedOn);

		((MaText)specialElements.get("_p" + player + nr)).setText("--- ---");
	}

	public void restartLevel()
	{
		// Marking the state Paused first stops render from updating the ray handler while the
		// level reloads.
		state.status = MsiStatus.Paused;
		openLevel(state.episode, state.level);
	}
	@Override
	public void moveElement(Object e, float x, float y, float speed)
	{
		if(e instanceof NeActor && ((NeActor)e).nucleus!=null) {
			NeActor a = (NeActor)e;
			a.followPhysics = false;
			// Duration is 120 / speed, so speed 60 gives 2 and speed 0 gives an infinite duration.
			// Physics following is turned off and the body made static so the action, not the
			// simulation, places the body.
			a.addAction(Actions.sequence(NeActions.moveWithNucleus(a.getX() + x, a.getY() + y, 120.0f / speed)));
			if (a.nucleus != null) a.nucleus.setStatic();}
		else if(e instanceof Actor)
		{
			Actor a = (Actor)e;
			a.addAction(Actions.sequence(Actions.moveTo(a.getX() + x, a.getY() + y, 120.0f / speed)));
		}
		else if(e instanceof NeWall)
		{
			NeWall a = (NeWall)e;
			// A wall is not an actor, so a helper actor sharing its nucleus carries the move
			// action.
			NeActor actor=new NeActor();
			stage.addActor(actor);
			actor.nucleus = a.nucleus;
			actor.addAction(Actions.sequence(NeActions.moveWithNucleus(a.x + x, a.y + y, 120.0f / speed)));
		}
		if(e instanceof NeCoin) ((NeCoin)e).rotator.setVisible(false);
	}
	@Override
	public void tiltElement(Object e, float angle, float speed, int anchor)
	{
		if(e instanceof NeActor && ((NeActor)e).nucleus!=null) {
			NeActor a = (NeActor)e;
			a.followPhysics = false;
			// Moving the origin to the anchor's centre makes the rotation pivot on the anchor.
			if (elements.anchors.containsKey("anchor"+anchor)){
				MaImage aim = elements.anchors.get("anchor"+anchor);
				a.setOriginX(-a.getCenterX()+aim.getCenterX());
				a.setOriginY(-a.getCenterY()+aim.getCenterY());
			}
			a.addAction(Actions.sequence(Actions.rotateBy(angle, 120.0f / speed)));
			if (a.nucleus != null) a.nucleus.setStatic();}
		else if(e instanceof Actor)
		{
			Actor a = (Actor)e;
			if (elements.anchors.containsKey("anchor"+anchor)){
				MaImage aim = elements.anchors.get("anchor"+anchor);
				a.setOriginX(-a.getX() + a.getWidth()/2.0f + aim.getCenterX());
				a.setOriginY(-a.getY() + a.getHeight()/2.0f + aim.getCenterY());
			}
			a.addAction(Actions.sequence(Actions.rotateBy(angle, 120.0f / speed)));
		}
		if(e instanceof NeCoin) ((NeCoin)e).rotator.setVisible(false);
	}

	@Override
	public void playMusic(String name)
	{
		app.musicPlay("music/"+name+".ogg");
		// Tries a second time if the first call left no music loaded.
		if (app.music == null)
			app.musicPlay("music/"+name+".ogg");
	}

	public void showHelp(int help, Object e)
	{
		// Starts a 180-step countdown only when none is running; each updateHelp() takes one step
		// off.
		if(this.help<=0) this.help = 180;
	}
	public void updateHelp(int value)
	{
		if(help>0)
		{
			help += value;
			if(help <= 0) hideHelp(null);
		}
	}
	public void updateHelp()
	{
		updateHelp(-1);
	}

	public void doStartFlying()
	{

	}

	public void addPoof(NeCharacter character)
	{
		if (character.poof==0) return;
		if (character.idata!=null)
			if(character.idata.touchedEarth >= -2 || character.idata.inFlight > 0 || character.idata.inWater > 0 || character.idata.jumpsCount==2 || character.idata.state == NeActorState.Hitting2 || character.idata.state == NeActorState.Hitting)
			{
				// poof 2 always spawns; poof 1 spawns only on frames where frame % poofFrequency
				// == 2. For example, 5 gives frames 2, 7, 12. A frequency of 2 or less never
				// matches, and 0 throws.
				if( (character.poof==2 || (frame % settings.poofFrequency == 2 && character.poof==1)) )
				{
					addPoofSingle(character, Mel.randF(0,10)-5, Mel.randF(0,10)-5, Mel.randF(0.4f,1f));
				}
			}
		// Cleared every call, so a character must request a poof again each frame.
		character.poof = 0;
	}
	/**
	 * Needs character.idata to be non-null; addPoof checks this, but direct callers must too. Only
	 * flight poofs use the x offset.
	 */
	public void addPoofSingle(NeCharacter character, float x, float y, float scale)
	{
		MaImage poof;
		if (character.idata.inFlight > 0 || character.idata.jumpsCount==2)
		{
			poof = addImage(poolOfImages.obtain(), settings.elementFlyingPoof, character.getX() + x, character.getY() + settings.poofY, 0x00000000, settings.poofSize*scale, settings.poofSize*scale);
		}else if (character.idata.inWater > 0)
		{
			poof = addImage(poolOfImages.obtain(), settings.elementSwimmingPoof, character.getX(), character.getY() + settings.poofY, 0x00000000, settings.poofSize*scale, settings.poofSize*scale);
		}
		else
		{
			poof = addImage(poolOfImages.obtain(), settings.elementPoof, character.getX(), character.getY() + settings.poofY, 0x00000000, settings.poofSize*scale, settings.poofSize*scale);
		}

		// poof animation
		if (settings.poofAnim==0)
		{
			// The image returns to the pool before it is removed; fading and scaling share one
			// duration so both end together.
			poof.addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 20), NeActions.returnToPool(poolOfImages), Actions.removeActor()));
			poof.addAction(Actions.alpha(0.0f, 20));
		}else
		{
			poof.setScale(0.5f,0.5f);
			poof.addAction(Actions.sequence(Actions.scaleTo(2.0f, 2.0f, 30), NeActions.returnToPool(poolOfImages), Actions.removeActor()));
			poof.addAction(Actions.alpha(0.0f, 30));
		}

		// poof animation direction and distortions
		if(character.animated!=null && character.animated.skeleton.getFlipX())
		{
			if (character.idata.inFlight > 0)
			{
				poof.setX(poof.getX() + character.getRealWidth() * 1.3f);
				poof.setRotation(Mel.rand(0,360));
				poof.addAction(Actions.rotateBy(360,360));
			}
			else if (character.idata.inWater > 0)
			{
				poof.setX(poof.getX() + Mel.randF(0,character.getRealWidth()));
				poof.setY(poof.getY() + Mel.randF(0,character.getRealHeight()));
			}
			else
				poof.setX(poof.getX() + character.getRealWidth() * 0.9f);
			poof.addAction(Actions.moveBy(20,y,20));
		}
		else
		{
			if (character.idata.inFlight > 0)
			{
				poof.setX(poof.getX() - character.getRealWidth() * 0.3f);
				poof.setRotation(Mel.rand(0,360));
				poof.addAction(Actions.rotateBy(360,360));
			}
			else if (character.idata.inWater > 0)
			{
				poof.setX(poof.getX() + Mel.randF(0,character.getRealWidth()));
				poof.setY(poof.getY() + Mel.randF(0,character.getRealHeight()));
			}
			poof.addAction(Actions.moveBy(-20,y,20));
		}
		poof.addAction(Actions.rotateBy(-90,20));

		grLevel.addActor(poof);
	}

	public void actionAddBubble(Object e)
	{
		// Throws unless e is an NeMonster. The lift check reads the first character, so
		// elements.characters must not be empty.
		NeMonster p = (NeMonster)e;
		if(p.nucleus!=null)
		{
			p.nucleus.setKinematic();
			p.followPhysics = true;
			if(elements.characters.get(0).idata.inFlight<=0 && p.lightBubble)
				p.addAction(Actions.sequence(
						NeActions.kinematicMove(0,2.5f, 175),
						NeActions.kinematicMove(0,3.0f, 175) ));
			p.addAction(Actions.sequence(Actions.alpha(0.0f, 350), NeActions.removeBody(), Actions.removeActor()));
		}

		// Bubble diameter is 0.6 of width plus height. A 40 by 60 monster gets 60, and shiftX
		// (40-60)*0.5 = -10 centres it.
		float wi = p.getWidth() + p.getHeight();
		wi *= 0.6f;
		NeFollower follower = (NeFollower) addImage(new NeFollower(p, 0,0), settings.monstersBubble, 0, 0, 0, wi, wi);
		follower.shiftX = (p.getWidth()-wi)*0.5f;
		follower.shiftY = (p.getHeight()-wi)*0.5f;
		// Delay 300 plus 40 plus 10 pops the bubble at 350, the same time the monster's fade
		// removes it. The longer pulse below ends when the actor is removed.
		follower.addAction(Actions.sequence(Actions.delay(300),Actions.scaleTo(0.7f,0.7f,40),Actions.scaleTo(2.5f,2.5f,10),Actions.removeActor()));
		follower.setOriginCenter();
		follower.addAction(Actions.repeat(6,Actions.sequence(Actions.scaleTo(0.9f,0.9f,50),Actions.scaleTo(1.1f,1.1f,50))));
		follower.act(1);
		grLevel.addActor(follower);
		p.additional = follower;
	}

	public void openNextLevel()
	{
		// The level number is not checked against the episode's level count.
		state.level++;
		openLevel(state.episode, state.level);
	}

	public void removeRayHandler()
	{
		if(rayHandler!=null) {
			Array<Light> lights = new Array<Light>();
			// setActive(false) moves a light out of lightList, so the lights are copied first;
			// deactivating while iterating lightList itself would change the list under the loop.
			for (Light l : rayHandler.lightList) lights.add(l);
			for (Light l : lights) l.setActive(false);
			rayHandler.dispose();
			rayHandler = null;
		}
	}

	public String getUrlSelf(){return "";};

	/**
	 * Input is milliseconds, and mili is tenths of a second. 75300 gives 1'15''3. With staticTime,
	 * 15000 gives 15'' with no zero tenths, but without it 15''0.
	 */
	public String formatTime(int currentTime, boolean staticTime)
	{
		int minutes = currentTime / 60000;
		int remainder = currentTime % 60000;
		int seconds = remainder/1000;
		int mili = remainder%1000/100;
		if(staticTime)
		{
			if(minutes!=0 && mili!=0)
				return  minutes+"\'"+seconds+"\'\'"+mili;
			else if(minutes!=0)
				return  minutes+"\'"+seconds+"\'\'";
			else if(mili!=0)
				return  seconds+"\'\'"+mili;
			else
				return  seconds+"\'\'";
		}
		else
		{
			if(minutes!=0)
				return  minutes+"\'"+seconds+"\'\'"+mili;
			else
				return  seconds+"\'\'"+mili;
		}
	}

	public void saveFullscreenState() {
	}
}
