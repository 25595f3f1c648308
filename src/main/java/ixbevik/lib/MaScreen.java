/*
 * A base libGDX screen that keeps a scene2d Stage on an ExtendViewport and drives a simple finish
 * cycle: update polls the back and menu keys, render clears and draws the stage and counts
 * finishIn down, and once finished is set the caller reads next() to get nextlevel. Touches are
 * turned into stage coordinates and hit-tested, and a tapped MaInImage has its click script run by
 * executeAction. executeAction reads a token script that either changes timing and easing state or
 * queues scene2d actions on an actor. Helpers place images, text, buttons and options, draw
 * full-screen backgrounds, and load SVG interfaces, choosing a platform-specific file when one
 * exists. Subclasses fill in the empty hooks such as back, menu, saveState, loadState and
 * getRegion.
 */
package ixbevik.lib;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.HashMap;

import ixbevik.lib.simple.MsiBorder;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.libese.Mm;
import ixbevik.svg.MaSVGInterfaceLoader2;

public class MaScreen extends Mm {
	
	/**
	 * Fixed step of one sixtieth, about 0.0167.
	 */
	protected static final float animStep = 1f/60f;
	
	public BitmapFont font;
	public MaImage loadingActor;
	
	protected boolean onceback = false;
	/**
	 * Makes isFinished call showLoading only once.
	 */
	boolean loadingShowed = false;
	/**
	 * Created lazily by showLoading from gfx/loading.png and released by disposeLoading.
	 */
	public Texture loading = null;
	public BitmapFont mainFont = null;
	
	
	/**
	 * Name-to-actor registry read by the getters below; a lookup of an absent name gives null.
	 */
	public HashMap<String,Actor> specialElements = new HashMap<String,Actor>();
	public HashMap<String,MsiBorder> specialZones = new HashMap<String,MsiBorder>();
	
	public String round = "loading";
	public String roundprevious = "loading";
	/**
	 * Value returned by next() once the screen reports finished.
	 */
	public String nextlevel = "start";
	/**
	 * -1 means no countdown; a positive value is lowered by one on each render and finished is set
	 * when it reaches 0. For example, 3 gives finished on the third render. While it is not -1,
	 * ESC no longer counts as back.
	 */
	public long finishIn = -1;
	
	/**
	 * Back and menu flags remember whether the key was down on the previous poll, so each press
	 * acts only once.
	 */
	protected boolean backpressed = false;
	boolean menupressed = false;
	protected boolean finished = false;
	protected Texture.TextureFilter defaultTF = Texture.TextureFilter.Linear;
	/**
	 * Reused holder for the latest touch, in stage coordinates.
	 */
	public Vector2 touch = new Vector2();
	long frameForAction = -1;
	String actionOnFrame = "";
	/**
	 * Set after a button fires and cleared only on a poll with no touch down, so a new tap cannot
	 * fire until the previous touch has been released.
	 */
	public boolean justTouched = false;
	
	/**
	 * resume calls loadState while this is false and partialResume once it is true.
	 */
	boolean isInitialised = false;
	
	/**
	 * Starting duration for every animation token in executeAction; tokens there change a local
	 * copy.
	 */
	public int interfacetime = 40;
	/**
	 * Group set by clearToFront or by the two-argument loadSVGScreen.
	 */
	public Group curIntGroup = null;
	
	/**
	 * Points the sprite batch at an orthographic projection of App.width by App.height, builds the
	 * stage, and only then sends "init" to the app, so the app sees a screen with a stage.
	 */
	public MaScreen(App app) {
		super(app);
		finishIn = -1;
		this.app = app;
		manager = new AssetManager();
		viewMatrix.setToOrtho2D(0, 0, App.width, App.height);
		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.setTransformMatrix(transformMatrix);
		
		
		stage = createStage();
		
		app.order("init");		
	}
	
	/**
	 * Return Actor element by name
	 * @param name
	 * @return actor element
	 */
	public Actor getSpecialActor(String name){
		if(specialElements.containsKey(name)) return ((Actor)specialElements.get(name));
		return null;
	}
	
	/**
	 * Same lookup as getSpecial but casts the result; a registered actor of another type throws
	 * ClassCastException. The two getters below work the same way.
	 */
	public MaImage specialImage(String name){
		if(specialElements.containsKey(name)) return ((MaImage)specialElements.get(name));
		return null;
	}
	
	public MaInImage getSpecialInImage(String name){
		if(specialElements.containsKey(name)) return ((MaInImage)specialElements.get(name));
		return null;
	}
	
	public MaText specialText(String name){
		if(specialElements.containsKey(name)) return ((MaText)specialElements.get(name));
		return null;
	}
	
	/**
	 * Recursively disables touch on leaf actors only; nested Group objects keep their own
	 * touchable setting.
	 */
	public void makeGroupUntouchable(Group gr){
		for(Actor a:gr.getChildren()){
			if(a instanceof Group)	makeGroupUntouchable((Group)a);
			else a.setTouchable(Touchable.disabled);
		}
	}
	
	/**
	 * Return Actor element by name
	 * @param name
	 * @return actor element
	 */
	public Actor getSpecial(String name){
		if(specialElements.containsKey(name)) return ((Actor)specialElements.get(name));
		return null;
	}
	
	/**
	 * Check if element by named exists
	 * @param name
	 * @return true if exist, false if not exists
	 */
	public boolean isSpecial(String name){
		return specialElements.containsKey(name);
	}
	
