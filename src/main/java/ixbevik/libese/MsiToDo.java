package ixbevik.libese;

import com.badlogic.gdx.utils.Array;

/**
 * Queue of actions for a screen. update runs each queued (name, element) pair once through the
 * screen's execute; what is queued meanwhile waits for the next update.
 */
public class MsiToDo {
	Array<String> names = new Array<String>();
	Array<Object> elements = new Array<Object>();
	
	public MsiToDo(){
	}
	
	public void add(String name, Object element){
		names.add(name);
		elements.add(element);
	}
	
	public void clear(){
		names.clear();
		elements.clear();
	}
	
	public void update(Mm s){
		if(names.size==0) return;
		Array<String> n = names;
		Array<Object> e = elements;
		names = new Array<String>();
		elements = new Array<Object>();
		for(int i=0;i<n.size;i++){
			s.execute(e.get(i), n.get(i));
		}
	}
}
