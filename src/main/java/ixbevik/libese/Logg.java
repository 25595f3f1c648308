/*
 * Writes diagnostic lines through the libGDX application logger. Each message is tagged with stack
 * element 2 of the current thread's trace. always joins any number of values into one line, and
 * trace first dumps several stack frames.
 */
package ixbevik.libese;

import com.badlogic.gdx.Gdx;

public class Logg {
	
	public static final boolean debug = false;
	public static final boolean log = false;
	public static final boolean trace = true;
	public static final int tracelevel = 3;
	
	public static void printTrace(){
	}
	
	public static void trace(String s){
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		
		// Print the top of the stack trace
		int i=0;
		for(StackTraceElement e : stackTraceElements) {
		    i++;
		    if(i<2) continue;
		    Gdx.app.log("trace", ""+e);
		    
		    if (i>6) break;
		}
		
		if (stackTraceElements.length>3){
			Gdx.app.log("log", ""+stackTraceElements[2] + s);
		}
		
	}
	
	public static void always(Object...args){
		
		// Each value is followed by " : " and null prints as [NULL], so always("a", null) builds
		// "a : [NULL] : ".
		String s="";
		for (Object o:args){
			if (o!=null){
				s+=o.toString()+" : ";
			}else{
				s+="[NULL] : ";
			}
		}
		
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		if (stackTraceElements.length>3){
			Gdx.app.log("log", ""+stackTraceElements[2] + s);
		}else{
			Gdx.app.log("log", s);
		}
	}
	
	
	public static void list(Object...args){
	}

	public static void debug(Object...args) {
	}
	
	
	
	public static void log(Object s) {
	}
	
	public static void log(Object s, Object s2) {
	}
	public static void log(Object s, Object s2, Object s3, Object s4) {
	}
	
	public static void log(Object s, Object s2, Object s3) {
	}
	
	
}
