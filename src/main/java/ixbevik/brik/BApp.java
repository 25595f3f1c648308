/*
 * Runs the game's top-level lifecycle on libGDX and translates its UI text. create builds an
 * MaScreen on the first start, and render hands control to a fresh BNewGame once the current
 * screen reports it is finished and names "start" as next. pause and resume forward to whichever
 * screen is current. A resume that comes before initialization rebuilds a game screen directly.
 * The methods share state inherited from App: screen, frame, isInitialized, locale and
 * MAX_FRAME_SKIPS, so render assumes create or resume has already set screen.
 */
package ixbevik.brik;

import com.badlogic.gdx.graphics.FPSLogger;

import ixbevik.lib.MaScreen;
import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;

/**
 * Fields such as screen, frame, isInitialized, locale, prefix and MAX_FRAME_SKIPS are not declared
 * here; they are inherited from App, and this class only assigns them.
 */
public class BApp extends App {
	FPSLogger fps = new FPSLogger();
	boolean logThis = false;
	int maxFpsCount=0;
	public int fpsCount=0;
	long startCount=0;
	boolean needsSleep=false;
	public BApp(IActivityHandler iah) {
		super(iah);
		// Assigned after super(iah) returns, so "br" replaces any prefix the App constructor set.
		prefix="br";
	}

	@Override
	public void create() {
		// Only the first create builds the screen; later calls keep the current screen and its
		// progress, because initialize below has set isInitialized.
		if(!isInitialized){
			// Resets the frame counter together with the new screen, so counting starts from zero
			// for it.
			frame=0; 
			screen = new MaScreen(this);
			((MaScreen)screen).finishIn=6;
		}
		// Runs on every create, not only the first, so preferences are reloaded even when the
		// existing screen is kept.
		reloadDefaultPrefs();
		// Must follow the screen check above: marking the app initialized first would skip
		// building the screen on the first start and leave screen unset for render.
		initialize();
		// Assigned on each create, so it overrides any value App held before; 25 is the frame-skip
		// limit used by the inherited loop.
		MAX_FRAME_SKIPS=25;
		// Runs last, after preferences are reloaded.
		loadSounds();
	}

	/**
	 * Only sets the flag that create and resume check; it builds nothing itself.
	 */
	public void initialize() {
		isInitialized=true;		
	}	

	@Override
	public void pause() {
		// The null check covers a pause that arrives before create or resume has assigned a
		// screen.
		if(screen!=null)screen.pause();
	}
	
	@Override
	public void resume() { 
		// Chooses between two paths: with no prior initialization there is no screen worth
		// keeping, so a game screen is built from scratch; otherwise the existing screen is only
		// partly resumed.
		if(!isInitialized){
			// resumeState does not set isInitialized, so a later create will still replace this
			// screen with a new MaScreen.
			resumeState();
		}else{
			// A null screen is skipped here, so resume then does nothing.
			if(screen!=null)
				screen.partialResume(); 
		}
	}
	
	public void resumeState(){
		// Builds a game screen bound to this app and calls resume on it before it becomes current,
		// so it is ready before the next render uses it.
		BNewGame g = new BNewGame(this);
		g.resume();
		// Replaces the current screen reference; from here render and pause act on the BNewGame.
		screen=g;
	}

