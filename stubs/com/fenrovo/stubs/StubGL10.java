package com.fenrovo.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1.x renderer, for the tests and the start run only: no GL
 * can run here. Its GL10 draws nothing; it hands out texture names, keeps the set of live ones, and
 * records every call it gets with its arguments.
 */
public class StubGL10 implements InvocationHandler {

	public static class Call {
		public String name;
		public Object[] args;
	}
	
	public List<Call> calls = new ArrayList<Call>();
	public Set<Integer> liveTextures = new HashSet<Integer>();
	public int nextTexture = 1;
	
	public GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals")) return proxy == args[0];
			return method.getName().equals("hashCode") ? (Object)System.identityHashCode(proxy) : "StubGL10";
		}
		
		Call call = new Call();
		call.name = method.getName();
		call.args = args == null ? new Object[0] : args.clone();
		calls.add(call);
		
		boolean gen = call.name.equals("glGenTextures");
		if (gen || call.name.equals("glDeleteTextures")) {
			int[] names = (int[])args[1];
			int offset = (Integer)args[2];
			for (int i = offset; i < offset + (Integer)args[0]; i++) {
				if (gen) names[i] = nextTexture++;
				if (gen) liveTextures.add(names[i]);
				else liveTextures.remove(names[i]);
			}
		}
		
		Class<?> type = method.getReturnType();
		if (type == int.class) return 0;
		if (type == boolean.class) return false;
		if (type == float.class) return 0f;
		// glGetString gives null in this stub, where a real GL10 returns its string.
		return null;
	}
	
	/** How many calls of that name were recorded. */
	public int count(String name) {
		int n = 0;
		for (Call c : calls) {
			if (c.name.equals(name)) n++;
		}
		return n;
	}
}
