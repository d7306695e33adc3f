// Part of the script engine stand-in: hands the engine objects (e, f, c_2) to Mozilla Rhino and back (contexts, values, script-side faces).
package com.a.b.b;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.util.ArrayList;
import java.util.Map;

public final class RhinoBridge {
	static final Object NONE = new Object();

	private static final ContextFactory FACTORY = new ContextFactory() {
		protected Context makeContext() {
			Context cx = super.makeContext();
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			return cx;
		}
	};

	/** Standard objects for the faces of objects that no global scope holds. */
	private static Scriptable shared;

	private RhinoBridge() {
	}

	/** A new global object whose own standard objects sit behind it. */
	public static e global() {
		Context cx = FACTORY.enterContext();
		try {
			e g = new e(e.OBJECT_PROTOTYPE);
			Obj face = new Obj(g);
			face.parent = cx.initStandardObjects();
			g.js = face;
			return g;
		} finally {
			Context.exit();
		}
	}

	public static Script compile(String src, String name) {
		Context cx = FACTORY.enterContext();
		try {
			return cx.compileString(src, name, 1, null);
		} finally {
			Context.exit();
		}
	}

	/** Runs script with scope; the value of its last statement, null for none. A native that set the frame's stop flag ends it. */
	public static Object run(Script script, e scope) {
		Context cx = FACTORY.enterContext();
		try {
			Object r = toJava(script.exec(cx, face(scope)));
			return r == Undefined.instance ? null : r;
		} catch (Stop stop) {
			return null;
		} finally {
			Context.exit();
		}
	}

	/** Calls the script function held by fn with the engine frame. */
	static void call(c_2 fn, f stack, int sp, int argc) {
		Context cx = FACTORY.enterContext();
		try {
			Function js = (Function) fn.js;
			Object self = toJs(stack.raw(sp));
			Object[] args = new Object[argc];
			for (int k = 0; k < argc; k++) {
				args[k] = toJs(stack.raw(sp + 2 + k));
			}
			Scriptable top = ScriptableObject.getTopLevelScope(js);
			stack.a(sp, toJava(js.call(cx, top, self instanceof Scriptable ? (Scriptable) self : top, args)));
		} catch (Stop stop) {
			// the script asked to end; the callback ends here
		} finally {
			Context.exit();
		}
	}

	static Scriptable face(e o) {
		if (o.js == null) {
			o.js = o instanceof c_2 ? new Fn((c_2) o) : new Obj(o);
		}
		return (Scriptable) o.js;
	}

	/** An engine value as Rhino sees it. */
	static Object toJs(Object v) {
		if (v == null || v == b_2.a) {
			return null;
		}
		if (v instanceof e) {
			return face((e) v);
		}
		if (v instanceof Number && !(v instanceof Double)) {
			return Double.valueOf(((Number) v).doubleValue());
		}
		if (v instanceof Character) {
			return v.toString();
		}
		if (v instanceof String || v instanceof Boolean || v instanceof Double || v instanceof Scriptable
				|| v == Undefined.instance) {
			return v;
		}
		return new Opaque(v);
	}

	/** A Rhino value as the engine keeps it: script arrays become f, script functions c_2, other script objects an e. */
	static Object toJava(Object v) {
		if (v instanceof Obj) {
			return ((Obj) v).o;
		}
		if (v instanceof Wrapper) {
			return ((Wrapper) v).unwrap();
		}
		if (v instanceof CharSequence) {
			return v.toString();
		}
		if (v instanceof Number && !(v instanceof Double)) {
			return Double.valueOf(((Number) v).doubleValue());
		}
		if (v instanceof Function) {
			return new c_2(v);
		}
		if (v instanceof NativeArray) {
			NativeArray js = (NativeArray) v;
			f array = new f();
			for (int k = 0; k < js.getLength(); k++) {
				Object item = js.get(k, js);
				array.a(k, item == Scriptable.NOT_FOUND ? Undefined.instance : toJava(item));
			}
			return array;
		}
		if (v instanceof Scriptable && v != Undefined.instance) {
			e o = new e(null);
			o.js = v;
			return o;
		}
		return v;
	}

	static String string(Object v) {
		if (v == Undefined.instance) {
			return "undefined";
		}
		if (v == null || v == b_2.a) {
			return "null";
		}
		if (v instanceof Number) {
			return ScriptRuntime.numberToString(((Number) v).doubleValue(), 10);
		}
		if (v instanceof e) {
			Context cx = FACTORY.enterContext();
			try {
				return ScriptRuntime.toString(face((e) v));
			} finally {
				Context.exit();
			}
		}
		return v.toString();
	}

	static double number(Object v) {
		if (v instanceof e) {
			Context cx = FACTORY.enterContext();
			try {
				return ScriptRuntime.toNumber(face((e) v));
			} finally {
				Context.exit();
			}
		}
		if (v == null || v == b_2.a || v == Undefined.instance || v instanceof Number || v instanceof String
				|| v instanceof Boolean) {
			return ScriptRuntime.toNumber(v == b_2.a ? null : v);
		}
		return Double.NaN;
	}

	static boolean bool(Object v) {
		if (v == null || v == b_2.a || v == Undefined.instance) {
			return false;
		}
		if (v instanceof Number || v instanceof String || v instanceof Boolean) {
			return ScriptRuntime.toBoolean(v);
		}
		return true;
	}

	private static synchronized Scriptable shared() {
		if (shared == null) {
			Context cx = FACTORY.enterContext();
			try {
				shared = cx.initStandardObjects();
			} finally {
				Context.exit();
			}
		}
		return shared;
	}

	/** Thrown after a native set the frame's stop flag. */
	static final class Stop extends RuntimeException {
	}

