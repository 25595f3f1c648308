/*
 * Implements a tile-grid level editor for a brick game. UI clicks arrive as action strings in
 * action(), which changes the selection state and the cursor preview rebuilt by refresh(). Taps on
 * grid cells go through touchGrid(), which places or removes bricks and colour portals in the
 * shared grid, bricks and brickcircles arrays. saveToString() and loadFromString() turn that state
 * into pipe-separated text and back; the text is stored in a local file whose name is kept in
 * preferences under "e<episode>l<level>". drawGrid() must run before cells can be tapped or pages
 * shown, and play() must fill data before loadLevel() parses it for a level loader.
 */
package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.HashMap;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaText;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

public class BrikEditor{
   
    /**
     * Static, so the chosen episode and level persist across editor instances; together they form
     * the preference key "e<episode>l<level>" and the level id episode*10+level, e.g. episode 2,
     * level 3 gives 23.
     */
    static int episode=1;
    static int level=1;
    
    /**
     * Raw level text read by play() and parsed later by loadLevel().
     */
    String data;
    
    final boolean showGrid=false;

    /**
     * Preference value for the current episode and level; an empty string means no saved level,
     * and the editorlevel screen then removes its play, delete and share controls.
     */
    String leveldata="";
    
    final int version=1;

    /**
     * Name of the selection page now shown; when it is "select3", the rotate action turns the
     * circle palette instead of the brick preview.
     */
    String page="";
    
    /**
     * Set by palette changes and read by touchGrid for portals: if it is false, a tap on an
     * existing portal removes that portal instead of rebuilding it, then sets this flag so the
     * next tap rebuilds.
     */
    boolean wasCircleChange=false;
    
    /**
     * Star variant 1..7, cycled by selectstar and stored in the placed image's type.
     */
    int selectedStarType=1;

    public Preferences getP(){
        return Gdx.app.getPreferences(App.prefix + "editor");
    }
    
    /**
     * Removes the four selection pages from the stage and attaches the requested one beside the
     * grid cells; it also clears the dot size and the testing flag.
     */
    public void page(String page){
        selecteddot=0;
        testing=false;
        if(pages.containsKey("select1")) pages.get("select1").remove();
        if(pages.containsKey("select2")) pages.get("select2").remove();
        if(pages.containsKey("select3")) pages.get("select3").remove();
        if(pages.containsKey("select4")) pages.get("select4").remove();
        // Only attaches a page once drawGrid has created cell (0,0); if that cell has no parent,
        // the method returns before this.page is updated.
        if(pages.containsKey(page) && gridImages!=null && gridImages[0][0]!=null){
            if(gridImages[0][0].getParent()==null) return;
            gridImages[0][0].getParent().addActor(pages.get(page));
        }
        this.page=page;
    }
    
    /**
     * Upper limit for the nextepisode action.
     */
    final int MAXEPISODE=9;
    
    /**
     * Cell size in pixels, used for cell layout, preview sizes and placement offsets; a loaded
     * level overwrites it.
     */
    float gridWidth=34,gridHeight=34;
    
    BNewGame game;
    
    /**
     * Region name of the piece to place; the selectthis branches take it from the clicked
     * thumbnail.
     */
    String selectedbrik="brik-blue";
    /**
     * Preview rotation in degrees, always 0, 90, 180 or 270.
     */
    int selectedrotation=0;
    /**
     * Piece kind: -1 eraser, 0 normal brick, 1 switch or star, 2 ball, 3 colour portal, 4 special
     * brick; refresh and touchGrid branch on it.
     */
    int type=0;
    /**
     * Footprint in cells, width by height, set by refresh from type, dot and rotation, and checked
     * by touchGrid before placing.
     */
    int typeWi=2;
    int typeHe=1;
    /**
     * Size variant 0..3 cycled by toggledot; refresh maps it to the preview size.
     */
    int selecteddot=0;
    /**
     * Colour part of the "brik-<colour>-rr" region given to selected palette circles.
     */
    String selectedcolor="red";

    MaImage circlecenter=null;
    MaImage selectedcircle=null;
    
    public BrikEditor(BNewGame g){
        game=g;
    }
    
    boolean flipx=false,flipy=false;
    /**
     * The arrays below are sized from these starting values when the editor is created; loading a
     * level reassigns the values but not the arrays.
     */
    int gridx=23,gridy=19;
    // save the grid
    int[][] grid=new int[gridx][gridy];
    
    /**
     * Clickable cell images made by drawGrid; touchGrid reads their positions.
     */
    MaImage[][] gridImages=new MaImage[gridx][gridy];
    
    /**
     * Each occupied cell points to its EditorBRICK, and a brick covering several cells is the same
     * object in every one of them; removeBrick and saveToString depend on that sharing.
     */
    EditorBRICK[][] bricks=new EditorBRICK[gridx][gridy];
    
    /**
     * Per-cell colour portal: a centre image plus the circle images placed around it.
     */
    EditorCIRCLES[][] brickcircles=new EditorCIRCLES[gridx][gridy];

    /**
     * Circle palette filled in click order by savecircle; slots 0..7 and 8..15 form two rings of
     * eight that rotate separately, and an alpha above 0.9 marks a circle as selected.
     */
    MaImage[] circles=new MaImage[16];//basically 4*4
    
    /**
     * Clear percentage for the level; changegoal cycles it 80, 90, 100.
     */
    int goal=90;

    /**
     * Ghost counts by kind, each 0..5; the labels show slots 1..7, and slot 0 is saved but the
     * loader makes no command from it.
     */
    int[] ghosts=new int[8];
    
    /**
     * Page groups filled by putin- actions and shown one at a time by page().
     */
    HashMap<String,Group> pages=new HashMap<>();
    
    public boolean testing=false;
    
    /**
     * Leaves the editor for the editor menu without saving.
     */
    public void exit(){
        game.doAction("screen-editormenu",null);
    }
    
    /**
     * Next brick id; each new brick takes it and bumps it, and saved grid cells refer to bricks by
     * these ids.
     */
    int unique=1;
    
