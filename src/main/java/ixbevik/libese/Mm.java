package ixbevik.libese;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class Mm {
	public Stage stage;
	
	public AssetManager manager;
	
	public static final boolean debug = false;
	public static final boolean hack = false;
	public static final boolean logFPS = false;
	
	protected GL20 gl = null;
	protected Matrix4 viewMatrix = new Matrix4();
	protected Matrix4 transformMatrix = new Matrix4();
	/**
	 * SpriteBatch needs a live OpenGL context, so instances must be created after libGDX has
	 * started, on its rendering thread.
	 */
	protected SpriteBatch spriteBatch = new SpriteBatch();
	public App app;
	public long frame = 0;
	
	
	public Mm(App app){
		this.app = app;
	}
	
	public void render(){
		
	}

	public void update(long frame, int dropped) {
		this.frame = frame;
		
	}
	
	public boolean isFinished(){
		return false;
	}
	public String next(){
		return null;
	}

	public void dispose() {
		
	}

	public void resume() {
		
	}
	
	public void partialResume() {
	}

	public void pause() {
		
	}
	
	public static MsiToDo todo = new MsiToDo();
	
	public static void addToDo(String name){
		addToDo(name, null);
	}
	public static void addToDo(String name, Object element){
		todo.add(name, element);
	}
	
	public static final float floatOffValue = -100000;
	public static final int intOffValuePlus = 100000;
	public static final boolean hackClear = false;
	public static final boolean hackSolveLevel = false;
	
	
	/**
	 * Screen width minus the margin px on both sides: 800 wide with px 40 gives 720.
	 */
	public float fullWidth() {
		return App.width-App.px*2;
	}
	
	public float fullHeight() {
		return App.height-App.py*2;
	}
	
	public void execute(Object e, String fi) {
		execute(e, fi, 0);
	}
	/**
	 * Sends a press and release for pointer 1, then releases for pointer 0 with buttons 1 and 0,
	 * running act after each one. Listeners holding touch focus for those pointers therefore
	 * receive a touch-up.
	 */
	public void unTouch(){
		if (stage!=null){
			stage.touchDown(0, 0, 1, 1);
			stage.act(1);
			stage.touchUp(0, 0, 1, 1);
			stage.act(1);
			
			stage.touchUp(0, 0, 0, 1);
			stage.act(1);
			stage.touchUp(0, 0, 0, 0);
			stage.act(1);
		}
	}
	
	public void execute(Object e, String fi, int wait) {
		
		
	}
	public String gl(String s) {
		
		return s;
	}
	
}
