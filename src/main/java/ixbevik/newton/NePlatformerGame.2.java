package ixbevik.newton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaControllerMapping;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;

/**
 * Platformer input dispatch. Each frame, touch() either consumes a pause tick or routes controller
 * state to character moves. While an options screen waits for input, it binds the first free input
 * it finds to a player's mapping slot.
 */
public abstract class NePlatformerGame extends Msi implements NeIActorReaction {
	
	public MaController controller;
	public NePlatformerElements elements;
	public int multiplayer;
	/**
	 * Number of upcoming touch() calls that only refresh the controller and skip all input
	 * handling; one is consumed per call.
	 */
	public int touchpause;
	public Actor lastTouchedActor; // was touched actor
	public int waitingForButton;
	/**
	 * 1-based player number; the binding code indexes players[waitingForButtonPlayer-1], so it
	 * must be at least 1 while waitingForButton is 1.
	 */
	public int waitingForButtonPlayer;
	/**
	 * Index into that player's map of the slot being rebound; the in-use checks skip this slot so
	 * it can be rebound to its current input.
	 */
	public int waitingForButtonNr;
	/**
	 * Must hold at least multiplayer entries, since both the game loop and the in-use checks index
	 * it up to multiplayer-1.
	 */
	public MaControllerSetting[] players;
    @Override
    public void touch(){

    
        // While paused, the controller is still updated so button edges are not replayed as fresh
        // presses when the pause ends.
        if(touchpause>0){
        	if(controller!=null)
        		controller.fullupdate(this);
        	touchpause--;
        }else{
        	// Gestures only see touches that hit no interface actor. This runs before the
        	// controller null check, so gestures work even without a controller.
        	lastTouchedActor = interfaceTouched();
            if(lastTouchedActor==null && elements.gestures!=null){
                elements.gestures.touch(this);
            }
            boolean clicked = false;
            
            if(controller==null) return;
            // Controller state must be refreshed before any getButton or getAxis read below.
            controller.fullupdate(this);
            // outside a running level: default touch handling, or back while waiting for a button
            if(state.status!=MsiStatus.InGame || !round.equals("level")){
            	if(waitingForButton==0){
                	// When touchDefault reports the touch as handled, no level or options input is
                	// processed this frame.
                	if(touchDefault()) return;
                }
                else{
                	if(controller.getButton(MaControllerKey.Back)==-1){
                		back();
                		return;
                	}
                }
            }
            
            
           
                    
            // GAME RUNNING 
            if(round.equals("level") && state.status==MsiStatus.InGame && elements.characters.size>0){ // game is running
                // Character i is moved by player i, so the characters list is indexed by player.
                for(int i=0;i<multiplayer;i++) {// for each player
                	clicked=false;
                    
                    // A player with type -1 takes every control only when they are the sole
                    // player. Otherwise they go through the numbered-controller check, which needs
                    // a valid controllerNumber and a character at index i.
                    if(players[i].type==-1){
                    	if(i==0 && multiplayer==1){ // if there is only one player - then it should work with every control
		                	// touchFlyReaction handles a flying character itself. Returning true
		                	// skips walking and the idle move, but jump and hit are still sent.
		                	if(!touchFlyReaction(elements.characters.get(0))){ // if it's not flying character
                            	
		                		
		                		// Per axis, a button beats the left stick and the stick beats the
		                		// d-pad, and only one move per axis is sent. Axis moves need more
		                		// than 0.2 deflection, and the magnitude is passed on: an axis
		                		// reading of -0.6 sends WalkLeft with 0.6, while a button always
		                		// sends 1.
		                		if(controller.getButton(MaControllerKey.Right)>0){
		                			elements.characters.get(0).move(NeMoveType.WalkRight,this, (float)1f);clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.Axis1LR)>0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkRight,this, controller.getAxis(MaControllerKey.Axis1LR) );clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.AxisDpadLR)>0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkRight,this, controller.getAxis(MaControllerKey.AxisDpadLR) );clicked=true;}
		                		else if(controller.getButton(MaControllerKey.Left)>0){
		                			elements.stats.wentLeft=true;
		                			elements.characters.get(0).move(NeMoveType.WalkLeft,this, (float)1f);clicked=true;}	
		                		else if(controller.getAxis(MaControllerKey.Axis1LR)<-0.2f){
		                			elements.stats.wentLeft=true;
		                			elements.characters.get(0).move(NeMoveType.WalkLeft,this, -controller.getAxis(MaControllerKey.Axis1LR) );clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.AxisDpadLR)<-0.2f){
		                			elements.stats.wentLeft=true;
		                			elements.characters.get(0).move(NeMoveType.WalkLeft,this, -controller.getAxis(MaControllerKey.AxisDpadLR) );clicked=true;}
		                		
		                		// Down is tested before Up here, the reverse of the per-controller
		                		// path below.
		                		if(controller.getButton(MaControllerKey.Down)>0){
		                			elements.characters.get(0).move(NeMoveType.WalkDown,this, 1f);clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.Axis1UD)<-0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkDown,this, -controller.getAxis(MaControllerKey.Axis1UD) );clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.AxisDpadUD)<-0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkDown,this, -controller.getAxis(MaControllerKey.AxisDpadUD) );clicked=true;}
		                		else if(controller.getButton(MaControllerKey.Up)>0){
		                			elements.characters.get(0).move(NeMoveType.WalkUp,this, 1f);clicked=true;}	
		                		else if(controller.getAxis(MaControllerKey.Axis1UD)>0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkUp,this, controller.getAxis(MaControllerKey.Axis1UD) );clicked=true;}
		                		else if(controller.getAxis(MaControllerKey.AxisDpadUD)>0.2f){
		                			elements.characters.get(0).move(NeMoveType.WalkUp,this, controller.getAxis(MaControllerKey.AxisDpadUD) );clicked=true;}
		                		 
		                	}
                            else{
                            	clicked=true; // flying character
                            	
                            }
			                // Idle move before the jump and hit moves: NoButton when neither A nor
			                // B reads as pressed, otherwise NoMove. A flying character sets
			                // clicked and never gets either.
			                if(!clicked){
			                	if(controller.getButton(MaControllerKey.A)<0 && controller.getButton(MaControllerKey.B)<0){
			                		elements.characters.get(0).move(NeMoveType.NoButton,this,0);
			                	}else{
			                		elements.characters.get(0).move(NeMoveType.NoMove,this,0);
			                	}
			                }
	                            // Button states as the code reads them: 1 starts an action, above
	                            // 1 continues it, 0 ends it, and a negative value counts as idle
	                            // for the NoButton test above.
	                            if(controller.getButton(MaControllerKey.A)==1){
	                            	elements.stats.jumped=true;
	                            	elements.characters.get(0).move(NeMoveType.JumpUp,this, 0f);
	                            }
	                            else if(controller.getButton(MaControllerKey.A)>1){
	                            	elements.characters.get(0).move(NeMoveType.JumpHeld,this, 0f);
	                            }
	                            else if(controller.getButton(MaControllerKey.A)==0){
	                            	elements.characters.get(0).move(NeMoveType.UnJump,this, 0f);
	                            }
	                            
	                            if(controller.getButton(MaControllerKey.B)==1){
	                            	elements.stats.hit1=true;
		                            elements.characters.get(0).move(NeMoveType.Hit,this, 0f);
		                        }
		                        else if(controller.getButton(MaControllerKey.B)>1){
		                            elements.characters.get(0).move(NeMoveType.HitHeld,this, 0f);
		                        }
		                        else if(controller.getButton(MaControllerKey.B)==0){
		                            elements.characters.get(0).move(NeMoveType.UnHit,this, 0f);
		                        }
			                    
	                            if(controller.getButton(MaControllerKey.Y)==1){
	                            	elements.stats.hit2=true;
		                            elements.characters.get(0).move(NeMoveType.Hit2,this, 0f);
		                        }
		                        else if(controller.getButton(MaControllerKey.Y)>1){
		                            elements.characters.get(0).move(NeMoveType.Hit2Held,this, 0f);
		                        }
		                        else if(controller.getButton(MaControllerKey.Y)==0){
		                            elements.characters.get(0).move(NeMoveType.UnHit2,this, 0f);
		                        }
		                        
	                        // Back is triggered when Select reads 0, as the release value is
	                        // handled elsewhere.
	                        if(controller.getButton(MaControllerKey.Select)==0)
							{
	                        	back();
							}
                    	} // player 1
        			else if(players[i].controllerNumber>=0
                       && players[i].controllerNumber<controller.mappings.size 
                       && controller.mappings.get(players[i].controllerNumber)!=null
                       && i<elements.characters.size
                    		   ){
                    	
                        // other controllers                 
						if(controller.mappings.get(players[i].controllerNumber).type==MaControllerType.OnScreen && !touchFlyReaction(elements.characters.get(i))){
							if(controller.mappings.get(players[i].controllerNumber).type!=MaControllerType.OnScreen){
								clicked=true;
							}
						}
						else{
							
                    	// Up is tested before Down on this path.
                    	if(controller.getButton(MaControllerKey.Right,players[i].controllerNumber)>0){
	                		elements.characters.get(i).move(NeMoveType.WalkRight,this, (float)1f);clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.Axis1LR,players[i].controllerNumber)>0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkRight,this, controller.getAxis(MaControllerKey.Axis1LR,players[i].controllerNumber) );clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.AxisDpadLR,players[i].controllerNumber)>0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkRight,this, controller.getAxis(MaControllerKey.AxisDpadLR,players[i].controllerNumber) );clicked=true; }
	                		else if(controller.getButton(MaControllerKey.Left,players[i].controllerNumber)>0){
	                			elements.stats.wentLeft=true;
	                			elements.characters.get(i).move(NeMoveType.WalkLeft,this, (float)1f);clicked=true;}	
	                		else if(controller.getAxis(MaControllerKey.Axis1LR,players[i].controllerNumber)<-0.2f){
	                			elements.stats.wentLeft=true;
	                			elements.characters.get(i).move(NeMoveType.WalkLeft,this, -controller.getAxis(MaControllerKey.Axis1LR,players[i].controllerNumber) );clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.AxisDpadLR,players[i].controllerNumber)<-0.2f){
	                			elements.stats.wentLeft=true;
	                			elements.characters.get(i).move(NeMoveType.WalkLeft,this, -controller.getAxis(MaControllerKey.AxisDpadLR,players[i].controllerNumber) );clicked=true;}
	                		
	                		if(controller.getButton(MaControllerKey.Up,players[i].controllerNumber)>0){
	                			elements.characters.get(i).move(NeMoveType.WalkUp,this, 1f);clicked=true;}	
	                		else if(controller.getAxis(MaControllerKey.Axis1UD,players[i].controllerNumber)>0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkUp,this, controller.getAxis(MaControllerKey.Axis1UD,players[i].controllerNumber) );clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.AxisDpadUD,players[i].controllerNumber)>0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkUp,this, controller.getAxis(MaControllerKey.AxisDpadUD,players[i].controllerNumber) );clicked=true; }
	                		else if(controller.getButton(MaControllerKey.Down,players[i].controllerNumber)>0){
	                			elements.characters.get(i).move(NeMoveType.WalkDown,this, 1f);clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.Axis1UD,players[i].controllerNumber)<-0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkDown,this, -controller.getAxis(MaControllerKey.Axis1UD,players[i].controllerNumber) );clicked=true;}
	                		else if(controller.getAxis(MaControllerKey.AxisDpadUD,players[i].controllerNumber)<-0.2f){
	                			elements.characters.get(i).move(NeMoveType.WalkDown,this, -controller.getAxis(MaControllerKey.AxisDpadUD,players[i].controllerNumber) );clicked=true;}
		                		if(controller.getButton(MaControllerKey.Select)==0)
								{
		                			back();
								}
                    	}
                    	
                    	
                    	// left/right buttons also move the first character
                    	if(controller.getButton(MaControllerKey.Right,players[i].controllerNumber)>0){
                    		elements.characters.get(0).move(NeMoveType.WalkRight,this, (float)1f);clicked=true;}
                    	else if(controller.getButton(MaControllerKey.Left,players[i].controllerNumber)>0){
                    		elements.stats.wentLeft=true;
                    		elements.characters.get(0).move(NeMoveType.WalkLeft,this, (float)1f);clicked=true;}
						
	                    // Jump and hit read the player's own controller number, while Select below
	                    // is read from the default controller.
	                    if(controller.getButton(MaControllerKey.A,players[i].controllerNumber)==1){
	                    	elements.stats.jumped=true;
	                    	elements.characters.get(i).move(NeMoveType.JumpUp,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.A,players[i].controllerNumber)>1){
	                    	elements.characters.get(i).move(NeMoveType.JumpHeld,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.A,players[i].controllerNumber)==0){
	                    	elements.characters.get(i).move(NeMoveType.UnJump,this, 0f);
	                    }
	                    
	                    
	                    if(controller.getButton(MaControllerKey.B,players[i].controllerNumber)==1){
	                    	elements.stats.hit1=true;
	                    	elements.characters.get(i).move(NeMoveType.Hit,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.B,players[i].controllerNumber)>1){
	                    	elements.characters.get(i).move(NeMoveType.HitHeld,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.B,players[i].controllerNumber)==0){
	                    	elements.characters.get(i).move(NeMoveType.UnHit,this, 0f);
	                    }
	                    
	                    if(controller.getButton(MaControllerKey.Y,players[i].controllerNumber)==1){
	                    	elements.stats.hit2=true;
	                    	elements.characters.get(i).move(NeMoveType.Hit2,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.Y,players[i].controllerNumber)>1){
	                    	elements.characters.get(i).move(NeMoveType.Hit2Held,this, 0f);
	                    }
	                    else if(controller.getButton(MaControllerKey.Y,players[i].controllerNumber)==0){
	                    	elements.characters.get(i).move(NeMoveType.UnHit2,this, 0f);
	                    }
	                    
	                   
	                    // move is declared - or we move character with NoButton or with NoMove
	                    if(!clicked){
	                    	if(controller.getButton(MaControllerKey.A,players[i].controllerNumber)<0 && controller.getButton(MaControllerKey.B,players[i].controllerNumber)<0){
	                    		elements.characters.get(i).move(NeMoveType.NoButton,this,0);
	                    	}else{
	                    		elements.characters.get(i).move(NeMoveType.NoMove,this,0);
	                    	}
	                    }
	                    
	                  if(controller.getButton(MaControllerKey.Select)==0)
					  {
	                  	back();
					 }
					}
                    }
                    else{
							// Custom mapping: entries 0-3 give left, right, up and down amounts, 4
							// is jump, 5 is hit and the optional 6 is hit2, so map needs at least
							// six entries. With exactly six, b3 stays 0, which the code below
							// treats as a release and sends UnHit2 every frame.
							float v1=players[i].map.get(0).value(controller,true);
							float v2=players[i].map.get(1).value(controller,true);
							float v3=players[i].map.get(2).value(controller,true);
							float v4=players[i].map.get(3).value(controller,true);
							int   b1=players[i].map.get(4).check(controller);
							int   b2=players[i].map.get(5).check(controller);
							int   b3=0;
							if(players[i].map.size>6){
								b3=players[i].map.get(6).check(controller);
							}
							
							
							// Unlike the default paths, all four directions are tested
							// independently, so opposite directions can both be sent in one frame.
							if(v1!=0){
								elements.characters.get(i).move(NeMoveType.WalkLeft, this, v1);
								clicked=true;
								elements.stats.wentLeft=true;
							}
							if(v2!=0){
								elements.characters.get(i).move(NeMoveType.WalkRight, this, v2);
								clicked=true;
							}
							if(v3!=0){
								elements.characters.get(i).move(NeMoveType.WalkUp, this, v3);
								clicked=true;
							}
							if(v4!=0){
								elements.characters.get(i).move(NeMoveType.WalkDown, this, v4);
								clicked=true;
							}
							
							// Idle handling runs before the jump and hit moves here, matching the
							// default paths.
							if(!clicked){
								if(b1<0 && b2<0){
								elements.characters.get(i).move(NeMoveType.NoButton, this, 0);
								}else{
									elements.characters.get(i).move(NeMoveType.NoMove, this, 0);
								}								
							}
							if(b1==1){
								elements.stats.jumped=true;
		                    	elements.characters.get(i).move(NeMoveType.JumpUp,this, 0f);
		                    }
		                    else if(b1>1){
		                    	elements.characters.get(i).move(NeMoveType.JumpHeld,this, 0f);
		                    }
		                    else if(b1==0){
		                    	elements.characters.get(i).move(NeMoveType.UnJump,this, 0f);
		                    }
		                    
		                    
		                    if(b2==1){
		                    	elements.stats.hit1=true;
		                    	elements.characters.get(i).move(NeMoveType.Hit,this, 0f);
		                    }
		                    else if(b2>1){
		                    	elements.characters.get(i).move(NeMoveType.HitHeld,this, 0f);
		                    }
		                    else if(b2==0){
		                    	elements.characters.get(i).move(NeMoveType.UnHit,this, 0f);
		                    }	
		                   
		                    if(b3==1){
		                    	elements.stats.hit2=true;
		                    	elements.characters.get(i).move(NeMoveType.Hit2,this, 0f);
		                    }
		                    else if(b3>1){
		                    	elements.characters.get(i).move(NeMoveType.Hit2Held,this, 0f);
		                    }
		                    else if(b3==0){
		                    	elements.characters.get(i).move(NeMoveType.UnHit2,this, 0f);
		                    }	
		                    
		                    if(controller.getButton(MaControllerKey.Select)==0)
							{
		                    	back();
							}
                    }
                    
                    
                }
                
           
            }else if(round.startsWith("options") && waitingForButton==1){// we look for button or key
            	// The flag is cleared before the scan, but the scan below still runs this frame,
            	// so options4 gets exactly one chance to capture an input.
            	if(round.equals("options4")){
            		waitingForButton=0;
            	}
            	
            	// Mappings are scanned in list order and the first unused pressed input wins.
            	// Within a controller, buttons are tried before axes, so a pad reporting both
            	// binds the button.
            	for(int i=0;i<controller.mappings.size;i++){
            		
            		MaControllerMapping m = controller.mappings.get(i);
            		if(m.controller !=null && !m.keyboardBased){
	            		int nr;
	            		for(nr=0;nr<254;nr++){
	            			
	            			if(m.controller.getButton(nr) && !controllerButtonIsInUse(i,nr)){
	            				// Binding type codes used throughout this class: 1 keyboard key, 2
	            				// controller button, 3 axis. For axes, direction records which
	            				// half was used.
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=nr;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=m.type;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=2;
	            				controllerInitSetupFound();
	            				return;
	            			}
	            		}
	            		for(nr=0;nr<254;nr++){
	            			
	            			// joystick
	            			if(nr!=8){// axis 8 is skipped
	            				// The axis must be fully deflected (at least 1 or at most -1), so
	            				// a resting or half-tilted stick never binds.
	            				if(m.controller.getAxis(nr)>=1f && !controllerAxisTopIsInUse(i,nr)){
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=nr;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=m.type;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=3; // axis
		            				controllerInitSetupFound();
		            				return;
			            		}
		            			if(m.controller.getAxis(nr)<=-1f && !controllerAxisBottomIsInUse(i,nr)){
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=nr;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=m.type;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=-1;
		            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=3;// axis
		            				controllerInitSetupFound();
		            				return;
			            		}
	            			}
	            			
	            		}
            		}else if(m.keyboardBased){
            			
            			for(int nr=0;nr<256;nr++){
	            			// Keyboard codes 0 to 255 are polled directly through libGDX input,
	            			// not through the mapping's controller.
	            			if(Gdx.input.isKeyPressed(nr) && !controllerKeyInUse(i,nr)){
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=nr;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=m.type;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
	            				players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=1;// key
	            				controllerInitSetupFound();
	            				return;
	            			}
	            		}
            			
            			
            		}
            	}
            }
        }
    }

	/**
	 * Keys are matched on code and type only; the controller number i is not compared, so a key
	 * bound in any mapping counts as taken. Only the first multiplayer players are checked.
	 */
	private boolean controllerKeyInUse(int i, int nr) {
		
		for(int z=0;z<multiplayer;z++){
			for(int x=0;x<players[z].map.size;x++){
				if(!(z==waitingForButtonPlayer-1 && x==waitingForButtonNr) && players[z].map.get(x).buttonCode==nr && players[z].map.get(x).type==1)
					return true;
			}
		}
		return false;
	}

	/**
	 * An axis half is taken only if the same controller, axis code and direction -1 are already
	 * bound. The opposite half of the same axis stays free, so one stick can drive two actions.
	 */
	private boolean controllerAxisBottomIsInUse(int i, int nr) {

		for(int z=0;z<multiplayer;z++){
			for(int x=0;x<players[z].map.size;x++){
				if(!(z==waitingForButtonPlayer-1 && x==waitingForButtonNr) && players[z].map.get(x).buttonCode==nr && players[z].map.get(x).controllerNumber==i &&
						players[z].map.get(x).type==3 && players[z].map.get(x).direction==-1)
					return true;
			}
		}
		return false;
	}

	/**
	 * Mirror of the bottom check for direction 1; the slot being rebound is excluded.
	 */
	private boolean controllerAxisTopIsInUse(int i, int nr) {
		for(int z=0;z<multiplayer;z++){
			for(int x=0;x<players[z].map.size;x++){
				if(!(z==waitingForButtonPlayer-1 && x==waitingForButtonNr) && players[z].map.get(x).buttonCode==nr && players[z].map.get(x).controllerNumber==i &&
						players[z].map.get(x).type==3 && players[z].map.get(x).direction==1)
					return true;
			}
		}
		return false;
	}


}