    /**
     * Writes 12 fields, each ending in "|", in the order loadImageData reads them; "-small" is
     * dropped from the region name so palette thumbnails save as their full-size region, e.g.
     * "10.0|20.0|90.0|brik-blue|68.0|34.0|0|1.0|n|n|34.0|17.0|".
     */
    public String saveImageData(MaImage im){
        String fx="n";
        String fy="n";
        if(im.fx) fx="y";
        if(im.fy) fy="y";
        return 
            im.getX()+"|"+ im.getY()+"|" + im.getRotation()+"|" + im.region.toString().replace("-small", "")+"|" + im.getWidth()+"|" + im.getHeight()+"|"+im.type + "|" +im.getColor().a+"|"+
                fx+"|" +
                fy+"|" +
            im.getOriginX() +"|"+ im.getOriginY()+ "|";
    }
        
    /**
     * Must equal the number of fields saveImageData writes, since both loaders step past each
     * image record by this amount.
     */
    final int lengthImageData=12;
    
    /**
     * Rebuilds an image from 12 fields starting at pos, looking the region up by name; it is made
     * untouchable so it cannot catch taps meant for the cells beneath it.
     */
    public MaImage loadImageData(String[] data,int pos){
        MaImage im = new MaImage();
        im.setX(Mel.getFloat(data[pos+0]));
        im.setY(Mel.getFloat(data[pos+1]));
        im.setRotation(Mel.getFloat(data[pos+2]));

        im.region=game.getRegion(data[pos+3]);
        
        im.setWidth(Mel.getFloat(data[pos+4]));
        im.setHeight(Mel.getFloat(data[pos+5]));
        
        im.type=Mel.getInt(data[pos+6]);
        im.getColor().a=Mel.getFloat(data[pos+7]);
        im.fx= data[pos+8].equals("y");
        im.fy= data[pos+9].equals("y");

        im.setOriginX(Mel.getFloat(data[pos+10]));
        im.setOriginY(Mel.getFloat(data[pos+11]));
        
        im.setTouchable(Touchable.disabled);
        
        return im;
    }
       
    /**
     * Layout: BRK|1|goal|unique|gridx|gridy|cellW|cellH|ghosts|8 counts|grid| then one field per
     * cell, x outer and y inner, then uniques| with one record of 12 image fields plus an id per
     * brick, then circles| with x|y|count, a centre image and count circle images per portal, and
     * finally brikend|. A 23×19 grid gives 437 cell fields.
     */
    public String saveToString(){
        String data="";        
        // Format marker and version, checked first by loadFromString.
        data+="BRK|" ;  
            data+="1|" ;  
            data+=goal+"|" ;
            data+=""+unique+"|" ;
            
            data+=""+gridx+"|" ;
            data+=""+gridy+"|" ;
            
            data+=""+gridWidth+"|" ;
            data+=""+gridHeight+"|" ;
            
            data+="ghosts|" ;
            
            for(int i=0;i<ghosts.length;i++){
                data+=""+ghosts[i]+"|";                
            }
            
            data+="grid|" ;
            for(int x=0;x<gridx;x++){
                for(int y=0;y<gridy;y++){
                    // A free cell writes an empty field; the loader decides occupancy from the
                    // field's length, not its value.
                    if(grid[x][y]==0) data+="|" ;
                    else data+=""+bricks[x][y].unique+"|" ;
                }
            }
            
            data+="uniques|" ;
            
            // A multi-cell brick shares one image across its cells, so this set makes sure each
            // brick record is written only once.
            ObjectSet<MaImage> s=new ObjectSet<MaImage>();
            for(int x=0;x<gridx;x++){
                for(int y=0;y<gridy;y++){
                    if(bricks[x][y]!=null) if(!s.contains(bricks[x][y].image)){
                        data+=saveImageData(bricks[x][y].image);
                        data+=""+bricks[x][y].unique+"|";
                        s.add(bricks[x][y].image);                    
                    }
                }
            }

            data+="circles|" ;
       
            for(int x=0;x<gridx;x++){
                for(int y=0;y<gridy;y++){
                    // Portals with no circles are not written, so their centre image is not kept.
                    if(brickcircles[x][y]!=null) if(brickcircles[x][y].circles.size>0){
                        int count=brickcircles[x][y].circles.size;
                        data+=""+x+"|"+y+"|"+count+"|";
                        data+=saveImageData(brickcircles[x][y].image);
                        for(int i=0;i<count;i++) data+=saveImageData( brickcircles[x][y].circles.get(i) );
                    }
                }
            }
            data+="brikend|" ;

            return data;
    }
    
    /**
     * Clears the stored highscore and status for this level id, writes "e<episode>l<level>.brik"
     * to local storage and records the filename in preferences. The preference is written even
     * when the file write fails.
     */
    public void save(){
                
        game.saveLevelHighscore(episode*10+level, 'e', 0);
        game.saveLevelStatus(episode*10+level, 'e', -1);        
        
        String filename="e"+episode+"l"+level +".brik";
        String data=saveToString();
        Logg.list(data);
        
        try{
            Gdx.files.local(filename).writeString(data, false);            
        }catch(Exception e){
            e.printStackTrace();
            reportError(":Failed to save level to file. :(");
        }
        
        Preferences p= getP();
        
        p.putString("e"+episode+"l"+level,filename);

        p.flush();
    }
    
    /**
     * Logs the message and passes it to the game's action handler for display.
     */
    public void reportError(String s){
        Logg.list("ERROR",s);
        game.executeAction(null, s, 0);
    }

