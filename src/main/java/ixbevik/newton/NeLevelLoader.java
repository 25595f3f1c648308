/*
 * Turns the elements of a level drawing into game objects: image placements become characters,
 * monsters, blocks, platforms, collectables, fields, arrows, tiles or plain images, rectangles
 * become walls, hidden places, camera borders or synchro points, and texts and paths are stored by
 * title. Nearly every choice is keyed by the element name and looked up in the static
 * NePlatformerGame.settings tables, with per-name tweaks read from elementsVariables under keys
 * such as name+":scalex". Built objects are registered in the shared game.elements lists and maps
 * and in game.grLevel. putIntoPlace and checkAttributeData finish each object, and several steps
 * search what is already registered (hidden places, anchor images, blocks, motions), so those must
 * be created before the elements that look them up.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.util.HashMap;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaImageShader;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.MaVariables;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiBorder;
import ixbevik.lib.simple.MsiSmartCamera;
import ixbevik.libese.App;
import ixbevik.libese.Games;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.svg.MaSVGClean;

/**
 * Everything built here goes into the NePlatformerGame passed to the constructor; the class itself
 * keeps only that reference and the group-name counter.
 */
public abstract class NeLevelLoader extends MaSVGClean {
	/**
	 * Target of every build step: its elements, grLevel group, regions and state are read and
	 * written by all methods here, so it must be set before any callback runs.
	 */
	public NePlatformerGame game;
	
	
	public NeLevelLoader(NePlatformerGame game){
		this.game = game;
	}

	/**
	 * Count per group base name; it keeps growing across calls until clearTitleCounter empties it,
	 * so numbering continues from the last value unless that is called between levels.
	 */
	ObjectIntMap<String> titleCounter = new ObjectIntMap<String>();
	
	/**
	 * The members of a titled group are numbered in file order (base0, base1...), the names that
	 * movegroup: and tiltgroup: walk.
	 */
	@Override
	public String getNameByGroup(HashMap<String,String> data){
		String base = super.getNameByGroup(data);
		// getAndIncrement returns the current count (0 for a new base) and then adds 1, so three
		// members with base "door" are named "door0", "door1" and "door2".
		return base+titleCounter.getAndIncrement(base, 0, 1);
	}
	
	public void clearTitleCounter(){
		titleCounter.clear();
	}

