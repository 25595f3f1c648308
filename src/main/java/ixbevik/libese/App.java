package ixbevik.libese;

import java.util.HashMap;
import java.util.Locale;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Base of every game: holds the current screen and drives it with MAX_FPS updates a second, with
 * frame skipping, and one render per frame. Keeps the shared state of the games (design size,
 * platform, sound, preferences prefix) and passes orders to the host through the
 * IActivityHandler.
 */
public class App implements ApplicationListener {
	/** Design size of the screens, set by the host before the game starts. */
	public static int width, height;
	/** Camera shift: the visible area is [px, width-px] x [py, height-py]. */
	public static float px, py;
	/** Width of the device's screen in pixels. */
	public static int realwi;
	/** Start of the names of the preferences files. */
	public static String prefix = "";
	/** Two-letter code of the system's language. */
	public static String locale = Locale.getDefault().getLanguage();
	public static MaSystem system = MaSystem.Desktop;
	public static MaSystem subsystem = MaSystem.Desktop;
	public static boolean premium = false;
	public static Games game;
	/** The package of the game in its store, for getMarketUrlSelf; set by the host. */
	public static String packageName = "";
	public static boolean isMusicOn = true;
	public static boolean isSoundOn = true;
	public static HashMap<String, Sound> sounds = new HashMap<String, Sound>();
	public static boolean interfaceCached = false;
	public static Texture.TextureFilter defaultFilter = Texture.TextureFilter.Linear;
	
	public static int MAX_FPS = 60;
	/** Milliseconds between updates. */
	public static float FRAME_PERIOD = 1000f/MAX_FPS;
	/** Frames rendered in the last second. */
	public static int lastFpsCount = 0;
	
	static boolean dontDuplicateSounds = false;
	static HashMap<String, Long> soundFrames = new HashMap<String, Long>();
	
	public Mm screen;
	public long frame = 0;
	public boolean isInitialized = false;
	public int MAX_FRAME_SKIPS = 5;
	public Music music;
	
	IActivityHandler handler;
	double nextUpdate = -1;
	long fpsSecond = 0;
	int fpsCount = 0;
	
	public App(IActivityHandler handler){
		this.handler = handler;
	}
	
	@Override
	public void create() {
	}
	
	/**
	 * Turns the design size to the device's orientation and works out the camera shift of an
	 * ExtendViewport(width, height) on a w x h screen.
	 */
	@Override
	public void resize(int w, int h) {
		realwi = w;
		if (w <= 0 || h <= 0 || width <= 0 || height <= 0) return;
		if ((w > h) != (width > height)) {
			int t = width; width = height; height = t;
		}
		float worldW = width, worldH = height;
		if ((float)w/h > (float)width/height) worldW = height*(float)w/h;
		else worldH = width*(float)h/w;
		px = (width-worldW)/2;
		py = (height-worldH)/2;
		if (screen != null && screen.stage != null) {
			screen.stage.getViewport().update(w, h, true);
			screen.stage.getCamera().translate(px, py, 0);
		}
	}
	
	/**
	 * Runs the updates that are due, one every FRAME_PERIOD: the first with dropped 0, the ones
	 * that catch up with 1, 2, ... up to MAX_FRAME_SKIPS; then renders once. An update due within
	 * half a period runs now, so a render at the update rate always gets its update. A render in
	 * which a touch began runs its first update now even if none is due, as the input reports the
	 * touch for this frame only.
	 */
	@Override
	public void render() {
		if (screen == null) return;
		long now = TimeUtils.millis();
		if (nextUpdate < 0) nextUpdate = now;
		int dropped = 0;
		boolean touch = Gdx.input.justTouched();
		while ((now + FRAME_PERIOD/2.0 >= nextUpdate || touch && dropped == 0) && dropped <= MAX_FRAME_SKIPS) {
			screen.update(frame++, dropped);
			dropped++;
			nextUpdate += FRAME_PERIOD;
		}
		// too far behind: the skipped time is not made up
		if (now >= nextUpdate) nextUpdate = now + (double)FRAME_PERIOD;
		screen.render();
		fpsCount++;
		if (now - fpsSecond >= 1000) {
			lastFpsCount = fpsCount;
			fpsCount = 0;
			fpsSecond = now;
		}
	}
	
	@Override
	public void pause() {
		if (screen != null) screen.pause();
	}
	
	@Override
	public void resume() {
		if (screen != null) screen.resume();
	}
	
	@Override
	public void dispose() {
		if (screen != null) screen.dispose();
		for (Sound s : sounds.values()) s.dispose();
		sounds.clear();
		musicStop();
	}
	
	/** Loads the sounds in sfx/, keyed by their file names ("bump1.ogg"). */
	public void loadSounds() {
		for (FileHandle f : Gdx.files.internal("sfx").list()) {
			String e = f.extension();
			if ((e.equals("ogg") || e.equals("wav") || e.equals("mp3")) && !sounds.containsKey(f.name()))
				sounds.put(f.name(), Gdx.audio.newSound(f));
		}
	}
	
	public static void playSound(String name) {
		playSound(name, 1f);
	}
	