    /**
     * With ll null the images go into the editor group that holds the "_episodename" text; with a
     * loader they go to ll, and the goal and ghost counts become loader commands. A section marker
     * that does not match aborts with an error and leaves the editor.
     */
    public void loadFromString(String s,BLevelLoader ll){
        
        Group g=null;
        if(ll==null)
            if(game.specialText("_episodename") != null) 
                g= game.specialText("_episodename").getParent();
        
        // String.split drops trailing empty strings but keeps empty ones between separators, so
        // free cells stay as empty fields and the text after the final "brikend|" is dropped.
        String[] data=s.split("\\|");
            
        if(!data[0].equals("BRK")){
            Logg.list(data[0],data[1]);
            reportError("Couldn't load file. Wrong format?");
            exit();return;
        }
        int version=Mel.getInt(data[1]);
        // Only version 1 is accepted, so the following branch always runs.
        if(version!=1){
            reportError("Couldn't load file. Wrong format? (version)");
            exit();return;                    
        }
        if(version==1){
            goal=Mel.getInt(data[2]);
            unique=Mel.getInt(data[3]);

            gridx=Mel.getInt(data[4]);
            gridy=Mel.getInt(data[5]);

            gridWidth=Mel.getFloat(data[6]);
            gridHeight=Mel.getFloat(data[7]);
            
            // Sends the goal to the loader as "solve:<goal>".
            if(ll!=null) ll.newText("solve:"+goal);
            if(!data[8].equals("ghosts")){
                Logg.list(data[8]);
                reportError("Couldn't load file. Wrong format? (ghosts)");
                exit();return;                                    
            }

            int pos=9;

            // Reads the eight ghost counts; for a loader, each nonzero slot 1..7 becomes a fixed
            // command, with slot 1 giving ghost 1 and slot 2 giving ghost 0, e.g. ghosts[5]=2
            // gives "ghost:5:count:2:delay:400:strategy:0".
            for(int i=0;i<ghosts.length;i++){
                ghosts[i]=Mel.getInt(data[pos]);
                
                if(ll!=null) if(ghosts[i]>0) switch(i){
                    case 1: ll.newText("ghost:1:count:"+ghosts[i]+":delay:200:strategy:0");break;
                    case 2: ll.newText("ghost:0:count:"+ghosts[i]+":delay:200:strategy:0");break;
                    case 3: ll.newText("ghost:3:count:"+ghosts[i]+":delay:100:strategy:3:algorithm:0:length:3");break;
                    case 4: ll.newText("ghost:4:count:"+ghosts[i]+":delay:200:strategy:0");break;
                    case 5: ll.newText("ghost:5:count:"+ghosts[i]+":delay:400:strategy:0");break;
                    case 6: ll.newText("ghost:6:count:"+ghosts[i]+":delay:600:strategy:4");break;
                    case 7: ll.newText("ghost:7:count:"+ghosts[i]+":delay:200:strategy:0");break;
                }
                pos++;                
            }

            if(!data[pos].equals("grid")){
                reportError("Couldn't load file. Wrong format? (grid)");
                exit();return;                                    
            }

            pos++;
            // Brick id for each cell, used to hand the shared brick objects to the cells that
            // follow.
            int[][] uniques=new int[gridx][gridy];
            // make new grid
            for(int x=0;x<gridx;x++){
                for(int y=0;y<gridy;y++){
                    uniques[x][y]=Mel.getInt(data[pos]);
                    if(data[pos].length()>0) grid[x][y]=1;
                    else grid[x][y]=0;
                    pos++;
                }
            }            

            if(!data[pos].equals("uniques")){
                reportError("Couldn't load file. Wrong format? (uniques)");
                exit();return;                                    
            }
            
            pos++;
           
            // lets read the uniques and fill the grid
            while(!data[pos].equals("circles")){
                // Each record is 12 image fields followed by the brick id; the loop reads records
                // until the circles marker.
                MaImage im = loadImageData(data, pos);
                if(ll==null) g.addActor(im);
                else ll.newImage(im);
                
                pos+=lengthImageData;
                
                int currentunique=Mel.getInt(data[pos]);
                pos++;// go further!
                // Every cell whose id matches gets this single brick object, which restores the
                // sharing that removeBrick needs.
                EditorBRICK brick=new EditorBRICK();
                brick.image=im;
                brick.unique=currentunique;
                //fill grid:
                for(int x=0;x<gridx;x++){
                    for(int y=0;y<gridy;y++){
                        if(uniques[x][y]==brick.unique){
                            bricks[x][y]=brick;
                        }
                    }
                }           
            }
            // read circles
            
            if(!data[pos].equals("circles")){
                reportError("Couldn't load file. Wrong format? (circles)");
                exit();return;                                    
            }
            
            pos++;
            
            // Each record is x, y, count, one centre image and then count circle images; in loader
            // mode only the circle images go to the loader.
            while(!data[pos].equals("brikend")){
                int x=Mel.getInt(data[pos]);pos++;
                int y=Mel.getInt(data[pos]);pos++;
                
                int count=Mel.getInt(data[pos]);pos++;

                // Replaces any portal already stored for that cell.
                brickcircles[x][y]=new EditorCIRCLES();
                brickcircles[x][y].circles=new Array<>();
                
                MaImage im = loadImageData(data, pos);
                if(ll==null) g.addActor(im);
                pos+=lengthImageData;
                
                brickcircles[x][y].image=im;
                
                for(int i=0;i<count;i++){
                    MaImage im2 = loadImageData(data, pos);
                    if(ll==null) g.addActor(im2);
                    else ll.newImage(im2);
                    
                    pos+=lengthImageData;
                    brickcircles[x][y].circles.add(im2);
                }                    
            }
        }
    } 

    /**
     * Cursor preview rebuilt by refresh; touchGrid clones it, so its region, size, rotation and
     * flips decide what gets placed.
     */
    MaImage current=null;
    
    /**
     * Fills the screen named by game.round: the edit screen shows labels and loads the saved
     * level, the menu marks saved levels 1..9 with the "greenlevel" region, and the level screen
     * hides actions that need saved data.
     */
    public void loaded(Group gr){
        if(game.round.equals("editoredit")){
            game.specialText("_episodename").setText("Episode "+episode);
            game.specialText("_levelname").setText("Level "+level);
            refresh();
            // Loading replaces goal, so the goal label is set only after it.
            tryLoading();
            game.specialText("_goalpercentage").setText("CLEAR "+goal +"%");
        } else if(game.round.equals("editormenu")){
            game.specialText("_episodename").setText("Episode "+episode);
            for(int i=1;i<10;i++){
                MaText te= game.specialText("_level" + i + "t");
                MaImage im= game.specialImage("_level" + i);
                
                if(!data(episode,i).equals("")){
                    im.region=game.getRegion("greenlevel");
                }
                
                te.setText(""+i);                
            }
        } else if(game.round.equals("editorlevel")){
            game.specialText("_episodename").setText("Episode "+episode);
            game.specialText("_levelname").setText("Level "+level);
            leveldata=data(episode,level);
            if(leveldata.equals("")){
                game.specialImage("_playbutton").remove();
                game.specialImage("_deletebutton").remove();
                game.specialImage("_sharebutton").remove();
                game.specialText("_playtext").remove();
                game.specialText("_sharetext").remove();
                game.specialText("_deletetext").remove();
                game.specialText("_sharedesc").remove();
            }
        }
    }  
    
