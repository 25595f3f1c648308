package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaControllerMapping;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

	BArm arms;
	MaImage barrier;

	BrikEditor editor;
	
	BState state=new BState();
	
	IntArray wallItemsLeft=new IntArray();
	IntArray wallItemsRight=new IntArray();
	IntArray wallItemsTop=new IntArray();
	IntArray wallItemsBottom=new IntArray();
	IntArray wallItemsBarrier=new IntArray();
	
	Array<BWall> wallObjects=new Array<BWall>();
	Array<MaImage> wallKeys=new Array<MaImage>();
	
	float resolution=1;
	
	Array<Body> topWalls;	
	
	BApp ap;
	
	TextureAtlas atlas;
	TextureAtlas atlas2;
	
	MaController controller;
	
	public String getLevelName(int level,char episode,boolean full){
		// Returned for any episode letter not listed below.
		String ret="Mystery Level";
		if(full){
			if (episode=='l') ret="Level "+this.state.level;
			else if(episode=='b') ret="Bonus "+this.state.level;
			else if(episode=='a') ret="Arena "+this.state.level;
			else if(episode=='x') ret="Remix "+this.state.level;
			else if(episode=='c') ret="Level C"+this.state.level;
			else if(episode=='e') ret="Level E"+getEditorLevelNr(this.state.level);
		}else{
			if (episode=='l') ret=""+this.state.level;
			else if(episode=='b') ret="B"+this.state.level;
			else if(episode=='a') ret="A"+this.state.level;
			else if(episode=='s') ret="S"+this.state.level;
			else if(episode=='r') ret="R"+this.state.level;
			else if(episode=='c') ret="C"+this.state.level;
			else if(episode=='e') ret="E"+getEditorLevelNr(this.state.level);
		}
		return ret;
	}
	
	
	
	@Override
	public void afterLoading(Group gr){
		
		if(this.round.startsWith("editor")){
			this.editor.loaded(gr);
		}else{
		
		if (this.round.startsWith("selectepisode")){				
			if (App.isSystem(MaSystem.TV)){
				MaText editorinfo=specialText("_editor_info");
				// Returning here skips all the rest of the loading, including the progress labels.
				if (editorinfo==null) return;
				MaInImage editorbutton=getSpecialInImage("_editor_button");
				editorinfo.setText("ONLY AVAILABLE ON TABLETS AND PHONES");
				editorbutton.setTouchable(Touchable.disabled);
				editorbutton.getColor().a=0.5f;
				
			}
			// Without premium the editor button leads to the upgrade action instead.
			if (App.premium==false){
				if (App.isSystem(MaSystem.GooglePlay)==false){
					MaText adinfo=specialText("_editor_ad");
					adinfo.remove();
				}
				MaText editorinfo=specialText("_editor_info");
				MaInImage editorbutton=getSpecialInImage("_editor_button");
				editorinfo.setText("UPGRADE TO PREMIUM");
				editorbutton.click="getextreme";
			}else{
				MaText adinfo=specialText("_editor_ad");
				adinfo.remove();
			}
		}
			
		Preferences p = Gdx.app.getPreferences(getProgressCode());
		for(Actor a:gr.getChildren()){
			if(a instanceof MaInText){
				String t=((MaInText)a).title;
				if(t.startsWith("shortinfo")){
					
				}else if(t.startsWith("_epinfo")){ //episode information
					String s[]=t.split("\\-");
					int solved=0;
					int total=0;
					// s[1] picks the group: "0" counts 'c' levels, "1" counts 'l', 'b' and 'a' up
					// to 217 each, "100" counts 'x'.
					if(s[1].equals("0")){
						total=lastLevel('c');
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'c');
							if (status>=0) solved++;
						}
					} else if(s[1].equals("1")){
						total=217;
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'l');
							if (status>=0) solved++;
						}
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'b');
							if (status>=0) solved++;
						}
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'a');
							if (status>=0) solved++;
						}
					} else if(s[1].equals("100")){
						total=lastLevel('x');
						for(int i=1;i<total+1;i++){
							int status=loadLevelStatus(i,'x');
							if (status>=0) solved++;
						}
					}
					((MaInText)a).setText(gl("solved:")+" "+solved+"/"+total);
				}else if(t.startsWith("_hs")){
					((MaInText)a).setText("");
				}else if(t.startsWith("_sb2")||t.startsWith("_sb3")){
					
				} else if(t.startsWith("_score")){
					((MaInText)a).setText("0");
				} else if(t.startsWith("_level")||t.startsWith("_levelname")){
					((MaInText)a).setText(this.getLevelName(state.level, state.episode,true));
				}else if(this.controller!=null && t.startsWith("_pause")){
					String s="";
					// Lists every mapping's Back button, separated by "/".
					for(MaControllerMapping m:this.controller.mappings){
						s+=m.getButtonName(MaControllerKey.Back)+"/";
					}
					if(s.length()>2) s.substring(0, s.length()-3);
					((MaInText)a).setText(s);
				}
				
			}else if(a instanceof MaInImage){
				MaInImage i=(MaInImage)a;
				String title=i.title;
				String t=i.click;
				
				if (title==null) title="";
				
				if(title.startsWith("_whiteblocks")){
					i.setVisible(false);
					i.addAction(Actions.removeActor());
					// The placeholder image is always removed; a real brick takes its place only
					// in mode 0.
					if (this.state.mode==0){
						BBrick brick=this.addBrick(i.getX(), i.getY(), i.getRotation(), i.getWidth(), i.getHeight(), "brik-white", "", 0, "");
						brick.getColor().a=0.6f;
					}
								
				} else if(title.startsWith("_left")||title.startsWith("_right")){
					// Alpha is set before the BWall is built so the wall records the changed
					// value.
					i.getColor().a=0;
					this.wallKeys.add(i);
					this.wallObjects.add(new BWall(i.getX(),i.getY(),i.getColor().a,i));
					// The index is the position just appended to wallKeys and wallObjects, so
					// those two arrays must always grow together.
					if (title.startsWith("_left")) this.wallItemsLeft.add(this.wallKeys.size-1);
					else if (title.startsWith("_right")) this.wallItemsRight.add(this.wallKeys.size-1);
					Body body= MaPhysScreen.phys.addRectangle(i.getX()+i.getWidth()/2, i.getY(), i.getWidth(),i.getHeight(), 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					// User-data tags: 1 top, 2 left, 3 right, 4 bottom, 11 barrier.
					if (title.startsWith("_left")) body.setUserData(new BBData(2,i));
					else body.setUserData(new BBData(3,i));
					MaPhysScreen.phys.setFriction(body, 1);
				} else if(title.startsWith("_sb1")){
					if (App.subsystem==MaSystem.TV){
						if (title.equals("_sb1")){
							a.setVisible(false);
						}
					}
				}else if(title.startsWith("_topborder")){
					this.wallKeys.add(i);
					this.wallObjects.add(new BWall(i.getX(),i.getY(),i.getColor().a,i));
					this.wallItemsTop.add(this.wallKeys.size-1);
					// Anchored at the corner and five times the image height, unlike the centred
					// side and bottom walls.
					Body body= MaPhysScreen.phys.addRectangleNotCentered(i.getX(), i.getY(), i.getWidth(),i.getHeight()*5, 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(1,i));
					MaPhysScreen.phys.setFriction(body, 1);
					topWalls.add(body);
				}else if(title.startsWith("_bottomborder")){
					i.getColor().a=0.4f;
					this.wallKeys.add(i);
					this.wallObjects.add(new BWall(i.getX(),i.getY(),i.getColor().a,i));
					this.wallItemsBottom.add(this.wallKeys.size-1);
					Body body= MaPhysScreen.phys.addRectangle(i.getX(), i.getY()+i.getHeight()/2, i.getWidth(),i.getHeight(), 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(4,i));
					MaPhysScreen.phys.setFriction(body, 1);
				}else if(title.startsWith("_line")){
					// remember the full width and start the line collapsed
					i.value=i.region.getRegionWidth();
					i.region.setRegionWidth(0);
					i.setWidth(0);
				}else if(title.startsWith("_barrier")){
					this.barrier=i;
					i.getColor().a=0.4f;
					this.wallKeys.add(i);
					this.wallObjects.add(new BWall(i.getX(),i.getY(),i.getColor().a,i));
					this.wallItemsBarrier.add(this.wallKeys.size-1);
					// A barrier at y 900 gives 770 for barriery and 930 for ballbarriery.
					this.state.barriery=i.getY()-130;
					this.state.ballbarriery=i.getY()+30;
					Body body= MaPhysScreen.phys.addRectangle(i.getX()+i.getWidth()/2, i.getY()+i.getHeight()/2, i.getWidth(),i.getHeight(), 1);
					body.setFixedRotation(true);
					body.setGravityScale(0);
					body.setType(BodyDef.BodyType.StaticBody);
					body.setUserData(new BBData(11,i));
					MaPhysScreen.phys.setFriction(body, 1);
				}else if(title.startsWith("episode") || title.startsWith("cepisode")){ //episode buttons
					int e=getEpisodeStatus(title);
					if (e==-1){
						// The turns add up to zero, so each loop ends at the starting angle.
						a.addAction(Actions.sequence(Actions.delay(100.0f),Actions.forever(Actions.sequence(Actions.rotateBy(5.0f,30),Actions.rotateBy(-10.0f,60),Actions.rotateBy(10.0f,60),Actions.rotateBy(-10.0f,60),Actions.rotateBy(5.0f,30)))));
					}else if(e==-2){
						((MaInImage)a).getColor().r=0.3f;
						((MaInImage)a).getColor().g=0.3f;
						((MaInImage)a).getColor().b=0.3f;
						((MaInImage)a).getColor().a=1;
					}
				}else if(title.startsWith("requires") || title.startsWith("bonusrequires")){
					
					String[] s=title.split("\\-");
					if (s[1].equals("levels")){
						//check requirements
						boolean setToActive=true;
						int count=0;
						int howmany=s.length-2;
						// Each part after "requires-levels" is a progress key; a missing (-2) or
						// unsolved (-1) entry counts against it.
						for(int index=0;index<howmany;index++){
							int e=p.getInteger(s[index+2],-2);
							if (e<0) count++;
						}
						// Stays active while at most one of several listed levels is unsolved,
						// e.g. "requires-levels-l5-l6" with only l6 unsolved; a single listed
						// level must be solved.
						if (count>1 || (count==1 && howmany<=1)){
							this.setButtonNotActive(title.charAt(0),a);
							setToActive=false;
						}
						// The first letter of the title ('r' or 'b') tells the button kind.
						if (setToActive) this.setButtonActive(title.charAt(0),a,p.getInteger(t,-2));
					}
				}	
				
				
				// A click like "level-l12" gives type 'l' and level 12.
				if (t.startsWith("level-")){
					t=t.substring(6);
					this.setLevelButton(p,gr, a, getInt(t.substring(1)), t.charAt(0));
				}
			}
		}
		} //editor
	}
	
	public int getEpisodeStatus(String title){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		int e=p.getInteger(title,-2);
		// The first episodes count as open (-1) before anything is stored.
		if (title.equals("episode1") && e==-2){
			e=-1;
		}
		if (title.equals("cepisode1") && e==-2){
			e=-1;
		}
		if (title.equals("episode1x") && e==-2){
			e=-1;
		}
		return e;
	}
	
	public int setEpisodeStatus(String title,int value){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		int e=p.getInteger(title,-2);
		if (title.equals("episode1") && e==-2){
			e=-1;
		}
		if (title.equals("cepisode1") && e==-2){
			e=-1;
		}
		if (title.equals("episode1") && e==-2){
			e=-1;
		}
		return e;
	}
	
	public int loadLevelStatus(int number,char type){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		
		// Key is type then number, e.g. "l12", and must match getLevelCode.
		int e=p.getInteger(""+type+number,-2);
				
		// -2 means no stored status; the first levels of 'l', 'c' and 'x' count as open (-1)
		// without one.
		if (number<=7 && type=='l' && e==-2){
			e=-1;
		}
		if (number<=5 && type=='c' && e==-2){
			e=-1;
		}
		if (number<=7 && type=='x' && e==-2){
			e=-1;
		}
		return e;
	}
	
	public int loadLevelHighscore(int number,char type){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		int e=p.getInteger(""+type+number+"hs",0);
		return e;
	}
	
	public void saveLevelHighscore(int number,char type,int value){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		// Writes only on a higher score; with the default of 0 a first positive score is saved.
		if (this.loadLevelHighscore(number, type)<value){
			p.putInteger(""+type+number+"hs",value);
			p.flush();
		}
	
	}
	
	public void saveLevelStatus(int number,char type,int value){
		Preferences p = Gdx.app.getPreferences(this.getProgressCode());
		p.putInteger(this.getLevelCode(number, type),value);
		p.flush();
	}
	
	public String getLevelCode(int number,char type){
		return ""+type+number;
	}
	
	public void setLevelButton(Preferences p,Group gr,Actor a,int number, char type){
		int e=this.loadLevelStatus(number, type);
		// Both open (-1) and solved (0 or more) levels get a number label.
		if (e>=-1){
			String text=""+number;
			if (type=='b') text="B"+number;
			else if (type=='a') text="A"+number;
			else if (type=='s') text="S"+number;
			float w=0.7f;
			// Longer labels shrink: B levels from 20 use 0.5, and any number over 99 drops to 0.5.
			if (type=='b' && number<20) w=0.6f;
			else if (type=='b') w=0.5f;
			if (number>99) w=0.5f;
			
			// Three button widths wide and shifted left by one, so the label centres over the
			// button.
			MaText te=this.addText(gr,new MaText(text, new Color(1,1,1,1),font),(int)a.getX()-a.getWidth()*1.0f,(int)a.getY(),a.getWidth()*3,a.getHeight(),w,w,1,false);
			te.label.setBounds(0,0,a.getWidth()*3,a.getHeight()/1.0f);
			te.label.setWrap(true);
			te.label.setAlignment(1,1);
			te.label.setColor(0,0,0,1);
			
			
			this.enableLevelButton(a,e);
		}else{
			this.disableLevelButton(a);
		}
	}
	
	public MaText drawTitle(String s,Group gr){
		MaText t=this.addText(gr,new MaText(ap.gl(s), font),0,0,800, 100,1,1,1,false);
		t.label.setColor(0.9f,0.95f, 1, 1); //opaque white
		ap.order("ads:height");
		float h=ap.getIAnswer();
		// Lowered by the ad height so the title sits below the banner.
		t.setY(1265-t.getHeight()-h);
		t.addAction(Actions.sequence(Actions.alpha(0,0),Actions.alpha(1.0f, 20)));
		t.addAction(Actions.sequence(Actions.scaleTo(0,0),Actions.scaleTo(1,1,50,Interpolation.bounceOut)));
		return t;
	}
	
	public void drawStarParticles(Group g,int count){
		float mx=App.width/2.0f;
		float my=App.height/2.0f;
		
		for(int i=0;i<count;i++){
			int speed=Mel.rand(250,1050);
			float scale=Mel.rand(5,40)/10.0f;
			// Covers two full turns, which gives the same spread as one.
			float r=(float)(Math.random()*Math.PI*4);
			float pozx=(float)(Math.sin(r))*(App.height-App.px+300);
			float pozy=(float)(Math.cos(r))*(App.height-App.px+300);
			MaImage e=addElement(g,new MaImage(),"particle",mx,my,false);
			e.setColor(Mel.rand(7,10)/10.0f,Mel.rand(7,10)/10.0f,Mel.rand(7,10)/10.0f,1);
			e.addAction(Actions.forever(Actions.sequence(Actions.alpha(0), Actions.alpha(1.0f, speed/3), Actions.alpha(1, speed/3), Actions.alpha(1.0f, speed/3))));
			e.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0,0), Actions.scaleTo(scale,scale, speed))));
			e.addAction(Actions.forever(Actions.sequence( Actions.moveTo(mx,my), Actions.moveTo(pozx,pozy, speed)  )));
			// Advancing each particle by a random time keeps them out of step.
			e.act(Mel.rand(1,speed-1));
		}
	}
	
	
	@Override
	public TextureAtlas.AtlasRegion getRegion(String name){
		TextureAtlas.AtlasRegion r;
		// At half resolution a "-small" region is preferred when atlas2 has one.
		if (this.resolution==0.5f){
			r=atlas2.findRegion(name+"-small");
			if (r!=null) return r;
		}
		r=atlas2.findRegion(name);
		if (r==null){
			r=atlas.findRegion(name);
			if (r==null){
				// fall back to a lower-case variant, then to the reload image
				if (name.equals("replay")){
					r=this.getRegion("reload");
				}else if (name.contains("Case Conflict")==false){
					// The added suffix limits the lower-case retry to one step; the next miss logs
					// and uses "reload".
					r=this.getRegion(name.toLowerCase()+" (Case Conflict)");
				}else{
					Logg.log("No Such Region: "+name);
					r=this.getRegion("reload");
				}
			}
		}
		return r;
	}

		
	public float calculateAngle(float pos,int size){
		float width=400;
		if(size==-1) width=300;
		if(size==1) width=500;
		if(size==2) width=600;
		if(size==3) width=700;
		if(size==4) width=800;
		width*=0.4f;
		// With size 0 the width is 160, so pos -80 gives 0 degrees, 0 gives 90 and 80 gives 180.
		return ((width+pos)/width)*180-90;
	}
	
	public Vector2 calculateBallVelocity(Vector2 initialVelocity, float bouncePosition, int size){
		// Copies so the caller's vector is left unchanged; setAngle keeps the speed and only turns
		// the direction.
		Vector2 v=new Vector2(initialVelocity);
		v.setAngle(calculateAngle(bouncePosition,size));
		return v;
	}
	
	public void addArms(){
		App.playSound("guncock.ogg",1);
		this.arms=new BArm();
		this.arms.randomize(this);
	}
}