	/**
	 * Empty hook for subclasses; it does nothing here, and so does executeXYAction.
	 */
	public void actionHitOption(MaOption b){
		
	}
	
	public void executeXYAction(String action, float x, float y){
		
	}
	
	/**
	 * Hit-tests the stored touch point, counting only touchable actors. A non-continuous MaInImage
	 * fires at once: the latch is set, a sound plays and its click script runs with no wait. It
	 * then returns null to mark the touch as handled. Any other hit actor, continuous buttons
	 * included, goes back to the caller.
	 */
	public Actor interfaceTouchedReact(){
		Actor a = stage.hit(touch.x,touch.y,true);
		if(a!=null){	
			if(a instanceof MaInImage && !((MaInImage)a).continuousButton){
				justTouched = true;
				playSound(MaSoundType.Pong);
				executeAction(((MaInImage)a),((MaInImage)a).click,0);
				a = null;							
			}
		}
		return a;
	}
	
	/**
	 * Prefers the sfx/pong.ogg key when the sound map has it and otherwise plays pong.ogg; other
	 * sound types do nothing.
	 */
	public void playSound(MaSoundType pong) {
		if(pong == MaSoundType.Pong){
			if(App.sounds.containsKey("sfx/pong.ogg")) App.playSound("sfx/pong.ogg");
			else App.playSound("pong.ogg");
		}
		
	}

	/**
	 * Reacts only on the frame a touch begins and while the latch is clear. Screen coordinates are
	 * converted to stage coordinates before the hit test. Returns null when nothing new was
	 * touched.
	 */
	public Actor interfaceTouched(){
		Actor a = null;
		if(Gdx.input.justTouched() && !justTouched){
			touch.set(Gdx.input.getX(),Gdx.input.getY());
			stage.screenToStageCoordinates(touch);
			a = interfaceTouchedReact();
		}else{

			// Releases the latch only once no pointer is down.
			if(!Gdx.input.isTouched()) justTouched = false;
		}
		return a;
	}
	
	/**
	 * Trims and parses the string; any failure gives 0. For example " 42 " gives 42, while "4.2",
	 * "", null or a value outside int range give 0.
	 */
	public static int getInt(String s){
		int i = 0;;
		try{
			i = Integer.valueOf(s.trim());
		}catch(Exception ex){			
		}
		return i;
	}
	
	/**
	 * Like getInt but parses a float: " 1.5 " gives 1.5 and "abc" or null give 0.
	 */
	public static float getFloat(String s){
		float i = 0;
		try{ i = Float.valueOf(s.trim()); }catch(Exception ex){ }
		return i;
	}
	
	/**
	 * Passing false leaves the back key to the platform; turnOffBackKey passes true so the game
	 * receives it.
	 */
	public void turnOnBackKey(){
		Gdx.input.setCatchBackKey(false);
	}
	public void turnOffBackKey(){
		Gdx.input.setCatchBackKey(true);
	}
	
	public Stage createStage(){
		// The viewport is sized App.width by App.height, and the camera is shifted by the App.px
		// and App.py offsets that the draw helpers also use.
		Stage stage = new Stage(new ExtendViewport(App.width, App.height));
		stage.getCamera().translate(App.px, App.py, 0);
		return stage;
	}
	
	/**
	 * Calls menu() on the poll where the key goes down; holding the key does not repeat the call.
	 */
	protected void checkMenuKey(){
		if(Gdx.input.isKeyPressed(Keys.MENU)){
			if(!menupressed) menu();
			menupressed = true;
		}else{
			if(menupressed) menupressed = false;
		}		
	}
	
	/**
	 * back() fires on release: down on one poll sets the flag, and the first poll without the key
	 * calls back() once. ESC counts only while finishIn is -1.
	 */
	protected void checkBackKey(){
		if(Gdx.input.isKeyPressed(Keys.BACK) || (Gdx.input.isKeyPressed(Keys.ESCAPE) && finishIn==-1) ){  
			backpressed = true;  
		}else{  
			if(backpressed) back();
			backpressed = false;  
		}  
	}
	
	/**
	 * With no loading image the screen finishes at once and the countdown is cancelled. Otherwise
	 * the texture is made once, and each call adds a new centred actor whose alpha follows
	 * frame%60; for example frame 30 gives 30/60*0.5+0.5 = 0.75.
	 */
	public void showLoading(){
		if(loading == null){
			if(!Gdx.files.internal("gfx/loading.png").exists()){ finishIn = -1; finished = true; Gdx.app.log("test", "finish"); return;}
			else loading = new Texture(Gdx.files.internal("gfx/loading.png"));
		}
		loadingActor = new MaImage(loading); 
		loadingActor.getColor().a = (((float)(frame%60))/60f) * 0.5f + 0.5f;
		loadingActor.setX(App.width/2f - loadingActor.getWidth()/2f); loadingActor.setY(App.height/2f - loadingActor.getHeight()/2f);
		stage.addActor(loadingActor);
	}
	
	/**
	 * Requires a prior showLoading that found the texture, since loading is disposed without a
	 * null check.
	 */
	public void disposeLoading(){
		stage.getActors().removeValue(loadingActor,false);
		loading.dispose();
	}
	
	/**
	 * Has no effect while gl is null; renderClear fetches it on first use.
	 */
	public void setClearColour(float r,float g,float b,float a){
		if(gl!=null){
			gl.glClearColor(r,g,b, a);
		}
	}
	
	
	public void renderClear(){
		// Fetches the GL20 context lazily and clears only the colour buffer.
		if(gl == null) gl = Gdx.app.getGraphics().getGL20();
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}
	