    /**
     * Handles UI actions, with e as the actor that sent them. Branch order matters: the generic
     * startsWith("select") branch must stay after the specific select actions, or it would catch
     * them.
     */
    public void action(String action,Object e){
        
        // "putin-select2" moves the actor into page group "select2", creating the group on first
        // use.
        if(action.startsWith("putin-")){
            Actor a = (Actor) e;
            a.remove();
            String page=action.substring(6);
            if(pages.containsKey(page)){
                pages.get(page).addActor(a);
            } else {
                pages.put(page, new Group());
                pages.get(page).addActor(a);
            }            
        } else if(action.equals("save")){
            save();
        } else if(action.equals("exit")){
            // On non-desktop systems the first tap only warns and changes the button's click to
            // the confirming action, so a second tap is needed; the same pattern is used for
            // delete and reset.
            if(!App.isSystem(MaSystem.Desktop) ){
                MaInImage in = (MaInImage)e;
                game.ap.order(":Tap the EXIT button again if you are sure you want to exit without saving");
                in.click="editor-exitsure";
            } else exit();
        } else if(action.equals("exitsure")){
            exit();
        } else if(action.equals("play")){
            // test the level
            play();
        } else if(action.equals("delete")){
            if(!App.isSystem(MaSystem.Desktop) ){
                MaInImage in = (MaInImage)e;
                game.ap.order(":Tap the DELETE button again if you are sure you want to delete the level");
                in.click="editor-deletesure";
            } else {
                delete();
                game.screen(game.round);
            }            
        } else if(action.equals("deletesure")){
            delete();
            game.screen(game.round);            
        } else if(action.equals("reset")){
            // clear level
            
            if(!App.isSystem(MaSystem.Desktop) ){
                MaInImage in = (MaInImage)e;
                game.ap.order(":Tap the RESET button again if you are sure you want to clear the level");
                in.click="editor-resetsure";
            } else {
                // On desktop the confirmation runs through the game's to-do queue instead of a
                // second tap.
                BNewGame.addToDo("editor-resetsure");
            }            
        } else if(action.equals("resetsure")){
            // Bricks are removed first so that the circle pass, which only acts on cells with no
            // brick, then clears every portal; afterwards the button's click goes back to
            // "editor-reset" so the next reset needs confirming again.
            unique=1;
            for(int x=0;x<gridx;x++) for(int y=0;y<gridy;y++){
                removeBrick(x, y, true);
                removeBrick(x, y, false);
            }
            
            refresh();
            
            MaInImage in = (MaInImage)e;
            in.click="editor-reset";
        }
        
        else if(action.startsWith("flipx")){
            flipx=!flipx;
            refresh();
        } else if(action.startsWith("flipy")){
            flipy=!flipy;
            refresh();
        } 
        
        else if(action.startsWith("changegoal")){
            // Any goal other than 80, 90 or 100 is left unchanged; 90 becomes 100.
            switch(goal){
                case 80:goal=90; break;
                case 90:goal=100;break;
                case 100:goal=80; break;
            }
            game.specialText("_goalpercentage").setText("CLEAR "+goal +"%");
        } 
        else if(action.startsWith("test")){
            test();

        } 
        else if(action.startsWith("ghost")){
            // "ghost3" raises slot 3, and a count of 5 wraps back to 0.
            int nr=Mel.getInt( action.substring(5));
            ghosts[nr]++;
            ghosts[nr]=ghosts[nr]%6;
            game.specialText("_ghost"+nr).setText(""+ghosts[nr]);
        } else if(action.startsWith("level")){
            // "level4" selects level 4 and opens its screen.
            level=Mel.getInt( action.substring(5));
            game.screen("editorlevel");
        } else if(action.equals("prevepisode")){
            episode--;
            // Below episode 1 it stays at 1 and opens episode selection instead of the menu.
            if(episode<1){ episode=1; game.drawSelectEpisode();}
            else game.screen("editormenu");
        } else if(action.equals("nextepisode")){
            episode++;
            if(episode>MAXEPISODE){ episode=MAXEPISODE;}
            game.screen("editormenu");                        
        } else if(action.equals("edit")){
            screen("editoredit");
        }
        
        else if(action.equals("toggledot")){
            // Cycles 0,1,2,3,0; refresh turns this into the preview size.
            selecteddot++;
            selecteddot=selecteddot%4;
            refresh();
        }  else if(action.equals("rotate")){   
            
            // On the circle page, shifts each ring of eight one slot forward: each circle takes
            // the region and selected state of the slot before it, slot 0 takes from slot 7 and
            // slot 8 from slot 15. Positions and direction codes stay put, so a pattern turns by
            // one step; if only circle 2 was selected, afterwards only circle 3 is.
            if(this.page.equals("select3")){
                // rotate circles
                boolean lastSelected=false;
                wasCircleChange=true;
                // The carried values start from the last slot so that slot 0 receives slot 7's
                // state.
                if(circles[7].getColor().a>0.9f) lastSelected=true;
                TextureRegion lastRegion=circles[7].region;
                int i;
                for(i=0;i<8;i++){
                    float old=circles[i].getColor().a;
                    TextureRegion oldregion=circles[i].region;
                    
                    circles[i].region=lastRegion;
                    if(lastSelected) circles[i].getColor().a=1;
                    else circles[i].getColor().a=0.3f;
                    
                    if(old>0.9f) lastSelected=true;
                    else lastSelected=false;
                    
                    lastRegion=oldregion;
                }
                
                if(circles[15].getColor().a>0.9f) lastSelected=true;
                else lastSelected=false;
                TextureRegion lastRegion1 = circles[15].region;
                for(i=8;i<16;i++){
                    float old=circles[i].getColor().a;
                    TextureRegion oldregion=circles[i].region;
                    
                    circles[i].region=lastRegion1;
                    if(lastSelected) circles[i].getColor().a=1;
                    else circles[i].getColor().a=0.3f;
                    
                    if(old>0.9f) lastSelected=true;
                    else lastSelected=false;
                                        
                    lastRegion1=oldregion;
                }
                
            } else {
                // Turns the brick preview a quarter turn; 270 becomes 0.
                selectedrotation+=90;
                selectedrotation%=360;         
                refresh();                
            }
        } else if(action.equals("eraser")){
            // Eraser mode; touchGrid removes the brick, or the portal, in any tapped cell.
            selectedbrik="editor-eraser";
            type=-1;
            refresh();            
        }  else if(action.equals("selectcolornone")){
            // Switches to portal placing and then runs the rotate branch with the same actor,
            // whose effect depends on the current page.
            selectedbrik="brik-portalexit";
            type=3;
            refresh();
            action("rotate",e);
        }  else if(action.equals("selectcolor")){
           // Takes the colour from the clicked region's name, e.g. "brik-pink-small" gives "pink".
           MaImage im=(MaImage)e;
           String region=im.region.toString(); //brik-pink-small
           String newcolor=region.substring("brik-".length());
           newcolor=newcolor.replace("-small", "");
           selectedcolor=newcolor;
   
            // set new selection
            selectedbrik="brik-portalexit";
            type=3;
            refresh();
        } 
        
        else if(action.equals("savecircle")){
            Logg.list("savecircle");
            // Puts the clicked image into the first empty palette slot and stores its direction in
            // type. The rotation is first brought into 0..359 (-90 becomes 270), then mapped to
            // offsets in -2..2, shifted to 0..4 and packed as topbottom*100+leftright: 90 degrees
            // gives offsets 1 and -2, so type 3; 225 gives 403. A rotation missing from the table
            // packs as 202.
            for(int i=0;i<circles.length;i++) if(circles[i]==null){
                circles[i]=(MaImage)e;
                circles[i].type=0;
                
                int rot=((int)circles[i].getRotation()+360)%360; // the interface loader gives -180..180
                int leftright=0;
                int topbottom=0;
                
                Logg.list("circle",rot);
                
                switch(rot){
                    case 0:   leftright=-2;topbottom=-1; break;
                    case 45:  leftright=-1;topbottom=-2; break;
                    case 90:  leftright=1; topbottom=-2; break;
                    case 135: leftright=2; topbottom=-1; break;
                    case 180: leftright=2; topbottom=1; break;
                    case 225: leftright=1; topbottom=2; break;
                    case 270: leftright=-1;topbottom=2; break;
                    case 315: leftright=-2;topbottom=1; break;
                }
                leftright+=2;
                topbottom+=2;
                
                // save it in type
                
                circles[i].type=topbottom*100+leftright;
                Logg.list("SAVING",i,circles[i].getRotation(),circles[i].type);
                
                // Circles in the second ring start unselected.
                if(i>7) circles[i].getColor().a=0.3f;
                break;
            }
        }
        // selecting a brick
        
        else if(action.equals("selectstar")){
            // Tapping the star again while it is already chosen cycles the variant 1..7 and shows
            // it on the thumbnail.
            MaImage im=(MaImage)e;
            if(selectedbrik.equals("star")){
                selectedStarType++;
                if(selectedStarType==8) selectedStarType=1;
                im.region=game.getRegion("editor-star"+selectedStarType);
            }
            
            selectedbrik="star";
            type=1;
            refresh();            
       } 
       else if(action.equals("selectcircle")){
            // Toggles a palette circle: an unselected one becomes selected in the current colour;
            // a selected one in the current colour is deselected; a selected one in another colour
            // is only recoloured, e.g. a selected blue circle while red is current turns red and
            // stays selected.
            boolean selected=false;
            MaImage im=(MaImage)e;
            if(im.getColor().a>0.9f) selected=true;
            if(selected){
                // unselect
                String newregion="brik-"+selectedcolor+"-rr";    
                Logg.list(newregion,im.region.toString());
                if(im.region.toString().startsWith(newregion)){
                    im.getColor().a=0.3f;
                } else {
                    im.region=game.getRegion(newregion);
                }
            } else {
               im.getColor().a=1;
               String newregion="brik-"+selectedcolor+"-rr";                           
               im.region=game.getRegion(newregion);
               
            }            
            // set new selection
            wasCircleChange=true;
            selectedbrik="brik-portalexit";
            type=3;
            refresh();
        } 
        
        else if(action.equals("selectthis-switch")){
           // Switch and ball pieces reset rotation and size because refresh forces them to
           // rotation 0 and sizes them by dot parity.
           MaImage im=(MaImage)e;
           String region=im.region.toString(); //brik-pink-small
            selectedbrik=region;
            
            type=1;//other type
            selectedrotation=0;
            selecteddot=0;
              
            refresh();
       }  else if(action.equals("selectthis-ball")){
           MaImage im=(MaImage)e;
           String region=im.region.toString(); //brik-pink-small
   
            selectedbrik=region;
            
            type=2;//other type
            selectedrotation=0;
            selecteddot=0;
              
            refresh();
       } else if(action.equals("selectthis-brick")){
           // normal brick
           MaImage im=(MaImage)e;
           String region=im.region.toString(); //brik-pink-small
   
            // Normal bricks keep the current rotation and dot size.
            selectedbrik=region;                       
            type=0;
              
            refresh();
       }  else if(action.equals("selectthis-tbrick")){
           // special brick
           MaImage im=(MaImage)e;
           String region=im.region.toString(); //brik-pink-small
   
            selectedbrik=region;  
            
            type=4;
              
            refresh();
       } 
       
       
       else if(action.startsWith("select")){
            // Any other select action is a page name.
            page(action);
            refresh();      
            
        }else if(action.equals("grid")){
            // The clicked image is the template for the top-left cell; drawGrid builds the grid
            // from it.
            Object e1=(MaInImage) e;
            drawGrid((MaInImage) e1);
        } else if(action.startsWith("g|")){
            // Reads the cell coordinates from "g|x|y".
            MaInImage im = (MaInImage) e;
            
            String[] s=action.split("\\|");
            int x=Mel.getInt(s[1]);
            int y=Mel.getInt(s[2]);
            
            touchGrid (im, x, y) ;
        } else {
            Logg.list(action);
        }
    }
    
