/*
 * Binds one input (a keyboard key, a controller button or a controller axis) to a polled value.
 * check turns the current press state into a held or released count through calculate, while value
 * returns an analog reading. Both first try the controller at controllerNumber, otherwise scan
 * every mapping of the MaController for the wanted controllerType, and getCheck remembers the
 * index it matched.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class MaControllerCustomMap {
	/**
	 * Binding kind: -1 unbound, 0 on-screen, 1 keyboard key, 2 controller button, 3 controller
	 * axis, as getKeyName shows.
	 */
	public int type;
	public MaControllerType controllerType;
	public int controllerNumber;
	public int buttonCode;
	public int direction; // or polarity
	/**
	 * Press counter kept by calculate: a positive value counts consecutive pressed checks, 0 marks
	 * the first released check, and a negative value counts further released checks.
	 */
	public int value;
	
	public MaControllerCustomMap(){
		type = -1;
		controllerType = MaControllerType.Generic;
		controllerNumber = 0;
		buttonCode = 0;
		direction = 1;
		value = -1; // value -1 means it's not pressed
	}
	
	public int check( MaController c ){
		if (type == 1){
			// keyboard
			if (Gdx.input.isKeyPressed(buttonCode)) {
				calculate(true);
			}else{
				calculate(false);
			}
			return value;
		}else if (type == 2 || type == 3){
			// controller & button or Axis
			
			// first try friendly controllers
			if (c.mappings.size > controllerNumber && c.mappings.get(controllerNumber).type == controllerType){
				int result = getCheck( c, controllerNumber );
				// Integer.MAX_VALUE from getCheck means the mapping did not match, so the call
				// falls through to -1.
				if (result != Integer.MAX_VALUE) return result;
			}else{
				for (int i=0; i<c.mappings.size; i++){
					int result = getCheck( c, i );
					if (result != Integer.MAX_VALUE){
						return result;
					}
				}
			}
			
			return -1;
			
		}else
			return -1;
	}
	
	public int getCheck( MaController c, int i ){
		MaControllerMapping m = c.mappings.get(i);
		if (m.controller != null){
			if (m.type == controllerType){
				controllerNumber = i;
				if (type == 2){
					if (m.controller.getButton(buttonCode) ){
						calculate(true);
					}else{
						calculate(false);
					}
					return value;
				}else if (type == 3){
					float jValue = m.controller.getAxis( buttonCode );
					// For an axis, a deflection past deadZone in either sign counts as pressed,
					// except one beyond 0.8 against direction, which counts as released.
					if (direction > 0 && jValue < -0.8f){
						calculate(false);
					}else if (direction < 0 && jValue > 0.8f){
						calculate(false);
					}else if (jValue > m.deadZone || jValue < -m.deadZone) calculate(true);
					else
						calculate(false);
					return value;
				}
			}
		}
		return Integer.MAX_VALUE;
	}
	
	public void calculate( boolean pressed ){
		// For example, from value -3 a press gives 1, then 2 and 3 on later presses; a release at
		// 3 gives 0, then -1 and -2. The counter stops at 1000 and -1000.
		if (pressed == true){
			// pressed
			if (value < 0)
				value = 1;
			else
				value++;
			if (value > 1000) 
				value = 1000;
		}else{
			// not pressed
			if (value > 0)
				value = 0;
			else
				value--; 
			if (value < -1000) 
				value = -1000;
		}
	}
	
	public float value( MaController c, boolean deadZoned ){
		if (type == 1){
			// keyboard
			if (Gdx.input.isKeyPressed(buttonCode)) {
				return 1;
			}else{
				return 0;
			}
		}else if (type == 2 || type == 3){
			// controller & button or Axis
			
			// first try friendly controllers
			if (c.mappings.size > controllerNumber && c.mappings.get(controllerNumber).type == controllerType){
				float result = getValue( c, controllerNumber, deadZoned );
				if (result != Float.MAX_VALUE) return result;
			}else{
			
				for (int i=0; i<c.mappings.size; i++){
					float result = getValue( c, i, deadZoned );
					if (result != Float.MAX_VALUE){
						return result;
					}
				}
			}
			
			return 0;
			
		}else
			return 0;
	}
	
	public float getValue( MaController c, int i, boolean deadZoned ){
		MaControllerMapping m = c.mappings.get(i);
		if (m.controller != null){
			if (m.type == controllerType){
				if (type == 2){
					if (m.controller.getButton(buttonCode) ){
						return 1;
					}
				}else if (type == 3){
					float jValue = m.controller.getAxis( buttonCode );
					// The reading is multiplied by direction so the bound side reads positive:
					// direction -1 with jValue -0.6 returns 0.6. A reading on the other side
					// returns 0, as does one under deadZoneAlways when deadZoned is set.
					if (
							(direction > 0 && jValue < 0)
							|| (direction < 0 && jValue > 0)
							|| (deadZoned && Math.abs(jValue) < m.deadZoneAlways)
							) return 0;
					return direction * jValue;
					
				}
			}
		}
		return Float.MAX_VALUE; // Float.MAX_VALUE means no matching controller was found and checking should continue
	}
	
	public String getKeyNameFull(){
		if (type == 1) return getKeyName();
		// Controller labels are numbered from 1, so controllerNumber 0 with button 5 gives
		// "1:Button5".
		return (controllerNumber+1)+":"+getKeyName();
	}
	
	public String getKeyName(){
		if (type == 0) return "OnScreen";
		if (type == -1) return "--";
		if (type == 1) return "Key"+Input.Keys.toString(buttonCode);
		if (type == 2) return "Button"+buttonCode;
		if (type == 3 && direction > 0) return "Axis"+buttonCode;
		if (type == 3 && direction < 0) return "-Axis"+buttonCode;
		return "?";
	}
	
	
}