	public static void playSound(String name, float volume) {
		if (!isSoundOn) return;
		Sound s = sounds.get(name);
		if (s == null) return;
		if (dontDuplicateSounds) {
			Long f = soundFrames.get(name);
			long id = Gdx.graphics.getFrameId();
			if (f != null && f == id) return;
			soundFrames.put(name, id);
		}
		s.play(volume);
	}
	
	/** From now on a sound plays at most once a frame. */
	public static void setDontDuplicateSounds() {
		dontDuplicateSounds = true;
	}
	
	/** Plays the music at path in a loop, when music is on and the file is there. */
	public void musicPlay(String path) {
		musicStop();
		if (!isMusicOn || !Gdx.files.internal(path).exists()) return;
		music = Gdx.audio.newMusic(Gdx.files.internal(path));
		music.setLooping(true);
		music.play();
	}
	
	public void musicStop() {
		if (music != null) {
			music.stop();
			music.dispose();
			music = null;
		}
	}
	
	public static void setSound(boolean on) {
		isSoundOn = on;
		Preferences p = Gdx.app.getPreferences(prefix+"pref");
		p.putBoolean("soundOn", on);
		p.flush();
	}
	
	public static void setMusic(boolean on) {
		isMusicOn = on;
		Preferences p = Gdx.app.getPreferences(prefix+"pref");
		p.putBoolean("musicOn", on);
		p.flush();
	}
	
	/** Reads the sound and music switches back from the preferences; music stops when off. */
	public void reloadDefaultPrefs() {
		Preferences p = Gdx.app.getPreferences(prefix+"pref");
		isSoundOn = p.getBoolean("soundOn", true);
		isMusicOn = p.getBoolean("musicOn", true);
		if (!isMusicOn) musicStop();
		else if (music != null && !music.isPlaying()) music.play();
	}
	
	public static void setInterfaceCached() {
		interfaceCached = true;
	}
	
	public static boolean isSystem(MaSystem s) {
		return system == s || subsystem == s;
	}
	
	public static String getMarketUrlStart() {
		if (system == MaSystem.Amazon) return "amzn://apps/android?p=";
		if (system == MaSystem.iOS) return "itms-apps://itunes.apple.com/app/";
		return "market://details?id=";
	}
	
	public static String getMarketUrlIxbevik() {
		if (system == MaSystem.Amazon) return "amzn://apps/android?p=ixbevik&showAll=1";
		return "market://search?q=pub:Ixbevik";
	}
	
	public static String getMarketUrlSelf() {
		return getMarketUrlStart()+packageName;
	}
	
	public void order(String order) {
		if (handler != null) handler.order(order);
	}
	
	public int getIAnswer() {
		return handler == null ? 0 : handler.getIAnswer();
	}
	
	public String getSAnswer() {
		return handler == null ? null : handler.getSAnswer();
	}
	
	public void openUrl(String url) {
		if (!Gdx.net.openURI(url)) Gdx.app.log("url", url);
	}
	
	/** Translates a text of the interface; the base returns it as it is. */
	public String gl(String s) {
		return s;
	}
	
	/** Reads key as the type of def (Integer, Float, Boolean, Long, Character or String). */
	@SuppressWarnings("unchecked")
	public static <T> T loadValue(Preferences p, String key, T def) {
		Object r;
		if (def instanceof Integer) r = p.getInteger(key, (Integer)def);
		else if (def instanceof Float) r = p.getFloat(key, (Float)def);
		else if (def instanceof Boolean) r = p.getBoolean(key, (Boolean)def);
		else if (def instanceof Long) r = p.getLong(key, (Long)def);
		else if (def instanceof Character) {
			String s = p.getString(key, "");
			r = s.length() == 0 ? def : s.charAt(0);
		}
		else r = p.getString(key, (String)def);
		return (T)r;
	}
	
	public static <T> T loadValue(Preferences p, String prefix, String key, T def) {
		return loadValue(p, prefix+key, def);
	}
	
	/** The "String[]" form keeps the length under key+"#" and the items under key+index. */
	public static Object loadValue(String type, Preferences p, String key, Object def) {
		if (!type.equals("String[]")) return loadValue(p, key, def);
		int n = p.getInteger(key+"#", -2);
		if (n == -2) return def;
		if (n == -1) return null;
		String[] r = new String[n];
		for (int i=0;i<n;i++) r[i] = p.getString(key+i, null);
		return r;
	}
	
	public static void saveValue(Preferences p, String key, Object v) {
		if (v instanceof Integer) p.putInteger(key, (Integer)v);
		else if (v instanceof Float) p.putFloat(key, (Float)v);
		else if (v instanceof Boolean) p.putBoolean(key, (Boolean)v);
		else if (v instanceof Long) p.putLong(key, (Long)v);
		else if (v == null) p.remove(key);
		else p.putString(key, v.toString());
	}
	
	public static void saveValue(Preferences p, String prefix, String key, Object v) {
		saveValue(p, prefix+key, v);
	}
	
	public static void saveValue(String type, Preferences p, String key, Object v) {
		if (!type.equals("String[]")) { saveValue(p, key, v); return; }
		String[] a = (String[])v;
		p.putInteger(key+"#", a == null ? -1 : a.length);
		if (a != null) for (int i=0;i<a.length;i++) p.putString(key+i, a[i]);
	}
}