	@Override
	public void partialResume(){
		
	}
	
	/**
	 * Empty hook run by checkBackKey when the back key is released; menu() is the matching hook
	 * for the menu key.
	 */
	public void back(){
		
	}
	
	public void menu(){
		
	}
	
	/**
	 * Called from pause(); loadState is called from resume() before initialisation.
	 */
	public void saveState(){
		
	}
	
	public void loadState(){
		
	}
	
	@Override
	public void update(long frame, int delta) {
		// Stores the frame so showLoading can pulse on it. "ads:refresh" is sent once every 3000
		// frames, at frames 2999, 5999 and so on.
		this.frame = frame;
		
		if(frame % 3000 == 2999) app.order("ads:refresh");
		checkBackKey();
		checkMenuKey();
		
	}
	
	@Override
	public void render() {
		renderClear();
		// Rebuilds the stage if it was dropped, before drawing.
		if(stage==null) stage = createStage();
		
		stage.draw();
		
		
		// A positive finishIn delays finishing by that many render calls; -1 means no countdown.
		if(finishIn>0) finishIn--;
		// finishIn stays 0 afterwards, so finished stays true.
		if(finishIn==0) finished = true;
		
	}
	
	@Override
	public void pause() {
		saveState();
	}
	
	@Override
	public void resume() {
		if(!isInitialised) loadState();
		else partialResume();
		
	}
	
	@Override
	public boolean isFinished() {
		
		// Has a side effect: the first poll during a countdown adds the loading image.
		if(finishIn>0 && !loadingShowed) {
			showLoading();
			loadingShowed = true;
		}
		
		return finished;
	}
	
	@Override
	public String next() {
		return nextlevel;
	}
	
	@Override
	public void dispose() {
		// Frees the stage, batch and asset manager, then clears libGDX's managed-texture
		// bookkeeping for this application.
		stage.clear();
		stage.dispose();
		
		spriteBatch.dispose();
		manager.dispose();
		Texture.clearAllTextures(Gdx.app);
	}
	
	public void dropped(long dropped) {
		
	}
	
	
	/**
	 * Places the image at integer coordinates and gets its region from getRegion. When a region is
	 * found, the texture gets App.defaultFilter for min and mag and the actor takes the region's
	 * size. The origin goes to the centre so scale and rotate actions pivot there. With a null
	 * region the size is left as it was.
	 */
	private void setElement(MaImage i,String region,int x, int y,boolean touchable){
		i.setX(x); i.setY(y);
		i.region = getRegion(region);
		if(i.region!=null) i.region.getTexture().setFilter(App.defaultFilter, App.defaultFilter);
		if(touchable)i.setTouchable(Touchable.enabled);
		else{
			i.setTouchable(Touchable.disabled);
		}
		
		if(i.region!=null)i.setWidth(Math.abs(i.region.getRegionWidth()));
		if(i.region!=null)i.setHeight(Math.abs(i.region.getRegionHeight()));
		i.setOrigin(i.getWidth()/2f, i.getHeight()/2f);
	}
	
	/**
	 * Float coordinates are cut toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
	 */
	public MaImage addElement(Group group,MaImage i,String region,float x, float y,boolean touchable){
		return addElement(group,i,region,(int)x, (int)y,touchable);
	}
		
	public MaImage addElement(Group group,MaImage i,String region,int x, int y,boolean touchable){
		setElement(i,region, x, y, touchable);
		group.addActor(i);
		
		return i;
	}
	
	/**
	 * Same as the Group overload but adds straight to a stage.
	 */
	public MaImage addElement(Stage group,MaImage i,String region,int x, int y,boolean touchable){
		setElement(i,region, x, y, touchable);
		group.addActor(i);
		
		return i;
	}
	
	/**
	 * Opaque draw, and blending stays disabled on the batch afterwards. Stretched fills the area
	 * inset by App.px and App.py on each side. Otherwise the region is tiled from (px, py) in
	 * steps of its own size, up to its-size-divided-by-screen-size plus one further tiles per
	 * axis.
	 */
	public void drawBackground(TextureRegion r,boolean stretched){
		spriteBatch.begin();
		spriteBatch.disableBlending(); 
		if(stretched) spriteBatch.draw(r, App.px, App.py, App.width-App.px*2,App.height-App.py*2); 	
		else for(int i=0;i<= r.getRegionWidth()/App.width + 1;i++)
			for(int j=0;j<= r.getRegionHeight()/App.height + 1;j++)
				spriteBatch.draw(r, r.getRegionWidth()*i + App.px, r.getRegionHeight()*j  + App.py); 
		spriteBatch.end();
	}
	
	/**
	 * Scales the region to cover the inset area while keeping its aspect ratio: first fit the
	 * width, then fit the height if that leaves a gap. For an 800x480 area, a 400x400 region gives
	 * 800x800, and an 800x200 region gives 200 < 480, so 480 high and 1920 wide. It is drawn from
	 * (px, py), and any excess runs past the top or right.
	 */
	public void drawBackgroundFill(TextureRegion r,float alpha){
		spriteBatch.begin();
		if(alpha==1) spriteBatch.disableBlending();
		else{
			spriteBatch.enableBlending();
			spriteBatch.setColor(1,1,1,alpha);
		}
		float wi = App.width-App.px*2;
		float he = r.getRegionHeight()*( wi / r.getRegionWidth());
		if(he < App.height-App.py*2){
			he = App.height-App.py*2;
			wi = r.getRegionWidth()*( he / r.getRegionHeight());
		}
		
		spriteBatch.draw(r, App.px, App.py, wi,he); 		
		
		spriteBatch.end();
	}
	