    /**
     * Clears the level's highscore and status, empties its preference entry and deletes the file
     * if it exists; nothing else happens when no file was recorded.
     */
    private void delete()  {
        try{
            game.saveLevelHighscore(episode*10+level, 'e', 0);
            game.saveLevelStatus(episode*10+level, 'e', -1);
            
            Preferences p= getP();
            String s=p.getString("e" + episode + "l" + level,"");
            if(!s.equals("")){
                p.putString("e"+episode+"l"+level,"");
                p.flush();
                FileHandle f=Gdx.files.local(s);
                if(f.exists()) f.delete();                
            }            
        } catch (Exception e){
            e.printStackTrace();
            reportError(":Failed to load level from file. :(");
        }
    }  
     
    /**
     * Saves first so play() reads the level just edited.
     */
    private void test() {
        save();
        play();
    }

    /**
     * Reads the saved file into data before drawing the level, since loadLevel parses data;
     * nothing happens if the level has no saved file.
     */
    public void play(){
        try{
            String s=data(episode,level);
            if(!s.equals("")){
                FileHandle f=Gdx.files.local(s);
                if(f.exists()){
                    data=f.readString();
                    game.drawEditorLevel();             
                }                 
            }
        }catch(Exception e){
            e.printStackTrace();
            reportError(":Failed to load level from file. :(");
        }
    }
    
