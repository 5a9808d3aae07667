package cn.dalderel.nuwa.dex;

import java.lang.reflect.Field;

/**
 * getDeclaredField sees only fields declared on clazz itself, not inherited ones, so callers pass
 * the declaring class explicitly.
 */
public class ReflectUtil {

	/***
	 * 
	 * @param instance 反射对象
	 * @param clazz 该class对象中包含fieldName，注意，这是.class对象
	 * @param fieldName
	 * @return
	 * @throws NoSuchFieldException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static Object getField(Object instance, Class<?> clazz, String fieldName)
			throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field field = clazz.getDeclaredField(fieldName);
		// Needed to read private fields.
		field.setAccessible(true);
		return field.get(instance);
	}

	/**
	 * 
	 * @param instance 反射对象
	 * @param clazz 该class对象中包含fieldName，注意，这是.class对象
	 * @param fieldName
	 * @param fieldValue
	 * @throws NoSuchFieldException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static void setField(Object instance, Class<?> clazz, String fieldName, Object fieldValue)
			throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field field = clazz.getDeclaredField(fieldName);
		// Needed to write private fields.
		field.setAccessible(true);
		field.set(instance, fieldValue);
	}
}