	static void afterNative(f frame) {
		if (frame.a) {
			throw new Stop();
		}
	}

	/** The script side of an engine object: its properties and natives, the prototype chain, the scope chain. */
	static class Obj implements Scriptable {
		final e o;
		Scriptable parent;
		private Scriptable proto;

		Obj(e o) {
			this.o = o;
		}

		public String getClassName() {
			return o instanceof f ? "Array" : "Object";
		}

		public Object get(String name, Scriptable start) {
			Object v = o.lookup(name);
			if (v == NONE) {
				return NOT_FOUND;
			}
			if (v instanceof c_2 && ((c_2) v).isProperty()) {
				e self = start instanceof Obj ? ((Obj) start).o : o;
				f frame = new f();
				frame.a(0, self);
				self.evalNative(((c_2) v).id, frame, 0, 0);
				afterNative(frame);
				v = frame.raw(0);
			}
			return toJs(v);
		}

		public Object get(int index, Scriptable start) {
			if (o instanceof f) {
				return index < ((f) o).a() ? toJs(((f) o).raw(index)) : NOT_FOUND;
			}
			return get(String.valueOf(index), start);
		}

		public boolean has(String name, Scriptable start) {
			return o.lookup(name) != NONE;
		}

		public boolean has(int index, Scriptable start) {
			return o instanceof f ? index < ((f) o).a() : has(String.valueOf(index), start);
		}

		public void put(String name, Scriptable start, Object value) {
			set(name, value);
		}

		public void put(int index, Scriptable start, Object value) {
			set(Double.valueOf(index), value);
		}

		private void set(Object key, Object value) {
			f frame = new f();
			frame.a(0, key);
			frame.a(1, toJava(value));
			o.vmSetOperation(frame, 0, 1);
			afterNative(frame);
		}

		public void delete(String name) {
			o.props.remove(name);
		}

		public void delete(int index) {
			if (o instanceof f) {
				if (index < ((f) o).a()) {
					((f) o).a(index, Undefined.instance);
				}
			} else {
				o.props.remove(String.valueOf(index));
			}
		}

		public Scriptable getPrototype() {
			if (proto == null) {
				proto = o instanceof c_2 ? ScriptableObject.getFunctionPrototype(getParentScope())
						: o instanceof f ? ScriptableObject.getArrayPrototype(getParentScope())
						: ScriptableObject.getObjectPrototype(getParentScope());
			}
			return proto;
		}

		public void setPrototype(Scriptable prototype) {
			proto = prototype;
		}

		public Scriptable getParentScope() {
			return parent != null ? parent : o.scopeChain != null ? face(o.scopeChain) : shared();
		}

		public void setParentScope(Scriptable scope) {
			parent = scope;
		}

		/** Indexes of an array; the names of an object's own values, natives left out. */
		public Object[] getIds() {
			ArrayList<Object> ids = new ArrayList<Object>();
			if (o instanceof f) {
				for (int k = 0; k < ((f) o).a(); k++) {
					ids.add(Integer.valueOf(k));
				}
			} else {
				for (Map.Entry<String, Object> p : o.props.entrySet()) {
					if (!(p.getValue() instanceof c_2) || ((c_2) p.getValue()).js instanceof Function
							&& !(((c_2) p.getValue()).js instanceof Fn)) {
						ids.add(p.getKey());
					}
				}
			}
			return ids.toArray();
		}

		/** An object whose class has its own toString shows as that text. */
		public Object getDefaultValue(Class<?> hint) {
			if (hint == null || hint == String.class) {
				try {
					if (o.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
						return o.toString();
					}
				} catch (NoSuchMethodException x) {
					// every class has toString
				}
			}
			return ScriptableObject.getDefaultValue(this, hint);
		}

		public boolean hasInstance(Scriptable instance) {
			return false;
		}
	}

	/** The script side of a native function or constructor. */
	static final class Fn extends Obj implements Function {
		Fn(c_2 c) {
			super(c);
		}

		public String getClassName() {
			return "Function";
		}

		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return invoke(thisObj instanceof Obj ? ((Obj) thisObj).o : null, args);
		}

		/** The new object's scope: the nearest engine object the constructor was called in. */
		public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
			e self = null;
			for (Scriptable s = scope; s != null && self == null; s = s.getParentScope()) {
				if (s instanceof Obj) {
					self = ((Obj) s).o;
				}
			}
			Object r = invoke(self, args);
			if (!(r instanceof Scriptable)) {
				throw ScriptRuntime.typeError("not a constructor");
			}
			return (Scriptable) r;
		}

		private Object invoke(e self, Object[] args) {
			f frame = new f();
			frame.a(0, self);
			frame.a(1, o);
			for (int k = 0; k < args.length; k++) {
				frame.a(2 + k, toJava(args[k]));
			}
			try {
				((c_2) o).a(frame, 0, args.length);
			} catch (i thrown) {
				throw new JavaScriptException(toJs(thrown.value), null, 0);
			}
			afterNative(frame);
			return toJs(frame.raw(0));
		}

		public boolean hasInstance(Scriptable instance) {
			Object proto = o.lookup("prototype");
			if (instance instanceof Obj) {
				for (e p = ((Obj) instance).o.__proto__; p != null; p = p.__proto__) {
					if (p == proto) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/** A Java value handed to scripts as it is, to be handed back to natives. */
	static final class Opaque extends ScriptableObject implements Wrapper {
		private final Object value;

		Opaque(Object value) {
			this.value = value;
		}

		public String getClassName() {
			return "JavaObject";
		}

		public Object unwrap() {
			return value;
		}

		public Object getDefaultValue(Class<?> hint) {
			return hint == null || hint == String.class ? String.valueOf(value) : super.getDefaultValue(hint);
		}
	}
}
