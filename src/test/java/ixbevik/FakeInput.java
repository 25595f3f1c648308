package ixbevik;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.utils.IntSet;

/**
 * The tests' stand-in for Gdx.input (or a game pad): one finger at x, y (screen pixels), touched
 * and just touched, and the keys (or the pad's buttons) held. Anything else goes to the real
 * input, or, without one, gets false, 0 or null.
 */
public class FakeInput implements InvocationHandler {
	public int x, y;
	public boolean touched, just;
	public IntSet keys = new IntSet();
	final Object real;

	public FakeInput(Object real) {
		this.real = real;
	}

	/** A proxy of the interface (Input, or a pad's Controller) answered by this. */
	public <T> T as(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
		switch (m.getName()) {
		case "justTouched": return just;
		case "isTouched": return touched && (a == null || (Integer)a[0] == 0);
		case "isButtonPressed": return touched;
		case "getX": return x;
		case "getY": return y;
		case "isKeyPressed": case "getButton": return keys.contains((Integer)a[0]);
		case "getPov": return PovDirection.center;
		case "getName": return "pad";
		}
		if (real != null) return m.invoke(real, a);
		Class<?> r = m.getReturnType();
		if (r == boolean.class) return false;
		if (r == int.class) return 0;
		if (r == float.class) return 0f;
		if (r == long.class) return 0L;
		return null;
	}
}