	/**
	 * Same layout as the opaque version; an alpha below 1 enables blending and tints the batch
	 * with that alpha.
	 */
	public void drawBackground(TextureRegion r,boolean stretched,float alpha){
		spriteBatch.begin();
		if(alpha==1) spriteBatch.disableBlending();
		else{
			spriteBatch.enableBlending();
			spriteBatch.setColor(1,1,1,alpha);
		}
		if(stretched) spriteBatch.draw(r, App.px, App.py, App.width-App.px*2,App.height-App.py*2); 
		else for(int i=0;i<= r.getRegionWidth()/App.width + 1;i++)
			for(int j=0;j<= r.getRegionHeight()/App.height + 1;j++)
				spriteBatch.draw(r, r.getRegionWidth()*i + App.px, r.getRegionHeight()*j  + App.py); 
		
		spriteBatch.end();
	}
	
	/**
	 * Texture version of the alpha draw; it resets the batch colour to opaque white before end().
	 */
	public void drawBackground(Texture r,boolean stretched,float alpha){
		spriteBatch.begin();
		if(alpha==1) spriteBatch.disableBlending();
		else{
			spriteBatch.enableBlending();
			spriteBatch.setColor(1,1,1,alpha);
		}
		if(stretched) spriteBatch.draw(r, App.px, App.py, App.width-App.px*2,App.height-App.py*2); 
		else for(int i=0;i<= r.getWidth()/App.width + 1;i++)
			for(int j=0;j<= r.getHeight()/App.height + 1;j++)
				spriteBatch.draw(r, r.getWidth()*i + App.px, r.getHeight()*j  + App.py); 
		spriteBatch.setColor(1,1,1,1);
		spriteBatch.end();
	}
	
	/**
	 * Opaque Texture version; blending stays disabled after the call.
	 */
	public void drawBackground(Texture r,boolean stretched){
		spriteBatch.begin();
		spriteBatch.disableBlending();
		if(stretched) spriteBatch.draw(r, App.px, App.py, App.width-App.px*2,App.height-App.py*2); 
		else for(int i=0;i<= r.getWidth()/App.width + 1;i++)
			for(int j=0;j<= r.getHeight()/App.height + 1;j++)
				spriteBatch.draw(r, r.getWidth()*i + App.px, r.getHeight()*j  + App.py); 
		spriteBatch.end();
	}
	
	
	/**
	 * Returns null here, so setElement keeps actor sizes; subclasses supply atlas regions.
	 */
	public TextureAtlas.AtlasRegion getRegion(String n){
		return null;
	}
	
	/**
	 * The target position is read when the call is made. The actor jumps off by off, waits delay,
	 * then slides back over animspeed with the given interpolation. For example x=50 and off=-200
	 * gives a jump to -150 and a slide back to 50.
	 */
	public static void animateFromSide(Actor a,int delay,int animspeed,int off,Interpolation in){
		a.addAction(Actions.sequence(Actions.moveTo(
				( a.getX() + off ),  
				(a.getY()))
				,Actions.delay(delay),
				 Actions.moveTo((a.getX()), (a.getY()), animspeed,in )));
		}
	
	/**
	 * Sets bounds and layout; a non-touchable text also disables its inner label, so touches fall
	 * through to actors beneath.
	 */
	public MaText addText(Group g,MaText text, float x, float y, float wid, float hei, float textSizeX, float textSizeY, int textAlign, boolean touchable){
		setText(text,x, y, wid, hei, textSizeX, textSizeY, textAlign, touchable);
		g.addActor(text);
		return text;
	}
	
	protected MaText addText(Stage g,MaText text, int x, int y, int wid, int hei, float textSizeX, float textSizeY, int textAlign, boolean touchable){
		setText(text,x, y, wid, hei, textSizeX, textSizeY, textAlign, touchable);
		g.addActor(text);
		return text;
	}
	
	protected MaText setText(MaText text, float x, float y, float wid, float hei, float textSizeX, float textSizeY, int textAlign, boolean touchable){
		
		text.setX(x);
		text.setY(y);
		text.setWidth(wid);
		text.setHeight(hei);
		text.setup(wid, hei, textSizeX, textSizeY, textAlign);
		if(touchable)text.setTouchable(Touchable.enabled); 
		else{
			text.setTouchable(Touchable.disabled); 
			text.label.setTouchable(Touchable.disabled);
		}
		return text;
	}
	

	/**
	 * Adds the button before its text so the label draws on top; the Stage overload below does the
	 * same.
	 */
	public MaOption addOptionButton(Group g,MaOption optionButton,int i,MaOptionPrefs prefs,MaFieldType otype,String oname,String[] onames,String[] oequivs,String odefault){
		setOptionButton(optionButton,i,prefs,otype,oname,onames,oequivs,odefault);
		g.addActor(optionButton);
		g.addActor(optionButton.text);
		return optionButton;
	}
	
	protected MaOption addOptionButton(Stage g,MaOption optionButton,int i,MaOptionPrefs prefs,MaFieldType otype,String oname,String[] onames,String[] oequivs,String odefault){
		setOptionButton(optionButton,i,prefs,otype,oname,onames,oequivs,odefault);
		g.addActor(optionButton);
		g.addActor(optionButton.text);
		return optionButton;
	}
	
