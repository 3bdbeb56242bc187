/*
 * Looks up Canvas.MATRIX_SAVE_FLAG and Canvas.save(int) by reflection, once, in the static
 * initializer, and exposes them as matrixSaveFlag and save(c, flags); a failed lookup makes class
 * initialization fail.
 */
package com.orange.video_plugin.svg;

import android.graphics.Canvas;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class CanvasLegacy {

	final static int matrixSaveFlag;

	private final static Method saveMethod;

	static {
		try {
			Class<Canvas> klass = Canvas.class;
			Field f = klass.getField("MATRIX_SAVE_FLAG");
			matrixSaveFlag = f.getInt(null);

			saveMethod = klass.getMethod("save", int.class);
		} catch (Throwable t) {
			throw toRuntimeException(t);
		}
	}

	static void save(Canvas c, int flags) {
		try {
			// Method.invoke wraps exceptions thrown by save in InvocationTargetException, which is
			// rethrown unchanged.
			saveMethod.invoke(c, flags);
		} catch (Throwable t) {
			throw toRuntimeException(t);
		}
	}

	private static RuntimeException toRuntimeException(Throwable t) {
		if (t == null) {
			throw new NullPointerException("t");
		}
		// sneakyThrow rethrows t as it is, checked or not; the return is never reached and only
		// lets callers write "throw toRuntimeException(t)".
		sneakyThrow(t);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T sneakyThrow(Throwable t)
			throws T {
		throw (T)t;
	}

}
