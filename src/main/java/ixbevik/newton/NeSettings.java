/*
 * Holds the platformer's configuration: a few static values shared class-wide, and per-instance
 * maps keyed by element name. The maps tie each name to a block, platform, field, attachable,
 * helper, motion, animation or monster definition. Every map except sounds starts empty and is
 * filled after construction. The static isCoin reads coinElements from the instance held in
 * NePlatformerGame.settings, not from any receiver, so that instance must be assigned and filled
 * before isCoin is called.
 */
package ixbevik.newton;

import com.badlogic.gdx.utils.ArrayMap;

import java.util.HashSet;

import ixbevik.lib.simple.MaVariables;

public class NeSettings{

	public static boolean slideOnBlocks = false;
	public static int version = 2;
	
	public int poofFrequency = 6;
	public int poofY = 0;
	public int poofAnim = 0;
	
	/**
	 * Unlike the other maps this one is not created here, so it stays null until assigned, and
	 * reading it first throws a NullPointerException.
	 */
	public ArrayMap<String,String> sounds;
	
	public NeCommonAnimations coinCollectAnimation = NeCommonAnimations.Collect;
	
	public float coinPhysScale = 1f;
	
	public HashSet<String> multiplyPerCharacter = new HashSet<String>();
	
	/**
	 * Holds at most one element name per coin type; isCoin scans these values.
	 */
	public ArrayMap<NeCoinType, String> coinElements = new ArrayMap<NeCoinType,String>();
	
	
	public ArrayMap<String,NeSetBlock> elementsBlocks = new ArrayMap<String,NeSetBlock>();
	public ArrayMap<String,NeBlockType> elementsBlockZones = new ArrayMap<String,NeBlockType>();
	public ArrayMap<String,NePlatformType> elementsPlatforms = new ArrayMap<String,NePlatformType>();
	
	public ArrayMap<String,Object> elementsVariables = new ArrayMap<String,Object>();
		
	public ArrayMap<String,NeFieldType> elementsFields = new ArrayMap<String,NeFieldType>();
	
	public ArrayMap<String,NeAttachableType> elementsAttachables = new ArrayMap<String,NeAttachableType>();
		
	public ArrayMap<String,NeHelperType> helpers = new ArrayMap<String,NeHelperType>();
	public ArrayMap<String,MaVariables> helpersVariables = new ArrayMap<String,MaVariables>();

	public ArrayMap<String,NeMotionType> elementsMoving = new ArrayMap<String,NeMotionType>();
	public ArrayMap<String,Float> elementsMovingSpeeds = new ArrayMap<String,Float>();
	
	public ArrayMap<String,String> collectablesActions = new ArrayMap<String,String>();
	public ArrayMap<String,NeManualAnimations> animatedManually = new ArrayMap<String,NeManualAnimations>();
	public ArrayMap<String,NeManualAnimations> animatedManuallyRemove = new ArrayMap<String,NeManualAnimations>();
	
	public ArrayMap<String,NeSetAdditionalImage> animatedManuallyImage0before = new ArrayMap<String,NeSetAdditionalImage>();
	public ArrayMap<String,NeSetAdditionalImage> animatedManuallyImage1before = new ArrayMap<String,NeSetAdditionalImage>();
	public ArrayMap<String,NeSetAdditionalImage> animatedManuallyImage2after = new ArrayMap<String,NeSetAdditionalImage>();
	public ArrayMap<String,NeSetAdditionalImage> animatedManuallyImage3after = new ArrayMap<String,NeSetAdditionalImage>();
	
	public ArrayMap<String,NeSetMonster> monsters = new ArrayMap<String,NeSetMonster>();
	
		
	public static float allowedWheelDistance = 1f;
	
	/**
	 * The two choices for livesVisible, which has no default and stays null until set.
	 */
	public static enum NeLivesVisible{ FloatingBehindCharacter, InInterface };
	
	public String toggleOff,toggleOn;
	
	public int monsterPrize, coinDoublerTime, coinKingTime, blinkingTime, bubblePrize;
	
	public NeLivesVisible livesVisible;
	
	public String elementBlink, elementPoof, elementSwimmingPoof, elementFlyingPoof, elementArrow,  elementArrowDouble, elementArrowStop, elementArrowDoubleStop, elementArrowRound, elementArrowX2, elementArrowX3, elementArrowX4, elementArrowStopStop, elementArrowEye, elementArrowField, elementArrowCurved, elementArrowNoFollow, elementArrowD2, elementArrowD3, elementArrowD4, elementArrowIgnore, elementLife, controllerSelected, controllerSelectedOn, controllerSelectedOff;
	
	public String monstersBubble;
	
	public float elementLifeProp,elementLifeWidth,elementLifeHeight;
	
	public float poofSize;
		
	/**
	 * These are static, so every instance and every caller share one set of gem values; each
	 * starts equal to its own number.
	 */
	public static int gem1value = 1;
	public static int gem2value = 2;
	public static int gem3value = 3;
	public static int gem4value = 4;
	public static int gem5value = 5;
	public static int gem6value = 6;
	public static int gem7value = 7;
	public static int gem8value = 8;
	public static int gem9value = 9;
	public static int gem10value = 10;
		
	public NeSettings(){
		
	}
	
	/**
	 * Returns true when what equals the element name stored for any NeCoinType. The loop visits
	 * every type without stopping early, so a name listed under several types still just gives
	 * true. A type with no entry yields null from get, which never equals a String. A null what
	 * throws on the first equals call.
	 */
	public static boolean isCoin(String what){
		
		boolean ret = false;
		
		
		for(NeCoinType afield:NeCoinType.values()){
			
			if(what.equals(NePlatformerGame.settings.coinElements.get(afield))) ret = true;
			
		}

		
		return ret;
	}
	
	

	
}