	/**
	 * Applies the per-name settings shared by all element kinds once the actor exists, ending with
	 * checkAttributeData. The order matters: random orientation adds to the rotation set just
	 * before it, the name+":type" setting overrides the "type" attribute, and the motion is built
	 * only after variables and colour are in place.
	 */
	public void putIntoPlace(MaImage actor, HashMap<String, String> data){
	     // The drawing's "type" attribute is applied first; a name+":type" setting further down
	     // overwrites it when both exist.
	     if (data.containsKey("type")) actor.type = Mel.getInt(data.get("type"));
	     
	     if (data.containsKey("layer")){
	    	 String layer = data.get("layer");
	    	 // Only foreground actors join hidden places, and only places already in
	    	 // game.elements.places, which newRect fills; an actor inside two overlapping hidden
	    	 // places is added to both.
	    	 if (layer.startsWith("foreground")){
	    		 for (NePlace place:game.elements.places){
	    			 if (place.type == NeElementType.PlaceHidden){
	    				 if (place.hasInside(actor)){
	    					 place.elements.add(actor);
	    				 }
	    			 }
	    		 }
	    	 }
	     }
	     
	     String name = data.get("name");
	     
	     // Any value under this key triggers it, the value itself is not read; the drawn rotation
	     // is replaced by a fresh angle from Mel.randF(0,360).
	     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":random:rotation")){
	    	 actor.setRotation(Mel.randF(0,360));
	     }
	     
	     // Up to three properties are read, under property1 to property3, and each applies only to
	     // NeActorPlus actors; a stored value that is not an NeProperty fails the cast.
	     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":property1") && actor instanceof NeActorPlus){
	    	 NeActorPlus plus = (NeActorPlus)actor;
	    	 plus.properties.add((NeProperty)NePlatformerGame.settings.elementsVariables.get(name+":property1"));
	     }
	     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":property2") && actor instanceof NeActorPlus){
	    	 NeActorPlus plus = (NeActorPlus)actor;
	    	 plus.properties.add((NeProperty)NePlatformerGame.settings.elementsVariables.get(name+":property2"));
	     }
	     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":property3") && actor instanceof NeActorPlus){
	    	 NeActorPlus plus = (NeActorPlus)actor;
	    	 plus.properties.add((NeProperty)NePlatformerGame.settings.elementsVariables.get(name+":property3"));
	     }
	     
	     // Adds a random quarter turn on top of the current rotation, so with random:rotation also
	     // set the two combine. For the one App.game value tested here the turn is skipped on
	     // levels 24 and 33 and, in episode 't', on levels 7 and 8; for every other game it
	     // applies whenever the key exists.
	     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":random:orientation") && (App.game!=Games.Cassy||(game.state.level!=24 && game.state.level!=33 && (game.state.episode!='t'||(game.state.level!=7 && game.state.level!=8)) ))){
	    	 // Each case adds 0, 90, 180 or 270 degrees; a drawn rotation of 30 with r = 2 becomes
	    	 // 210.
	    	 int r=Mel.rand(0, 3);
	    	 switch (r){
	    	 case 0: actor.setRotation(actor.getRotation()+0); break;
	    	 case 1: actor.setRotation(actor.getRotation()+90); break;
	    	 case 2: actor.setRotation(actor.getRotation()+180); break;
	    	 case 3: actor.setRotation(actor.getRotation()+270); break;
	    	 }
	     }
	     
	     // Animation variables are copied before game.initAnim so it sees anim:name, anim:wi,
	     // anim:he and anim:count; initAnim runs for every NeActorPlus even when none of these
	     // keys are set.
	     if (actor instanceof NeActorPlus){
	    	 NeActorPlus plus = (NeActorPlus)actor;

		     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":anim:name")){
		    	 plus.variables.put("anim:name", NePlatformerGame.settings.elementsVariables.get(name+":anim:name"));
		     }
		     
		     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":anim:wi")){
		    	 plus.variables.put("anim:wi", NePlatformerGame.settings.elementsVariables.get(name+":anim:wi"));
		     }
		     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":anim:he")){
		    	 plus.variables.put("anim:he", NePlatformerGame.settings.elementsVariables.get(name+":anim:he"));
		     }
		     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":anim:count")){
		    	 plus.variables.put("anim:count", NePlatformerGame.settings.elementsVariables.get(name+":anim:count"));
		     }
		     
		     game.initAnim(plus);
	    	 
	     }
	     
	     // Overrides the drawing's "type" attribute; the setting must hold an Integer or the cast
	     // fails.
	     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":type")){
	    	 actor.type = (Integer)NePlatformerGame.settings.elementsVariables.get(name+":type");
	     }
	     if (NePlatformerGame.settings.elementsVariables.containsKey(name+":region")){
	    	 String s = (String)NePlatformerGame.settings.elementsVariables.get(name+":region");
	    	 actor.region = game.getRegion(s);
	     }
	     
	     // Colour channels from the attributes replace the actor's colour one at a time, so a
	     // drawing that gives only "a" keeps the other channels; executeHelper tints tiles through
	     // this path by writing r, g and b into data.
	     if (data.containsKey("r")){ actor.getColor().r=getFloat(data.get("r"));	}
	     if (data.containsKey("g")){ actor.getColor().g=getFloat(data.get("g"));	}
	     if (data.containsKey("b")){ actor.getColor().b=getFloat(data.get("b"));	}
	     if (data.containsKey("a")){ actor.getColor().a=getFloat(data.get("a"));	}
	     
	     // Actors whose name has an elementsMoving entry get an NeMotion that is initialised and
	     // added to game.elements.motions; plain MaImage actors with such a name get no motion.
	     if (NePlatformerGame.settings.elementsMoving.containsKey(name) && actor instanceof NeActor){
	    	 
	    	 float speed = 0;
				if (NePlatformerGame.settings.elementsMovingSpeeds.containsKey(name)){
					speed = NePlatformerGame.settings.elementsMovingSpeeds.get(name);
				}
				
				NeMotion motion;
				
				// A Class stored under name+":motion" selects an NeMotion subclass built through
				// its no-argument constructor; if that fails the method returns at once, so the
				// actor gets no motion and checkAttributeData never runs for it.
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":motion")){
					@SuppressWarnings("rawtypes")
					Class c = (Class)NePlatformerGame.settings.elementsVariables.get(name+":motion");
					try {
						motion = (NeMotion)c.newInstance();
					} catch (InstantiationException e) { e.printStackTrace();  return;
					} catch (IllegalAccessException e) { e.printStackTrace();  return; }
				}else {
					motion = new NeMotion();
				}
				
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":distancex")){
					motion.distanceX = (Float)NePlatformerGame.settings.elementsVariables.get(name+":distancex");
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":distancey")){
					motion.distanceY = (Float)NePlatformerGame.settings.elementsVariables.get(name+":distancey");
				}
				// A positive direction flips the skeleton of an animated actor on X; zero or
				// negative leaves it unflipped; actors without animated are not touched.
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":direction")){
					motion.directionX = (Integer)NePlatformerGame.settings.elementsVariables.get(name+":direction");
					if (actor instanceof NeActor){
						if (((NeActor)actor).animated!=null){
							if (motion.directionX>0){
								((NeActor)actor).animated.skeleton.setFlipX(true);
							}else{
								((NeActor)actor).animated.skeleton.setFlipX(false);
							}
						}
					}
				}
				
				motion.actor = (NeActor)actor;
				motion.type = NePlatformerGame.settings.elementsMoving.get(name);
				// The motion speed comes from elementsMovingSpeeds and defaults to 1 when the name
				// has no entry.
				if (NePlatformerGame.settings.elementsMovingSpeeds.containsKey(name)){
					motion.speed = NePlatformerGame.settings.elementsMovingSpeeds.get(name);
				}else{
					motion.speed = 1;
				}
				
				if (actor instanceof NeActorPlus){
					NeActorPlus monster = (NeActorPlus)actor;
					// Every setting whose key starts with name+":" is copied into the actor's
					// variables with that prefix removed, e.g. "bat:projectile:delay" becomes
					// "projectile:delay"; the two checks below then also store the projectile
					// values under the short keys "frequency" and "delay".
					for (int i=0; i<NePlatformerGame.settings.elementsVariables.size;i++){
						String s = NePlatformerGame.settings.elementsVariables.getKeyAt(i);
						if (s.startsWith(name+":")){	
							String variable = s.substring(name.length()+1,s.length());
							monster.variables.put(variable, NePlatformerGame.settings.elementsVariables.get(s));
						}
					}
					if (NePlatformerGame.settings.elementsVariables.containsKey(name+":projectile:frequency")){
						monster.variables.put("frequency", (Integer)NePlatformerGame.settings.elementsVariables.get(name+":projectile:frequency"));
					}
					if (NePlatformerGame.settings.elementsVariables.containsKey(name+":projectile:delay")){
						monster.variables.put("delay", (Integer)NePlatformerGame.settings.elementsVariables.get(name+":projectile:delay"));
					}
				}
				
				
				// init runs after actor, type, speed, distances and variables are set, so it can
				// read all of them.
				motion.init();
				
				game.elements.motions.add(motion);
				NeActor ne = (NeActor)actor;
		    	 
				// Box2D does not move static bodies by velocity, so a moving actor's static body
				// is switched to kinematic; dynamic or already kinematic bodies stay as they are.
				if (ne.nucleus!=null && ne.nucleus.body!=null){
					if (ne.nucleus.body.getType()==BodyType.StaticBody){
						ne.nucleus.body.setType(BodyType.KinematicBody);
					}
				}
		        
	     }
	     
	     // Runs last so onload actions and titles see the fully configured actor.
	     checkAttributeData(actor, data);

	}
	

	/**
	 * Handles attributes any object may carry: onload actions, title and parenttitle names,
	 * mouse-over and mouse-out handlers and onclick. Walls carrying onload, title, parenttitle,
	 * onmouseover or onmouseout are also put into game.elements.walls, each guarded by contains so
	 * a wall is added at most once.
	 */
	public void checkAttributeData(Object actor, HashMap<String, String> data){

	     if (data.containsKey("onload")){
	    	 // execute onload element
	    	 
	    	 String[] s = data.get("onload").split("\\;");
	    	 // Actions are separated by ';', so "deactivate;attach" hands two actions to
	    	 // Msi.addToDo for the same object, in that order.
	    	 if (s.length>0){
	    	 for (String str:s){
	    		 
	    		// "deactivate" disables the wall's or actor's nucleus immediately, in addition to
	    		// being passed to Msi.addToDo like every other action.
	    		if (str.equals("deactivate")){
					if (actor instanceof NeWall){ ((NeWall)actor).nucleus.setDisabled();}
					if (actor instanceof NeActor){ ((NeActor)actor).nucleus.setDisabled();}					    		
	    		}
		    		 Msi.addToDo(str, actor);
		    		 
		    		 // Logs each action only for an element titled "specialtest".
		    		 if (data.containsKey("title") && data.get("title").equals("specialtest")){
		    			 Logg.list("YESTYEST",str,actor);
		    		 }
	    	 }
	    	 if (actor instanceof NeWall && !game.elements.walls.contains((NeWall)actor,false)){ game.elements.walls.add((NeWall)actor); }
	    	 }
	     }
	     	     
	     // title == name;
	     if (data.containsKey("title")){
	    	 // The title becomes the key in game.elements.named for this object; walls also take
	    	 // it as their actor name.
	    	 if (actor instanceof NeWall){ if (!game.elements.walls.contains((NeWall)actor,false)){ game.elements.walls.add((NeWall)actor); } ((NeWall)actor).setName(data.get("title")); }
	    	 game.elements.named.put(data.get("title"), actor);
	     }
	     
	     // parenttitle members are named through getNameByGroup, which appends a running number,
	     // so grouped elements get distinct keys in named rather than sharing one.
	     if (data.containsKey("parenttitle")){
	    	 String title = getNameByGroup(data);
	    	 
		     if (actor instanceof NeWall){ if (!game.elements.walls.contains((NeWall)actor,false)){ game.elements.walls.add((NeWall)actor); } ((NeWall)actor).setName(title); }
		     game.elements.named.put(title, actor);
		     
	     }
	     
	     
	     if (data.containsKey("onmouseover")){
	    	 if (actor instanceof NeWall){ 
	    		 NeWall wall = (NeWall)actor;
	    		 if (!game.elements.walls.contains(wall,false)){ 
	    			 game.elements.walls.add(wall); 
	    		 }
	    		 wall.onmouseover = data.get("onmouseover"); 
	    	 }
	    	 if (actor instanceof NeObject){ 
	    		 NeObject obj = (NeObject)actor;
	    		 // The value "description" means take the text of the desc attribute with all
	    		 // whitespace removed, e.g. desc "open the door" stores "openthedoor"; any other
	    		 // value is stored as given. Walls keep the raw value in onmouseover, NeObject
	    		 // actors store it in variables.
	    		 if (data.get("onmouseover").equals("description")){
	    			 obj.variables.put("onmouseover", data.get("desc").replaceAll("\\s", ""));
	    		 }else{
	    			 obj.variables.put("onmouseover", data.get("onmouseover"));
	    		 }
	    	 }
	     }
	     
	     if (data.containsKey("onmouseout")){
	    	 if (actor instanceof NeWall){ 
	    		 NeWall wall = (NeWall)actor;
	    		 if (!game.elements.walls.contains(wall,false)){ 
	    			 game.elements.walls.add(wall); 
	    		 }
	    		 wall.onmouseout = data.get("onmouseout"); 
	    	 }
	     }
	     
	     // onclick is kept only for NeObject actors, with the same "description" rule as
	     // onmouseover.
	     if (data.containsKey("onclick") && actor instanceof NeObject){ 
    		 NeObject obj = (NeObject)actor;
    		 if (data.get("onclick").equals("description")){
    			 obj.variables.put("onclick", data.get("desc").replaceAll("\\s", ""));
    		 }else{
    			 obj.variables.put("onclick", data.get("onclick"));
    		 }
	     }

	}

	/**
	 * Hangs an image on an NeActorPlus: plays the optional name+":anim" on the image, stores the
	 * image and an optional end animation in the target's variables, and marks the target
	 * HasSomethingAttached.
	 */
	public void putAttachable(String name, NeAttachableType type, MaImage attachable, NeActorPlus target){
		if (NePlatformerGame.settings.elementsVariables.containsKey(name+":anim")){
			NeCommonAnimations anim = (NeCommonAnimations)NePlatformerGame.settings.elementsVariables.get(name+":anim");
			NeCommonAnimations.play(anim,attachable);
		}
		
		if (NePlatformerGame.settings.elementsVariables.containsKey(name+":endanim")){
			target.variables.put("attached:endanim", NePlatformerGame.settings.elementsVariables.get(name+":endanim"));
		}
		
		attachable.setName(name);
		target.properties.add(NeProperty.HasSomethingAttached);
		target.variables.put("attached", attachable);
		
		// AboveHead centres the image horizontally and lifts it by the target's height: a target
		// 100 wide and 80 high with a 40-wide image gives shiftx 30 and shifty 80.
		if (type==NeAttachableType.AboveHead){
			target.variables.put("attached:shiftx", (target.getWidth()-attachable.getWidth())/2);
			target.variables.put("attached:shifty", target.getHeight());
		}
		// Extra shifts are added to whatever is stored, with 0 as default, so they work with or
		// without AboveHead.
		if (NePlatformerGame.settings.elementsVariables.containsKey(name+":shiftx")){
			float shift = (Float)NePlatformerGame.settings.elementsVariables.get(name+":shiftx");
			target.variables.put("attached:shiftx", target.variables.getFloat("attached:shiftx", 0)+shift);
		}
		if (NePlatformerGame.settings.elementsVariables.containsKey(name+":shifty")){
			float shift = (Float)NePlatformerGame.settings.elementsVariables.get(name+":shifty");
			target.variables.put("attached:shifty", target.variables.getFloat("attached:shifty", 0)+shift);
		}
	}

	/**
	 * Builds one image element by name; the branches are tried in order and the first match wins,
	 * so a name listed in several settings tables is built by the earliest branch (monsters before
	 * attachables, collectables, blocks, and so on). Names matching none become a plain image.
	 */
	public void create(float xxx, float yyy, float width, float height, float rr, HashMap<String, String> data) {
		String name = data.get("name");
		// Names beginning with "character" are placed once per player, with player indexes 0 to
		// game.multiplayer-1.
		if (name.startsWith("character")){ 
			for (int i=0;i<game.multiplayer;i++){
				game.elements.addCharacter(name, xxx, yyy, width, height, rr, i); 
			}
			Logg.log("ch:x:",xxx);
			Logg.log("ch:y:",yyy);
		}
		else if (name.startsWith("staticanim-")){
			// "staticanim-tree" loads the atlas and animation for "tree"; only the part between
			// the first and second dash is kept.
			name = name.split("\\-")[1];
			NeActor i = (NeActor) game.addImage(new NeActor(),name,xxx,yyy,rr,width,height);
			i.animated = new NeAnimated(i,game.getAnimationAtlas(name),name,false);
			i.animated.pushAnimation("static", false, true);
			// The animation scale is width/100, so a 250-wide element plays at 2.5, and it is
			// shifted by half the width; i.set repeats the drawn placement after the animation is
			// attached, before fixRotation.
			i.animated.animScale = width/100;
			i.animated.animShiftX = width/2;
			i.set(xxx, yyy, width, height, rr);
			i.animated.fixRotation();
	
			game.grLevel.addActor(i);
			putIntoPlace(i, data);
		
		}
		else if (NePlatformerGame.settings.monsters.containsKey(name)) {
			NeMonster i =  (NeMonster) game.addImage(new NeMonster(),name,xxx,yyy,rr,width,height);	 
			
			// The monster's setup object configures it before it joins the level group; manual
			// animations, if listed, start after putIntoPlace.
			NePlatformerGame.settings.monsters.get(name).create(game, i);
			
			game.grLevel.addActor(i);
			
			putIntoPlace(i, data);
			game.elements.monsters.add(i); 
			if (NePlatformerGame.settings.animatedManually.containsKey(name)){
				NeManualAnimations anim = NePlatformerGame.settings.animatedManually.get(name);
				anim.animate(i);
			}
		}
		else if (NePlatformerGame.settings.elementsAttachables.containsKey(name)) {
			 // The attachable image joins the level first, then attaches to the first NeActorPlus
			 // child in group order whose dstc is below the sum of both half widths, e.g. widths
			 // 40 and 100 give a limit of 70. If none qualifies, the image stays in the level but
			 // is not listed in attachables.
			 MaImage i =  game.addImage(new MaImage(), name, xxx, yyy, rr, width, height);
			 game.grLevel.addActor(i);
			 for (Actor a:game.grLevel.getChildren()){
				 if (a!=i && a instanceof NeActorPlus ){
					 if (i.dstc(a)<i.getWidth()*0.5f + a.getWidth()*0.5f){
						 NeAttachableType type = NePlatformerGame.settings.elementsAttachables.get(name);
						 NeActorPlus plus = (NeActorPlus)a;
						 putAttachable(name, type, i, plus);
						 game.elements.attachables.add(i);
						 break;
					 }
				 }
			 }
		}else if (NePlatformerGame.settings.collectablesActions.containsKey(name)){
			NeActor i;
			// Collectables use a plain NeActor unless listed in animatedManually, in which case
			// createMultipleAnimated builds the layered object; that can return null, which skips
			// the rest.
			if (!NePlatformerGame.settings.animatedManually.containsKey(name)){
				i = (NeActor)game.addImage(new NeActor(), name, xxx, yyy, rr, width, height);
				game.grLevel.addActor(i);
			}else{
				i = createMultipleAnimated(name, xxx, yyy, rr, width, height);
			}
			
			if (i!=null){
				// followPhysics is off so the image stays where it was drawn instead of tracking
				// the body.
				i.followPhysics = false;
				float wi=1.0f;
				float he=1.0f;
				
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physScaleX")){
					wi = (Float)NePlatformerGame.settings.elementsVariables.get(name+":physScaleX");
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physScaleY")){
					he = (Float)NePlatformerGame.settings.elementsVariables.get(name+":physScaleY");
				}
				
				// The circle radius comes from the larger side: width*physScaleX/2 when wider,
				// otherwise height*physScaleY/2; a 60x40 element with physScaleX 0.8 gets radius
				// 24.
				if (i.getWidth()>i.getHeight()){
					i.nucleus = game.elements.world.createCircleNucleus(i.getX()+i.getWidth()/2, i.getY()+i.getHeight()/2, i.getWidth()*wi/2);
				}else{
					i.nucleus = game.elements.world.createCircleNucleus(i.getX()+i.getWidth()/2, i.getY()+i.getHeight()/2, i.getHeight()*he/2);
				}
				
				i.nucleus.body.setType(BodyType.StaticBody);
				// User data marks the body as Collectable with the actor as reference; putInBlock
				// then runs with the actor.
				i.nucleus.body.setUserData(new NeElementData(NeElementType.Collectable,0,i));
				game.elements.putInBlock(i);
				
				game.elements.collectables.add(i);	
				i.setName(name);
				MaPhys.setFrictionAndRestitution(i.nucleus.body, 10f, 0.5f);
				i.nucleus.body.setAngularDamping(1f);
				putIntoPlace(i, data);
			}
		}
		else if (NePlatformerGame.settings.elementsBlocks.containsKey(name)){			
			NeBlock i = (NeBlock)game.addImage(new NeBlock(), name, xxx, yyy, rr, width, height);
			// Block physics scaling is passed only when physscalex or physscaley exists, using 1
			// for the missing one; otherwise NeBlock.create is called without scales.
			if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physscalex") || NePlatformerGame.settings.elementsVariables.containsKey(name+":physscaley")){
				i.create(game,NePlatformerGame.settings.elementsBlocks.get(name),(Float)NePlatformerGame.settings.elementsVariables.get(name+":physscalex", 1f),(Float)NePlatformerGame.settings.elementsVariables.get(name+":physscaley", 1f));
			}else{
				i.create(game,NePlatformerGame.settings.elementsBlocks.get(name));
			}
			game.grLevel.addActor(i);
			game.elements.blocks.add(i);
			putIntoPlace(i, data);
			
			// A true name+":dynamic" makes the block a dynamic body that the image follows.
			if (NePlatformerGame.settings.elementsVariables.containsKey(name+":dynamic") && (Boolean)NePlatformerGame.settings.elementsVariables.get(name+":dynamic")==true){
				i.nucleus.setDynamic();
				i.followPhysics = true;
			}
			
			if (NePlatformerGame.settings.elementsVariables.containsKey(name+":distance")){
				i.distance = (Float)NePlatformerGame.settings.elementsVariables.get(name+":distance");
			}
			if (NePlatformerGame.settings.elementsVariables.containsKey(name+":disable") && (Boolean)NePlatformerGame.settings.elementsVariables.get(name+":disable")==true){
				i.properties.add(NeProperty.DisableWhenEmptied);
			}
			
			// Visual scaling treats a zero factor as 1 and shifts X back by half the growth to
			// keep the horizontal centre: width 100 with scalex 1.5 becomes 150 and X moves 25 to
			// the left. Height grows with no Y shift.
			if (NePlatformerGame.settings.elementsVariables.containsKey(name+":scalex") || NePlatformerGame.settings.elementsVariables.containsKey(name+":scaley")){
				float scalex = (Float)NePlatformerGame.settings.elementsVariables.get(name+":scalex", 1f);
				float scaley = (Float)NePlatformerGame.settings.elementsVariables.get(name+":scaley", 1f);
				if (scalex==0){ scalex = 1; }
				if (scaley==0){ scaley = 1; }
				float oldwi = i.getWidth();
				i.setWidth(i.getWidth()*scalex);
				i.setHeight(i.getHeight()*scaley);
				i.setX(i.getX()-(i.getWidth()-oldwi)/2);
			}
			// Particles get two regions named by ":particles:region" and ":particles:region2" and
			// this block as parent, and are stored in the block's variables under "particles".
			if (NePlatformerGame.settings.elementsVariables.containsKey(name+":particles")){
				NeParticle n = (NeParticle)NePlatformerGame.settings.elementsVariables.get(name+":particles");
				n.region = game.getRegion((String)NePlatformerGame.settings.elementsVariables.get(name+":particles:region"));
				n.region2 = game.getRegion((String)NePlatformerGame.settings.elementsVariables.get(name+":particles:region2"));
				n.parent = i;
				i.variables.put("particles", n);
			}
			
		}else if (NePlatformerGame.settings.elementsBlockZones.containsKey(name)){
			// A block zone creates no object: it finds the nearest already-created block of the
			// listed type whose dstc from the zone centre is under half the zone width, then puts
			// each collectable within that same radius into it. A 200-wide zone uses a radius of
			// 100; blocks and collectables created after the zone are not seen.
			NeBlockType type = NePlatformerGame.settings.elementsBlockZones.get(name);
			NeBlock target = null;
			float mindist = Math.abs(width/2);
			for (NeBlock i:game.elements.blocks){
				if (i.blocktype==type && i.dstc(width/2+xxx, height/2+yyy)<mindist){
					mindist = i.dstc(width/2+xxx, height/2+yyy);
					target = i;
				}
			}
			if (target!=null){
				mindist = Math.abs(width/2);
				// mindist is not narrowed in this loop, so every collectable inside the radius is
				// moved, not just the nearest.
				for (NeActor i:game.elements.collectables){			
					if (i.dstc(width/2+xxx, height/2+yyy)<mindist){
						game.elements.putInBlock(target, i,true);
					}
				}
			}
		}else if (NeSettings.isCoin(name)){
			// Coins go through game.addCoin and putInBlock; the Flying and Timed coin names start
			// fully transparent.
			NeCoin coin = game.addCoin(name, xxx, yyy, rr, width, height);
			game.elements.putInBlock(coin);
			putIntoPlace(coin, data);
			game.elements.collectables.add(coin);
			if (name.equals(NePlatformerGame.settings.coinElements.get(NeCoinType.Flying))) coin.getColor().a=0;
			if (name.equals(NePlatformerGame.settings.coinElements.get(NeCoinType.Timed))) coin.getColor().a=0;
		}else if (NePlatformerGame.settings.elementsFields.containsKey(name)){
			// Fields are static sensor rectangles covering the whole element; only Water and
			// QuickSand get typed user data here.
			NeFieldType field = NePlatformerGame.settings.elementsFields.get(name);
			NeObject i = (NeObject) game.addImage(new NeObject(), name, xxx, yyy, rr, width, height);
			game.actionSetupField(i,field);
			i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY(), width, height, i.getRotation());
			i.nucleus.setStatic();
			game.elements.world.phys.convertToSensor(i.nucleus.body, true);
			
			if (field==NeFieldType.Water){
				i.nucleus.body.setUserData(new NeElementData(NeElementType.Water,0,i));
			}else if (field==NeFieldType.QuickSand){
				i.nucleus.body.setUserData(new NeElementData(NeElementType.QuickSand,0,i));
			}
			
			i.setName(name);
			game.grLevel.addActor(i);
			putIntoPlace(i, data);
		}else if (NePlatformerGame.settings.elementsPlatforms.containsKey(name)){
			// Platforms build an NeObject in four stages: image scaling, a body shape chosen by
			// type, body behaviour and element type chosen by type, and common registration. The
			// locals scalex, scaley, shiftx and shifty are shared across the stages.
			NePlatformType type = NePlatformerGame.settings.elementsPlatforms.get(name);
			NeObject i;
			
			if (!NePlatformerGame.settings.animatedManually.containsKey(name)){
				i = (NeObject) game.addImage(new NeObject(), name, xxx, yyy, rr, width, height);
			}else{
				i = (NeObject)createMultipleAnimated(name, xxx, yyy, rr, width, height);
			}
			
			if (i!=null){

	         // imscale
	         float imScaleY = 1;
	         float imScaleX = 1;
	         
	         if (NePlatformerGame.settings.elementsVariables.containsKey(name+":imscalex")){
	        	 imScaleX = (Float)NePlatformerGame.settings.elementsVariables.get(name+":imscalex");
	         }
	         if (NePlatformerGame.settings.elementsVariables.containsKey(name+":imscaley")){
	        	 imScaleY = (Float)NePlatformerGame.settings.elementsVariables.get(name+":imscaley");
	         }
	         
	         // fx and fy are saved and written back around the resize and setOriginCenter, so a
	         // drawn flip survives imscale.
	         if (imScaleX!=1){
	        	 boolean flip = i.fx;
	        	 i.setWidth(i.getWidth()*imScaleX);
	        	 i.setOriginCenter();
	        	 i.fx = flip;
	         }
	         if (imScaleY!=1){
	        	 boolean flip = i.fy;
	        	 i.setHeight(i.getHeight()*imScaleY);
	        	 i.setOriginCenter();
	        	 i.fy = flip;
	         }

			// phys scale
	         
	         float scalex = 1;
			 float scaley = 1;
			 float shiftx = 0;
			 float shifty = 0;
			 
	         // scalex and scaley only size the FlyingCarpet and StaticFull-group bodies below, and
	         // the shifts only move those; any non-zero shift also turns off followPhysics at the
	         // end.
	         if (NePlatformerGame.settings.elementsVariables.containsKey(name+":scalex")){
	        	 scalex = (Float)NePlatformerGame.settings.elementsVariables.get(name+":scalex");
	         }
	         if (NePlatformerGame.settings.elementsVariables.containsKey(name+":scaley")){
	        	 scaley = (Float)NePlatformerGame.settings.elementsVariables.get(name+":scaley");
	         }

	         if (NePlatformerGame.settings.elementsVariables.containsKey(name+":shiftx")){
	        	 shiftx = (Float)NePlatformerGame.settings.elementsVariables.get(name+":shiftx");
	         }
	         if (NePlatformerGame.settings.elementsVariables.containsKey(name+":shifty")){
	        	 shifty = (Float)NePlatformerGame.settings.elementsVariables.get(name+":shifty");
	         }
	         
			game.grLevel.addActor(i);
			// TeleportTarget gets no body, so every later step guarded by i.nucleus!=null skips
			// it.
			if (type == NePlatformType.TeleportTarget) { i.nucleus = null; }
			else if (type == NePlatformType.Custom){
				// Custom blocks build their own body through CustomBlock.create here; configure
				// runs at the very end, after putIntoPlace.
				CustomBlock custom = (CustomBlock)NePlatformerGame.settings.elementsVariables.get(name+":customblock");
				custom.create(game, i);
			}
			else if (type == NePlatformType.StaticRound ||
					 type == NePlatformType.BoyantRound ||
					type == NePlatformType.Wheel ||
					type == NePlatformType.WheelStatic ||
					type == NePlatformType.WheelStaticDestructable ||
					type == NePlatformType.WheelStaticOneWay ||
					type == NePlatformType.WheelDynamic ||
					type == NePlatformType.LightFloater ||
					type == NePlatformType.WheelStaticDestructableWithSurroundings){
				// Round types use a centred circle of 0.49 of the height, just inside the image.
				i.nucleus = game.elements.world.createCircleNucleus(i.getX()+i.getWidth()/2, i.getY()+i.getHeight()/2, i.getHeight()*0.49f);
			}
			else if (type == NePlatformType.TriangleStatic){
				i.nucleus = game.elements.world.createTriangleNucleus(i.getX()+i.getWidth()/2, i.getY()+i.getHeight()/2, rr, i.getWidth(), i.getHeight());
			}
			else if (type == NePlatformType.Cog5){
				// Cog5: hub radius 0.35 of the drawn height, then the image is made square using
				// its width, and five quarter-width rectangles are added to the same body at the
				// listed offsets and angles, all scaled by that width.
				i.nucleus = game.elements.world.createCircleNucleus(i.getX()+i.getWidth()/2, i.getY()+i.getHeight()/2, i.getHeight()*0.35f);
				i.setHeight(i.getWidth());
				i.setOriginCenter();
				float wi=i.getWidth();
				game.elements.world.addRectangle(i.nucleus.body, 0*wi, 0.35f*wi, 0.25f*wi, 0.25f*wi, 90);
				game.elements.world.addRectangle(i.nucleus.body, 0.35f*wi, 0.13f*wi, 0.25f*wi, 0.25f*wi, 18);
				game.elements.world.addRectangle(i.nucleus.body, 0.23f*wi, -0.25f*wi, 0.25f*wi, 0.25f*wi, -54);
				game.elements.world.addRectangle(i.nucleus.body, -0.18f*wi, -0.28f*wi, 0.25f*wi, 0.25f*wi, -126);
				game.elements.world.addRectangle(i.nucleus.body, -0.32f*wi, 0.12f*wi, 0.25f*wi, 0.25f*wi, -192);
			}
			else if (type == NePlatformType.Box || type == NePlatformType.BoxStatic || type == NePlatformType.BoxStaticOneWay ||
					 type == NePlatformType.BoxDynamic || type == NePlatformType.BoxDynamicUpright || 	type == NePlatformType.BoxDynamicUprightCut){
				// Levels with NeSettings.version below 2 use a 95% box placed from X and Y+height;
				// newer ones size the box by physScaleX and physScaleY, default 1.
				if (NeSettings.version<2){
					i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY()+i.getHeight(), i.getWidth()*0.95f, i.getHeight()*0.95f, i.getRotation());
				}else{
					float wi=1f;
					float he=1f;
					if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physScaleX")){
						wi = (Float)NePlatformerGame.settings.elementsVariables.get(name+":physScaleX");
					}
					if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physScaleY")){
						he = (Float)NePlatformerGame.settings.elementsVariables.get(name+":physScaleY");
					}
					i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY(), wi*i.getWidth(), he*i.getHeight(), i.getRotation());
				}
			}
			else if (type == NePlatformType.TeleportDisappear || type == NePlatformType.TeleportDown || type == NePlatformType.TeleportRay){
				// Teleport bodies are thin: 3% of the height wide and 20% of it high, placed at
				// the horizontal centre and the image's Y.
				i.nucleus = game.elements.world.createRectangleNucleus(i.getX()+i.getWidth()/2, i.getY(), i.getHeight()*0.03f,  i.getHeight()*0.2f, i.getRotation());
			}
			else if (type == NePlatformType.BouncyBall || type == NePlatformType.BouncyBallDirectional){
				i.nucleus = game.elements.world.createCircleNucleus(i.getX()+i.getWidth()/2, i.getY()+i.getHeight()/2, i.getHeight()*0.49f);
			}
			else if (type == NePlatformType.BouncyHalfBall){
				i.nucleus = game.elements.world.createDiamondNucleus(i.getX()+i.getWidth()/2,i.getY()+i.getHeight()/2, rr, i.getWidth()*0.49f,i.getHeight()*0.49f);
			}
			else if (type == NePlatformType.Switchable || 
					type == NePlatformType.SwitchableOnce ||
					type == NePlatformType.SwitchableOnceTransparent ||
					type == NePlatformType.SwitchableTransparent || 
					type == NePlatformType.SwitchableOnceTransparentByObjects ||
					type == NePlatformType.SwitchableByWeight || type == NePlatformType.SwitchableDirectionalTransparent){
				float wi=1f;
				float he=1f;
				boolean centered = false;
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physScaleX")){
					wi = (Float)NePlatformerGame.settings.elementsVariables.get(name+":physScaleX");
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physScaleY")){
					he = (Float)NePlatformerGame.settings.elementsVariables.get(name+":physScaleY");
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physCentered")){
					centered = (Boolean)NePlatformerGame.settings.elementsVariables.get(name+":physCentered");
				}
				// physCentered uses createRectangleNucleusShifted; that case, the flipped or
				// 180-degree case from version 2, and any physScale setting build a body he*height
				// high and set shifty to minus half of it, which later turns off followPhysics.
				// For height 100 and he 0.5 the body is 50 high and shifty is -25; with no scales
				// the body is 85% high, raised by 5%.
				if (centered){
					i.nucleus = game.elements.world.createRectangleNucleusShifted(i.getX()+i.getWidth()/2, i.getY()+i.getHeight()-(i.getHeight()-i.getHeight()*he), wi*i.getWidth(), i.getHeight()*he, i.getRotation(),0,0);
					shifty = -i.getHeight()*he/2;
				}else{
					if (NeSettings.version>=2 && (i.fy || i.getRotation()==180)){
						i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY()+i.getHeight()-(i.getHeight()-i.getHeight()*he), wi*i.getWidth(), i.getHeight()*he, i.getRotation());
						shifty = -i.getHeight()*he/2;
					}else{
						if (wi==1 && he==1){
							i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY()+i.getHeight()*0.05f, i.getWidth(), i.getHeight()*0.85f, i.getRotation());
						}else{
							i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY()+(i.getHeight()-i.getHeight()*he), wi*i.getWidth(), i.getHeight()*he, i.getRotation());		
							shifty = -i.getHeight()*he/2;
						}
					}
				}
			}
			else if (type == NePlatformType.SimpleRope || type==NePlatformType.SimpleHandle){
				i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY(), i.getWidth(), i.getHeight(), i.getRotation());
			}
			else if (type == NePlatformType.OneWay || type==NePlatformType.Cloud){
				float wi=1f;
				float he=1f;
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physScaleX")){
					wi = (Float)NePlatformerGame.settings.elementsVariables.get(name+":physScaleX");
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physScaleY")){
					he = (Float)NePlatformerGame.settings.elementsVariables.get(name+":physScaleY");
				}
				if (NeSettings.version<2){
					i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY()+i.getHeight()*0.05f, i.getWidth(), i.getHeight()*0.65f, i.getRotation());
				}else{
					i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY(), wi*i.getWidth(), he*i.getHeight(), i.getRotation());
				}
			}
			else if (type == NePlatformType.BouncyDestructableBarrier || 
					type==NePlatformType.StaticDestructableBarrier || 
					type==NePlatformType.BouncyDestructableBarrierWithSurroundings ||
					type==NePlatformType.StaticDestructableBarrierWithSurroundings ||
					type==NePlatformType.StandOnDestructableBarrier ||
					type==NePlatformType.StandOnDestructableBarrierWithSurroundings ||
					type==NePlatformType.DestructableBoxVertical){

				// Destructable barriers default to a body 40% wide and 80% high, or physWidth and
				// physHeight fractions; wx and hx are half the difference between the actor's size
				// after addImage and the drawn size, zero when they match.
				float wi=i.getWidth()*0.4f;
				float he=i.getHeight()*0.8f;
				
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physWidth")){
					wi = i.getWidth()*(Float)NePlatformerGame.settings.elementsVariables.get(name+":physWidth");
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physHeight")){
					he = i.getHeight()*(Float)NePlatformerGame.settings.elementsVariables.get(name+":physHeight");
				}
				float wx = (i.getWidth()-width)/2;
				float hx = (i.getHeight()-height)/2;
				
				i.nucleus = game.elements.world.createRectangleNucleus(i.getX()+wx, i.getY()+hx, wi, he, i.getRotation());
			}
			else if (type == NePlatformType.RunningAnimal){ 
				// RunningAnimal builds a separate NeMonster through the NeSetMonster setting,
				// makes it a dynamic, upright, gravity-bound body tagged RunningAnimal and
				// Attachable, then returns, so the common tail below (name, objects list,
				// putIntoPlace) is skipped for i.
				NeMonster mons = (NeMonster) game.addImage(new NeMonster(),name,xxx,yyy,rr,width,height);
				((NeSetMonster)NePlatformerGame.settings.elementsVariables.get(name+":monster")).create(game, mons);
				
				mons.health=1000;
				game.grLevel.addActor(mons);
				putIntoPlace(mons, data);
				
				game.elements.monsters.add(mons); 

				((NeElementData)mons.nucleus.body.getUserData()).type = NeElementType.RunningAnimal;
				mons.nucleus.body.setType(BodyType.DynamicBody);
				mons.nucleus.body.setFixedRotation(true);
				mons.nucleus.body.setGravityScale(1);
				mons.properties.add(NeProperty.Attachable);
				mons.variables.put("attachedX", 0.0f);
				// attachedY is the monster height plus 80, negated: height 60 gives -140.
				mons.variables.put("attachedY", -(mons.getHeight()+80));
				mons.variables.put("attachedLength", 0.2f);
				return;	
			}
			else if (type == NePlatformType.FlyingCarpet){
				
				// Carpet body: 80% of the width and 30% of the height times scalex and scaley,
				// centred horizontally, raised by 0.1*height/scaley plus shifts as fractions of
				// the size. A 200x100 carpet with scale 1 and no shift gives a 160x30 unrotated
				// body at X+20, Y+10.
				float wi=i.getWidth()*0.8f;
				float he=i.getHeight()*0.3f;
				
				wi*=scalex;
				he*=scaley;
				
				i.nucleus = game.elements.world.createRectangleNucleus(i.getX()+(i.getWidth()-wi)/2+i.getWidth()*shiftx, i.getY()+i.getHeight()*0.1f/scaley + i.getHeight()*shifty, wi, he, 0);
			
			}
			else if (type == NePlatformType.StaticFull || type == NePlatformType.WindUp || type == NePlatformType.WindRotated || type==NePlatformType.ExitDisapear || type==NePlatformType.ExitDown || type==NePlatformType.ExitInside || type==NePlatformType.WindForce ){
				
				// Same layout with 60% width and 80% height, keeping the rotation: a 100x100
				// element gives a 60x80 body at X+20, Y+10.
				float wi=i.getWidth()*0.6f;
				float he=i.getHeight()*0.8f;
				
				wi*=scalex;
				he*=scaley;

				i.nucleus = game.elements.world.createRectangleNucleus(i.getX()+(i.getWidth()-wi)/2+i.getWidth()*shiftx, i.getY()+i.getHeight()*0.1f/scaley+i.getHeight()*shifty,  wi, he, i.getRotation());
			}
			else {
				// Every other type gets a slab 25% of the height, placed 5% above Y.
				i.nucleus = game.elements.world.createRectangleNucleus(i.getX(), i.getY()+i.getHeight()*0.05f, i.getWidth(), i.getHeight()*0.25f, i.getRotation());
			}
			
			// Every body starts static; the branches below switch to kinematic or dynamic where
			// needed, so a type with no such branch stays static.
			if (i.nucleus!=null){
				i.nucleus.body.setType(BodyType.StaticBody);
			}
			
			// Springy platforms become dynamic and hang on a small static anchor at the drawn
			// centre through a distance spring whose parameters grow from SlightlyBouncy to
			// Bouncy/BouncyRotable to VeryBouncy/VeryBouncyRotable. Bouncy and VeryBouncy lock
			// rotation, and all of them get IgnoreMonsterWalls.
			if (type == NePlatformType.Bouncy || type == NePlatformType.SlightlyBouncy || type == NePlatformType.VeryBouncy || type == NePlatformType.BouncyRotable || type == NePlatformType.VeryBouncyRotable){
				i.nucleus.body.setType(BodyType.DynamicBody);
				
				// The anchor measures 6% by 5% of the drawn size and is tagged Transparent with
				// value -1, referring back to the platform.
				Body anchor = game.elements.world.phys.addRectangle(xxx+width/2, yyy+height/2, width*0.06f, height*0.05f,1);
				anchor.setUserData(new NeElementData(NeElementType.Transparent,-1,i));
				anchor.setType(BodyType.StaticBody);
				
				if (type == NePlatformType.SlightlyBouncy){
					game.elements.world.phys.joinByDistanceSpring(i.nucleus.body,anchor,2.5f,false,2f,0.9f);
				}
				else if (type == NePlatformType.Bouncy || type == NePlatformType.BouncyRotable){
					game.elements.world.phys.joinByDistanceSpring(i.nucleus.body,anchor,5f,false,4f,0.5f);
				} 
				else if (type == NePlatformType.VeryBouncy || type == NePlatformType.VeryBouncyRotable){
					game.elements.world.phys.joinByDistanceSpring(i.nucleus.body,anchor,10f,false,6f,0.4f);
				}
				
				if (type == NePlatformType.Bouncy || type == NePlatformType.VeryBouncy || type == NePlatformType.BouncyDestructableBarrier){
					i.nucleus.body.setFixedRotation(true);
				}
				
				i.properties.add(NeProperty.IgnoreMonsterWalls);
			}else if (type == NePlatformType.SimpleRope || type==NePlatformType.Hanging || type==NePlatformType.SimpleHandle){
				i.nucleus.body.setType(BodyType.DynamicBody);
				
				if (width<0) width*=-1;
				if (height<0) height*=-1;
				
				Body anchor = game.elements.world.phys.addRectangle(xxx+width/2, yyy+height, width*0.06f, height*0.05f,1);
				anchor.setUserData(new NeElementData(NeElementType.Transparent,-1,i));
				anchor.setType(BodyType.StaticBody);
				
				RevoluteJointDef jointDef = new RevoluteJointDef();
				jointDef.initialize(anchor, i.nucleus.body, anchor.getWorldCenter());
				jointDef.enableLimit = false;
				jointDef.upperAngle = 2.355f;
				jointDef.lowerAngle = 0.785f;
				RevoluteJoint joint = (RevoluteJoint) MaPhys.world.createJoint(jointDef);
				i.nucleus.body.setAngularDamping(10);
			}
			
			// Each existing body is tagged Wall with the object as reference; the type branches
			// below change the type field of this same NeElementData.
			if (i.nucleus!=null){
				i.nucleus.body.setUserData(new NeElementData(NeElementType.Wall,0,i));
			}
			
			// The image tracks the body by default, except when a shift offsets the body from the
			// image.
			i.followPhysics = true;
			if (shiftx!=0 || shifty!=0){
				i.followPhysics = false;
			}
			
			// phys restitution
			
			if (NePlatformerGame.settings.elementsVariables.containsKey(name+":restitution")){
				// A restitution setting needs a matching Float friction setting, since both are
				// applied together.
				float restitution = (Float)NePlatformerGame.settings.elementsVariables.get(name+":restitution");
				float friction = (Float)NePlatformerGame.settings.elementsVariables.get(name+":friction");
				MaPhys.setFrictionAndRestitution(i.nucleus.body, friction, restitution);
			}
			
			// Carpets are kinematic, unrotating and gravity-free, carry what stands on them
			// through ConstantAttachement and are Attachable at attachedY = height with length
			// 0.1.
			if (type == NePlatformType.FlyingCarpet){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.FlyingCarpet;
				i.nucleus.body.setType(BodyType.KinematicBody);
				i.nucleus.body.setFixedRotation(true);
				i.nucleus.body.setGravityScale(0);
				i.properties.add(NeProperty.ConstantAttachement);
				
				i.properties.add(NeProperty.Attachable);
				i.variables.put("attachedX", 0.0f);
				i.variables.put("attachedY", i.getHeight());
				i.variables.put("attachedLength", 0.1f);
			}
			else if (type == NePlatformType.WheelStaticOneWay || type == NePlatformType.BoxStaticOneWay){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.OneWayWall;
				i.nucleus.body.setType(BodyType.StaticBody);
			}
			else if (type == NePlatformType.WheelDynamic || type == NePlatformType.BoxDynamic || type == NePlatformType.LightFloater || type == NePlatformType.BoxDynamicUpright || type==NePlatformType.BoxDynamicUprightCut){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				// Loose objects become dynamic and the body never sleeps; Upright kinds lock
				// rotation.
				i.nucleus.body.setType(BodyType.DynamicBody);
				i.nucleus.body.setSleepingAllowed(false);
				if (type == NePlatformType.BoxDynamicUpright || type==NePlatformType.BoxDynamicUprightCut){
					i.nucleus.body.setFixedRotation(true);
				}
				else if (type == NePlatformType.LightFloater){
					// LightFloater is a near-weightless spinner: mass 0.05, 2% gravity, started at
					// angular velocity 10 and tagged TransparentToCharacterAndMonsters.
					MaPhys.setMass(i.nucleus.body, 0.05f);
					i.nucleus.body.setGravityScale(0.02f);
					i.nucleus.body.setAngularDamping(0);
					i.nucleus.body.setAngularVelocity(10);
					i.nucleus.body.setFixedRotation(false);
					i.followPhysics = true;
					((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.TransparentToCharacterAndMonsters;
				}
			}
			else if (type == NePlatformType.Wheel || type == NePlatformType.Box || type == NePlatformType.Cog5){
				i.followPhysics = true;
				// Wheel, Box and Cog5 turn on a revolute joint around a static anchor at the drawn
				// centre. With a speed setting the body is kinematic and spins at
				// 50*speed/MaPhys.multiplier, so speed 2 gives 100/multiplier.
				i.nucleus.body.setType(BodyType.KinematicBody);
				i.nucleus.body.setAngularDamping(0);
				
				float speed = 0;
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":speed")){
					speed = (Float)NePlatformerGame.settings.elementsVariables.get(name+":speed");
				}
				// without a speed the wheel turns freely, driven by the motor
				if (speed==0){
					i.nucleus.body.setAngularDamping(3);
					i.nucleus.body.setType(BodyType.DynamicBody);
				}
				
				Body anchor = game.elements.world.phys.addRectangle(xxx+width/2, yyy+height/2, width*0.06f, height*0.05f,1);
				anchor.setUserData(new NeElementData(NeElementType.Transparent,-1,i));
				anchor.setType(BodyType.StaticBody);
				
				RevoluteJointDef jointDef = new RevoluteJointDef();
				jointDef.initialize(anchor, i.nucleus.body, anchor.getWorldCenter());
				jointDef.enableMotor = true;
				jointDef.motorSpeed = 10000f/MaPhys.multiplier;
				jointDef.enableLimit = false;
				// The joint definition already enables the motor at 10000/MaPhys.multiplier; for
				// zero speed the same values are set again on the created joint.
				RevoluteJoint motor = (RevoluteJoint) MaPhys.world.createJoint(jointDef);
				if (speed==0){
					motor.enableMotor(true);
					motor.setMotorSpeed(10000f/MaPhys.multiplier);
				}
				i.nucleus.body.setAngularVelocity(50*speed/MaPhys.multiplier);
			}
			else if (type == NePlatformType.ExitDisapear || type == NePlatformType.ExitDown || type == NePlatformType.ExitInside ){
				// Exits become sensors tagged Exit and are stored in game.elements.exit; with
				// several exits the last one created is kept.
				game.elements.world.phys.convertToSensor(i.nucleus.body, true);
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Exit;
				game.elements.exit = i;
			}
			else if (type == NePlatformType.BoyantRound){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				// BoyantRound floats: no gravity, fixed rotation, linear damping 20 and a mass of
				// 4e-4.
				i.followPhysics = true;
				i.nucleus.body.setGravityScale(0);
				i.nucleus.body.setType(BodyType.DynamicBody);
				i.nucleus.body.setFixedRotation(true);
				i.nucleus.body.setLinearDamping(20f);
				MaPhys.setMass(i.nucleus.body, 4e-4f);
			}
			else if (type == NePlatformType.TeleportDisappear || type == NePlatformType.TeleportDown || type == NePlatformType.TeleportRay){

				// Teleports are sensors whose image stays in place; the optional settings are
				// copied into variables and the platform type is stored under "type".
				i.followPhysics = false;
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Teleport;
				
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":totarget")){
					i.variables.put("totarget", NePlatformerGame.settings.elementsVariables.get(name+":totarget"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":target")){
					i.variables.put("target", NePlatformerGame.settings.elementsVariables.get(name+":target"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":alpha1")){
					i.variables.put("alpha1", NePlatformerGame.settings.elementsVariables.get(name+":alpha1"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":flips")){
					i.variables.put("flips", NePlatformerGame.settings.elementsVariables.get(name+":flips"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":teleport")){
					i.variables.put("teleport", NePlatformerGame.settings.elementsVariables.get(name+":teleport"));
				}
			
				i.variables.put("type", type);
				game.elements.world.phys.convertToSensor(i.nucleus.body, true);
			}
			else if (type == NePlatformType.TeleportTarget){
				i.followPhysics = false;
				
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":target")){
					i.variables.put("target", NePlatformerGame.settings.elementsVariables.get(name+":target"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":start")){
					i.variables.put("start", NePlatformerGame.settings.elementsVariables.get(name+":start"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":flips")){
					i.variables.put("flips", NePlatformerGame.settings.elementsVariables.get(name+":flips"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":teleport")){
					i.variables.put("teleport", NePlatformerGame.settings.elementsVariables.get(name+":teleport"));
				}
				
				// Plays the "start" animation from variables, or FastHide when none is set, at
				// load time.
				NeCommonAnimations.play(i.variables.getCommonAnimation("start", NeCommonAnimations.FastHide), i);
			}
			else if (type == NePlatformType.BouncyDestructableBarrier ||
					type==NePlatformType.StaticDestructableBarrier ||
					type==NePlatformType.BouncyDestructableBarrierWithSurroundings ||
					type==NePlatformType.StaticDestructableBarrierWithSurroundings ||
					type==NePlatformType.StandOnDestructableBarrier ||
					type==NePlatformType.StandOnDestructableBarrierWithSurroundings ||
					type==NePlatformType.DestructableBoxVertical ||
					type==NePlatformType.WheelStaticDestructable ||
					type==NePlatformType.WheelStaticDestructableWithSurroundings){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				
				// All destructable types break on hit; all except DestructableBoxVertical and the
				// two static wheel kinds also break on jump, StandOn kinds on step, and
				// WithSurroundings kinds get DestructableSurroundingsToo.
				if (type!=NePlatformType.DestructableBoxVertical && type!=NePlatformType.WheelStaticDestructable && type!=NePlatformType.WheelStaticDestructableWithSurroundings){
					i.properties.add(NeProperty.DestructableJumpOn);
				}
				i.properties.add(NeProperty.DestructableHit);
				
				if (type==NePlatformType.WheelStaticDestructableWithSurroundings || type==NePlatformType.WheelStaticDestructable){
					// Static destructable wheels keep the image's own rotation instead of the
					// body's.
					i.followPhysicsRotation = false;
				}
				
				if (type==NePlatformType.StandOnDestructableBarrier || type==NePlatformType.StandOnDestructableBarrierWithSurroundings){
					i.properties.add(NeProperty.DestructableStepOn);
				}
				if (type==NePlatformType.BouncyDestructableBarrierWithSurroundings ||
					type==NePlatformType.StaticDestructableBarrierWithSurroundings ||
					type==NePlatformType.StandOnDestructableBarrierWithSurroundings ||
					type==NePlatformType.WheelStaticDestructableWithSurroundings){
					i.properties.add(NeProperty.DestructableSurroundingsToo);
				}
				
				
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":oneway")){
					boolean oneway = (Boolean)NePlatformerGame.settings.elementsVariables.get(name+":oneway");
					if (oneway) i.properties.add(NeProperty.OneWay);
				}
				
				// Explode is the default break animation unless name+":anim" is set.
				i.variables.put("anim", NeCommonAnimations.Explode);
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":anim")){
					i.variables.put("anim", (NeCommonAnimations)NePlatformerGame.settings.elementsVariables.get(name+":anim"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":stepdelay")){
					i.variables.put("stepdelay", NePlatformerGame.settings.elementsVariables.get(name+":stepdelay"));
				}
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":stepdelay:anim")){
					i.variables.put("stepdelay:anim", NePlatformerGame.settings.elementsVariables.get(name+":stepdelay:anim"));
				}		
				
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":particles")){
					NeParticle n = (NeParticle)NePlatformerGame.settings.elementsVariables.get(name+":particles");
					n.region = game.getRegion((String)NePlatformerGame.settings.elementsVariables.get(name+":particles:region"));
					n.region2 = game.getRegion((String)NePlatformerGame.settings.elementsVariables.get(name+":particles:region2"));
					n.parent = i;
					i.variables.put("particles", n);
				}
				
				if (type==NePlatformType.DestructableBoxVertical){
					
					// DestructableBoxVertical: a static circle of radius 10 at xxx+width/2,
					// yyy+2*height is the setFixedX reference for the box, which turns dynamic
					// with friction 10000 and restitution 0.
					Body body2 = MaPhys.addCircle(width/2+xxx, 2*height+yyy, 10f, 1);
					body2.setUserData(new NeElementData(NeElementType.Transparent,-1,i));
					body2.setType(BodyType.StaticBody);

					MaPhys.setFrictionAndRestitution(i.nucleus.body, 10000f, 0f);
					
					i.nucleus.setDynamic();
					i.nucleus.setFixedX(body2);
				}
			}
			else if (type == NePlatformType.WindUp){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				i.properties.add(NeProperty.Wind);
				i.properties.add(NeProperty.Transparent);
				// WindUp blows along (0,1) regardless of rotation.
				i.variables.put("windx", 0.0f);
				i.variables.put("windy", 1.0f);
			}
			else if (type == NePlatformType.WindRotated){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				i.properties.add(NeProperty.Wind);
				i.properties.add(NeProperty.Transparent);
				Vector2 helper = new Vector2(0, 1);
				// The (0,1) vector is turned counter-clockwise by the rotation in degrees, so
				// rotation 90 gives windx -1 and windy 0, up to rounding.
				helper.rotate(i.getRotation());
				i.variables.put("windx", helper.x);
				i.variables.put("windy", helper.y);
			}
			else if (type == NePlatformType.WindForce){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				i.properties.add(NeProperty.WindForce);
				i.properties.add(NeProperty.Transparent);
				Vector2 helper = new Vector2(0, 1);
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":windforce")){
					// windforce sets the strength before rotation, default 1: windforce 3 at
					// rotation 0 gives (0,3).
					helper.y = (Float)NePlatformerGame.settings.elementsVariables.get(name+":windforce");
				}
				helper.rotate(i.getRotation());
				i.variables.put("windx", helper.x);
				i.variables.put("windy", helper.y);
			}
			else if (type == NePlatformType.SlightlyBouncy || type == NePlatformType.Bouncy){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.OneWayWall;
			}
			else if (type == NePlatformType.OneWay){				
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.OneWayWall;
			}
			else if (type == NePlatformType.Cloud){			
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.OneWayWall;
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				
				// Clouds get ShortHideStepOn, ShortHideJumpOn and OneWay, hide with DropHide and
				// show with RiseShow, using speed 1 and delays 30 and 180; followPhysics is off.
				i.properties.add(NeProperty.ShortHideStepOn);
				i.properties.add(NeProperty.ShortHideJumpOn);
				i.properties.add(NeProperty.OneWay);
				
				i.variables.put("hide", NeCommonAnimations.DropHide);
				i.variables.put("show", NeCommonAnimations.RiseShow);
				i.variables.put("speed", 1.0f);
				i.variables.put("delay1", 30);
				i.variables.put("delay2", 180);
				i.followPhysics = false;
			}
			else if (type == NePlatformType.Switchable){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				i.properties.add(NeProperty.SwitchableStepOn);
				i.properties.add(NeProperty.SwitchableJumpOn);
				// Switch names end in their position: for "lever2" the last character "2" goes to
				// Mel.getInt, and regions "lever1" and "lever2" are loaded as region1 and region2.
				// The last character is cut from any name, digit or not.
				i.variables.put("position", Mel.getInt(name.substring(name.length()-1, name.length())));
				i.variables.put("region1", game.getRegion(name.substring(0, name.length()-1)+"1"));
				i.variables.put("region2", game.getRegion(name.substring(0, name.length()-1)+"2"));
			}
			else if (type == NePlatformType.SwitchableOnce){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				// SwitchableOnce adds hitting and a once-only flag to step and jump switching.
				i.properties.add(NeProperty.SwitchableHit);
				i.properties.add(NeProperty.SwitchableStepOn);
				i.properties.add(NeProperty.SwitchableJumpOn);
				i.properties.add(NeProperty.SwitchableOnce);
				i.variables.put("position", Mel.getInt(name.substring(name.length()-1, name.length())));
				i.variables.put("region1", game.getRegion(name.substring(0, name.length()-1)+"1"));
				i.variables.put("region2", game.getRegion(name.substring(0, name.length()-1)+"2"));
			}
			else if (type == NePlatformType.SwitchableTimed){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData)i.nucleus.body.getUserData()).value = -1;
				i.properties.add(NeProperty.SwitchableTimed);
				i.properties.add(NeProperty.Transparent);
				// Timed switches read switch:time from name+":switchtime", are Transparent and
				// carry user value -1.
				i.variables.put("switch:time", NePlatformerGame.settings.elementsVariables.get(name+":switchtime"));
				i.variables.put("position", Mel.getInt(name.substring(name.length()-1, name.length())));
				i.variables.put("region1", game.getRegion(name.substring(0, name.length()-1)+"1"));
				i.variables.put("region2", game.getRegion(name.substring(0, name.length()-1)+"2"));
			}
			else if (type == NePlatformType.SwitchableTransparent){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData)i.nucleus.body.getUserData()).value = -1;
				i.properties.add(NeProperty.SwitchableStepOn);
				i.properties.add(NeProperty.SwitchableJumpOn);
				i.properties.add(NeProperty.SemiTransparent);
				i.variables.put("position", Mel.getInt(name.substring(name.length()-1, name.length())));
				i.variables.put("region1", game.getRegion(name.substring(0, name.length()-1)+"1"));
				i.variables.put("region2", game.getRegion(name.substring(0, name.length()-1)+"2"));
			}
			else if (type == NePlatformType.SwitchableByWeight){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData)i.nucleus.body.getUserData()).value = -1;
				i.properties.add(NeProperty.SwitchableStepOn);
				i.properties.add(NeProperty.SwitchableJumpOn);
				i.properties.add(NeProperty.SemiTransparent);
				// Weight switches also react to objects, and the body is kept awake.
				i.properties.add(NeProperty.SwitchableByObjects);
				i.properties.add(NeProperty.SwitchableByWeight);
				i.nucleus.body.setSleepingAllowed(false);
				i.variables.put("position", Mel.getInt(name.substring(name.length()-1, name.length())));
				i.variables.put("region1", game.getRegion(name.substring(0, name.length()-1)+"1"));
				i.variables.put("region2", game.getRegion(name.substring(0, name.length()-1)+"2"));
			}
			else if (type == NePlatformType.SwitchableDirectionalTransparent){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData)i.nucleus.body.getUserData()).value = -1;
				i.properties.add(NeProperty.SwitchableStepOn);
				i.properties.add(NeProperty.SwitchableJumpOn);
				i.properties.add(NeProperty.SwitchableDirectional);
				i.properties.add(NeProperty.SemiTransparent);
				i.variables.put("position", Mel.getInt(name.substring(name.length()-1, name.length())));
				i.variables.put("region1", game.getRegion(name.substring(0, name.length()-1)+"1"));
				i.variables.put("region2", game.getRegion(name.substring(0, name.length()-1)+"2"));
			}
			else if (type == NePlatformType.SwitchableOnceTransparent || type == NePlatformType.SwitchableOnceTransparentByObjects){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				((NeElementData)i.nucleus.body.getUserData()).value = -1;
				i.properties.add(NeProperty.SwitchableHit);
				i.properties.add(NeProperty.SwitchableStepOn);
				i.properties.add(NeProperty.SwitchableJumpOn);
				i.properties.add(NeProperty.SwitchableOnce);
				i.properties.add(NeProperty.SemiTransparent);
				if (type == NePlatformType.SwitchableOnceTransparentByObjects){
					i.properties.add(NeProperty.SwitchableByObjects);
				}
				i.variables.put("position", Mel.getInt(name.substring(name.length()-1, name.length())));
				i.variables.put("region1", game.getRegion(name.substring(0, name.length()-1)+"1"));
				i.variables.put("region2", game.getRegion(name.substring(0, name.length()-1)+"2"));
			}
			else if (type == NePlatformType.BouncyBall || type == NePlatformType.BouncyHalfBall || type == NePlatformType.BouncyBallDirectional){
				// Bouncy balls lock rotation, get a bounce animation and a force defaulting to 10,
				// both overridable per name; the body angle is reset to 0 and the image does not
				// follow the body.
				i.nucleus.body.setFixedRotation(true);
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				if (type == NePlatformType.BouncyHalfBall){
					i.properties.add(NeProperty.Bouncy);
					i.variables.put("bounceanim", NeCommonAnimations.BounceUpDown);
				} 
				else if (type == NePlatformType.BouncyBallDirectional){
					i.properties.add(NeProperty.BouncyBallDirectional);
					i.variables.put("bounceanim", NeCommonAnimations.BounceCenter);
				}
				else{
					i.properties.add(NeProperty.BouncyBall);
					i.variables.put("bounceanim", NeCommonAnimations.BounceCenter);
				}

				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":bounceanim")){
					i.variables.put("bounceanim", (NeCommonAnimations)NePlatformerGame.settings.elementsVariables.get(name+":bounceanim"));
				}
				
				i.variables.put("force", 10f);
				if (NePlatformerGame.settings.elementsVariables.containsKey(name+":force")){
					i.variables.put("force", (Float)NePlatformerGame.settings.elementsVariables.get(name+":force"));
				}
				
				i.followPhysics = false;
				i.nucleus.body.setTransform(i.nucleus.body.getPosition(), 0);
			}
			else if (type == NePlatformType.SimpleRope){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				// Ropes and handles differ only in attachedLength, 5 versus 0.1; both use
				// attachedX 0 and attachedY = height.
				i.properties.add(NeProperty.Attachable);
				i.variables.put("attachedX", 0.0f);
				i.variables.put("attachedY", i.getHeight());
				i.variables.put("attachedLength", 5.0f);
			}
			else if (type == NePlatformType.SimpleHandle){
				((NeElementData)i.nucleus.body.getUserData()).type = NeElementType.Object;
				i.properties.add(NeProperty.Attachable);
				i.variables.put("attachedX", 0.0f);
				i.variables.put("attachedY", i.getHeight());
				i.variables.put("attachedLength", 0.1f);
			}
			
			// phys asleep
			
			if (NePlatformerGame.settings.elementsVariables.containsKey(name+":physAsleep")){
				// Only an explicit false has an effect, disabling sleeping; true leaves the body
				// as it is.
				boolean asleep = (Boolean)NePlatformerGame.settings.elementsVariables.get(name+":physAsleep");
				if (!asleep){ if (i.nucleus!=null && i.nucleus.body!=null) i.nucleus.body.setSleepingAllowed(false); }
			}
			
			// Common tail for every platform except RunningAnimal: name, objects list,
			// putIntoPlace, then CustomBlock.configure for Custom.
			i.setName(name);
			game.elements.objects.add(i);
			putIntoPlace(i, data);
			
			if (type == NePlatformType.Custom){
				CustomBlock custom = (CustomBlock)NePlatformerGame.settings.elementsVariables.get(name+":customblock");
				custom.configure(game, i);
			}
			}
		}else if (name.equals(NePlatformerGame.settings.elementArrowNoFollow)){
			// A no-follow area adds nothing to the world: the NeWall built from the rectangle only
			// tests which level children lie inside it. NeActorPlus children inside get
			// DontFollowArrows, other NeActor children get type -100. The work repeats for each
			// entry in game.elements.motions, so with no motions nothing is marked.
			NeWall wall = new NeWall(xxx, yyy, width, height);
			for (NeMotion motion:game.elements.motions){
				for (Actor a:game.grLevel.getChildren()){
					if (wall.hasInside(a)){
						if (a instanceof NeActorPlus){
							a = (NeActorPlus)a;
							((NeActorPlus) a).properties.add(NeProperty.DontFollowArrows);
						}else if (a instanceof NeActor){
							a = (NeActor)a;
							((NeActor) a).type = -100;
						}
					}
				}
			}
		}else if (name.equals(NePlatformerGame.settings.elementArrow)){
			// Each arrow name maps to its own element type; all arrows are built by addArrow.
			addArrow(NeElementType.Arrow, name, xxx, yyy, rr, width, height, data);
		}else if (name.equals(NePlatformerGame.settings.elementArrowDouble)){
			addArrow(NeElementType.ArrowDouble, name, xxx, yyy, rr, width, height, data);		
		}else if (name.equals(NePlatformerGame.settings.elementArrowCurved)){
			addArrow(NeElementType.ArrowCurve, name, xxx, yyy, rr, width, height, data);		
		}else if (name.equals(NePlatformerGame.settings.elementArrowDoubleStop)){
			addArrow(NeElementType.ArrowDoubleStop, name, xxx, yyy, rr, width, height, data);		
		}else if (name.equals(NePlatformerGame.settings.elementArrowEye)){
			addArrow(NeElementType.ArrowEye, name, xxx, yyy, rr, width, height, data);	
		}else if (name.equals(NePlatformerGame.settings.elementArrowField)){
			addArrow(NeElementType.ArrowField, name, xxx, yyy, rr, width, height, data);		
		}else if (name.equals(NePlatformerGame.settings.elementArrowRound)){
			addArrow(NeElementType.ArrowRound, name, xxx, yyy, rr, width, height, data);	
		}else if (name.equals(NePlatformerGame.settings.elementArrowStop)){
			addArrow(NeElementType.ArrowStop, name, xxx, yyy, rr, width, height, data);	
		}else if (name.equals(NePlatformerGame.settings.elementArrowStopStop)){
			addArrow(NeElementType.ArrowStopStop, name, xxx, yyy, rr, width, height, data);	
		}else if (name.equals(NePlatformerGame.settings.elementArrowX2)){
			addArrow(NeElementType.ArrowX2, name, xxx, yyy, rr, width, height, data);		
		}else if (name.equals(NePlatformerGame.settings.elementArrowX3)){
			addArrow(NeElementType.ArrowX3, name, xxx, yyy, rr, width, height, data);	
		}else if (name.equals(NePlatformerGame.settings.elementArrowX4)){
			addArrow(NeElementType.ArrowX4, name, xxx, yyy, rr, width, height, data);	
		}else if (name.equals(NePlatformerGame.settings.elementArrowD2)){
			addArrow(NeElementType.ArrowD2, name, xxx, yyy, rr, width, height, data);	
		}else if (name.equals(NePlatformerGame.settings.elementArrowD3)){
			addArrow(NeElementType.ArrowD3, name, xxx, yyy, rr, width, height, data);	
		}else if (name.equals(NePlatformerGame.settings.elementArrowD4)){
			addArrow(NeElementType.ArrowD4, name, xxx, yyy, rr, width, height, data);	
		}else if (name.equals(NePlatformerGame.settings.elementArrowIgnore)){
			addArrow(NeElementType.ArrowIgnore, name, xxx, yyy, rr, width, height, data);	
		}

		else if (NePlatformerGame.settings.animatedManually.containsKey(name)){
			// Manually animated names not matched above become layered NeObjects with no body.
			NeActor i = createMultipleAnimated(name, xxx, yyy, rr, width, height);
			if (i!=null){ putIntoPlace(i, data); }
			
		}
		
		else if (NePlatformerGame.settings.helpers.containsKey(name)){
			// Helpers expand into further images through executeHelper, which calls newImage
			// again.
			executeHelper(name,xxx,yyy,rr,width,height, data);
			
		}else{
	     
			MaImage i;
	         
			// onmousedown "shadered" selects MaImageShader as the image class.
			if (data.containsKey("onmousedown") && data.get("onmousedown").equals("shadered")){
				Logg.list("SHADERED");
				i = game.addImage(new MaImageShader(), name, xxx, yyy, rr, width, height);
			}else{
				i = game.addImage(new MaImage(), name, xxx, yyy, rr, width, height);
			}
	         	 
	        game.grLevel.addActor(i);
	         // An image with no region is hidden and stored in anchors by name; newRect looks
	         // these up for "anchor:" walls, so such images must be created before the rectangles
	         // that refer to them.
	         if (i.region==null){
	        	 i.setVisible(false);
	        	 game.elements.anchors.put(name, i);
	         }
	         
	         
	         putIntoPlace(i, data);

		}
		
	}
	
	
	/**
	 * Expands a helper element. Image draws one image named by the helper's "name", centred in the
	 * drawn box at the helper's width and height: a 200x200 box with a 100x100 image starts at
	 * x+50, y+50. Tile kinds fill the box with a grid. data is modified in place (name, r, g, b)
	 * and passed to newImage for every piece.
	 */
	public void executeHelper(String name, float x, float y, float r, float wi, float he, HashMap<String, String> data){
		NeHelperType type = NePlatformerGame.settings.helpers.get(name);
		MaVariables data2 = NePlatformerGame.settings.helpersVariables.get(name);
		
		if (type==NeHelperType.Image){
			float width = data2.getFloat("width", wi);
			float height = data2.getFloat("height", he);
			String name2 = data2.getString("name","");
			data.put("name", name2);
			
			newImage(x+(wi-width)/2, y+(he-height)/2, width, height, r, data);
		}
		else if (type==NeHelperType.Tile || type==NeHelperType.TileDeep || type==NeHelperType.TileDeepHorizontal || type==NeHelperType.TileDeepSet){
			float width = data2.getFloat("wi", 100);
			float height = data2.getFloat("he", 100);
			// Counts round to the nearest whole tile and tiles are then stretched to fill exactly:
			// wi 250 with tile width 100 gives (int)3.0 = 3 tiles of about 83.3. A box less than
			// half a tile wide gives 0 and places no tiles.
			int countx = (int) (wi / width+0.5f);
			int county = (int) (he / height+0.5f);
			
			width = wi/countx;
			height = he/county;
			
			float xxx = x;
			float yyy = y;
			
			String tile = data2.getString("tile","");
			data.put("name", tile);
			
			// Colour strings start at "1" and carry over between cells, so Tile and TileDeepSet
			// pieces are all given "1", replacing any r, g, b from the drawing.
			String cr = "1", cg="1", cb="1";
			
			for (int i=0;i<countx;i++){
				for (int j=0;j<county;j++){
					xxx = x+i*width;
					yyy = y+j*height;
					
					// TileDeepSet picks a tile and angle per cell like a 3x3 keypad over column i
					// and row j: tile1, tile3, tile7 and tile9 for corners, tile2 and tile8 for
					// the j=0 and last rows, tile4 and tile6 for the first and last columns, tile5
					// inside. A missing key keeps the previous cell's tile; angles default to 0.
					// With one column, the i==0 corner checks win.
					if (type==NeHelperType.TileDeepSet){
						// 1 2 3 4 5 6 7 8 9
						if (i==0 && j==0){
							tile = data2.getString("tile1",tile);
							r  = data2.getInt("tile1angle",0);
						} 
						else if (i==0 && j==county-1){
							tile = data2.getString("tile7",tile);
							r  = data2.getInt("tile7angle",0);
						} 
						else if (i==countx-1 && j==county-1){
							tile = data2.getString("tile9",tile);
							r  = data2.getInt("tile9angle",0);
						} 
						else if (i==countx-1 && j==0){
							tile = data2.getString("tile3",tile);
							r  = data2.getInt("tile3angle",0);
						} 
						else if (i==0){
							tile = data2.getString("tile4",tile);
							r  = data2.getInt("tile4angle",0);
						} 
						else if (j==0){
							tile = data2.getString("tile2",tile);
							r  = data2.getInt("tile2angle",0);
						}
						else if (i==countx-1){
							tile = data2.getString("tile6",tile);
							r  = data2.getInt("tile6angle",0);
						}
						else if (j==county-1){
							tile = data2.getString("tile8",tile);
							r  = data2.getInt("tile8angle",0);
						}
						else {
							tile = data2.getString("tile5",tile);
							r  = data2.getInt("tile5angle",0);
						}
						data.put("name", tile);
					}
					
					else {
						// TileDeep darkens towards the middle: in an 8x8 grid, indexes 3 to 5 on
						// both axes get r2, g2, b2 (default 0.8), the ring at indexes 2 to 6 gets
						// r1 (0.9), the rest r0 (1). TileDeepHorizontal applies the same bands by
						// row only.
						if (type==NeHelperType.TileDeep ){
							if (i>2 && i<countx-2 && j>2 && j<county-2){
								cr = data2.getString("r2", "0.8");
								cg = data2.getString("g2", "0.8");
								cb = data2.getString("b2", "0.8");
							}else if (i>1 && i<countx-1 && j>1 && j<county-1){
								cr = data2.getString("r1", "0.9");
								cg = data2.getString("g1", "0.9");
								cb = data2.getString("b1", "0.9");
							}else{
								cr = data2.getString("r0", "1");
								cg = data2.getString("g0", "1");
								cb = data2.getString("b0", "1");
							}
						}
						else if (type==NeHelperType.TileDeepHorizontal ){
							if ( j>2 && j<county-2){
								cr = data2.getString("r2", "0.8");
								cg = data2.getString("g2", "0.8");
								cb = data2.getString("b2", "0.8");
							}else if ( j>1 && j<county-1){
								cr = data2.getString("r1", "0.9");
								cg = data2.getString("g1", "0.9");
								cb = data2.getString("b1", "0.9");
							}else{
								cr = data2.getString("r0", "1");
								cg = data2.getString("g0", "1");
								cb = data2.getString("b0", "1");
							}
						}
					}
					
					data.put("r", cr);
					data.put("g", cg);
					data.put("b", cb);
					
					newImage(xxx, yyy, width, height, r, data);
				}
			}
		}
	}


	/**
	 * Names in multiplyPerCharacter are created once per player: the loop adds game.multiplayer-1
	 * copies and the final call one more, so 3 players give 3 calls and 1 player only the final
	 * call.
	 */
	@Override
	public void newImage(float xxx, float yyy, float width, float height, float rr, HashMap<String, String> data){
		String name = data.get("name");
		
		if (NePlatformerGame.settings.multiplyPerCharacter.contains(name)){
			for (int i=1;i<game.multiplayer;i++){
				create(xxx, yyy, width, height, rr, data);
			}
		}
		create(xxx, yyy, width, height, rr, data);
		
	}
	

	@Override
	public void newRect(float xxx, float yyy, float width, float height, float rr, HashMap<String, String> data) {
		// Returns at once when game.elements is null, so nothing is built before the element
		// containers exist.
		if (game.elements==null) return;
		
		String name = "";
		
		if (data.containsKey("name")){
			name = data.get("name");
		}
		
		// Rectangles are classified by their color attribute: #000000 gives Wall, #440000
		// WallNoSlide, #202020 WallSlippery and #808080 WallAutomove.
		if (data.get("color").equals("#000000") || data.get("color").equals("#440000") || data.get("color").equals("#202020") || data.get("color").equals("#808080")){
			NeElementType type = NeElementType.Wall;
			if (data.get("color").equals("#440000")){type = NeElementType.WallNoSlide;}
			else if (data.get("color").equals("#202020")){type = NeElementType.WallSlippery;}
			else if (data.get("color").equals("#808080")){type = NeElementType.WallAutomove;}
			
			// "anchor:gear" walls pivot around the centre of the hidden anchor image "gear": the
			// wall is kinematic, free to rotate and given the "attach" action. If no such anchor
			// exists, the rectangle creates nothing.
			if (data.containsKey("onload") && data.get("onload").startsWith("anchor:")){
				String[] s = data.get("onload").split("\\:");
				MaImage anchor = game.elements.anchors.get(s[1]);

				if (anchor!=null){
					 NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy, width, height), rr, type,0,anchor.getCenterX(),anchor.getCenterY());
					 checkAttributeData(wall, data);
					 wall.rotate = true;
					 wall.nucleus.body.setFixedRotation(false);
					 wall.nucleus.body.setType(BodyType.KinematicBody);
					 Msi.addToDo("attach",wall);
				}
				
			}else if (data.containsKey("onload") && data.get("onload").startsWith("nojumpoff")){
				
				// An onload starting with "nojumpoff" forces WallNoSlide whatever the color gave.
				type = NeElementType.WallNoSlide;
				NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy, width, height), rr, type,0);
				checkAttributeData(wall, data);
				
			}else{
				NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy, width, height), rr, type,0);
				checkAttributeData(wall, data);
			}
		}
		
		else if (data.get("color").equals("#444444")){
			
			NeWall wall;
			
			// #444444 walls are Wall, or WallNoSlide with onload exactly "nojumpoff"; they do not
			// rotate and get the "attach" action only when there is no onload at all.
			if (data.containsKey("onload") && data.get("onload").equals("nojumpoff")){
				wall = game.elements.addWall(name, new NeWall(xxx, yyy, width, height), rr, NeElementType.WallNoSlide,0);
			}else{
				wall = game.elements.addWall(name, new NeWall(xxx, yyy, width, height), rr, NeElementType.Wall,0);
			}

			checkAttributeData(wall, data);
			 wall.rotate = false;
			 
			 if (!data.containsKey("onload")){
				 Msi.addToDo("attach",wall);
			 }
		}

		else if (data.get("color").equals("#ff00ff")){
			NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy, width, height), rr, NeElementType.Transparent,0);
			checkAttributeData(wall, data);
		}else if (data.get("color").equals("#0000ff")){
			// #0000ff keeps only the half starting at yyy+height/2 as a one-way wall; #0080ff uses
			// the whole rectangle.
			NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy+(height/2), width, height/2), rr, NeElementType.OneWayWall,0);
			checkAttributeData(wall, data);
		}else if (data.get("color").equals("#0080ff")){
			NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy, width, height), rr, NeElementType.OneWayWall,0);
			checkAttributeData(wall, data);	
		}
		
		else if (data.get("color").equals("#000044")){
			// #000044 is a one-unit strip at yyy+height-1, one-way and given the "attach" action.
			NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy+(height-1), width, 1), rr, NeElementType.OneWayWall,0);
			checkAttributeData(wall, data);	
			Msi.addToDo("attach",wall);
		}
		else if (data.get("color").equals("#ff8800")){
			NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy, width, height), rr, NeElementType.MonsterBarrier,0);
			checkAttributeData(wall, data);
		}else if (data.get("color").equals("#ffff00")){
			// #ffff00 rectangles become NePlace hidden places, also listed in places so later
			// foreground images can join them in putIntoPlace.
			NePlace place = (NePlace) game.elements.addWall(name, new NePlace(xxx,yyy,width,height), rr, NeElementType.PlaceHidden,0);
			game.elements.places.add(place);
			checkAttributeData(place, data);
		}else if (data.get("color").equals("#ffffff")){
			String onclick = data.get("onclick");
			// #ffffff with onclick "synchro:120" stores the point (xxx-50, Mel.getFloat("120"));
			// substring(8) drops the eight characters of "synchro:". Other such rectangles are
			// ignored.
			if (onclick!=null && onclick.startsWith("synchro:")){
				game.elements.synchro.add(new Vector2(xxx-50, Mel.getFloat(onclick.substring(8))));
			} 
			
		}
		else if (getAttribute(data,"color","none").equals("none")){
			// camera border
			
			MsiBorder b = new MsiBorder(SVGWidth/2+xxx,SVGHeight/2+yyy, width-SVGWidth,height-SVGHeight);
			// A color that is absent or "none" sets the camera border, centred at SVGWidth/2+xxx,
			// SVGHeight/2+yyy with the drawing size subtracted: a 3000 by 2000 rectangle in a 1000
			// by 800 drawing gives a 2000 by 1200 border.
			game.elements.smartcamera.cameraBorder = b;
			
		    checkAttributeData(b, data);
		    
		    // onclick FollowX or FollowY picks the camera strategy; otherwise it is left
		    // unchanged.
		    if (data.containsKey("onclick") && data.get("onclick").equals("FollowX")){
		    	game.elements.smartcamera.strategy = MsiSmartCamera.MsiSmartCameraStrategy.FollowX;
		    }
		    else if (data.containsKey("onclick") && data.get("onclick").equals("FollowY")){
		    	game.elements.smartcamera.strategy = MsiSmartCamera.MsiSmartCameraStrategy.FollowY;
		    }
		}
		
		else if (data.get("color").equals("#00ff00")){
			// #00ff00 gives an ActionBarrier wall; colors not listed here create nothing.
			NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy, width, height), rr, NeElementType.ActionBarrier,0);
			checkAttributeData(wall, data);

		}
		
	}
	

	/**
	 * Builds an NeObject between up to four extra layer images: image0 and image1 are added to the
	 * level before the object and image2 and image3 after it, so they draw behind and in front. It
	 * returns null as soon as game.addMultiple returns null for any layer; callers skip null.
	 */
	public NeActor createMultipleAnimated(String name, float xxx, float yyy, float rr, float width, float height){
		NeActor i = (NeActor) game.addImage(new NeObject(), name, xxx, yyy, rr, width, height);
		
		NeObject m = (NeObject) i;
		
		NeManualAnimations anim = NePlatformerGame.settings.animatedManually.get(name);
		
		if (NePlatformerGame.settings.animatedManuallyImage0before.containsKey(name)){
			 MaImage image = game.addMultiple(m, NePlatformerGame.settings.animatedManuallyImage0before.get(name), xxx, yyy, rr, width);
			 if (image==null){ return null; }
			 game.grLevel.addActor(image);
		}
			
		if (NePlatformerGame.settings.animatedManuallyImage1before.containsKey(name)){
			 MaImage image = game.addMultiple(m, NePlatformerGame.settings.animatedManuallyImage1before.get(name), xxx, yyy, rr, width);
			 if (image==null){ return null; }
			 game.grLevel.addActor(image);
		}		 
		
		game.grLevel.addActor(i);
						
		if (NePlatformerGame.settings.animatedManuallyImage2after.containsKey(name)){
			 MaImage image = game.addMultiple(m, NePlatformerGame.settings.animatedManuallyImage2after.get(name), xxx, yyy, rr, width);
			 if (image==null){ return null; }
			 game.grLevel.addActor(image);
	    }	
		
		if (NePlatformerGame.settings.animatedManuallyImage3after.containsKey(name)){
			MaImage image = game.addMultiple(m, NePlatformerGame.settings.animatedManuallyImage3after.get(name), xxx, yyy, rr, width);
			if (image==null){ return null; }
			game.grLevel.addActor(image);
	    }
		
		if (anim.frameNumber()>0){
			// Frame regions come from the name without its last character plus the frame index:
			// "fan3" with 4 frames loads "fan0" to "fan3" into region0 to region3.
			String s = name.substring(0,name.length()-1);
			int frames = anim.frameNumber();
			
			for (int j=0;j<frames;j++){
				m.variables.put("region"+j, game.getRegion(s+j));
			}
		}
		
		// animate runs last, once layers and frame regions are set.
		anim.animate(m);
		
		return i;
	}

	@Override
	public void newText(float xxx, float yyy, float width, float height, float rr, Color color,  HashMap<String, String> data) {
		String text = data.get("text");
		
		// special texts
		 
		if (text.startsWith("onload:")){
			// Text starting with "onload:", or "desktop:" on desktop only, runs the rest of the
			// text through game.execute; the label check below is separate, so such a text can
			// also be shown.
			game.execute(null, text.substring(new String("onload:").length()) );
		}
		else if (text.startsWith("desktop:") && App.isSystem(MaSystem.Desktop)){
			game.execute(null, text.substring(new String("desktop:").length()) );
		}
		
		if (data.get("title").startsWith("_goodtext") || data.get("title").startsWith("__")){
			// Font scale is the drawn height over a reference of 70: a 35-high text is drawn at
			// half scale, and its width is the font's measured width times that factor.
			float fontHeight = 70;

			float f = Msi.getFontBoundsWidth(game.font, text)*(height/fontHeight);
			
			MaInText e = (MaInText) game.addText(game.grLevel, new MaInText(game.app.gl(text),game.font), (int)xxx, (int)yyy, (int)(f), (int)height,1,1,8,false);
			
			e.setRotation(rr);

			e.label.setColor(color);
			e.label.setFontScale(height/fontHeight, height/fontHeight);
			
			// Labels are kept in named under their title, like titled objects in
			// checkAttributeData.
			game.elements.named.put(data.get("title"), e);
		}

	}


	@Override
	public void newPath(Array<Vector2> path, HashMap<String, String> data) {
		// Paths build nothing; they are stored in named under their title.
		game.elements.named.put(data.get("title"), path);
	}
	
	public void addArrow(NeElementType type, String name, float xxx, float yyy, float rr, float width, float height, HashMap<String, String> data){
		// Arrows are built as walls from the absolute size, then made dynamic, gravity-free, very
		// heavy (mass 1e8) sensors.
		float f = width<0?-width:width;
		float f1 = height<0?-height:height;
		
		NeWall wall = game.elements.addWall(name, new NeWall(xxx, yyy, f, f1), rr, type,0);
		
		checkAttributeData(wall, data);
			
		wall.nucleus.body.setType(BodyType.DynamicBody);
		wall.nucleus.body.setGravityScale(0);			 
		MaPhys.setMass(wall.nucleus.body, 100000000f);
		game.elements.world.phys.convertToSensor(wall.nucleus.body, true);
		
		// All arrows except ArrowEye are deactivated, get category 1 and are listed in walls;
		// ArrowEye stays active.
		if (type != NeElementType.ArrowEye){
			wall.nucleus.body.setActive(false);
			wall.category = 1;
			if (!game.elements.walls.contains(wall,false)){ game.elements.walls.add(wall); }
		}
	}



}
