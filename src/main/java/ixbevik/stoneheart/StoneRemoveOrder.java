/*
 * Pooled description of one removal: a starting stone, score type, two positions, delay, whether
 * to create new stones, and an optional colour.
 */
package ixbevik.stoneheart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pool;

public class StoneRemoveOrder implements Pool.Poolable{
	
		Stone starter;
		StoneScoreType type;
		int pos1,pos2;
		int delay;
		boolean createnew;
		Color color;

		/**
		 * Every field is overwritten and this is returned for chaining; since reset clears
		 * nothing, a pooled order needs set before reuse.
		 */
		public StoneRemoveOrder set(Stone starter,StoneScoreType type, 
				int pos1, int pos2, int delay, boolean createnew, Color col){
			this.starter=starter;
			this.type=type;
			this.pos1=pos1;
			this.pos2=pos2;
			this.delay=delay;
			this.createnew=createnew;
			this.color=col;
			return this;
		}
		
		/**
		 * Same as the overload above with the colour cleared to null.
		 */
		public StoneRemoveOrder set(Stone starter,StoneScoreType type, 
				int pos1, int pos2, int delay, boolean createnew){
			this.starter=starter;
			this.type=type;
			this.pos1=pos1;
			this.pos2=pos2;
			this.delay=delay;
			this.createnew=createnew;
			this.color=null;
			return this;
		}
		
		@Override
		public void reset() {
			
		}
}