	/**
	 * The background is placed at 0,0 first so setButton can size from the region. The option
	 * fields are copied before refresh(), which needs them set.
	 */
	private MaOption setOptionButton(MaOption optionButton,int i,MaOptionPrefs prefs,MaFieldType otype,String oname,String[] onames,String[] oequivs,String odefault){
		setElement(optionButton,prefs.back, 0, 0, true);
		setButton(optionButton, oname, i, prefs);
		optionButton.optiontype = otype;
		optionButton.names = onames;
		optionButton.equivalents = oequivs;
		optionButton.defaultvalue = odefault;
		optionButton.refresh();
		return optionButton;
	}
	
	
	/**
	 * A width or height of -1 scales the current region size by stretchX or stretchY; any other
	 * value is used as is. Index i steps the position: x=100, jumpx=1.2, width 50 and i=2 give
	 * 100+1.2*2*50 = 220. The new text is untouchable, so taps reach the button, and it is laid
	 * out over the button's final size.
	 */
	private void setButton(MaButton maButton, String name, int i, MaButtonPrefs prefs) {
		if(prefs.width==-1) maButton.setWidth(prefs.stretchX*maButton.getWidth());
		else maButton.setWidth(prefs.width);
		
		if(prefs.height==-1) maButton.setHeight(prefs.stretchY*maButton.getHeight());
		else maButton.setHeight(prefs.height);
		
		
		maButton.setX(prefs.x + prefs.jumpx*i*maButton.getWidth());
		maButton.setY(prefs.y + prefs.jumpy*i*maButton.getHeight());
		
		maButton.name = name;
		maButton.text = new MaText( app.gl(name), prefs.color, prefs.font);	
		maButton.text.setTouchable(Touchable.disabled);
		maButton.text.label.setTouchable(Touchable.disabled);
		maButton.text.setX(maButton.getX()+prefs.textX); 
		maButton.text.setY(maButton.getY()+prefs.textY);
		
		maButton.text.setup(maButton.getWidth(), maButton.getHeight(), prefs.textSizeX, prefs.textSizeY, prefs.textAlign);
		
		
	}

	/**
	 * setElement must run before setButton, because stretched sizes multiply the region size that
	 * setElement sets. The Group overload below works the same way.
	 */
	protected MaButton addButton(Stage group, MaButton maButton, String name, int i,MaButtonPrefs prefs) {
		setElement(maButton, prefs.back, 0, 0, true);
		setButton(maButton, name, i, prefs);
		group.addActor(maButton);
		group.addActor(maButton.text);
		return maButton;
	}

