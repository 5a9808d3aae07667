package cn.dalderel.nuwa.dex;

import com.garrira.android.common.component.GlobalApp;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Array;

/**
 * Gives classes in an extra dex file priority over the app's own classes by editing the element
 * list of the app class loader.
 */
public class DexInjector {

	/**
	 * 将dexPath的dex插入到应用的dexElements的前面，这样应用在加载类的时候
	 * 会优先从dexPath中查找是否包含该class，如果有则返回。
	 * 
	 * @param dexPath
	 * @param dexOutputDir 优化后dex的输出目录
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public static void injectDexPath(String dexPath, String dexOutputDir)
			throws NoSuchFieldException, IllegalAccessException,
			ClassNotFoundException {
		// This loader is built only so the runtime produces dex elements for dexPath. Optimized
		// output goes to dexOutputDir.
		DexClassLoader dexClassLoader = new DexClassLoader(dexPath, dexOutputDir,
				dexPath, getAppClassLoader());
		Object oldDexElements = getDexElements(getPathList(getAppClassLoader()));
		Object newDexElements = getDexElements(getPathList(dexClassLoader));
		// New elements go first. Lookup walks the array in order, so a class present in both
		// resolves to the injected copy. Classes the app loader has already loaded are not
		// affected.
		Object allDexElements = concatArrays(newDexElements, oldDexElements);
		Object pathList = getPathList(getAppClassLoader());
		ReflectUtil.setField(pathList, pathList.getClass(), "dexElements",
				allDexElements);
	}

	private static ClassLoader getAppClassLoader() {
		return GlobalApp.class.getClassLoader();
	}

	/**
	 * 通过反射从pathList中取出dexElements数组。
	 * 
	 * @param pathList
	 * @return
	 * @throws IllegalArgumentException
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 */
	private static Object getDexElements(Object pathList)
			throws IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException {
		return ReflectUtil.getField(pathList, pathList.getClass(), "dexElements");
	}

	/***
	 * 通过反射取出BaseDexClassLoader的pathList字段，它持有一个dexElements数组
	 * 
	 * @param classLoader
	 * @return
	 * @throws IllegalArgumentException
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	private static Object getPathList(Object classLoader)
			throws IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException, ClassNotFoundException {
		// pathList is declared on BaseDexClassLoader, so it is looked up there rather than on the
		// loader's runtime class.
		return ReflectUtil.getField(classLoader,
				Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
	}

	/***
	 * 将两个数组合并为一个新数组，a1的元素在前，a2的元素在后
	 */
	private static Object concatArrays(Object a1, Object a2) {
		// The result takes a1's component type, so a2's elements must be assignable to it.
		Class<?> arrayClass = a1.getClass();

		Class<?> cType = arrayClass.getComponentType();

		int a1Len = Array.getLength(a1);
		int a2Len = Array.getLength(a2);

		Object aRet = Array.newInstance(cType, a1Len + a2Len);

		for (int i = 0; i < a1Len + a2Len; i++) {
			Object newValue;

			// once the values of the first array are used up, populate the
			// rest of the collection with the values from the second array
			if (i < a1Len)
				newValue = Array.get(a1, i);
			else
				newValue = Array.get(a2, i - a1Len);

			Array.set(aRet, i, newValue);
		}

		return aRet;
	}
}