    /**
     * Builds gridx×gridy clickable cells from the template's position: x grows right and y grows
     * down, e.g. with 34-pixel cells, cell (2,3) sits at template x+68, y-102. Each cell's click
     * carries its coordinates, and the template is removed afterwards.
     */
    private void drawGrid(MaInImage im) {
        for(int x=0;x<gridx;x++) for(int y=0;y<gridy;y++){
            MaInImage g=new MaInImage();
            g.clone(im);//im used to determine starting position
            g.setWidth(gridWidth);
            g.setHeight(gridHeight);
            g.setX(im.getX() + x*gridWidth);
            g.setY(im.getY() - y*gridHeight);
            g.load="";
            g.click="editor-g|" + x + "|"+ y;
            g.setTouchable(Touchable.enabled);
            im.getParent().addActor(g);
            gridImages[x][y]=g;         // keep this image
        }
        im.remove();
    }

    /**
     * Taps place or remove a piece depending on type: the eraser removes, portals are rebuilt from
     * the selected palette circles, and every other kind is placed if its footprint is free or
     * otherwise removes the brick under the tap.
     */
    private void touchGrid(MaInImage im,int x,int y) {
        if(type==-1){
            removeBrick(x,y,false);
        } else if(type==3){
            // color portals
            EditorCIRCLES brick=brickcircles[x][y];
            // An existing portal always loses its circles here; if the palette has not changed
            // since, its centre image also goes and the empty entry stays, which saveToString then
            // skips.
            if(brick!=null){
                if(brick.circles!=null){
                    for(MaImage a: brick.circles) a.remove();
                    brick.circles.clear();
                } else brick.circles=new Array<MaImage>();              
                
                // revert change
                if(!wasCircleChange){             
                    if(brick.image!=null) brick.image.remove();
                    wasCircleChange=true;
                    return;
                }
            } else {
                brickcircles[x][y]=new EditorCIRCLES();
                brick=brickcircles[x][y];
                brick.circles=new Array<MaImage>();
            }
            wasCircleChange=false;
            // ADD CIRCLES TO BRICK
            MaImage circlecenter = game.specialImage("_circlecenter");
            // Only selected palette circles are copied, each placed at the cell centre plus its
            // offset from the palette's "_circlecenter" image.
            for(int i=0;i<circles.length;i++) if(circles[i]!=null) if(circles[i].getColor().a>0.9f){
                MaImage image=game.addElement(im.getParent(),new MaImage(),"",im.getX(),im.getY(),false);
                image.clone(circles[i]);
                
                
                image.setX(    gridImages[x][y].getCenterX()+ circles[i].getX()  - circlecenter.getCenterX());
                image.setY(    gridImages[x][y].getCenterY()+ circles[i].getY()  - circlecenter.getCenterY());
                
                image.setTouchable(Touchable.disabled);
                
                // Unpacks the direction code, e.g. 403 gives topbottom 2 and leftright 1 after
                // subtracting 2.
                int topbottom=circles[i].type/100;
                int leftright=circles[i].type%100;
                
                    topbottom-=2;
                    leftright-=2;
                
                Logg.list("DATA",topbottom,leftright, image.getRotation());
                
                // Circles in the first three or last three rows are dimmed when their vertical
                // offset points toward that edge; in the first and last two columns, those whose
                // horizontal offset points toward the edge are removed.
                if(y==0 && topbottom > 0) image.getColor().a=0.3f;
                if(y==1 && topbottom > 0) image.getColor().a=0.3f;
                if(y==2 && topbottom > 1) image.getColor().a=0.3f;
                
                if(x==0 && leftright<-1) image.remove();
                if(x==1 && leftright<-2) image.remove();
                if(x==2 && leftright<-2) image.remove();
                
                if(x==gridx-1 && leftright>1) image.remove();
                if(x==gridx-2 && leftright>1) image.remove();
                if(x==gridx-3 && leftright>2) image.remove();
                
                if(y==gridy-1 && topbottom<0) image.getColor().a=0.3f;
                if(y==gridy-2 && topbottom<0) image.getColor().a=0.3f;
                if(y==gridy-3 && topbottom<-1)image.getColor().a=0.3f;
                
                // Removed circles have no parent, so only the circles still on the stage are kept.
                if(image.getParent()!=null) brick.circles.add(image);
            }
            
            // The centre image is a copy of the current preview placed at the cell's corner,
            // replacing the earlier one.
            MaImage image=game.addElement(im.getParent(),new MaImage(),selectedbrik,im.getX(),im.getY(),false);

            image.clone(current);
            
            image.setX ( gridImages[x][y].getX());
            image.setY ( gridImages[x][y].getY() );            
            
            if(brick.image!=null) brick.image.remove();
            brick.image=image;
            
        } else {
            EditorBRICK brick;
            boolean enoughSpace=true;
           
            // Special bricks check and mark only the tapped cell, whatever footprint refresh set.
            int tempWi=typeWi;
            int tempHe=typeHe;
            
            if(type==4){
                tempWi=1;
                tempHe=1;
            }
                    
            // The footprint runs right from x and toward row 0 from y; a cell off the grid or
            // already taken blocks placement, e.g. a 2×1 piece at x=22 on a 23-wide grid needs
            // x=23.
            for(int i=0;i<tempWi;i++){
                for(int j=0;j<tempHe;j++){
                    if(x+i>=gridx || x<0) {enoughSpace=false; break;}
                    if(y-j>=gridy || y-j<0){enoughSpace=false;break;}

                    if(grid[x+i][y-j]!=0) enoughSpace=false;
                }
            }
            if(enoughSpace){
                // SPECIAL CASE FOR 3 STARS:
                if(selectedbrik.equals("star")){
                    
                    // At most three star images may exist: the tap is ignored if more than two
                    // distinct images with region "star" are already on the grid.
                    ObjectSet<MaImage> starImages=new ObjectSet<MaImage>();
                    for(int xx=0;xx<gridx;xx++){
                        for(int yy=0;yy<gridy;yy++){
                            if(bricks[xx][yy]!=null) if(bricks[xx][yy].image.region.toString().equals("star")){
                                starImages.add(bricks[xx][yy].image);
                            }
                        }
                    }
                    Logg.list("STARS",starImages.size);
                    if(starImages.size>2) return;
                }                
                
                // Each placed piece gets a fresh id from unique.
                MaImage image=game.addElement(im.getParent(),new MaImage(),selectedbrik,im.getX(),im.getY(),false);
                brick=new EditorBRICK();
                brick.image=image;

                brick.unique=unique;
                unique++;
                
                // The image rotates about its centre, so rotated pieces get shifted to line up
                // with the cells: with 34-pixel cells, a 2-cell brick at 90 degrees moves 17 left
                // and 17 up. Size 2 shifts by a whole cell, and flips change the shift for special
                // bricks.
                image.clone(current);
                image.setOriginCenter();
                image.setX(im.getX());
                image.setY(im.getY());

                if(type==4){
                    image.fx=flipx;
                    image.fy=flipy;
                }
                
                if(type==4 && selecteddot==0){ 
                    
                    Logg.list(flipx,flipy,selectedrotation);
                    if(selectedrotation==0 && flipx){ 
                        image.setX(im.getX() - gridWidth);
                    }
                    
                    if(selectedrotation==90){ 
                        image.setX(im.getX() - gridWidth/2);
                        image.setY(im.getY() + gridHeight/2);
                        if(flipx) image.setY(image.getY() -gridHeight);
                    } else if(selectedrotation==180){
                        if(!flipx)image.setX(im.getX() - gridWidth);
                    } else if(selectedrotation==270){

                        image.setX(im.getX() - gridWidth/2);
                        image.setY(im.getY()+ gridHeight/2);
                        if(!flipx) image.setY(image.getY() -gridHeight);
                    }                 
                } else if(type==4 && selecteddot==2){ 
                    if(selectedrotation==0 && flipx){ 
                        image.setX(im.getX() - gridWidth*2);
                    }                    
                    if(selectedrotation==90){ 
                        image.setX(im.getX() - gridWidth);
                        image.setY(im.getY() + gridHeight);
                        if(flipx) image.setY(image.getY() -gridHeight*2);
                    } else if(selectedrotation==180){ 
                        if(!flipx)image.setX(im.getX() - gridWidth*2);
                    } else if(selectedrotation==270){
                        image.setX(im.getX() - gridWidth);
                        image.setY(im.getY() + gridHeight);
                        if(!flipx) image.setY(image.getY() -gridHeight*2);
                    }                 
                } else if(type==4 && selecteddot==3){ 
                    
                    Logg.list(flipx,flipy,selectedrotation);
                    if(selectedrotation==0){ 
                        image.setX(im.getX());
                        image.setY(im.getY() - gridHeight);
                        
                        if(flipx) image.setX(im.getX() - gridWidth);
                        if(flipy) image.setY(im.getY());
                    } 
                    
                    if(selectedrotation==90){
                        if(flipx) image.setY(image.getY() - gridHeight);
                        if(flipy) image.setX(image.getX() - gridWidth);
                    } else if(selectedrotation==180){  
                        image.setX(im.getX() - gridWidth);
                        if(flipx) image.setX(im.getX());                        
                        if(flipy) image.setY(im.getY() - gridHeight);
                    } else if(selectedrotation==270){
                        image.setX(im.getX() - gridWidth);
                        image.setY(im.getY() -gridHeight);
                        if(flipx) image.setY(image.getY() + gridHeight);
                        if(flipy) image.setX(image.getX() + gridWidth);
                    }                 
                } else {
                    if(selecteddot==0){
                        if(selectedrotation==90){ 
                            image.setX(im.getX() - gridWidth/2);
                            image.setY(im.getY() + gridHeight/2);
                        } else if(selectedrotation==270){
                            image.setX(im.getX() - gridWidth/2);
                            image.setY(im.getY()+ gridHeight/2);
                        }                 
                    } else if(selecteddot==2){ 
                        if(selectedrotation==90){ 
                            image.setX(im.getX() - gridWidth);
                            image.setY(im.getY() + gridHeight);
                        } else if(selectedrotation==270){
                            image.setX(im.getX() - gridWidth);
                            image.setY(im.getY()+ gridHeight);
                        }                 
                    }
                }
                       
                // Marks the same footprint checked above with the shared brick object.
                for(int i=0;i<tempWi;i++){
                    for(int j=0;j<tempHe;j++){
                        grid[x+i][y-j]=1;
                        bricks[x+i][y-j]=brick;
                    }
                }  
                
                if(selectedbrik.equals("star")){
                    image.type=selectedStarType;
                }

            } else {
              // Tapping an occupied cell, or one where the piece does not fit, removes the brick
              // there and leaves portals alone.
              removeBrick(x, y, true); // only remove bricks!
            }
        }      
       refresh();
    }    