	protected MaButton addButton(Group group, MaButton maButton, String name, int i,MaButtonPrefs prefs) {
		setElement(maButton, prefs.back, 0, 0, true);
		setButton(maButton, name, i, prefs);
		group.addActor(maButton);
		group.addActor(maButton.text);
		return maButton;
	}

	
	public void executeAction(final Actor e,String s,final int wait){    
        // null or an empty script does nothing.
        if (s!=null && !s.equals("")) {
        	
        	
        	String parts[] = null; 
        	
        	// A colon wins: with any ':' present, semicolons are not split, so "a;b:c" gives the
        	// tokens "a;b" and "c".
        	if(s.contains(":")) parts = s.split(":");
        	else parts = s.split(";");	
        	
        	// Tokens run left to right, and time modifiers affect only later tokens: slower
        	// doubles, faster halves with integer division, faster8 gives 40 to 32, slow and
        	// veryslow give 100, normal 40, fast and veryfast 20.
        	int time = interfacetime;
			// "delay" sets this to the current time. delay10, doubledelay, tripledelay and
			// halfdelay scale the current delay, so on their own they leave 0 unchanged;
			// "delay:doubledelay" gives 80. Animations start after delay + wait.
			int delay = 0;
			// accelerate, decelerate, bounce, bouncein and bounceout swap in another easing for
			// later tokens.
			Interpolation linear = Interpolation.linear;;
			
			// Position-based tokens read the actor's x and y as each token is parsed, so an
			// earlier +px shifts later targets. "remove" waits delay+wait+time+1 so queued
			// animations can end first, and any unknown token goes to execute().
			for (String fi : parts) {  
					
				// Offset tokens use startsWith and act at once, with no delay.
				if(fi.startsWith("+py")){ if(e instanceof Actor) ((Actor)e).setY(((Actor)e).getY() + App.py);}
				else if(fi.startsWith("-py")){ if(e instanceof Actor) ((Actor)e).setY(((Actor)e).getY() - App.py);}
				else if(fi.startsWith("+px")){ if(e instanceof Actor) ((Actor)e).setX(((Actor)e).getX() + App.px);}
				else if(fi.startsWith("-px")){  if(e instanceof Actor) ((Actor)e).setX(((Actor)e).getX() - App.px);}
				else if(fi.equals("hide")){e.getColor().a = 0.0f;}
				else if(fi.startsWith("opacity")){
					String value = fi.substring(7);
					// "opacity50" gives 0.5; a non-integer suffix throws NumberFormatException,
					// which is not caught here.
					float opacity = ((float)(Integer.valueOf(value)))/100f;
					e.getColor().a = opacity;
				}
				else if(fi.equals("exitgame")){
					// The app is told "isend" before the exit request.
					app.order("isend");
					Gdx.app.exit();
				}
				else if(fi.equals("fadein")){e.addAction(sequence( alpha(0), delay(delay + wait), alpha(1,time,linear)));}
				else if(fi.startsWith("fadein")){
					// "fadein70" fades from 0 to 0.7; a bad number is only logged.
					String value = fi.substring(6);
					try{
						e.addAction(sequence( alpha(0), delay(delay + wait), alpha(((float)(Integer.valueOf(value)))/100f,time,linear))); 
					}catch(Exception ex){Gdx.app.log("test", ex.toString());}
				}
				else if(fi.equals("infiniteblink")){
					if(e instanceof Actor){
						((Actor)e).getColor().a = 0;
						// Blinks 0 and 1 every 30 units forever and ignores delay and wait.
						e.addAction(forever(sequence(alpha(0),delay(30),alpha(1), delay(30)))); 
					}
				}
				else if(fi.startsWith("colorin")){
					// "colorin" is tested before the general "color" token. It starts white and
					// after the delay sets the colour at once, each part over 256:
					// "colorin255,0,0,255" gives about (0.996, 0, 0, 0.996). Missing parts are
					// caught and logged.
					String value = fi.substring(7);	String[] tab = value.split("\\,");
					try{ 
						e.addAction(sequence( color(new Color(1,1,1,1)), delay(delay + wait), 
							color(new Color(((float)Mel.getInt(tab[0]))/256f,((float)Mel.getInt(tab[1]))/256f,((float)Mel.getInt(tab[2]))/256f,((float)Mel.getInt(tab[3]))/256f)))); 
						}
					catch(Exception ex){Gdx.app.log("test", ex.toString());}
				}
				else if( fi.equals("accelerate")){linear = Interpolation.pow2In;} 
				else if( fi.equals("bounceout")){linear = Interpolation.bounceOut;} 
				else if( fi.equals("bouncein")){linear = Interpolation.bounceIn;}
				else if( fi.equals("bounce")){linear = Interpolation.bounce;} 
				else if( fi.equals("decelerate")){linear = Interpolation.pow2Out;}
				else if(fi.equals("makeblack")){e.addAction(sequence(delay(delay + wait),color(new Color(0,0,0,1),time,linear)));}
				else if(fi.equals("off")){e.addAction(sequence(alpha(0,0)));}
				else if(fi.equals("on")){e.addAction(sequence(alpha(1,0))); 
				}
				else if(fi.equals("fadeout")){e.addAction(sequence(delay(delay + wait), alpha(0,time,linear))); }
				else if(fi.equals("explodein")){
					// The horizontal shake starts after wait only, with five steps of delay/5 each
					// (8 for a delay of 40, instant for 0). Rotation, scale and alpha come in from
					// -45 degrees, 0 and 0 after delay + wait.
					e.addAction(sequence(delay(wait),moveTo(e.getX()+10, e.getY(),delay/5),moveTo(e.getX()-10, e.getY(),delay/5),moveTo(e.getX()+10, e.getY(),delay/5),moveTo(e.getX()-10, e.getY(),delay/5),  moveTo(e.getX(), e.getY(),delay/5))); 
					e.addAction(sequence(rotateBy(-45),delay(delay + wait),rotateBy(45f,time,linear)));
					e.addAction(sequence(scaleTo(0, 0),delay(delay + wait),scaleTo(1, 1,time,linear)));
					e.addAction(sequence(alpha(0,0),delay(delay + wait),alpha(1,time,linear)));
				}
				else if(fi.equals("explodeout")){
					// Mirror of explodein: the rotation ends where it started, and scale drops to
					// 0.05 and alpha to 0 over time.
					e.addAction(sequence(delay(wait),moveTo(e.getX()+10, e.getY(),delay/5),moveTo(e.getX()-10, e.getY(),delay/5),moveTo(e.getX()+10, e.getY(),delay/5),moveTo(e.getX()-10, e.getY(),delay/5), moveTo(e.getX(), e.getY(),delay/5))); 
					e.addAction(sequence(rotateBy(45),delay(delay + wait),rotateBy(-45f,time,linear)));
					e.addAction(sequence(delay(delay + wait),scaleTo(0.05f, 0.05f,time,linear)));
					e.addAction(sequence(delay(delay + wait),alpha(0,time,linear)));
				}
				else if(fi.equals("scaleup") || fi.equals("scalein")){ e.addAction(sequence(scaleTo(0, 0),delay(delay + wait),scaleTo(1, 1, time, linear))); }
				else if(fi.equals("scaledown") || fi.equals("scaleout")){e.addAction(sequence(
						delay(delay + wait),scaleTo(0, 0, time, linear)
						 )); 
				}else if(fi.equals("slideup")) e.addAction(sequence(scaleTo(1, 0),delay(delay + wait),scaleTo(1, 1, time, linear)));
				  else if(fi.equals("slidedown")) e.addAction(sequence(delay(delay + wait),scaleTo(0.8f, 0.05f, time*0.9f, linear),scaleTo(1, 0, time*0.1f, linear)));
				  else if(fi.equals("rightout")) e.addAction(sequence(delay(delay + wait),moveTo(e.getX()+App.width, e.getY(), time, linear)));
				  else if(fi.equals("leftout")) e.addAction(sequence(delay(delay + wait),moveTo(e.getX()-App.width, e.getY(), time, linear)));
				  else if(fi.equals("topout")) e.addAction(sequence(delay(delay + wait),moveTo(e.getX(), e.getY()+App.height, time, linear)));
				  else if(fi.equals("bottomout")) e.addAction(sequence(delay(delay + wait),moveTo(e.getX(), e.getY()-App.height, time, linear)));
				  else if(fi.equals("rightin")) e.addAction(sequence(moveTo(e.getX()+App.width, e.getY()),delay(delay + wait),moveTo(e.getX(), e.getY(), time, linear)));
				  else if(fi.equals("leftin")) e.addAction(sequence(moveTo(e.getX()-App.width, e.getY()),delay(delay + wait),moveTo(e.getX(), e.getY(), time, linear)));
				  else if(fi.equals("topin")) e.addAction(sequence(moveTo(e.getX(), e.getY()+App.height),delay(delay + wait),moveTo(e.getX(), e.getY(), time, linear))); 
				  else if(fi.equals("bottomin")) e.addAction(sequence(moveTo(e.getX(), e.getY()-App.height),delay(delay + wait),moveTo(e.getX(), e.getY(), time, linear)));
				  else if(fi.equals("slower")) time*=2;
				  else if(fi.equals("faster")) time/=2;
				  else if(fi.equals("faster8")) time*=0.8f;
				  else if(fi.equals("slow")) time = 100;
				  else if(fi.equals("veryslow")) time = 100;
				  else if(fi.equals("normal")) time = 40;
				  else if(fi.equals("fast")) time = 20;
				  else if(fi.equals("veryfast")) time = 20;
				  else if(fi.equals("delay")) delay = time;
				  else if(fi.equals("delay10")) delay = delay*10;
				  else if(fi.equals("doubledelay")) delay = delay*2;
				  else if(fi.equals("tripledelay")) delay = delay*3;
				  else if(fi.equals("halfdelay")) delay = delay/2;
				  else if(fi.equals("rotate")) e.addAction(sequence(delay(delay + wait),rotateBy(360, time, linear)));
				  else if(fi.equals("infinite-rotate")) e.addAction(forever(sequence(delay(delay + wait),rotateBy(360, time, linear)))); 
				  else if(fi.startsWith("color")){
						// Parts are divided by 255 and animated over time: "color255,128,0,255"
						// gives about (1, 0.502, 0, 1). Parse or index failures are caught and
						// logged.
						String st = fi.substring(5); String ar[] = st.split(",");
						float startDelay = (float)(delay + wait);
						try{ e.addAction(sequence(delay(startDelay), color(new Color((float)Integer.valueOf(ar[0])/255f,(float)Integer.valueOf(ar[1])/255f,(float)Integer.valueOf(ar[2])/255f,(float)Integer.valueOf(ar[3])/255f),time,linear)));}
						catch(Exception ex){ Gdx.app.log("test", ex.toString()); }
						}
				  else if(fi.equals("rotate90")) e.addAction(sequence(rotateBy(-90), delay(delay + wait), rotateBy(90, time, linear)));				 
				  else if(fi.equals("shake")) e.addAction(sequence(delay(wait),moveTo(e.getX(), e.getY()+5.0F,delay/5),moveTo(e.getX(), e.getY()-5.0F,delay/5),moveTo(e.getX(), e.getY()+5.0F,delay/5),moveTo(e.getX(), e.getY()-5.0F,delay/5),moveTo(e.getX(), e.getY(),delay/5))); 
				  else if(fi.equals("shakeh")) e.addAction(sequence(delay(wait),moveTo(e.getX()+10, e.getY(),delay/5),moveTo(e.getX()-10, e.getY(),delay/5),moveTo(e.getX()+10, e.getY(),delay/5),moveTo(e.getX()-10, e.getY(),delay/5), moveTo(e.getX(), e.getY(),delay/5))); 
				  else if(fi.equals("rotate45")) e.addAction(sequence(rotateBy(-45), delay(delay + wait), rotateBy(45, time, linear)));			  
				  else if(fi.equals("infinite-pulse")) e.addAction(forever(sequence(scaleTo(1.2f,1.2f,time/2),scaleTo(1,1,time/2))));
				  else if(fi.equals("infinite-fadepulse")) {
					  // Three endless cycles of time/2 each: scale 1.05 to 0.95, alpha 0.9 to 1,
					  // and a tilt of ±1 degree around the rotation read at this point.
					  e.addAction(forever(sequence(scaleTo(1.05f,1.05f,time/2),scaleTo(0.95f,0.95f, time/2)))); 
					  e.addAction(forever(sequence(alpha(0.9f,time/2),alpha(1f, time/2))));
					  e.addAction(forever(sequence(rotateTo(e.getRotation() + 1f, time/2),rotateTo(e.getRotation() - 1f, time/2))));
				  }
				  else if(fi.equals("remove")) e.addAction(sequence(delay( delay + wait + time + 1), removeActor()));			 
				  else execute(e,fi,wait); 
				  
			}
        }
    }
	