	@Override
	public void	render(){
		// The inherited render runs first, so the screen has updated and drawn this frame before
		// its finished state is checked.
		super.render();
		// Dereferences screen without a null check, so screen must already be set by create or
		// resume.
		if (screen.isFinished()) {
			// Resets the frame counter whenever the current screen reports it is finished,
			// whatever next returns.
			frame=0;
			// next is compared with equals on the returned value, so a null result would throw
			// here.
			String next = screen.next();
			// Only the exact string "start" switches screens; for example "Start" or "start "
			// leaves the finished screen in place.
			if (next.equals("start")) {
				// The old screen is disposed before the replacement is built, so its resources are
				// released first.
				screen.dispose();
				screen=null;
				BNewGame g = new BNewGame(this);
				screen=g;
				// Calls resume on the new game screen right after assignment; the new screen is
				// then drawn by the next super.render call.
				screen.resume();
			} else {
				if (next.equals("options")) {
				}
			}
		}
	}
	// Translates UI text for the current locale; unknown text is returned unchanged
	@Override
	public String gl(String inp){
		// Each matching branch returns at once, and a string not matched in its locale's branch
		// falls through to the shared check after the locale blocks. The result is the input
		// unchanged unless that check also matches.
		String ret = inp;
		// The locale selects one of three branches by exact equality, so only "pl", "fr" and "es"
		// get translations; any other value goes straight to the shared check below.
		if(locale.equals("pl")){
			if(inp.equals("New Game")){ret="Nowa gra";return ret;}
			if(inp.equals("Help")){ret="Pomoc";return ret;}
			if(inp.equals("Continue")){ret="Kontynuuj";return ret;}
			if(inp.equals("More games")){ret="Więcej gier";return ret;}
			if(inp.equals("Exit")){ret="Wyjdź";return ret;}
			if(inp.equals("Paddle: classic")){ret="Paletka: klasyczna";return ret;}
			if(inp.equals("Paddle: physics")){ret="Paletka: fizyczna";return ret;}
			if(inp.equals("Select Level")){ret="Wybierz poziom";return ret;}
			if(inp.equals("Sound: on")){ret="Dzwięk: włączony";return ret;}
			if(inp.equals("Sound: off")){ret="Dzwięk: wyłączony";return ret;}
			if(inp.equals("Music: off")){ret="Muzyka: wyłączona";return ret;}
			if(inp.equals("Music: on")){ret="Muzyka: włączona";return ret;}
			if(inp.equals("Options")){ret="Ustawienia";return ret;}
			if(inp.equals("Level")){ret="Poziom";return ret;}
			// Keys match exactly, including trailing spaces: "Level" and "Level " are separate
			// entries. With locale "pl", "Level " returns "Poziom ", keeping the space for text
			// that is appended afterwards.
			if(inp.equals("Level ")){ret="Poziom ";return ret;}
			// Callers must pass the key with its trailing space, since "Best score:" without the
			// space matches nothing and comes back unchanged.
			if(inp.equals("Best score: ")){ret="Rekord:";return ret;}
			if(inp.equals("Max stars: ")){ret="Gwiazdek:";return ret;}
			if(inp.equals("Level")){ret="Poziom";return ret;}
			if(inp.equals("Your score:")){ret="Wynik: ";return ret;}
			if(inp.equals("Your best:")){ret="Najlepszy: ";return ret;}
			if(inp.equals("Remove Ads")){ret="Usuń reklamy";return ret;}
			if(inp.equals("Help: on")){ret="Pomoc: włączona";return ret;}
			if(inp.equals("Help: off")){ret="Pomoc: wyłączona";return ret;}			
			if(inp.equals("Power-Ups: on")){ret="Power-upy: włączone";return ret;}			
			if(inp.equals("Power-Ups: off")){ret="Power-upy: wyłączone";return ret;}			
			if(inp.equals("Green Giant")){ret="Zielony Gigant";return ret;}
			if(inp.equals("Planet of Gold")){ret="Złota Planeta";return ret;}
			if(inp.equals("Red Moon")){ret="Czerwony Księżyc";return ret;}
			// The translation keeps a trailing space like its key, so a value appended after it
			// stays separated; for example "fr" gives "Objectif: terminer à " followed by the
			// appended text.
			if(inp.equals("Goal: Clear ")){ret="Cel: Oczyść ";return ret;}
			if(inp.equals("Level failed!")){ret="Przegrałeś";return ret;}
			
			if(inp.equals("Try again")){ret="Ponownie!";return ret;}
			if(inp.equals("Share")){ret="Podziel się";return ret;}
			if(inp.equals("Rate")){ret="Oceń";return ret;}
			
			if(inp.equals("How to Play BRIK?")){ret="Jak grać w BRIKa?";return ret;}
			if(inp.equals("1. Tap where to shoot the ball.")){ret="1. Kliknij gdzie wystrzelić piłkę.";return ret;}
			if(inp.equals("2. Move the BRIK paddle with your finger.")){ret="2. Przesuwaj paletkę BRIK palcem.";return ret;}
			if(inp.equals("3. Don't let the ball fall.")){ret="3. Nie pozwól piłeczce spaść.";return ret;}
			if(inp.equals("4. Catch the finish to win.")){ret="4. Złap kończącą cegiełkę.";return ret;}
			if(inp.equals("Collect stars. 3 stars give you Gold rating.")){ret="Zbieraj gwiazdki. Trzy to złoto!";return ret;}
			if(inp.equals("Collect gems for points and bonuses.")){ret="Zbieraj kamienie - dają punkty i bonusy";return ret;}
			if(inp.equals("For best highscore try to keep the ball up as long")){ret="Najwięcej punktów uzyskasz gdy piłka jest w górze";return ret;}
			if(inp.equals("as possible and collect all stars, gems and power-ups.")){ret="jak najdłużej i zbierając wszystkie bonusy i kamienie.";return ret;}
			if(inp.equals("Color bricks are easy to destroy.")){ret="Kolorowe - proste do zniszczenia.";return ret;}
			if(inp.equals("Gold bricks are indestructible.")){ret="Złote cegiełki są niezniszczalne.";return ret;}
			if(inp.equals("Stone bricks require more than one hit.")){ret="Kamienne wymagają kilku trafień.";return ret;}
			if(inp.equals("Bubble bricks reappear after a while.")){ret="Bąbelkowe cegiełki po chwili wracają.";return ret;}
			if(inp.equals("Beware! Enemy space ships will bounce")){ret="Uwaga! Statki wrogów odbiją piłeczkę";return ret;}
			if(inp.equals("the ball trying to destroy your efforts!")){ret="próbując zapobiec twoim wysiłkom!";return ret;}
			if(inp.equals("Collect power-ups:")){ret="Zbieraj power-upy:";return ret;}
			if(inp.equals("Enlarge / reduce the paddle")){ret="Powiększ / zmniejsz paletkę";return ret;}
			if(inp.equals("Speed up / slow down the ball")){ret="Przyspiesz / spowolnij piłeczkę";return ret;}
			if(inp.equals("Energy ball doesn't bounce off bricks")){ret="Energetyczna piłeczka przebija cegiełki";return ret;}
			if(inp.equals("Magnetic ball is attracted by the paddle")){ret="Paletka przyciąga magnetyczną";return ret;}
			if(inp.equals("Triple balls")){ret="Rozbija piłeczkę na trzy";return ret;}
			if(inp.equals("Adds / removes life")){ret="Dodaje / odejmuje życie";return ret;}
			if(inp.equals("Arms paddle with lasers")){ret="Uzbraja paletkę w lasery";return ret;}
			if(inp.equals("Makes paddle sticky")){ret="Sprawia, że paletka jest klejąca";return ret;}		
			if(inp.equals("Finishes level")){ret="Kończy level";return ret;}		
			if(inp.equals("More levels coming soon!")){ret="Więcej levli wkrótce!";return ret;}
		}		
		else if(locale.equals("fr")){
			if(inp.equals("New Game")){ret="Nouveau Jeu";return ret;}
			if(inp.equals("Help")){ret="Aider";return ret;}
			if(inp.equals("Continue")){ret="Continuer";return ret;}
			if(inp.equals("More games")){ret="Plus de jeux";return ret;}
			if(inp.equals("Exit")){ret="Quitter";return ret;}
			if(inp.equals("Paddle: classic")){ret="Pagaie: classique";return ret;}
			if(inp.equals("Paddle: physics")){ret="Pagaie: physique";return ret;}
			if(inp.equals("Select Level")){ret="Choisir le niveau";return ret;}
			if(inp.equals("Sound: on")){ret="Son: sur";return ret;}
			if(inp.equals("Sound: off")){ret="Son: hors";return ret;}
			if(inp.equals("Music: off")){ret="Musique: hors";return ret;}
			if(inp.equals("Music: on")){ret="Musique: sur";return ret;}
			if(inp.equals("Options")){ret="Options";return ret;}
			if(inp.equals("Level")){ret="Niveau";return ret;}
			if(inp.equals("Level ")){ret="Niveau ";return ret;}
			if(inp.equals("Best score: ")){ret="Meilleur:";return ret;}
			if(inp.equals("Your score:")){ret="Votre score: ";return ret;}
			if(inp.equals("Your best:")){ret="Meilleur: ";return ret;}
			// This entry maps the key to the same English text, so the result equals the input.
			if(inp.equals("Remove Ads")){ret="Remove Ads";return ret;}
			if(inp.equals("Help: on")){ret="Aider: sur";return ret;}
			if(inp.equals("Help: off")){ret="Aider: hors";return ret;}			
			if(inp.equals("Power-Ups: on")){ret="Power-ups: sur";return ret;}			
			if(inp.equals("Power-Ups: off")){ret="Power-upy: hors";return ret;}			
			if(inp.equals("Green Giant")){ret="Géante verte";return ret;}
			if(inp.equals("Planet of Gold")){ret="Planète d'or";return ret;}
			if(inp.equals("Red Moon")){ret="Lune Rouge";return ret;}
			if(inp.equals("Goal: Clear ")){ret="Objectif: terminer à ";return ret;}
			if(inp.equals("Level failed!")){ret="Niveau raté!";return ret;}
			
			if(inp.equals("Try again")){ret="Essayez encore!";return ret;}
			if(inp.equals("Share")){ret="Partager";return ret;}
			if(inp.equals("Rate")){ret="Evaluer";return ret;}
			
			if(inp.equals("How to Play BRIK?")){ret="Comment jouer à BRIK?";return ret;}
			if(inp.equals("1. Tap where to shoot the ball.")){ret="1. Tapez où tirer la balle.";return ret;}
			if(inp.equals("2. Move the BRIK paddle with your finger.")){ret="2. Bougez la palette avec votre doigt.";return ret;}
			if(inp.equals("3. Don't let the ball fall.")){ret="3.Ne laissez pas la balle tomber.";return ret;}
			if(inp.equals("4. Catch the finish to win.")){ret="4. Touchez la brique finir.";return ret;}
			if(inp.equals("Collect stars. 3 stars give you Gold rating.")){ret="Récupérez les étoiles. 3 vous donnent Or!";return ret;}
			if(inp.equals("Collect gems for points and bonuses.")){ret="Récupérez les pierres précieuses.";return ret;}
			if(inp.equals("For best highscore try to keep the ball up as long")){ret="Pour obtenir un score élevé, garder la balle plus";return ret;}
			if(inp.equals("as possible and collect all stars, gems and power-ups.")){ret=" longtemps possible et récupérez toutes les étoiles etc.";return ret;}
			if(inp.equals("Color bricks are easy to destroy.")){ret="Briques de couleur - faciles à détruire.";return ret;}
			if(inp.equals("Gold bricks are indestructible.")){ret="En or sont indestructibles.";return ret;}
			if(inp.equals("Stone bricks require more than one hit.")){ret="De pierre nécessitent plus d'un coup.";return ret;}
			if(inp.equals("Bubble bricks reappear after a while.")){ret="Les Briques bulle réapparaissent.";return ret;}
			if(inp.equals("Beware! Enemy space ships will bounce")){ret="Méfiez-vous! Ennemi vont renvoyer la";return ret;}
			if(inp.equals("the ball trying to destroy your efforts!")){ret="balle en essayant d'anéantir vos efforts!";return ret;}
			if(inp.equals("Collect power-ups:")){ret="Récupérez les bonus:";return ret;}
			if(inp.equals("Enlarge / reduce the paddle")){ret="Elargir / réduire la palette";return ret;}
			if(inp.equals("Speed up / slow down the ball")){ret="Accélérer / ralentir la balle";return ret;}
			if(inp.equals("Energy ball doesn't bounce off bricks")){ret="énergie ne rebondit pas sur les briques";return ret;}
			if(inp.equals("Magnetic ball is attracted by the paddle")){ret="Magnétique est attirée par la palette";return ret;}
			if(inp.equals("Triple balls")){ret="Triple balles";return ret;}
			if(inp.equals("Adds / removes life")){ret="Ajouter / enlever vie";return ret;}
			if(inp.equals("Arms paddle with lasers")){ret="Equipe la palette de lasers";return ret;}
			if(inp.equals("Makes paddle sticky")){ret="Rend la palette adhésive";return ret;}		
			if(inp.equals("Finishes level")){ret="Termine le niveau";return ret;}		
			if(inp.equals("More levels coming soon!")){ret="Plus de niveaux à venir bientôt!";return ret;}		
		}		
		else if(locale.equals("es")){
			if(inp.equals("New Game")){ret="Nuevo juego";return ret;}
			if(inp.equals("Help")){ret="Ayudar";return ret;}
			if(inp.equals("Continue")){ret="Continuar";return ret;}
			if(inp.equals("More games")){ret="Más juegos";return ret;}
			if(inp.equals("Exit")){ret="Salida";return ret;}
			if(inp.equals("Paddle: classic")){ret="Paleta: clásico";return ret;}
			if(inp.equals("Paddle: physics")){ret="Paleta: física";return ret;}
			if(inp.equals("Select Level")){ret="Seleccione Nivel";return ret;}
			if(inp.equals("Sound: on")){ret="Sonido: on";return ret;}
			if(inp.equals("Sound: off")){ret="Sonido: off";return ret;}
			if(inp.equals("Music: off")){ret="Música: off";return ret;}
			if(inp.equals("Music: on")){ret="Música: on";return ret;}
			if(inp.equals("Options")){ret="Opciones";return ret;}
			if(inp.equals("Level")){ret="Nivel";return ret;}
			if(inp.equals("Level ")){ret="Nivel ";return ret;}
			if(inp.equals("Best score: ")){ret="Mejor:";return ret;}
			if(inp.equals("Your score:")){ret="Su puntaje: ";return ret;}
			if(inp.equals("Your best:")){ret="Mejor: ";return ret;}
			if(inp.equals("Remove Ads")){ret="Remove Ads";return ret;}
			if(inp.equals("Help: on")){ret="Ayuda: on";return ret;}
			if(inp.equals("Help: off")){ret="Ayuda: off";return ret;}			
			if(inp.equals("Power-Ups: on")){ret="Power-ups: on";return ret;}			
			if(inp.equals("Power-Ups: off")){ret="Power-ups: off";return ret;}			
			if(inp.equals("Green Giant")){ret="Gigante Verde";return ret;}
			if(inp.equals("Planet of Gold")){ret="El planeta de Oro";return ret;}
			if(inp.equals("Red Moon")){ret="Luna Roja";return ret;}
			if(inp.equals("Goal: Clear ")){ret="Objetivo: Eliminar ";return ret;}
			if(inp.equals("Level failed!")){ret="Nivel fracasado!";return ret;}
			
			if(inp.equals("Try again")){ret="De nuevo!";return ret;}
			if(inp.equals("Share")){ret="Comparte";return ret;}
			// Because this branch returns on "Rate", Spanish users get "Califica", and the shared
			// "Rate" entry below is never reached for "es".
			if(inp.equals("Rate")){ret="Califica";return ret;}
			
			if(inp.equals("How to Play BRIK?")){ret="Cómo jugar BRIK?";return ret;}
			if(inp.equals("1. Tap where to shoot the ball.")){ret="1. Toque donde va a disparar la bola.";return ret;}
			if(inp.equals("2. Move the BRIK paddle with your finger.")){ret="2. Mueva la paleta BRIK con el dedo";return ret;}
			if(inp.equals("3. Don't let the ball fall.")){ret="3.No dejes que el balón caiga.";return ret;}
			if(inp.equals("4. Catch the finish to win.")){ret="4. Captura tu meta para ganar.";return ret;}
			if(inp.equals("Collect stars. 3 stars give you Gold rating.")){ret="Colecciona las estrellas. 3 = Oro!";return ret;}
			if(inp.equals("Collect gems for points and bonuses.")){ret="Recoge las gemas.";return ret;}
			if(inp.equals("For best highscore try to keep the ball up as long")){ret="Para obtener mejores puntajes trata de mantener";return ret;}
			if(inp.equals("as possible and collect all stars, gems and power-ups.")){ret=" la pelota y recoger todas las estrellas etc.";return ret;}
			if(inp.equals("Color bricks are easy to destroy.")){ret="De colores son fáciles de destruir.";return ret;}
			if(inp.equals("Gold bricks are indestructible.")){ret="De oro son indestructibles.";return ret;}
			if(inp.equals("Stone bricks require more than one hit.")){ret="De piedra requieren más de un hit.";return ret;}
			if(inp.equals("Bubble bricks reappear after a while.")){ret="Burbujas vuelven a aparecer.";return ret;}
			if(inp.equals("Beware! Enemy space ships will bounce")){ret="¡Cuidado! Enemigas harán rebotar la pelota";return ret;}
			if(inp.equals("the ball trying to destroy your efforts!")){ret=" tratando de destruir tus esfuerzos!";return ret;}
			if(inp.equals("Collect power-ups:")){ret="Recoge power-ups:";return ret;}
			if(inp.equals("Enlarge / reduce the paddle")){ret="Amplie / reduce la paleta";return ret;}
			if(inp.equals("Speed up / slow down the ball")){ret="Acelere / frene la pelota";return ret;}
			if(inp.equals("Energy ball doesn't bounce off bricks")){ret="Energía no rebotan en los ladrillos";return ret;}
			if(inp.equals("Magnetic ball is attracted by the paddle")){ret="Magnética es atraída por la pala";return ret;}
			if(inp.equals("Triple balls")){ret="Triple\u00ad Bolas";return ret;}
			if(inp.equals("Adds / removes life")){ret="Añade / quita la vida";return ret;}
			if(inp.equals("Arms paddle with lasers")){ret="Escude la paleta con láser";return ret;}
			if(inp.equals("Makes paddle sticky")){ret="Haz pegajosa la paleta al";return ret;}		
			if(inp.equals("Finishes level")){ret="Finalizar el nivel.";return ret;}		
			if(inp.equals("More levels coming soon!")){ret="Más niveles muy pronto!";return ret;}
		}
		// Reached only when no locale branch returned. With locale "pl", "fr" or "es", "Rate" is
		// already translated above, so this line only changes "Rate" to "Rate game" for every
		// other locale, including English.
		if(inp.equals("Rate")){ret="Rate game";return ret;}
		// Any text with no entry, such as "Options" under an unsupported locale, comes back
		// exactly as given.
		return ret;
	}
	
}