    /**
     * Removes the brick in the cell by clearing every cell that refers to the same object, then
     * its image; portals are only removed when onlyBricks is false and the cell holds no brick.
     */
    public void removeBrick(int xx,int yy,boolean onlyBricks){
        if(bricks[xx][yy]==null){
            // remove circles
            if(!onlyBricks){
                EditorCIRCLES c=brickcircles[xx][yy];
                if(c!=null){ 
                    for(MaImage a : c.circles) a.remove();
                    c.circles=null;
                    brickcircles[xx][yy]=null;
                    if(c.image!=null) c.image.remove();
                }                 
            }
        } else { // remove a brick
            
            EditorBRICK b=bricks[xx][yy];
            // remove all copies of brick from grid
            for(int x=0;x<gridx;x++) for(int y=0;y<gridy;y++)
                if(bricks[x][y]==b){
                    bricks[x][y]=null;
                    grid[x][y]=0;                
                }   
            
            if(b.image!=null) b.image.remove();
        }              
    }
    
    /**
     * Clears the circle palette so savecircle refills it from the new screen, then shows the first
     * page and the ghost counts 1..7.
     */
    public void screen(String string) {
        circles=new MaImage[16];
        game.screen(string);
        page("select1");
        for(int i=0;i<7;i++){
            MaText t= game.specialText("_ghost"+ (i+1)  );
            if(t!=null) t.setText(""+ghosts[i+1]);
        }
        
    }
    
