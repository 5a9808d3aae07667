/*
 * Copies a resource package bundled as an asset into the app's files directory, checks its MD5
 * against a fixed value, and builds a separate AssetManager and Resources over it so layouts,
 * animations and interpolators can be read from that package instead of the host APK. getResources
 * sets this up lazily by calling setAsJar, which calls extractJarResource, so the first resource
 * lookup triggers the copy and the hash. inflate uses reflection to point the activity's
 * base-context resources and its theme-wrapper theme at the package, then restores the saved
 * values. The saved originals live in shared static fields, so swaps must not overlap.
 */
package com.pingan.anydoor.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.garnonia.hyperion.core.hfendecrypt.MD5Coder;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class JarResources {
    // resource objects
    private static AssetManager assetManager = null;
    /**
     * Holds the Resources over the package once setAsJar succeeds; if setup fails, getResources
     * fills it with the application's own Resources instead.
     */
    private static Resources selfResources = null;
    /**
     * Holds the base-context Resources saved while a swap is active. A non-null value means a swap
     * is in progress, and switchToJarResourcesAndTheme will not start another until this is back
     * to null.
     */
    private static Resources originalResources = null;
	/**
	 * Built once by createJarTheme and reused by every later swap.
	 */
	private static Resources.Theme jarTheme = null;
	/**
	 * Holds the theme saved at swap time: ContextThemeWrapper's theme or ContextImpl's theme,
	 * depending on which switch method ran.
	 */
	private static Resources.Theme originalTheme = null;
        
    // reflection fields
    private static Field themeWrapperField = null;
    /**
     * The reflective Field objects are looked up once by their getter methods and cached here for
     * later swaps.
     */
    private static Field contextImplThemeField = null;
    private static Field contextImplResourcesField = null;
    
    private static Activity hostActivity = null;
    /**
     * Set only after extraction succeeds; inflate uses it to decide whether to swap resources and
     * theme.
     */
    private static boolean asJarEnabled = false;
    
    private static String resourcePrefix = "paanydoor_resource_";
    private static String jarVersion = "3.8.0.10";
    private static String pngSuffix = ".png";
    private static String jarSuffix = ".jar";
    /**
     * Both names share the prefix and version and differ only by suffix: the asset is stored under
     * the png name and copied out under the jar name.
     */
    private static String jarFileName = resourcePrefix + jarVersion + jarSuffix;
    private static String pngFileName = resourcePrefix + jarVersion + pngSuffix;
    /**
     * Starts on external storage, but extractJarResource re-points this and jarPath to the
     * internal files directory before any copy.
     */
    private static String baseDir = Environment.getExternalStorageDirectory() + "/";
    private static String jarPath = baseDir + jarFileName;
    private static String expectedMd5 = "91b4774012467e1a1e5e8e4d7693fbe5";
    /**
     * When false, setAsJar and checkResourceMd5 mark the resource valid without hashing.
     */
    private static boolean checkMd5 = true;

	/**
	 * Starts true and changes only through the hash checks; isResourceValid reports it.
	 */
	private static boolean resourceValid = true;
    /**
     * 拷贝jar到data目录下
     */
	private static boolean extractJarResource(Context context) {
		// Returns true in two cases: an existing copy has the same length as the asset stream's
		// available count and the expected MD5, or a full copy finishes. Any exception during
		// open, hash or copy is logged and gives false. With a null context it returns false and
		// leaves the paths untouched.
		boolean result = false;
		if (context != null) {
			// get base directory
            baseDir = context.getFilesDir().getAbsolutePath();
            // get absolute path to new jar file
            jarPath = baseDir + "/" + jarFileName;
            
			// copy jar
			InputStream inputStream = null;
	        OutputStream out = null;

	        try {
	            // The asset is opened under the png file name, while the copy is written under the
	            // jar file name.
	            inputStream = context.getResources().getAssets().open(pngFileName);
	            File file = new File(jarPath);
	            long fileLength = file.length();
	            
	            int available = inputStream.available();
	            // The asset stream's available() count stands in for the asset size. Comparing
	            // lengths first means the hash is computed only when the sizes already match.
	            if ((file.exists()) && fileLength == available) {
	            	//计算文件的md5校验码 判断是否是所需jar包
	            	String md5 = MD5Coder.getMd5ByFile(file, 32);
	            	if (!TextUtils.isEmpty(md5) && md5.equals(expectedMd5)) {
	            		return true;
	            	}
				}
	            
	            //复制拷贝前删除以前版本的resource
	            deleteOldResourceFiles();
	            
	            out = new FileOutputStream(new File(baseDir, jarFileName));
	            
	            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
	            // loop.
	            byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                result = true;
	        } catch (Exception e) {
				HFLogger.e("", e.toString());
			} finally {
	            // Each stream is closed in its own try, so a failure closing one still lets the
	            // other close.
	            if (inputStream != null) {
	                try {
	                	inputStream.close();
	                } catch (IOException e) {}
	            }
	            if (out != null) {
	                try {
	                    out.close();
	                } catch (IOException e) {}
	            }
	        }
		}
        
        return result;
    }
    
    /**
     * Enables package mode when extraction succeeds. It hashes the copied file again, even when
     * extraction already matched the hash, and records the outcome in resourceValid. It then
     * builds the AssetManager and Resources. A hash mismatch does not stop package mode; it only
     * sets resourceValid to false, which callers read through isResourceValid. Returns false with
     * a null context or a failed extraction, leaving earlier state unchanged.
     */
    public static boolean setAsJar(Context context) {
        boolean result = false;
        if (context != null) {
        	if (extractJarResource(context)) {
            	//计算md5码
        		if (checkMd5) {
        			long startTime = System.currentTimeMillis();
            		File jar = new File(jarPath);
            		String resourceFileMd5 = MD5Coder.getMd5ByFile(jar, 32);
            		long endTime = System.currentTimeMillis();
            		HFLogger.d("JarUtils", "resource file md5 = " + resourceFileMd5);
            		HFLogger.d("JarUtils", "valid resource file md5 = " + expectedMd5);
            		HFLogger.d("JarUtils", "file md5 time = " + (endTime - startTime));
            		if (!TextUtils.isEmpty(resourceFileMd5) && resourceFileMd5.equals(expectedMd5)) {
            			resourceValid = true;
            		} else {
            			resourceValid = false;
            		}
				} else {
					resourceValid = true;
				}
        		asJarEnabled = true;
        		// The AssetManager is created by reflection with jarPath as its only asset path;
        		// the configuration comes from the given context.
        		assetManager = createAssetManagerWithPath(jarPath);
                selfResources = createResources(context, assetManager);
                
                result = true;
            }
        }
        return result;
    }
    
	/**
	 * Inflates a layout whose id belongs to the package. Outside package mode it parses the layout
	 * from getResources with the host's inflater. In package mode it swaps the base-context
	 * resources and the activity theme during inflation, so attributes and nested references
	 * resolve against the package, and the finally block restores them. If switching returns false
	 * because another swap is active, inflation still runs but this call does no restore. Returns
	 * null when getResources yields null.
	 */
	public static View inflate(Activity host, int resource, ViewGroup parent) {
        View layout = null;
        
        Resources resources = getResources();
        
        if (resources != null) {
            if (!asJarEnabled) {
                layout = LayoutInflater.from(host).inflate(resources.getXml(resource), parent);
            } else {
                XmlResourceParser xmlResourceParser = resources.getXml(resource);
                try {
                    boolean switched = switchToJarResourcesAndTheme(host);
                    try {
                        layout = LayoutInflater.from(host).inflate(xmlResourceParser, parent);
                    } finally {
                    if (switched) {
                        // Does the same restore as switchToOriginResourceAndTheme. Clearing
                        // originalResources in the finally block allows the next swap even if the
                        // restore threw.
                        if (null != originalResources) {
                            try {
                                Context context = host.getBaseContext();
                                contextImplResourcesField.set(context, originalResources);
                                themeWrapperField.set(host, originalTheme);
                            } catch (Exception e) {
                                HFLogger.e("", e.toString());
                            } finally {
                                originalResources = null;
                            }
                        }
                    }
                    }
                } catch (Exception e) {
                	HFLogger.e("", e.toString());
                } finally {
                    // The parser is closed only after both inflation and the restore have run.
                    xmlResourceParser.close();
                }
            }
        }
        
        return layout;
    }

	/**
	 * Loads an animation from getResources and parses it with no parent set. Parse errors are
	 * rethrown as Resources.NotFoundException with the id in hex and the original exception as
	 * cause; for example, id 2130968577 gives "#0x7f040001".
	 */
	private static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
		XmlResourceParser parser = null;
		try {
			Resources resources = getResources();
			if (resources != null) {
				parser = resources.getAnimation(id);
			}
            return parseAnimation(context, parser, null, Xml.asAttributeSet(parser));
        } catch (XmlPullParserException ex) {
            Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" +
                    Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } catch (IOException ex) {
            Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" +
                    Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        }finally {
            // Runs on every path, including the rethrow paths.
            if (parser != null) parser.close();
        }
    }

	/**
	 * Uses the same loading and error wrapping as loadAnimation, but produces a
	 * LayoutAnimationController.
	 */
	private static LayoutAnimationController loadLayoutAnimation(Context context, int id) throws Resources.NotFoundException {
	    XmlResourceParser parser = null;
	    try {
	        Resources resources = getResources();
	        if (resources != null) {
	            parser = resources.getAnimation(id);
	        }
	        return parseLayoutAnimationController(context, parser);
	    } catch (XmlPullParserException ex) {
	        Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x"
	                + 	Integer.toHexString(id));
	        rnf.initCause(ex);
	        throw rnf;
	    } catch (IOException ex) {
            Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" +
                    	Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } finally {
            if ((parser != null)) parser.close();
        }
	}
	/**
	 * Walks events below the starting depth and stops at the END_TAG that returns to that depth or
	 * at END_DOCUMENT. Each layoutAnimation or gridLayoutAnimation start tag builds a new
	 * controller, so the last matching tag wins. Any other tag name throws a RuntimeException.
	 * Returns null when no start tag is seen.
	 */
	private static LayoutAnimationController parseLayoutAnimationController(Context context, XmlPullParser parser)
		        throws XmlPullParserException, IOException {
		    AttributeSet attributeSet = Xml.asAttributeSet(parser);
		    LayoutAnimationController controller = null;
		    
		    int depth = parser.getDepth();
	
	        int type;
	        while (((type = parser.next()) != XmlPullParser.END_TAG ||
	                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
	            if (type == XmlPullParser.START_TAG) {
	                String name = parser.getName();
	                if ("layoutAnimation".equals(name)) {
	                    controller = new LayoutAnimationController(context, attributeSet);
	                } else if ("gridLayoutAnimation".equals(name)) {
		            	controller = new GridLayoutAnimationController(context, attributeSet);
		            }else {
	                    throw new RuntimeException("Unknown layout animation name: " +
	                            name);
	                }
	            }
	        }
	       return controller;
	    }

	/**
	 * Uses the same loading and error wrapping as loadAnimation, but produces an Interpolator.
	 */
	private static Interpolator loadInterpolator(Context context, int id) throws Resources.NotFoundException {
	    XmlResourceParser parser = null;
	    try {
	        Resources resources = getResources();
	        if (resources != null) {
	            parser = resources.getAnimation(id);
	        }
	        return parseInterpolator(context, parser);
	    } catch (XmlPullParserException ex) {
            Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" +
                    Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } catch (IOException ex) {
            Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" +
                    Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } finally {
            if ((parser != null)) parser.close();
        }
	}
	
	/**
	 * Uses the same depth-bounded walk. Each start tag must name one of nine interpolator
	 * elements, and the matching class is built from that tag's attributes. The last one read is
	 * returned; an unknown name throws a RuntimeException, and the result is null if no start tag
	 * appears.
	 */
	private static Interpolator parseInterpolator(Context context, XmlPullParser parser)
        throws XmlPullParserException, IOException {
        BaseInterpolator interpolator = null;
    
        int depth = parser.getDepth();
    
        while (true) {
            int type = parser.next();
            // The loop continues while it is not at the closing tag of the starting depth and not
            // at end of document; an END_TAG deeper than depth keeps it going.
            if ((type != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
    
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
    
                AttributeSet attrs = Xml.asAttributeSet(parser);
    
                String  name = parser.getName();
    
                if (name.equals("linearInterpolator")) {
                    interpolator = new LinearInterpolator(context, attrs);
                } else if (name.equals("accelerateInterpolator")) {
                    interpolator = new AccelerateInterpolator(context, attrs);
                } else if (name.equals("decelerateInterpolator")) {
                    interpolator =  new DecelerateInterpolator(context, attrs);
                } else if (name.equals("accelerateDecelerateInterpolator")) {
                    interpolator =  new AccelerateDecelerateInterpolator(context, attrs);
                } else if (name.equals("cycleInterpolator")) {
                    interpolator = new CycleInterpolator(context, attrs);
                } else if (name.equals("anticipateInterpolator")) {
                    interpolator =  new AnticipateInterpolator(context, attrs);
                } else if (name.equals("overshootInterpolator")) {
                     interpolator =  new OvershootInterpolator(context, attrs);
                } else if (name.equals("anticipateOvershootInterpolator")) {
                     interpolator =  new AnticipateOvershootInterpolator(context, attrs);
                } else if (name.equals("bounceInterpolator")) {
                    interpolator = new BounceInterpolator(context, attrs);
                } else {
                    throw new RuntimeException("Unknown interpolator name: " +
                            parser.getName());
                }
            } else {
                break;
            }
        }
    
        return interpolator;
	}
	/**
	 * The uptime clock excludes deep sleep, so its values only compare with other uptime readings.
	 */
	private static long currentAnimationTimeMillis() {
		return SystemClock.uptimeMillis();
	}
	private static boolean getAsJar() {
        return asJarEnabled;
    }
      
    /**
     * Resolves a dotted name of the form package.R.group.field to a static int on the nested R
     * class. For the internal Theme name, ".R." sits at index 20, so the prefix ends after "R",
     * the last segment is the field and the one before it is the group joined with "$". Any
     * failure, including a missing ".R." segment or a missing class or field, is logged and
     * returns -1.
     */
    public static int getInnerRIdValue(String className) {
    	int id = -1;
    	try {
    		// e.g. "com.android.internal.R" + "$" + "style", then field "Theme"
    		String prefix = className.substring(0, className.indexOf(".R.") + 2);
    		int subStartPosition = className.lastIndexOf(".");
    		String curRSubStr = className.substring(subStartPosition + 1, className.length());
    		String path = className.substring(0, subStartPosition);
    		id = Class.forName(prefix + "$" + path.substring(path.lastIndexOf(".") + 1, path.length()))
    				.getDeclaredField(curRSubStr).getInt(null);
		} catch (Exception e) {
			HFLogger.e("", e.toString());
		}
    	return id;
    }
    
    /**
     * Returns the asset name with the png suffix, not the name of the extracted copy.
     */
    public static String getJarName() {
        return pngFileName;
    }
    
    /**
     * On the first call that has an application context, this runs setAsJar. If no package
     * Resources result, it falls back to that context's own Resources, so later calls skip setup.
     * Returns null only while no context is available, and it retries setup on each such call.
     */
    public static Resources getResources() {
        if (selfResources == null) {
            if (PAAnydoor.getInstance().getContext() != null) {
                HFLogger.i("JarUtils", "getResources() selfResources is null");
                setAsJar(PAAnydoor.getInstance().getContext());
                if (selfResources == null) {
                    selfResources = PAAnydoor.getInstance().getContext().getResources();
                }
            }
        }
        return selfResources;
    }
    
    /**
     * Points baseDir and jarPath at the internal files directory, as extractJarResource also does.
     */
    private static void initPaths(Context context) {
        baseDir = context.getFilesDir().getAbsolutePath();
        jarPath = baseDir + "/" + jarFileName;
    }
    
	/**
	 * Reads the dialog's private mContext, which must be a ContextThemeWrapper for the cast, and
	 * overwrites its private mTheme. Any reflective failure is logged, and the dialog keeps its
	 * theme.
	 */
	private static void setDialogThemeField(Dialog dialog, Resources.Theme theme) {
	    try {
	        Class<?> contextThemeWrapperClazz = Class.forName("android.app.Dialog");
	        Field mContextField = contextThemeWrapperClazz.getDeclaredField("mContext");
	        mContextField.setAccessible(true);
	        ContextThemeWrapper mContext = (ContextThemeWrapper)mContextField.get(dialog);
		            
	        Field mThemeField = Class.forName("android.view.ContextThemeWrapper").getDeclaredField("mTheme");
	        mThemeField.setAccessible(true);
	        mThemeField.set(mContext, theme);
	    } catch (Exception e) {
	    	HFLogger.e("", e.toString());
	    }
	}

	/****************************************** private function **************************************/
	private static Field getContextImplResourcesField() {
	    // Looks up ContextImpl.mResources and makes it accessible. Returns whatever the static
	    // field holds, which stays null if the lookup has never succeeded.
	    try {
	        Class<?> contextImplClazz = Class.forName("android.app.ContextImpl");
	        contextImplResourcesField = contextImplClazz.getDeclaredField("mResources");
	        contextImplResourcesField.setAccessible(true);
	    } catch (Exception e) {
	    	HFLogger.e("", e.toString());
	    }
	    return contextImplResourcesField;
	}
    
    /**
     * Does the same for ContextImpl.mTheme, which switchToJarResources and switchToOriginResource
     * write.
     */
    private static Field getContextImplThemeField() {
        try {
            Class<?> contextImplClazz = Class.forName("android.app.ContextImpl");
            contextImplThemeField = contextImplClazz.getDeclaredField("mTheme");
            contextImplThemeField.setAccessible(true);
        } catch (Exception e) {
        	HFLogger.e("", e.toString());
        }
        return contextImplThemeField;
    }
	/**
	 * Looks up ContextThemeWrapper.mTheme, the field that holds an activity's own theme object;
	 * the Activity swap methods write it directly on the host.
	 */
	private static Field getThemeWrapperField() {
        try {
            Class<?> contextThemeWrapperClazz = Class.forName("android.view.ContextThemeWrapper");
            themeWrapperField = contextThemeWrapperClazz.getDeclaredField("mTheme");
            themeWrapperField.setAccessible(true);
        } catch (Exception e) {
        	HFLogger.e("", e.toString());
        }
        return themeWrapperField;
    }
    /**
     * Builds Resources over the given AssetManager using the context's current configuration and
     * metrics reset by setToDefaults rather than copied from the context. Returns null when the
     * context or its Resources is null.
     */
    private static Resources createResources(Context context, AssetManager res) {
    	Resources superRes = null;
        if (context != null && context.getResources() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            Configuration config = context.getResources().getConfiguration();
            superRes = new Resources(res, metrics, config);
        }
        return superRes;
    }
	
    /**
     * Builds the attribute set from the parser and starts the walk with no parent set.
     */
    private static Animation parseAnimation(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        return parseAnimation(context, parser, null, attrs);
    }
    /**
     * Reads tags below the current depth and recurses for nested sets. A set tag creates an
     * AnimationSet and recurses, so its children are added to it; each other known tag builds one
     * animation. At the top level, the last animation built is returned.
     */
    private static Animation parseAnimation(Context context, XmlPullParser parser, AnimationSet parent, AttributeSet attrs)
					throws XmlPullParserException, IOException {
	
	    Animation animation = null;
	
	    int depth = parser.getDepth();
	
	    while (true) {
	        int type = parser.next();
	        if ((type != XmlPullParser.END_TAG || parser.getDepth() > depth)
	                && type != XmlPullParser.END_DOCUMENT) {
	
	            if (type != XmlPullParser.START_TAG) {
	                continue;
	            }
	
	            String name = parser.getName();
	
	            if (name.equals("set")) {
	                animation = new AnimationSet(context, attrs);
	                // The recursion returns after the set's own closing tag, leaving the parser
	                // positioned for the next sibling.
	                parseAnimation(context, parser, (AnimationSet) animation, attrs);
	            } else if (name.equals("alpha")) {
	                animation = new AlphaAnimation(context, attrs);
	            } else if (name.equals("scale")) {
	                animation = new ScaleAnimation(context, attrs);
	            }  else if (name.equals("rotate")) {
	                animation = new RotateAnimation(context, attrs);
	            } else if (name.equals("translate")) {
	                animation = new TranslateAnimation(context, attrs);
	            } else {
	                throw new RuntimeException("Unknown animation name: " + parser.getName());
	            }
	
	            // After a nested set returns, this line also adds the set itself to the enclosing
	            // parent.
	            if (parent != null) {
	                parent.addAnimation(animation);
	            }
	        } else {
	            break;
	        }
	    }
	
	    return animation;
	}

	/**
	 * Uses the same walk as parseLayoutAnimationController, but takes the attribute set from the
	 * caller.
	 */
	private static LayoutAnimationController parseLayoutAnimation(Context context, XmlPullParser parser,
                                                      AttributeSet attrs) throws XmlPullParserException, IOException {
		LayoutAnimationController controller = null;
	    
	    int depth = parser.getDepth();
	
	    int type;
	    while (((type = parser.next()) != XmlPullParser.END_TAG ||
	            parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
	        if (type == XmlPullParser.START_TAG) {
	            String  name = parser.getName();
	            if ("layoutAnimation".equals(name)) {
	            	controller = new LayoutAnimationController(context, attrs);
	            }else if ("gridLayoutAnimation".equals(name)) {
	            	controller = new GridLayoutAnimationController(context, attrs);
	            } else {
	                throw new RuntimeException("Unknown layout animation name: " +
	                        name);
	            }
	        }
	    }
	    return controller;
	}

	/**
	 * Creates an AssetManager through its no-arg constructor and calls addAssetPath with the
	 * current jarPath, so jarPath must already point at the copy. Errors are logged, and the
	 * result can then be null.
	 */
	private static AssetManager createJarAssetManager() {
		AssetManager newAssetManager = null;
		try
		{
	    	Class<?> newAssetManagerClass = Class.forName("android.content.res.AssetManager");
	        Constructor<?> newAssetManagerConstructor = newAssetManagerClass.getConstructor();
	        newAssetManager = (AssetManager)newAssetManagerConstructor.newInstance();
	        
	        Method newAssetManagerAddMethod = newAssetManagerClass.getDeclaredMethod("addAssetPath", String.class);
	        newAssetManagerAddMethod.invoke(newAssetManager, jarPath);
		}
		catch(Exception e)
		{
			HFLogger.e("", e.toString());
		}
	    
	    return newAssetManager;
	}

	private static void deleteOldResourceFiles() {
		// listFiles returns null when baseDir is not a readable directory, and that case is
		// skipped. The results of delete are ignored.
		File[] fileArray = new File(baseDir).listFiles(new ResourceFileFilter());
		if (fileArray != null && fileArray.length > 0) {
			for (File file : fileArray) {
				file.delete();
			}
		}
	}
	
	/**
	 * Builds the package theme once. It makes sure the AssetManager and Resources exist, then
	 * applies the platform's internal base Theme, resolved by getInnerRIdValue, with force set to
	 * true. Later calls return the cached theme.
	 */
	private static Resources.Theme createJarTheme() {
		if (jarTheme == null) {
			if (assetManager == null) {
				assetManager = createAssetManagerWithPath(jarPath);
			}
			if (selfResources == null) {
				selfResources = createResources(null, assetManager);
			}
			jarTheme = selfResources.newTheme();
			int themeId = getInnerRIdValue("com.android.internal.R.style.Theme");
			jarTheme.applyStyle(themeId, true);
		}
		return jarTheme;
	}
	
	/**
	 * Swap variant for any ContextWrapper. It saves, then replaces, both ContextImpl.mResources
	 * and ContextImpl.mTheme on the base context. Unlike the Activity variant, it does not check
	 * for an active swap, so a second call replaces the saved originals. It pairs with
	 * switchToOriginResource.
	 */
	private static void switchToJarResources(ContextWrapper host) {
	    try {
	        if (null == contextImplResourcesField) {
	            getContextImplResourcesField();
	        }
	        if (null == contextImplThemeField) {
	            getContextImplThemeField();
	        }
			if (null == jarTheme) {
				createJarTheme();
			}
	        
			Context baseContext = host.getBaseContext();
			
	        // backup original resources
	        originalResources = (Resources) contextImplResourcesField.get(baseContext);
	        originalTheme = (Resources.Theme) contextImplThemeField.get(baseContext);
	        
	        contextImplResourcesField.set(baseContext, selfResources);
	        contextImplThemeField.set(baseContext, jarTheme);
	    } catch (Exception e) {
	        HFLogger.e("", e.toString());
	    }
	}
	
	/**
	 * Activity variant that proceeds only when no swap is active, meaning originalResources is
	 * null. It saves the base-context resources and the activity's ContextThemeWrapper theme,
	 * installs the package resources and theme, and returns true. Returns false when a swap is
	 * already active or a reflective step throws.
	 */
	private static boolean switchToJarResourcesAndTheme(Activity host) {
	    boolean status = false;
	    if (null == originalResources) {
	        try {
	            if (null == themeWrapperField) {
	            	getThemeWrapperField();
	            }
	            if (null == contextImplResourcesField) {
	            	getContextImplResourcesField();
	            }
				if (null == jarTheme) {
					createJarTheme();
				}

				Context baseContext = host.getBaseContext();

				// backup original resources
				originalResources = (Resources) contextImplResourcesField.get(baseContext);
				originalTheme = (Resources.Theme) themeWrapperField.get(host);

				contextImplResourcesField.set(baseContext, selfResources);
				themeWrapperField.set(host, jarTheme);
	            status = true;
	        } catch (Exception e) {
	            HFLogger.e("", e.toString());
	        }
	    }
	    return status;
	}
	
	/**
	 * Writes the saved values back into both ContextImpl fields without clearing them.
	 */
	private static void switchToOriginResource(ContextWrapper host) {
		try {
            // get base context
            Context baseContext = host.getBaseContext();
            // switch resources
            contextImplResourcesField.set(baseContext, originalResources);
            contextImplThemeField.set(baseContext, originalTheme);
        } catch (Exception e) {
        	HFLogger.e("", e.toString());
        }
    }
	
	/**
	 * Restores the values saved by switchToJarResourcesAndTheme and clears originalResources in
	 * finally, so another swap can start even if the restore threw. Does nothing when no swap is
	 * active.
	 */
	private static void switchToOriginResourceAndTheme(Activity host) {
		if (null != originalResources) {
            try {
                // get base context
                Context baseContext = host.getBaseContext();
                // switch resources
                contextImplResourcesField.set(baseContext, originalResources);
                themeWrapperField.set(host, originalTheme);

            } catch (Exception e) {
            	HFLogger.e("", e.toString());
            } finally {
                originalResources = null;
            }
        }
    }
	
	/**
	 * Works like createJarAssetManager but takes the path as an argument; setAsJar and
	 * createJarTheme pass jarPath.
	 */
	private static AssetManager createAssetManagerWithPath(String resName) {
		AssetManager newAssetManager = null;
		try
		{
	    	Class<?> newAssetManagerClass = Class.forName("android.content.res.AssetManager");
	        Constructor<?> newAssetManagerConstructor = newAssetManagerClass.getConstructor();
	        newAssetManager = (AssetManager)newAssetManagerConstructor.newInstance();
	        
	        Method newAssetManagerAddMethod = newAssetManagerClass.getDeclaredMethod("addAssetPath", String.class);
	        newAssetManagerAddMethod.invoke(newAssetManager, resName);
		}
		catch(Exception e)
		{
			HFLogger.e("", e.toString());
		}
	    
	    return newAssetManager;
	}
	/**
	 * Accepts files with the resource prefix whose name does not end in the current version plus
	 * ".jar". An older version's jar or a prefixed png is accepted for deletion, while the current
	 * jar is kept.
	 */
	static final class ResourceFileFilter implements FilenameFilter {
		@Override
		public final boolean accept(File dir, String name) {
			String suffix = jarVersion + jarSuffix;
			return name.startsWith(resourcePrefix) && !name.endsWith(suffix);
		}
	}
	/**
	 * Reports the result of the most recent hash check; it is true before any check runs.
	 */
	public static boolean isResourceValid() {
		return resourceValid;
	}
	
	/**
	 * Repeats setAsJar's hash check on the file at jarPath and updates resourceValid; an empty or
	 * different hash marks the resource invalid.
	 */
	private static void checkResourceMd5() {
		if (checkMd5) {
			long startTime = System.currentTimeMillis();
    		File jar = new File(jarPath);
    		String resourceFileMd5 = MD5Coder.getMd5ByFile(jar, 32);
    		long endTime = System.currentTimeMillis();
    		HFLogger.d("JarUtils", "resource file md5 = " + resourceFileMd5);
    		HFLogger.d("JarUtils", "valid resource file md5 = " + expectedMd5);
    		HFLogger.d("JarUtils", "file md5 time = " + (endTime - startTime));
    		if (!TextUtils.isEmpty(resourceFileMd5) && resourceFileMd5.equals(expectedMd5)) {
    			resourceValid = true;
    		} else {
    			resourceValid = false;
    		}
		} else {
			resourceValid = true;
		}
	}
}
