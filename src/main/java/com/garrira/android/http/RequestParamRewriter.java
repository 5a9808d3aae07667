package com.garrira.android.http;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Map;

/**
 * Called by GarriraRestAdapter before a request is built. methodArgs and parameterAnnotations are
 * copies the rewriter may extend (for example with extra @Field arguments); headers holds the
 * method's CustomAnnotation pairs, or null.
 */
public interface RequestParamRewriter {
    void intercept2(boolean needGuardToken, ArrayList<Object> methodArgs, ArrayList<Annotation> parameterAnnotations, Map<String, String> headers);
}