    /**
     * Returns the saved filename for that episode and level, or "" if there is none.
     */
    public String data(int episode, int level) {
        Preferences p= getP();
        return p.getString("e" + episode + "l" + level,"");
    }
    
    
    /**
     * Loads the saved level into the editor itself; load errors are reported instead of thrown.
     */
    public void tryLoading(){
        try{
            String s=data(episode,level);
            if(!s.equals("")){
                FileHandle f=Gdx.files.local(s);
                if(f.exists()){
                    String data=f.readString();
                    
                    loadFromString(data,null);
                }                 
            }
        }catch(Exception e){
            e.printStackTrace();
            reportError(":Failed to load level from file. :(");
        }
    }
    
    /**
     * Rebuilds the preview from the "_currentback" template and sets typeWi and typeHe for
     * touchGrid. For normal and special bricks the size is 2×1 cells, 1×1 with dot 1, 3×1 with dot
     * 2 and 2×2 with dot 3, with width and height swapped at 90 or 270 degrees, e.g. dot 2 at 90
     * degrees gives a 1×3 footprint.
     */
    public void refresh(){
       
        MaImage im=game.specialImage("_currentback");
        // Only one preview exists at a time; the old one is taken off the stage.
        if(current!=null) current.remove();

        current=new MaImage();
        current.clone(im);
        
        // set selected region
        current.region=game.getRegion(selectedbrik);
        if(type==0 || type==4){
            typeWi=2;
            typeHe=1;
            current.setWidth(gridWidth*2);
            current.setHeight(gridHeight); 
            current.setRotation(selectedrotation);
            
            if(selectedrotation==90||selectedrotation==270){
                current.setWidth(gridHeight*2);
                current.setHeight(gridWidth); 
                typeWi=1;
                typeHe=2;
            }
            
            if(selecteddot==1){
                // small for now
                current.setWidth(gridWidth);
                current.setHeight(gridHeight); 
                
                if(selectedrotation==90||selectedrotation==270){
                        current.setWidth(gridHeight);
                        current.setHeight(gridWidth); 
                    }
                typeWi=1;
                typeHe=1;
            } else if(selecteddot==2){
                current.setWidth(gridWidth*3);
                current.setHeight(gridHeight); 
                typeWi=3;
                typeHe=1;
                if(selectedrotation==90||selectedrotation==270){
                    current.setWidth(gridHeight*3);
                    current.setHeight(gridWidth); 
                    typeWi=1;
                    typeHe=3;
                }
            } else if(selecteddot==3){
                current.setWidth(gridWidth*2);
                current.setHeight(gridHeight*2); 
                if(selectedrotation==90||selectedrotation==270){
                    current.setWidth(gridHeight*2);
                    current.setHeight(gridWidth*2); 
                }
                typeWi=2;
                typeHe=2;
            }
            
            if(type==4){
                current.fx=flipx;
                current.fy=flipy;
            }
        } else if(type==1){
            // Switch or star: odd dot gives 1×1, even gives 2×2, and rotation is forced to 0.
            if(selecteddot%2==1){
                current.setWidth(gridWidth);
                current.setHeight(gridHeight);         
                typeWi=1;
                typeHe=1;
            } else {
                current.setWidth(gridWidth*2);
                current.setHeight(gridHeight*2); 
                typeWi=2;
                typeHe=2;
            }
            selectedrotation=0;
            current.setRotation(selectedrotation);
        } else if(type==2){
            // Ball: odd dot gives 2×2, even gives 3×3, with no rotation.
            if(selecteddot%2==1){
                current.setWidth(gridWidth*2);
                current.setHeight(gridHeight*2);         
                typeWi=2;
                typeHe=2;
            } else {
                current.setWidth(gridWidth*3);
                current.setHeight(gridHeight*3); 
                typeWi=3;
                typeHe=3;
            }
            selectedrotation=0;
            current.setRotation(selectedrotation);            
        } else if(type==3){
            current.setWidth(gridWidth);
            current.setHeight(gridHeight);  
            if(selecteddot%2==1){
                current.region=game.getRegion("ball-after");
                typeWi=1;
                typeHe=1;
            }else{
                
                typeWi=1;
                typeHe=1;                
            }
        }  else if(type==-1){
            // The eraser preview is drawn two cells wide but only ever acts on one cell.
            current.setWidth(gridWidth*2);
            current.setHeight(gridHeight*2);         
            typeWi=1;
            typeHe=1;

            current.setRotation(0);
        }
        
        // Rotation and placement use the image centre, which is aligned with the template's
        // centre.
        current.setOriginCenter();
        
        current.setCenterX(im.getCenterX());
        current.setCenterY(im.getCenterY());
        
        im.getParent().addActor(current);
    }

    /**
     * Parses the text read by play() into the level loader, then tells the loader it is done.
     */
    public void loadLevel(BLevelLoader ll){
        if(ll==null) Logg.list("llisnull");
        loadFromString(data,ll);
        ll.onFinish();
    }
}