	public void afterLoading(Group gr) {
		// Only on iOS, and only for direct MaInImage children whose click is exactly "exit";
		// nested groups are not searched. Expects click to be non-null.
		if(App.system == MaSystem.iOS ){
			for(Actor a:gr.getChildren()){
				if(a instanceof MaInImage){
					MaInImage i = (MaInImage) a;
					if(i.click.equals("exit")) i.setVisible(false);
				}
			}
		}
		
	}
	
	/**
	 * iOS, checked through App.system, wins over the Desktop and TV subsystems. A variant is used
	 * only when the file cache has its .svg or .pak.
	 */
	public void loadScreen(String scr,Group gr){
		// prefer a platform-specific variant of the screen if one exists
		if(App.system==MaSystem.iOS) { String t = scr+"-ios"; if(MaFileCache.has(t+".svg") || MaFileCache.has(t+".pak")) scr = t; }
		else if(App.subsystem==MaSystem.Desktop) { String t = scr+"-desktop"; if(MaFileCache.has(t+".svg") || MaFileCache.has(t+".pak")) scr = t; }
		else if(App.subsystem==MaSystem.TV) { String t = scr+"-tv"; if(MaFileCache.has(t+".svg") || MaFileCache.has(t+".pak")) scr = t; }
		// load screen
		
		MaSVGInterfaceLoader2 il = new MaSVGInterfaceLoader2(this,gr,0);
		// Loads with delay 0, then applies the iOS exit-button rule.
		il.open(scr);
		afterLoading(gr);
	}
	
