/*
 * Gathers the key/value pairs of any CustomAnnotation on one reflected method, so callers can read
 * them as a map. Parsing is lazy: init() runs it at most once, and getCustomAnnotationMap()
 * returns null until then, or if the method has no such annotation.
 */
package retrofit;

import com.garrira.android.http.annotation.CustomAnnotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CustomAnnotationInfo {
    private Method method;
    /**
     * Guards parseCustomAnnotations so it runs once, even when several threads call init.
     */
    private boolean loaded;
    private Map<String, String> customAnnotationMap;

    public CustomAnnotationInfo(Method method) {
        this.method = method;
    }

    public Map<String, String> getCustomAnnotationMap() {
        return customAnnotationMap;
    }

    /**
     * Synchronized so the check on loaded and the parse happen as one step, and no thread sees a
     * half-built map.
     */
    synchronized void init() {
        if (!loaded) {
            parseCustomAnnotations();
            loaded = true;
        }
    }

    private void parseCustomAnnotations() {
        Annotation[] annotations = method.getAnnotations();
        for (final Annotation annotation : annotations) {
            Class<? extends Annotation> annotationType = annotation.annotationType();

            // Compares classes by identity, so only annotations whose type is exactly
            // CustomAnnotation are read.
            if (CustomAnnotation.class == annotationType) {
                // Created only when the first match is found, which is why the map stays null for
                // methods without it.
                if (customAnnotationMap == null) {
                    customAnnotationMap = new HashMap<String, String>();
                }

                String annotationKey = ((CustomAnnotation) annotation).key();
                String annotationValue = ((CustomAnnotation) annotation).value();
                // Putting a key that is already present replaces its earlier value.
                customAnnotationMap.put(annotationKey, annotationValue);
            }
        }
    }
}
