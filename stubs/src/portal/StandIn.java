package portal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Liferay Portal stand-in helper: answers a portal interface by method name, either from an object
 * that holds the members the module calls (a service) or from a map of property values (a model).
 * A member that the stand-in does not hold fails loudly.
 */
public class StandIn {

	public static <T> T of(Class<T> type, Object target) {
		return _proxy(type, (method, args) -> {
			for (Method candidate : target.getClass().getMethods()) {
				if (candidate.getName().equals(method.getName()) &&
					(candidate.getParameterCount() == method.getParameterCount()) &&
					_accepts(candidate.getParameterTypes(), method.getParameterTypes())) {

					try {
						return candidate.invoke(target, args);
					}
					catch (InvocationTargetException invocationTargetException) {
						throw invocationTargetException.getCause();
					}
				}
			}

			throw new UnsupportedOperationException("The stand-in has no " + method);
		});
	}

	/**
	 * A model whose getX() and isX() answer values.get("x"), whatever their arguments.
	 */
	public static <T> T model(Class<T> type, Map<String, Object> values) {
		return _proxy(type, (method, args) -> {
			String name = method.getName().replaceFirst("^(get|is)", "");
			Object value = values.get(Character.toLowerCase(name.charAt(0)) + name.substring(1));

			if ((value == null) && method.getReturnType().isPrimitive()) {
				return (method.getReturnType() == boolean.class) ? false : 0;
			}

			return value;
		});
	}

	private interface Answer {

		Object answer(Method method, Object[] args) throws Throwable;

	}

	private static boolean _accepts(Class<?>[] types, Class<?>[] argumentTypes) {
		for (int i = 0; i < types.length; i++) {
			if (!types[i].isAssignableFrom(argumentTypes[i])) {
				return false;
			}
		}

		return true;
	}

	private static <T> T _proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				case "toString":
					return type.getSimpleName() + " stand-in";
				default:
					return answer.answer(method, (args == null) ? new Object[0] : args);
			}
		}));
	}

}