	/**
	 * scr should end in ".svg". The name switches to its -ios, -desktop or -tv .svg form when
	 * either that file or the matching .pak exists as an internal file.
	 */
	public void loadSVGScreen(String scr,Group gr, int delay){
		if(App.system==MaSystem.iOS){
			String t = scr.replace(".svg", "-ios.svg");
			if(Gdx.files.internal(t).exists() ) scr = t;
			else{
				String t2 = t.replace(".svg", ".pak");
				if(Gdx.files.internal(t2).exists()) scr = t;
			}
		}
		else if(App.subsystem==MaSystem.Desktop){
			String t = scr.replace(".svg", "-desktop.svg");
			if(Gdx.files.internal(t).exists() ) scr = t;
			else{
				String t2 = t.replace(".svg", ".pak");
				if(Gdx.files.internal(t2).exists()) scr = t;
			}
		}
		else if(App.subsystem==MaSystem.TV){
			String t = scr.replace(".svg", "-tv.svg");
			if(Gdx.files.internal(t).exists() ) scr = t;
			else{
				String t2 = t.replace(".svg", ".pak");
				if(Gdx.files.internal(t2).exists()) scr = t;
			}
		}
		MaSVGInterfaceLoader2 il = new MaSVGInterfaceLoader2(this,gr,delay);
		il.load(scr);
		afterLoading(gr);
	}
	
	public void loadSVGScreen(String scr, Group gr){
		// Only this overload records the group as curIntGroup.
		this.curIntGroup = gr;
		this.loadSVGScreen(scr, gr,0);
	}
	
	public void clearToFront(Group g){
		clearToFront(g,stage);
	}
	
	/**
	 * Resets position, transform, tint and scale, then re-adds the group as the stage's last actor
	 * so it draws on top. Group.clear() then drops its children, actions and listeners.
	 */
	public void clearToFront(Group g,Stage s){
		g.setX(0);
		g.setY(0);
		g.setOrigin(0, 0);
		g.setTransform(false);
		g.getColor().a = 1f;
		g.getColor().r = 1f;
		g.getColor().g = 1f;
		g.getColor().b = 1f;
		g.setScaleX(1f);
		g.setScaleY(1f);
		
		g.remove();
		s.addActor(g);
		g.clear();
		curIntGroup = g;
		g.setVisible(true);
	}
	
	/**
	 * Moves each child by the group's offset and then sets the group to 0,0, so children stay
	 * where they appear while they animate out. Nested groups are flattened the same way,
	 * recursively. With a group at 100, a child at 20 and its child at 5, the result is 125.
	 * Children are disabled at once and removed by their actions later.
	 */
	public void clearGroup(Group g){
		if(g.getChildren().size > 0){
			for(Actor a:g.getChildren()){
				a.setX(a.getX() + g.getX());
				a.setY(a.getY() + g.getY());
				a.setTouchable(Touchable.disabled);
				if(a instanceof Group) clearGroup((Group)a);
				else{ 
					
					// MaInImage and MaInText leave through their own focusout script with
					// ":remove" added.
					if(a instanceof MaInImage)	executeAction(a,((MaInImage)a).focusout + ":remove",0); 
					else if(a instanceof MaInText) executeAction(a,((MaInText)a).focusout + ":remove",0); 
					else{
						// Other actors fade over 29 units, then shrink after 10 and are removed.
						a.addAction(Actions.alpha(0, 29)); 
						a.addAction(Actions.sequence(Actions.delay(10), Actions.scaleTo(0, 0,30f, Interpolation.exp5Out), Actions.removeActor() )); 
					}
				}
			}
		}
		g.setX(0);
		g.setY(0);
		
		g.setVisible(true);
	}
	
	public void setSound(boolean on){
		// Writes the flag to the App.prefix+"pref" store and flushes it before the app reloads its
		// preferences; setMusic does the same for musicOn.
		Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
	    p.putBoolean("soundOn", on);
	    p.flush();
	    app.reloadDefaultPrefs();
	}
	
	public void setMusic(boolean on){
		Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
	    p.putBoolean("musicOn", on);
	    p.flush();
	    app.reloadDefaultPrefs();
	}
	
	/**
	 * Static form of executeAction's offset tokens for any object; non-Actors are ignored, and
	 * only the first matching prefix is applied.
	 */
	public static void actionDefault(String fi,Object e){
		if(fi.startsWith("+py")){ if(e instanceof Actor) ((Actor)e).setY(((Actor)e).getY() + App.py);}
		else if(fi.startsWith("-py")){ if(e instanceof Actor) ((Actor)e).setY(((Actor)e).getY() - App.py);}
		else if(fi.startsWith("+px")){ if(e instanceof Actor) ((Actor)e).setX(((Actor)e).getX() + App.px);}
		else if(fi.startsWith("-px")){  if(e instanceof Actor) ((Actor)e).setX(((Actor)e).getX() - App.px);}
	}
}
