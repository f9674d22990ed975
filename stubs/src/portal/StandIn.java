package portal;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Liferay Portal stand-in helper: answers a portal interface by method name, either from an object
 * that holds the members the module calls (a service) or from a map of property values (a model).
 * A member that the stand-in does not hold fails loudly; a target method that returns the target
 * returns the proxy.
 */
public class StandIn {

	/**
	 * Answers from the first target that holds the member.
	 */
	public static <T> T of(Class<T> type, Object target, Object... moreTargets) {
		return _proxy(type, target, (method, args) -> {
			List<Object> targets = new ArrayList<Object>();

			targets.add(target);
			targets.addAll(Arrays.asList(moreTargets));

			for (Object candidateTarget : targets) {
				Method candidate = _find(candidateTarget, method);

				if (candidate != null) {
					try {
						Object result = candidate.invoke(candidateTarget, args);

						return (result == target) ? _proxies.get(target) : result;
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
	 * A model whose getX() and isX() answer values.get("x"), whatever their arguments; a Supplier
	 * value is asked each time.
	 */
	public static <T> T model(Class<T> type, Map<String, Object> values) {
		return _proxy(type, values, (method, args) -> {
			String name = method.getName().replaceFirst("^(get|is)", "");
			Object value = values.get(Character.toLowerCase(name.charAt(0)) + name.substring(1));

			if (value instanceof Supplier) {
				value = ((Supplier<?>)value).get();
			}

			if ((value == null) && method.getReturnType().isPrimitive()) {
				return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
			}

			return value;
		});
	}

	private interface Answer {

		Object answer(Method method, Object[] args) throws Throwable;

	}

	private static boolean _accepts(Class<?>[] types, Class<?>[] argumentTypes) {
		for (int i = 0; i < types.length; i++) {
			Class<?> argumentType = MethodType.methodType(argumentTypes[i]).wrap().returnType();

			if (!types[i].isAssignableFrom(argumentTypes[i]) && !types[i].isAssignableFrom(argumentType)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The target's public method of the same name whose parameters take the method's arguments.
	 */
	private static Method _find(Object target, Method method) {
		for (Method candidate : target.getClass().getMethods()) {
			if (candidate.getName().equals(method.getName()) &&
				(candidate.getParameterCount() == method.getParameterCount()) &&
				_accepts(candidate.getParameterTypes(), method.getParameterTypes())) {

				candidate.setAccessible(true);

				return candidate;
			}
		}

		return null;
	}

	private static <T> T _proxy(Class<T> type, Object target, Answer answer) {
		T proxy = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			switch (method.getName()) {
				case "equals":
					return self == args[0];
				case "hashCode":
					return System.identityHashCode(self);
				case "toString":
					return (target instanceof Map) ? type.getSimpleName() + target : target.toString();
				default:
					return answer.answer(method, (args == null) ? new Object[0] : args);
			}
		}));

		_proxies.put(target, proxy);

		return proxy;
	}

	private static final Map<Object, Object> _proxies = new IdentityHashMap<Object, Object>();

}
